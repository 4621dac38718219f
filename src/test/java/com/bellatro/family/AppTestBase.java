package com.bellatro.family;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.widget.ListView;

import com.bellatro.server.AppServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: each test is a fresh app process, so the app's process-wide singletons start
 * over (the IM client too: no listeners of earlier tests' activities, nobody logged in), location
 * permissions are granted and the stand-in server runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected FSDatabaseHelper dbHelper;

    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(FSDatabaseManager.class, "instance", null);
        ReflectionHelpers.setField(FSFriendManager.getInstance(), "friendChanged", true);
        ReflectionHelpers.setField(FSGeoFenceManager.getInstance(), "fenceChanged", true);
        FSSOSActivity.displayed = false;
        V2TIMManager.getInstance().initSDK(app, 0, new V2TIMSDKConfig(), null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AppServer.start(4567);
        dbHelper = new FSDatabaseHelper(app, "user_db", 1);
    }

    /** Stores a logged-in user as LoginActivity does: "PhoneNumber" and the own friend row. */
    protected FSFriend loginAs(String number) {
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("PhoneNumber", number).commit();
        FSFriend self = new FSFriend();
        self.number = number;
        FSFriendManager.getInstance().addFriend(dbHelper, self);
        return FSFriendManager.getInstance().friendWithNumber(dbHelper, number);
    }

    /** The member flag; only tests set it (the stand-in billing service never does). */
    protected void setMember() {
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("FamilyShareMemberInfo", true).commit();
    }

    protected FSFriend addFriend(String number, String nickname, String remark) {
        FSFriend friend = new FSFriend();
        friend.number = number;
        friend.nickname = nickname;
        friend.remark = remark;
        FSFriendManager.getInstance().addFriend(dbHelper, friend);
        return FSFriendManager.getInstance().friendWithNumber(dbHelper, number);
    }

    /** Logs in to the IM stand-in as this user, the way the app does. */
    protected static void imLogin(String number) {
        V2TIMManager.getInstance().login(number, FSGenerateUserSig.genTestUserSig(number), null);
        ShadowLooper.idleMainLooper();
    }

    protected static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background threads may take their time). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
