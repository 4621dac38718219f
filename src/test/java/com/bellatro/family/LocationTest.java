/*
 * Exercises the location features end to end under Robolectric. These are the location fragment of
 * MainActivity taking a GPS fix, friend search with its unlock, login and friend-request paths,
 * FSSelectLocationActivity, the SOS countdown in FSSOSActivity and FSCustomLayout's drawing. Tests
 * feed input through the shadow LocationManager, the search EditText, list taps and the main
 * looper's clock. They read results from the friend table, AMap markers and the camera, started
 * intents, the IM client's history and friend listener, and form posts to the app's SERVER_URL.
 * startMain clears the intents MainActivity starts on its own, so each test only sees intents
 * caused by its taps.
 */
package com.bellatro.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The location tab, picking a location, SOS and the hole background. */
public class LocationTest extends AppTestBase {

    @Test
    public void gpsFixIsSavedMarkedCentredLookedUpAndPosted() throws Exception {
        String me = "13910010000";
        loginAs(me);
        MainActivity main = startMain();
        ((LocationFragment) MainActivity.mFragments.get(0)).startLocation();
        // startLocation is called directly on fragment 0, and the fix is simulated on the GPS
        // provider. Idling then lets the listener handle it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(39.9087, 116.3975));
        ShadowLooper.idleMainLooper();

        FSFriend self = FSFriendManager.getInstance().friendWithNumber(dbHelper, me);
        // The fix is stored as strings in the own friend row together with the looked-up address.
        // The marker titled with the own number carries that address as its snippet, and the
        // camera is centred on the fix.
        assertEquals("39.9087", self.latitude);
        assertEquals("116.3975", self.longitude);
        assertEquals("北京市东城区东长安街", self.address); // nearest place: 天安门
        AMap map = map(main);
        Marker own = marker(map, me);
        assertNotNull(own);
        assertEquals("北京市东城区东长安街", own.getSnippet());
        assertNear(39.9087, 116.3975, map.getCameraPosition().target);
        // waitFor repeats the POST until the server returns the posted coordinates, since the
        // upload runs off the main thread.
        waitFor(() -> post("/GetCoordinate", "number=" + me).contains("\"latitude\":\"39.9087\",\"longitude\":\"116.3975\""));

        // No one logged in: a later fix is dropped.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().remove("PhoneNumber").commit();
        Location later = fix(39.9122, 116.4111);
        // With the interval passed, the only thing left to drop this fix is the missing
        // PhoneNumber, which the unchanged latitude confirms.
        later.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(61)); // past the 60 s interval
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(later);
        ShadowLooper.idleMainLooper();
        assertEquals("39.9087", FSFriendManager.getInstance().friendWithNumber(dbHelper, me).latitude);
    }

    @Test
    public void searchFiltersFriendsAndTapSelectsTheirMarker() throws Exception {
        loginAs("13910012000");
        setMember();
        // One friend is found by nickname and one by remark. Only the first gets server
        // coordinates, so only it is drawn, as a marker titled with its nickname.
        addFriend("13910012001", "小明", "");
        addFriend("13910012002", "", "妈妈");
        post("/UpdateCoordinate", "number=13910012001&latitude=39.9122&longitude=116.4111");
        MainActivity main = startMain(); // the members-only refresh puts 小明 on the map
        AMap map = map(main);
        // Waits until the marker exists and has a non-empty snippet, meaning its address lookup
        // has finished.
        waitFor(() -> marker(map, "小明") != null && !marker(map, "小明").getSnippet().isEmpty());

        View root = MainActivity.mFragments.get(0).getView();
        EditText search = first(root, EditText.class);
        ListView list = first(root, ListView.class);
        assertEquals("手机号码", search.getHint().toString());
        // Each case is a keyword and its single expected match: part of the number and the
        // nickname find the first friend, the remark finds the second, and an unknown keyword
        // matches nothing.
        String[][] cases = {{"2001", "13910012001"}, {"小明", "13910012001"}, {"妈妈", "13910012002"}, {"zz", null}};
        for (String[] c : cases) {
            search.setText(c[0]);
            List<String> rows = new ArrayList<>();
            // Row i shows entry i + 1; the keyword (entry 0) has a row of its own only when nothing matched.
            for (int i = 0; c[1] != null && i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i + 1));
            // The keyword is the assert message, so a failure names the case. The list's container
            // stays visible for every keyword.
            assertEquals(c[0], c[1] == null ? List.of() : List.of(c[1]), rows);
            assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        }
        // With no match, the only row is the search entry, showing the keyword after a prefix.
        TextView only = first(list.getAdapter().getView(0, null, list), TextView.class);
        assertEquals("搜索 : zz", only.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        // Only checks that the search action is handled without throwing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's action key: no key event

        search.setText("小明");
        // Row 0 holds the first match, entry 1. Tapping it shows that marker's info window, the
        // custom window view added last to the MapView with name and address, moves the camera to
        // the friend and hides the list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        Marker marker = marker(map, "小明");
        assertTrue(marker.isInfoWindowShown());
        MapView mapView = root.findViewById(R.id.map);
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("小明", ((TextView) ((ViewGroup) window).getChildAt(0)).getText().toString());
        assertEquals("北京市东城区王府井大街", ((TextView) ((ViewGroup) window).getChildAt(1)).getText().toString());
        assertNear(39.9122, 116.4111, map.getCameraPosition().target);
        assertEquals(View.INVISIBLE, ((View) list.getParent()).getVisibility());
    }

    @Test
    public void searchRowAsksForUnlockOrLoginFirst() {
        MainActivity main = startMain();
        // A number that matches no friend leaves only the search row, whose tap branches on
        // membership and login.
        ListView list = typeSearch("13910013999");

        // not a member, not logged in: 解锁 -> log in
        tap(list, 0);
        unlock();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // not a member, logged in: 解锁 -> subscribe
        loginAs("13910013000");
        tap(list, 0);
        unlock();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a member who is not logged in goes straight to log in
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().remove("PhoneNumber").commit();
        setMember();
        // Resetting the dialog record lets the null check prove that no unlock dialog appeared for
        // a member.
        ShadowAlertDialog.reset();
        tap(list, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchRowFindsUserAndSendsFriendRequest() throws Exception {
        String me = "13910013100", unknown = "13910013101", known = "13910013102", noAvatar = "13910013103";
        // One profile object is reused: noAvatar is saved with allow type 1 only, and known is
        // saved after the nickname has also been set.
        V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
        profile.setAllowType(1);
        imLogin(noAvatar);
        V2TIMManager.getInstance().setSelfInfo(profile, null);
        imLogin(known);
        profile.setNickname("小红");
        V2TIMManager.getInstance().setSelfInfo(profile, null);
        loginAs(me);
        setMember();
        MainActivity main = startMain();

        // A number without an IM account only shows a toast and starts nothing.
        tap(typeSearch(unknown), 0);
        assertEquals("该用户不存在，请先邀请其注册!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Three bytes are written where the uploaded avatar would be. Searching known then copies
        // exactly those bytes to external storage before FSAddFriendActivity is opened.
        File photo = FSTXServieManager.getInstance().cosXmlService.objectFile("familyshare-profilephoto-YOUR_APPID",
                "/ProfilePhoto/familyshare_" + known + "_header.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        tap(typeSearch(known), 0);
        Intent[] started = new Intent[1];
        // started is a one-element array so the lambda can keep the intent it polls for.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(FSAddFriendActivity.class.getName(), started[0].getComponent().getClassName());
        File avatar = new File(Environment.getExternalStorageDirectory(), "familyshare_" + known + "_header.jpg");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(avatar.toPath()));

        // The add screen built from that intent shows the IM nickname and the number.
        FSAddFriendActivity add = Robolectric.buildActivity(FSAddFriendActivity.class, started[0]).setup().get();
        assertEquals("小红", ((TextView) add.findViewById(R.id.addfriend_name)).getText().toString());
        assertEquals(known, ((TextView) add.findViewById(R.id.addfriend_number)).getText().toString());

        // A user who never uploaded an avatar gets the add screen too, with the default image.
        started[0] = null;
        tap(typeSearch(noAvatar), 0);
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(FSAddFriendActivity.class.getName(), started[0].getComponent().getClassName());
        add = Robolectric.buildActivity(FSAddFriendActivity.class, started[0]).setup().get();
        assertEquals(noAvatar, ((TextView) add.findViewById(R.id.addfriend_number)).getText().toString());
        Button button = add.findViewById(R.id.addfriend_button);
        assertEquals("添加好友", button.getText().toString());
        // Pressing add sends the request, shows a toast and finishes.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("好友请求已发送!", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        List<V2TIMFriendApplication> received = new ArrayList<>();
        // With a friend listener set, logging in as noAvatar delivers one pending application,
        // whose user ID is this user's number.
        V2TIMManager.getFriendshipManager().setFriendListener(new V2TIMFriendshipListener() {
            @Override
            public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applications) {
                received.addAll(applications);
            }
        });
        imLogin(noAvatar);
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals(me, received.get(0).getUserID());
    }

    @Test
    public void selectLocationListsNearbyAndKeywordPlacesAndRecentres() {
        FSFriend self = loginAs("13910019000");
        // The own row holds a different place than the start extras, so the locate button visibly
        // moves the camera.
        self.latitude = "39.9122";
        self.longitude = "116.4111";
        FSFriendManager.getInstance().updateFriend(dbHelper, self);
        Intent start = new Intent(app, FSSelectLocationActivity.class).putExtra("latitude", "39.9087").putExtra("longitude", "116.3975");
        FSSelectLocationActivity activity = Robolectric.buildActivity(FSSelectLocationActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        AMap map = ((MapView) activity.findViewById(R.id.searchmap)).getMap();
        ListView nearby = activity.findViewById(R.id.searchaddress_listview);
        // The map starts at the intent's coordinates, and the nearby list shows places around
        // them, read by their building field.
        assertNear(39.9087, 116.3975, map.getCameraPosition().target);
        assertEquals("天安门", row(nearby, 0, "building"));

        // dingwei_layout recentres on the stored own position and reloads the nearby list.
        activity.findViewById(R.id.dingwei_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertNear(39.9122, 116.4111, map.getCameraPosition().target);
        assertEquals("王府井步行街", row(nearby, 0, "building"));

        EditText search = first(activity.findViewById(R.id.search_layout), EditText.class);
        // Typing with focus runs the keyword search. Its list becomes visible with at least three
        // results, each containing the keyword in building.
        search.requestFocus();
        search.setText("王府井");
        ShadowLooper.idleMainLooper();
        ListView keys = activity.findViewById(R.id.keylistview);
        assertEquals(View.VISIBLE, keys.getVisibility());
        assertTrue(keys.getAdapter().getCount() >= 3);
        for (int i = 0; i < keys.getAdapter().getCount(); i++) assertTrue(row(keys, i, "building").contains("王府井"));

        // Choosing a keyword row finishes with RESULT_OK and returns that row's building, address,
        // latitude and longitude as string extras.
        keys.performItemClick(keys.getAdapter().getView(0, null, keys), 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        for (String key : new String[] {"building", "address", "latitude", "longitude"}) assertEquals(row(keys, 0, key), result.getStringExtra(key));
    }

    @Test
    public void sosCountsDownThenSendsHighPriorityTextUnlessCancelled() {
        String me = "13910021000", friend = "13910021001";
        imLogin(friend);
        imLogin(me);
        FSFriend self = loginAs(me);
        self.address = "北京市东城区东长安街";
        FSFriendManager.getInstance().updateFriend(dbHelper, self);
        FSFriend f = addFriend(friend, "", "");
        f.emergency = 1;
        FSFriendManager.getInstance().updateFriend(dbHelper, f);

        // 取消 ends the screen before the countdown does: nothing is sent
        ActivityController<FSSOSActivity> cancelled = Robolectric.buildActivity(FSSOSActivity.class).setup();
        ShadowLooper.idleMainLooper();
        cancelled.get().findViewById(R.id.sos_button).performClick();
        assertTrue(cancelled.get().isFinishing());
        // The cancelled activity is destroyed and the clock runs 40 seconds, past the 30 second
        // countdown. Anything a leftover timer sent would then show in the history checked below.
        cancelled.pause().stop().destroy();
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);

        FSSOSActivity sos = Robolectric.buildActivity(FSSOSActivity.class).setup().get();
        TextView count = sos.findViewById(R.id.sos_textview3);
        ShadowLooper.idleMainLooper();
        // The count shows 30 at once and 29 after one second, and after 30 more the button shows
        // the finished label.
        assertEquals("30", count.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("29", count.getText().toString());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("完成", ((Button) sos.findViewById(R.id.sos_button)).getText().toString());

        imLogin(friend);
        // Logging in as the friend reads what this user sent. Exactly one message also proves the
        // cancelled run sent nothing; it is a high-priority text of the fixed emergency sentence,
        // a blank line and the stored address.
        List<V2TIMMessage> got = IMServer.history(me);
        assertEquals(1, got.size());
        assertEquals("我现在遇到紧急情况，需要你的帮助！\r\n\r\n北京市东城区东长安街", got.get(0).getTextElem().getText());
        assertEquals(V2TIMMessage.V2TIM_PRIORITY_HIGH, got.get(0).getPriority());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customLayoutCutsCircularHoleAroundScanView() {
        // As from a layout file: the background comes with the attributes.
        FSCustomLayout layout = new FSCustomLayout(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "#0000ff").build());
        View scan = new View(app);
        scan.setId(R.id.iv_scan);
        // iv_scan is 200 by 200 at left 100, top 300, so its centre is (200, 400) and its
        // half-width is 100 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
        params.leftMargin = 100;
        params.topMargin = 300;
        layout.addView(scan, params);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 600);
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));

        // (200, 305) lies 95 px straight above the centre. (105, 305) lies about 134 px away, 95
        // on each axis, inside the square but beyond a 100 px radius. That shows the hole is a
        // circle, not the view's rectangle.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(200, 400)); // centre of iv_scan
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(200, 305)); // inside the circle, near its edge
        assertEquals(Color.BLUE, bitmap.getPixel(105, 305));        // inside iv_scan but outside the circle
        assertEquals(Color.BLUE, bitmap.getPixel(10, 10));
    }

    // ---- helpers ----

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets start-up work post its intents before they are cleared.
        ShadowLooper.idleMainLooper();
        shadowOf(main).clearNextStartedActivities(); // the permission request
        return main;
    }


    private static AMap map(MainActivity main) {
        return ((MapView) MainActivity.mFragments.get(0).getView().findViewById(R.id.map)).getMap();
    }

    private static Marker marker(AMap map, String title) {
        // Returns the first on-screen marker with that exact title, or null.
        for (Marker m : map.getMapScreenMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    private static ListView typeSearch(String text) {
        // Typing into the fragment's first EditText filters at once. The returned ListView is the
        // first one in the fragment's view tree.
        View root = MainActivity.mFragments.get(0).getView();
        first(root, EditText.class).setText(text);
        return first(root, ListView.class);
    }


    private static void unlock() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Checks the unlock dialog's title, then presses its positive button.
        assertEquals("解锁全部功能，查询其位置", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static String row(ListView list, int position, String key) {
        // The adapter items here are maps of string fields such as building, address, latitude and
        // longitude.
        return ((java.util.Map<String, String>) list.getAdapter().getItem(position)).get(key);
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Searches depth first, checking the view itself before its children. Returns null when no
        // view of that type exists.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Elapsed realtime stays 0 unless a test sets it, as the later fix in the GPS test does.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void assertNear(double latitude, double longitude, LatLng target) {
        // A tolerance of 1e-4 degrees is about 11 m of latitude.
        assertEquals(latitude, target.latitude, 1e-4);
        assertEquals(longitude, target.longitude, 1e-4);
    }

    private static String post(String path, String form) throws Exception {
        // Posts a UTF-8 form body to the app's server URL and returns the response text.
        // disconnect runs even if reading fails.
        HttpURLConnection conn = (HttpURLConnection) new URL(FamilyMemberInfo.SERVER_URL + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try {
            return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
