// Stand-in for the Xiaomi push SDK's MiPushClient: registration is only logged (tag "MiPushClient").
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "registered push for " + context.getPackageName() + " with app id " + appId);
    }
}
