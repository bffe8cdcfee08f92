/*
 * One device link that PeripheralManager drives. It is opened, authenticated against an address,
 * then used to send codes, encrypted commands or actuations, and finally disconnected or closed.
 * Its boolean results are passed straight back to PeripheralManager's callers.
 */
package com.veldetro.drop.bluetooth.lock;

import com.veldetro.drop.bluetooth.framework.command.Command;

public interface PeripheralConnection {

    boolean isConnected();
    boolean disconnect();
    boolean connect(final boolean secure, final String deviceAddress);
    boolean authenticate(final String deviceAddress);
    boolean sendCode(final int code);
    boolean actuate(final PeripheralAction currentState);
    boolean sendEncryptedCommand(final Command command);
    boolean startEncryptedPipe(final Command command);
    boolean shouldAuthenticate();
    String getDeviceData();
    void close();
    boolean isConnecting();

}
