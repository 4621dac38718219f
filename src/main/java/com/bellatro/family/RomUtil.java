package com.bellatro.family;

import android.os.Build;

/**
 * Tells the phone maker's ROM, which decides the push service to register with.
 */
public class RomUtil {

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
