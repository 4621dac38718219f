// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig: reads values by path (e.g.
// "client/app_id") from the app's assets/agconnect-services.json; "" when absent.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;

public class AGConnectServicesConfig {
    private final JSONObject root;

    private AGConnectServicesConfig(JSONObject root) {
        this.root = root;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject root = new JSONObject();
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            root = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            // no config file: every path is unknown
        }
        return new AGConnectServicesConfig(root);
    }

    public String getString(String path) {
        String[] parts = path.split("/");
        JSONObject node = root;
        for (int i = 0; i < parts.length - 1 && node != null; i++) {
            node = node.optJSONObject(parts[i]);
        }
        return node == null ? "" : node.optString(parts[parts.length - 1], "");
    }
}
