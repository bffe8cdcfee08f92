/*
 * Runs encrypted commands one at a time over a LockClient. enqueue accepts commands only while the
 * client reports its encrypted pipe ready, and it starts work right away when the new command is
 * the only one queued. processCommand marks a command as current, arms a 20-second timeout on a
 * Handler and asks the client for a write nonce. onCommandComplete must then be called to drop the
 * current command, cancel the timeout and start the next queued head. processQueue restarts
 * processing from the head, for example once the pipe becomes ready.
 */
package com.veldetro.drop.bluetooth.framework.command;

import android.os.Handler;

import com.veldetro.drop.bluetooth.framework.BluetoothErrorCodes;
import com.veldetro.drop.bluetooth.framework.BluetoothFramework;
import com.veldetro.drop.bluetooth.log.LeLogger;
import com.veldetro.drop.bluetooth.lock.auth.LockClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class CommandQueue {
	private final BlockingQueue<Command> queue;
	/**
	 * The command being worked on. It stays at the head of the queue until onCommandComplete
	 * removes it, and both the timeout task and the completion log read it.
	 */
	private Command currentCommand;
	private final LockClient pipe;
	private final Handler handler;
	private final LeLogger logger = BluetoothFramework.getLogger();

	/**
	 * Fires 20 seconds after scheduleTimeout unless cancelled, and reports the timed-out error
	 * code through the pipe. It runs on the Handler's thread.
	 */
	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			logger.debug(this, "command timed out! "+currentCommand.getCommandId()+" Lock:"+currentCommand.getLockId());
			pipe.sendCode(BluetoothErrorCodes.Reason.REASON_ENCRYPTED_COMMAND_TIMED_OUT.getCode());
		}
	};

	public CommandQueue(LockClient pipe) {
		queue = new LinkedBlockingDeque<>();
		this.pipe = pipe;
		// A no-argument Handler binds to the calling thread's Looper, so the queue must be built
		// on a thread that has one, and timeout callbacks run on that thread.
		handler = new Handler();
	}

	private void processCommand(Command command) {
		logger.debug(this, "process command: " + command.getCommandId());
		this.currentCommand = command;
		// The timeout is armed before the nonce request, so a request that never answers still
		// ends in a timeout report.
		scheduleTimeout();

		// Start communication
		if (!pipe.getWriteNonce(currentCommand)) {
			pipe.sendCode(BluetoothErrorCodes.Reason.REASON_ENCRYPTED_COMMAND_GET_WRITE_NONCE_ERROR.getCode());
			// When the nonce request fails right away, the error code is sent at once, and the
			// timer is cancelled so no second timeout code follows.
			handler.removeCallbacks(timeoutTask);
		}
	}

	private void scheduleTimeout() {
		logger.debug(this, "setupEncryptedCommandTimeout " + currentCommand.getCommandId());
		// Removing any pending timeout first means only one timer is ever live, and it always
		// refers to the latest current command.
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, 20000L);
	}

	public synchronized void onCommandComplete() {
		// The command just finished is removed by identity, and the new head, if any, becomes the
		// next current command. Example: with queue [A, B] and A current, A is removed and B is
		// processed.
		if(!queue.isEmpty())
			queue.remove(currentCommand);
		handler.removeCallbacks(timeoutTask);
		logger.debug(this, "onCommandComplete: Remove from queue=" + currentCommand.getCommandId() +" Lock:"+currentCommand.getLockId()+" Remaining size:" + queue.size());
		if (!queue.isEmpty()) {
			Command command = queue.peek();
			processCommand(command);
		}
	}

	public synchronized boolean enqueue(Command cmd) {
		if (pipe.isEncryptedPipeReady()) {
			queue.add(cmd);
			logger.debug(this, "add command: " + cmd.getCommandId()+" Queue Size: "+queue.size()+" Lock:"+cmd.getLockId());
			// A size of 1 means nothing else was running, so processing starts here. When the
			// queue is longer, the new command waits for onCommandComplete to reach it. Returns
			// true only when it started at once.
			if (queue.size() == 1) { // Queue only has the new command.
				processCommand(cmd);
				return true;
			}
		}
		return false;
	}

	public synchronized void processQueue() {
		if (!queue.isEmpty()) {
			Command command = queue.peek();
			processCommand(command);
		}
	}

	public void clear() {
		queue.clear();
	}
}
