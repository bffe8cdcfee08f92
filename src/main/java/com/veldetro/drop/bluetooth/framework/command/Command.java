/*
 * Holds the state of one encrypted lock command. The serial number, lock ID and command ID come
 * from the public constructor, and setters fill in the command code, sequence, pending count,
 * write and read nonces, request and response payloads and request ID. It implements Parcelable,
 * so it can cross Android process or component boundaries. writeToParcel and the private Parcel
 * constructor must handle the same strings in the same order. toString gives a multi-line dump
 * used for logging.
 */
package com.veldetro.drop.bluetooth.framework.command;

import android.os.Parcel;
import android.os.Parcelable;

public class Command implements Parcelable {
    /**
     * Final, so it can only be set by one of the two constructors, and no setter exists for it.
     */
    private final String lockId;
    private int pendingCount;
    private String commandCode;
    private int sequence;
    private String writeNonce;
    private String requestPayload;
    private String readNonce;
    private String responsePayload;
    private String requestId;
    private String commandId;
    private String serialNumber;

    /**
     * Rebuilds a command from a Parcel by reading strings in exactly the order writeToParcel wrote
     * them. Fields it does not read keep their Java defaults: null for strings, 0 for ints.
     */
    private Command(Parcel in) {
		lockId = in.readString();
		commandCode = in.readString();
		writeNonce = in.readString();
		requestPayload = in.readString();
		readNonce = in.readString();
		responsePayload = in.readString();
		requestId = in.readString();
		serialNumber = in.readString();
	}
    
    /**
     * Main entry point: the identity fields are set here, and everything else starts as null or 0
     * until its setter is called.
     */
    public Command(String serialNumber, String lockId, String commandId) {
    	this.serialNumber = serialNumber;
    	this.lockId = lockId;
    	this.commandId = commandId;
	}

	/**
	 * Android finds this static field by name when unparcelling, so it must stay public, static
	 * and named CREATOR.
	 */
	public static final Parcelable.Creator<Command> CREATOR = new Creator<Command>() {
		@Override
		public Command[] newArray(int size) {
			return new Command[size];
		}
		
		@Override
		public Command createFromParcel(Parcel source) {
			return new Command(source);
		}
	};
    
	public String getLockId() {
		return lockId;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}
	
	public void setCommandCode(String commandCode) {
		this.commandCode = commandCode;
	}
	
	public String getCommandCode() {
		return commandCode;
	}
	
	public void setWriteNonce(String writeNonce) {
		this.writeNonce = writeNonce;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public String getWriteNonce() {
		return writeNonce;
	}
	
	public void setRequestPayload(String requestPayload) {
		this.requestPayload = requestPayload;
	}
	
	public String getRequestPayload() {
		return requestPayload;
	}
	
	public void setReadNonce(String readNonce) {
		this.readNonce = readNonce;
	}

	public String getReadNonce() {
		return readNonce;
	}
	
	public void setResponsePayload(String responsePayload) {
		this.responsePayload = responsePayload;
	}
	
	public String getResponsePayload() {
		return responsePayload;
	}
	
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	public String getRequestId() {
		return requestId;
	}
	
	public void setCommandId(String id) {
		this.commandId = id;
	}

	public int getSequence() {
		return sequence;
	}
	
	public String getCommandId() {
		return commandId;
	}
	
	public String getSerialNumber(){
		return serialNumber;
	}
	
	public int getPendingCount(){
		return pendingCount;
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return " \n[lockId=" 							+ this.lockId +
       			",\n serialNumber=" 					+ this.serialNumber +
       			",\n commandId=" 						+ this.commandId +
       			",\n commandCode=" 						+ this.commandCode +
       			",\n pendingCount=" 					+ this.pendingCount +
       			",\n writeNonce=" 						+ this.writeNonce +
				",\n ReadNonce=" 						+ readNonce +
				",\n RequestId=" 						+ requestId +
				",\n RequestPayload=" 					+ requestPayload +
				",\n ResponsePayload=" 					+ responsePayload +"]\n";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract with Command(Parcel): a field added or moved here must
		// be read at the same position there, or every later string shifts into the wrong field.
		dest.writeString(lockId);
		dest.writeString(commandCode);
		dest.writeString(writeNonce);
		dest.writeString(requestPayload);
		dest.writeString(readNonce);
		dest.writeString(responsePayload);
		dest.writeString(requestId);
		dest.writeString(serialNumber);
	}

}
