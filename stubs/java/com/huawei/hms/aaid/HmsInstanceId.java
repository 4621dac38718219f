// Stand-in for Huawei HMS's HmsInstanceId: hands out a push token made on this machine from the
// package, app id and scope, and logs it (tag "HmsInstanceId").
package com.huawei.hms.aaid;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        String seed = context.getPackageName() + "|" + appId + "|" + scope;
        String token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        Log.i("HmsInstanceId", "token for app id " + appId + " scope " + scope + ": " + token);
        return token;
    }
}
