// Stand-in for TUIKit's entry class: keeps the configs and logs in through the IM stand-in.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

public class TUIKit {
    private static Context appContext;

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        // Only the context is kept, unlike TUIKit, whose init also sets up the IM SDK with
        // sdkAppID and the configs.
        appContext = context.getApplicationContext();
    }

    public static TUIKitConfigs getConfigs() {
        return TUIKitConfigs.getConfigs();
    }

    public static void login(String userID, String userSig, IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("TUIKit", code, desc);
            }
        });
    }
}
