// Stand-in for the Tencent IM SDK's V2TIMSDKConfig: the log level given at init.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
