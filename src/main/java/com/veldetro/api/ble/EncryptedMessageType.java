/*
 * Kinds of encrypted pipe request that a caller can ask EncryptedPipeManager to send.
 */
package com.veldetro.api.ble;

public enum EncryptedMessageType
{
    ADD_LOCK,
    GET_STATE,
    UPDATE_LOCK
}
