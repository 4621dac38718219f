// Stand-in for the COS SDK's CosXmlService (the storage server): each bucket is a folder under
// <filesDir>/cos/ and each object a file at its key path inside it.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;

public class CosXmlService {
    private final File root;
    private final CosXmlServiceConfig config;
    private final ShortTimeCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config,
                         ShortTimeCredentialProvider credentialProvider) {
        this.root = new File(context.getFilesDir(), "cos");
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** The file that holds the object cosPath of bucket (it may not exist). */
    public File objectFile(String bucket, String cosPath) {
        String key = cosPath.startsWith("/") ? cosPath.substring(1) : cosPath;
        return new File(new File(root, bucket), key);
    }
}
