// Stand-in for MobSDK's privacy grant: records whether the user agreed to the policy.
package com.mob;

import android.util.Log;

public class MobSDK {
    private static volatile boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
        Log.i("MobSDK", "privacy policy granted: " + granted);
    }
}
