// Stand-in for the COS SDK's ShortTimeCredentialProvider: keeps the key pair and its duration;
// the local storage stand-in needs no signing.
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider {
    private final String secretId;
    private final String secretKey;
    private final long duration;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long duration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.duration = duration;
    }
}
