// Stand-in for the COS SDK's CosXmlResult: the bucket and key of a finished transfer.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    private final String bucket;
    private final String cosPath;

    public CosXmlResult(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }
}
