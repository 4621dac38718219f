// Stand-in for the COS SDK's COSXMLUploadTask: copies a local file into the bucket under its key.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;

public class COSXMLUploadTask extends COSXMLTask {
    private final CosXmlService service;
    private final String srcPath;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        super(new CosXmlRequest(bucket, cosPath));
        this.service = service;
        this.srcPath = srcPath;
    }

    @Override
    CosXmlResult transfer() throws CosXmlClientException {
        File src = new File(srcPath);
        if (!src.isFile()) {
            throw new CosXmlClientException("source file not found: " + srcPath, null);
        }
        copy(src, service.objectFile(request.getBucket(), request.getCosPath()));
        return new CosXmlResult(request.getBucket(), request.getCosPath());
    }
}
