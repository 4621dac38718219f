// Stand-in for the COS SDK's COSXMLDownloadTask: copies an object out of the bucket to a local
// file; a missing object fails with 404 / NoSuchKey.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;

public class COSXMLDownloadTask extends COSXMLTask {
    private final CosXmlService service;
    private final File target;

    COSXMLDownloadTask(CosXmlService service, String bucket, String cosPath, File target) {
        super(new CosXmlRequest(bucket, cosPath));
        this.service = service;
        this.target = target;
    }

    @Override
    CosXmlResult transfer() throws CosXmlClientException, CosXmlServiceException {
        File object = service.objectFile(request.getBucket(), request.getCosPath());
        if (!object.isFile()) {
            throw new CosXmlServiceException(404, "NoSuchKey",
                    "The specified key does not exist: " + request.getCosPath());
        }
        copy(object, target);
        return new CosXmlResult(request.getBucket(), request.getCosPath());
    }
}
