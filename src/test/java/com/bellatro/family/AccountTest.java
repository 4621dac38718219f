/*
 * Drives the account screens under Robolectric and checks what they show and store:
 * LoginActivity's SMS code flow, the me tab of MainActivity, PersonalInfoActivity and
 * FSFriendProfileActivity. Each test starts from AppTestBase's fresh process. Where needed it
 * stores a login with loginAs and logs in to the IM client with imLogin. It then taps rows with
 * tap and answers dialogs with confirm, both of which idle the main looper. Results are read back
 * from the "data" preferences, from the local friend table through FSFriendManager, and from the
 * IM client through callbacks that only complete once the looper is idled. The SMS code is taken
 * from the last log line tagged SMSSDK.
 */
package com.bellatro.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SMS login, the me tab, the own profile and a friend's profile. */
public class AccountTest extends AppTestBase {

    // ---- log in by SMS code ----

    @Test
    public void loginBySmsCode() throws Exception {
        String number = "17703050001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button codeButton = login.findViewById(R.id.code_button);
        ((EditText) login.findViewById(R.id.phone_edittext)).setText(number);
        // Before the terms radio button is ticked, asking for a code only shows a toast, and the
        // empty SMSSDK log shows that no code was requested.
        click(codeButton);
        assertEquals("请先阅读并同意服务条款和隐私政策!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("SMSSDK").isEmpty());

        click(login.findViewById(R.id.read_radiobutton));
        click(codeButton);
        // After a real request the button counts down from 59s. It stays disabled through 59
        // seconds of idling and re-enables with its label restored on the 60th.
        String code = loggedCode();
        assertEquals("59s", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(codeButton.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        ((EditText) login.findViewById(R.id.code_edittext)).setText(code);
        // A correct code stores PhoneNumber, adds the own friend row and finishes with RESULT_OK
        // and result "ok", the result that NoticeFragment and the me tab check for.
        click(login.findViewById(R.id.login_btn));
        assertEquals(number, prefs().getString("PhoneNumber", ""));
        assertNotNull(FSFriendManager.getInstance().friendWithNumber(dbHelper, number));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("ok", shadowOf(login).getResultIntent().getStringExtra("result"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRejectsBadNumbersAndWrongCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phone_edittext);
        Button codeButton = login.findViewById(R.id.code_button);
        click(login.findViewById(R.id.read_radiobutton));

        // Ten digits fail the format check both when requesting a code and when logging in. The
        // unchanged button label shows that no countdown started.
        phone.setText("1770305000");
        click(codeButton);
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", codeButton.getText().toString());
        click(login.findViewById(R.id.login_btn));
        assertEquals("手机号码格式不正确!", ShadowToast.getTextOfLatestToast());

        phone.setText("17703050002");
        click(codeButton);
        String code = loggedCode();
        ((EditText) login.findViewById(R.id.code_edittext)).setText(code.equals("1000") ? "1001" : "1000");
        click(login.findViewById(R.id.login_btn));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code stores no number and leaves the screen open.
        assertEquals("", prefs().getString("PhoneNumber", ""));
        assertFalse(login.isFinishing());
    }

    // ---- me tab ----

    @Test
    public void meTabLoggedOutLinksAndLogin() throws Exception {
        String number = "17703050003";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows 0, 1 and 3 to 6 are checked while logged out; row 2 is not looked at.
        ListView rows = meRows(main);
        assertEquals("登录", rowText(rows, 0));
        assertEquals("解锁全部功能 解锁", rowText(rows, 1));
        assertEquals("软件版本 1.0", rowText(rows, 3));
        String[][] links = {{"技术支持", "fsts"}, {"服务条款", "fseula"}, {"隐私政策", "fspp"}};
        // Each of rows 4 to 6 opens an ACTION_VIEW intent on the server page whose path ends with
        // the second string of its pair.
        for (int i = 0; i < 3; i++) {
            assertEquals(links[i][0], rowText(rows, 4 + i));
            tap(rows, 4 + i);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://www.homelink.example/" + links[i][1], view.getDataString());
        }
        // While logged out, the unlock row starts login plainly, while the login row starts it for
        // result so the tab can act on the answer.
        tap(rows, 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(rows, 0);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        // The result is delivered by hand after the login is stored. waitFor polls because the IM
        // login triggered by that result may finish later.
        loginAs(number); // what LoginActivity stores before returning "ok"
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ok"));
        waitFor(() -> number.equals(V2TIMManager.getInstance().getLoginUser()));
    }

    @Test
    public void meTabLoggedIn() {
        FSFriend self = loginAs("17703050004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = meRows(main);
        // rowText builds row 0 anew each time, so the nickname saved by updateFriend shows without
        // reopening the tab.
        assertEquals("未设置昵称", rowText(rows, 0));
        self.setNickname("Mia");
        FSFriendManager.getInstance().updateFriend(dbHelper, self);
        assertEquals("Mia", rowText(rows, 0));

        tap(rows, 0);
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(rows, 1);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Once the member flag is set, the unlock row reads as unlocked and tapping it starts
        // nothing.
        setMember();
        assertEquals("解锁全部功能 已解锁", rowText(rows, 1));
        tap(rows, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- edit own profile ----

    @Test
    public void editOwnProfile() throws Exception {
        String number = "17703050005", other = "17703050006";
        loginAs(number);
        // Both users log in to IM once. Ending with this number makes the friend request, and
        // later profile updates, come from it.
        FSTXServieManager.getInstance().initTXService(app);
        imLogin(other);
        imLogin(number);
        V2TIMManager.getFriendshipManager().addFriend(new V2TIMFriendAddApplication(other), null);
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        ListView rows = info.findViewById(R.id.personal_listview);

        // An empty nickname is refused with a toast and not stored. A non-empty one is stored both
        // locally and in the IM profile.
        tap(rows, 1);
        confirm(dialogInput(), "");
        assertEquals("昵称不能空!", ShadowToast.getTextOfLatestToast());
        assertEquals("", self().nickname);
        tap(rows, 1);
        confirm(dialogInput(), "Lily");
        assertEquals("Lily", self().nickname);
        assertEquals("Lily", imProfile(number).getNickName());

        tap(rows, 2);
        // Choosing item 1 in the gender dialog stores gender 2 locally and in IM, and row 2 then
        // shows it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 女
        confirm(null, null);
        assertEquals(2, self().gender);
        assertEquals(2, imProfile(number).getGender());
        assertEquals("性别 女", rowText(rows, 2));

        // avatar: pick -> crop -> upload
        tap(rows, 0);
        // The avatar row starts a pick with request code 1. Its result starts a crop with request
        // code 2, whose output extra names the file the test fills with an 8 by 8 JPEG before
        // returning the crop result.
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(2, crop.requestCode);
        File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload shows up as the file that cosXmlService keeps for the profile photo bucket
        // and this number's key. waitFor covers the background upload.
        File object = FSTXServieManager.getInstance().cosXmlService.objectFile(
                "familyshare-profilephoto-YOUR_APPID", "/ProfilePhoto/familyshare_" + number + "_header.png");
        waitFor(object::exists);

        // the friend's side: logging in downloads that avatar
        assertTrue(cropped.delete());
        loginAs(other);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity as the other user saves the uploaded avatar to external storage as
        // a .jpg named after this number.
        File downloaded = new File(Environment.getExternalStorageDirectory(), "familyshare_" + number + "_header.jpg");
        waitFor(downloaded::exists);
    }

    // ---- friend profile ----

    @Test
    public void friendProfileRemarkEmergencyDelete() throws Exception {
        String number = "17703050007", friend = "17703050008";
        loginAs(number);
        addFriend(friend, "Ben", "Bro");
        imLogin(friend);
        imLogin(number);
        V2TIMManager.getFriendshipManager().addFriend(new V2TIMFriendAddApplication(friend), null);
        // The static index is set before the activity is built, so it is already in place at
        // setup.
        FSFriendProfileActivity.index = 0;
        FSFriendProfileActivity profile = Robolectric.buildActivity(FSFriendProfileActivity.class).setup().get();
        ListView rows = profile.findViewById(R.id.friendprofile_listview);

        // Row 2 opens a remark dialog filled with the current remark. An empty entry keeps the old
        // remark; a new one is stored locally and as the IM friend remark.
        tap(rows, 2);
        assertEquals("Bro", dialogInput().getText().toString());
        confirm(dialogInput(), "");
        assertEquals("Bro", local(friend).remark);
        tap(rows, 2);
        confirm(dialogInput(), "Dad");
        assertEquals("Dad", local(friend).remark);
        assertEquals("Dad", imFriends().get(friend));

        // Each tap on row 4 toggles the emergency flag between 1 and 0.
        tap(rows, 4);
        assertEquals(1, local(friend).emergency);
        tap(rows, 4);
        assertEquals(0, local(friend).emergency);

        // Row 6 deletes after confirmation. The local row only goes once the looper is idled,
        // together with the IM friend; the screen then shows a success toast and finishes.
        tap(rows, 6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(local(friend)); // the IM answers first
        ShadowLooper.idleMainLooper();
        assertNull(local(friend));
        assertFalse(imFriends().containsKey(friend));
        assertEquals("删除好友成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void friendDeleteRefusedByImKeepsRow() {
        String number = "17703050009", friend = "17703050010";
        loginAs(number);
        addFriend(friend, "", "");
        // No IM login in this process: the IM refuses the delete.
        FSFriendProfileActivity.index = 0;
        FSFriendProfileActivity profile = Robolectric.buildActivity(FSFriendProfileActivity.class).setup().get();
        tap(profile.findViewById(R.id.friendprofile_listview), 6);
        // Passing null to confirm only presses the positive button. The failed delete shows a
        // toast, leaves the local row and keeps the screen open.
        confirm(null, null);
        assertEquals("删除好友失败!", ShadowToast.getTextOfLatestToast());
        assertNotNull(local(friend));
        assertFalse(profile.isFinishing());
    }

    // ---- helpers ----

    private static void click(View v) {
        // Idling runs posted work such as toasts and countdown ticks before the asserts read them.
        v.performClick();
        ShadowLooper.idleMainLooper();
    }


    /** The texts of a list row as the adapter builds it, joined by spaces. */
    private static String rowText(ListView list, int position) {
        List<String> texts = new ArrayList<>();
        // getView is called without a convertView, so a fresh row is built each time. collect
        // walks it depth first, so the texts come out in view tree order; a label TextView
        // followed by a value TextView gives "label value".
        collect(list.getAdapter().getView(position, null, list), texts);
        return String.join(" ", texts);
    }

    private static void collect(View v, List<String> texts) {
        // Buttons and EditTexts are TextViews as well, so their text is collected. A ViewGroup's
        // children are visited in child order.
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private static String loggedCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // Returns the last four characters of the newest SMSSDK message, so the code must end that
        // line. With no such log, get throws.
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 4);
    }

    private static ListView meRows(MainActivity main) {
        // Switches to the me tab, which is fragment 3. The loop drains the started-activity queue
        // so that later getNextStartedActivity calls only see intents caused by row taps.
        click(main.findViewById(R.id.navigation_me));
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission request at start
        MeFragment me = (MeFragment) MainActivity.mFragments.get(3);
        assertTrue(me.isVisible());
        return me.getView().findViewById(R.id.meListView);
    }

    private static EditText dialogInput() {
        // The dialog's custom view is cast to EditText, so this only works for dialogs whose view
        // is a bare EditText.
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** Types text (unless null) into the latest dialog's input and presses its positive button. */
    private static void confirm(EditText input, String text) {
        if (input != null) input.setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private android.content.SharedPreferences prefs() {
        // The "data" file holds PhoneNumber and the member flag, the same file loginAs and
        // setMember write.
        return app.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private FSFriend self() {
        return FSFriendManager.getInstance().getSelf(app, dbHelper);
    }

    private FSFriend local(String number) {
        return FSFriendManager.getInstance().friendWithNumber(dbHelper, number);
    }

    /** A fresh IM client session (no listeners of earlier tests) logged in as userID. */

    private static V2TIMUserFullInfo imProfile(String userID) {
        // The callback fills the list only once the looper is idled. An error fails the test, and
        // an empty answer throws on get(0).
        List<V2TIMUserFullInfo> out = new ArrayList<>();
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(userID), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            public void onSuccess(List<V2TIMUserFullInfo> list) { out.addAll(list); }
            public void onError(int code, String desc) { fail(desc); }
        });
        ShadowLooper.idleMainLooper();
        return out.get(0);
    }

    /** The logged-in IM user's friends: number -> remark. */
    private static Map<String, String> imFriends() {
        // Insertion-ordered map from user ID to friend remark, filled once the looper is idled.
        Map<String, String> out = new LinkedHashMap<>();
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            public void onSuccess(List<V2TIMFriendInfo> list) {
                for (V2TIMFriendInfo f : list) out.put(f.getUserID(), f.getFriendRemark());
            }
            public void onError(int code, String desc) { fail(desc); }
        });
        ShadowLooper.idleMainLooper();
        return out;
    }
}
