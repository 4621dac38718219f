// Stand-in for the COS SDK's transfer task base: runs the copy on a background thread and hands
// the outcome to the listener on the main looper, once both the outcome and the listener are there.
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class COSXMLTask {
    protected final CosXmlRequest request;
    private CosXmlResultListener listener;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;
    private boolean finished;
    private boolean delivered;

    COSXMLTask(CosXmlRequest request) {
        this.request = request;
    }

    /** The transfer itself; runs on the task's thread. */
    abstract CosXmlResult transfer() throws CosXmlClientException, CosXmlServiceException;

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    finish(transfer(), null, null);
                } catch (CosXmlClientException e) {
                    finish(null, e, null);
                } catch (CosXmlServiceException e) {
                    finish(null, null, e);
                }
            }
        }, "cos-transfer").start();
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        this.listener = listener;
        deliverIfReady();
    }

    private synchronized void finish(CosXmlResult result, CosXmlClientException clientException,
                                     CosXmlServiceException serviceException) {
        this.result = result;
        this.clientException = clientException;
        this.serviceException = serviceException;
        this.finished = true;
        deliverIfReady();
    }

    private void deliverIfReady() {
        if (!finished || listener == null || delivered) {
            return;
        }
        delivered = true;
        final CosXmlResultListener l = listener;
        final CosXmlResult r = result;
        final CosXmlClientException ce = clientException;
        final CosXmlServiceException se = serviceException;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (r != null) {
                    l.onSuccess(request, r);
                } else {
                    l.onFail(request, ce, se);
                }
            }
        });
    }

    static void copy(File from, File to) throws CosXmlClientException {
        try {
            File dir = to.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new CosXmlClientException("copy failed: " + from + " -> " + to, e);
        }
    }
}
