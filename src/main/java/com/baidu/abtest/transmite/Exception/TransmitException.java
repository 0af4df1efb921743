/*
 * Checked exception that carries an optional fail status and a detail error code along with its
 * message. Each code stays -1 when the constructor used does not set it, so callers can tell that
 * no value was given.
 */
package com.baidu.abtest.transmite.Exception;

public class TransmitException extends Exception {
    protected int failStatus = -1;
    protected int detailErrorCode = -1;

    public TransmitException() {
    }

    public int getDetailErrorCode() {
        return this.detailErrorCode;
    }

    public int getFailStatus() {
        return this.failStatus;
    }

    public TransmitException(String message) {
        super(message);
    }

    public TransmitException(int status, String message) {
        super(message);
        this.failStatus = status;
    }

    public TransmitException(int status, int errorCode, String message) {
        super(message);
        this.failStatus = status;
        this.detailErrorCode = errorCode;
    }
}
