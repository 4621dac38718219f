// Stand-in for the COS SDK's CosXmlClientException: a failure on the client side (e.g. a missing
// source file or a failed local copy).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
