// Stand-in for the COS SDK's TransferManager: starts upload and download tasks against the
// storage stand-in of the given CosXmlService.
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

import java.io.File;

public class TransferManager {
    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, cosPath, srcPath);
        task.start();
        return task;
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath,
                                       String savePathDir, String saveFileName) {
        COSXMLDownloadTask task = new COSXMLDownloadTask(service, bucket, cosPath,
                new File(savePathDir, saveFileName));
        task.start();
        return task;
    }
}
