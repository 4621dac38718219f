// Stand-in for the COS SDK's CosXmlServiceException: an error answered by the storage server,
// with its HTTP status and error code (e.g. 404 / "NoSuchKey").
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    private final int statusCode;
    private final String errorCode;

    public CosXmlServiceException(int statusCode, String errorCode, String message) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
