/*
 * Holds one shared Tencent Cloud COS client behind an eagerly created singleton. cosXmlService
 * stays null until initTXService is called with a Context. That call builds a short-time
 * credential provider and an HTTPS config for region ap-guangzhou, then replaces the service,
 * which callers read through the public field.
 */
package com.bellatro.family;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

public class FSTXServieManager {

    private static FSTXServieManager instance = new FSTXServieManager();
    public CosXmlService cosXmlService;

    public static FSTXServieManager getInstance() {
        return  instance;
    }

    public void initTXService(Context context) {
        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider
                (
                        "YOUR_SECRET_ID",
                        "YOUR_SECRET_KEY",
                        604800L);
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                .setRegion("ap-guangzhou")
                .isHttps(true) // 使用 HTTPS 请求。
                .builder();

        /**
         * 初始化服务
         * Context 应用的上下文
         * CosXmlServiceConfig 服务的配置
         * ShortTimeCredentialProvider 用于密钥计算
         */
        cosXmlService = new CosXmlService(context, config, credentialProvider);
    }
}
