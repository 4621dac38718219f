/*
 * Tests for MainActivity under Robolectric. Each test sets up state through the IM SDK, the
 * location server's HTTP endpoint, the object store, the database and the "data" preferences, then
 * launches the activity with start(). It then drives the activity with IM messages, simulated GPS
 * fixes, accelerometer events and clock advances, and checks rows, map markers, toasts, dialogs
 * and badges. The static MainActivity.mFragments list and the single IM session are shared state.
 * Helpers that log the session in as another user switch it back before returning, so later IM
 * calls act as the expected user.
 */
package com.bellatro.family;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.imsdk.*;
import com.tencent.imsdk.v2.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The app's classes instrumented so that their System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "com.bellatro.family")
public class MainActivityTest extends AppTestBase {
    @Test
    public void opensOnLocationTabOfFourAndWarnsWithoutLocationPermission() {
        // This first launch uses the permissions as the base class leaves them, and no toast
        // appears. Only after both location permissions are denied does the second launch warn.
        start();
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start();
        Menu menu = nav(activity).getMenu();
        List<String> titles = new ArrayList<>();
        // Collects the menu titles in menu order: location, messages, notices, me. Positions 0 to
        // 3 of mFragments are expected to follow the same order, as assertShown relies on.
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("位置", "消息", "通知", "我"), titles);
        assertTrue(MainActivity.mFragments.get(0) instanceof LocationFragment);
        assertShown(0);
        assertEquals("定位权限未开启!", ShadowToast.getTextOfLatestToast());
        // After the warning, the activity asks for fine location again.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void bottomNavigationShowsOneFragmentAtATime() {
        MainActivity activity = start();
        // Each item is paired by index with the fragment position that should become visible. The
        // walk ends on the location tab, so switching back to position 0 is checked too.
        int[] items = {R.id.navigation_message, R.id.navigation_notice, R.id.navigation_me, R.id.navigation_location};
        int[] positions = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            nav(activity).findViewById(items[i]).performClick();
            // The fragment switch runs through the main looper, so it is idled before visibility
            // is checked.
            ShadowLooper.idleMainLooper();
            assertShown(positions[i]);
        }
    }

    @Test
    public void imLoginSyncsOwnProfileFriendsAndAvatars() throws Exception {
        String me = "15510000401", friend = "15510000402";
        // Creates both IM accounts with nicknames. While the session is the friend's, the friend
        // adds me; the session then returns to me to set the remark "老爸" on the friend.
        imLogin(me, "Mum");
        imLogin(friend, "Dad");
        V2TIMManager.getFriendshipManager().addFriend(new V2TIMFriendAddApplication(me), null);
        imLogin(me, null);
        V2TIMFriendInfo remark = new V2TIMFriendInfo();
        remark.setUserID(friend);
        remark.setFriendRemark("老爸");
        V2TIMManager.getFriendshipManager().setFriendInfo(remark, null);
        ShadowLooper.idleMainLooper();
        // Both avatars are placed in the object store, where the app downloads them after login.
        putAvatar(me);
        putAvatar(friend);
        loginAs(me);

        start();
        // The avatar downloads finish asynchronously, so the test waits for both local files
        // before reading the friend table.
        waitFor(() -> avatar(me).exists() && avatar(friend).exists());
        assertEquals("Mum", row(me).nickname);
        assertEquals(1, row(me).allowType);
        assertEquals("Dad", row(friend).nickname);
        assertEquals("老爸", row(friend).remark);
    }

    @Test
    public void membersGetFriendsLocationsEvery30Seconds() throws Exception {
        String me = "15510001101", friend = "15510001102";
        loginAs(me);
        addFriend(friend, "Dad", "");
        // Stores the friend's coordinates on the location server, which the app polls only for
        // members.
        postCoordinates(friend, "39.908823", "116.397470"); // 天安门
        start();
        // Before setMember, launching fetches nothing: the friend's latitude stays empty and no
        // marker is drawn.
        assertEquals("", row(friend).latitude);
        assertTrue(markers().isEmpty());

        setMember();
        // Advancing the main looper 30 seconds triggers one polling round. Its results, including
        // the reverse-geocoded address, are awaited rather than assumed done once the looper
        // idles.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> markers().size() == 1 && !row(friend).address.isEmpty());
        assertEquals(Arrays.asList("39.908823", "116.397470"), Arrays.asList(row(friend).latitude, row(friend).longitude));
        assertEquals("北京市东城区东长安街", row(friend).address);
        assertEquals("Dad", markers().get(0).getTitle());

        // Coordinates of 0, 0 lead to the marker being removed on the next round.
        postCoordinates(friend, "0", "0");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> markers().isEmpty());

        // A member who is not logged in (no own row) still gets the friends' locations.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().remove("PhoneNumber").commit();
        postCoordinates(friend, "39.908823", "116.397470");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> markers().size() == 1);
    }

    @Test
    public void fenceEventsTextTheFencesFriends() throws Exception {
        String me = "15510002001", friend = "15510002002", stranger = "15510002003";
        imLogin(friend, null);
        imLogin(stranger, null);
        loginAs(me);
        addFriend(friend, "", "");
        FSGeoFence fence = new FSGeoFence();
        fence.building = "天安门";
        fence.address = "东长安街";
        fence.latitude = "39.908823";
        fence.longitude = "116.397470";
        // The stranger is listed on the fence but is never added as a friend, so texts may go only
        // to the friend.
        fence.numbers.addAll(Arrays.asList(friend, stranger));
        FSGeoFenceManager.getInstance().addFence(dbHelper, fence);
        start();

        // 39.95 lies about 0.041 degrees, roughly 4.6 km, north of the fence centre on the same
        // meridian, so each fix alternates between outside and inside.
        for (double latitude : new double[]{39.95, 39.908823, 39.95, 39.908823}) {
            gpsFix(latitude);
        }
        // The first entry only records the status; then leaving (2 after 1) and arriving (1 after 2).
        assertEquals(Arrays.asList("已经离开\r\n天安门\r\n东长安街", "已经到达\r\n天安门\r\n东长安街"), texts(friend, me));
        assertTrue(texts(stranger, me).isEmpty());

        // Saving another fence reloads the fences; the status stays, so leaving still texts.
        FSGeoFence other = new FSGeoFence();
        // The second fence has no location and lists only the friend. Saving it exercises the
        // reload without adding another trigger.
        other.numbers.add(friend);
        FSGeoFenceManager.getInstance().addFence(dbHelper, other);
        gpsFix(39.95);
        assertEquals(Arrays.asList("已经离开\r\n天安门\r\n东长安街", "已经到达\r\n天安门\r\n东长安街",
                "已经离开\r\n天安门\r\n东长安街"), texts(friend, me));
    }

    @Test
    public void sosFromFriendAlertsWithSoundUntilDismissedAndViewSelectsMarker() throws Exception {
        String me = "15510002201", friend = "15510002202";
        imLogin(friend, null);
        loginAs(me);
        addFriend(friend, "Dad", "老爸");
        // Member status makes the friend's marker appear after polling, which the SOS "view"
        // action then selects.
        setMember();
        postCoordinates(friend, "39.908823", "116.397470");
        List<MediaPlayer> players = recordPlayers();
        MainActivity activity = start();
        waitFor(() -> markers().size() == 1);
        // Switching away from the location tab first makes assertShown(0) after the button click
        // meaningful.
        nav(activity).setSelectedItemId(R.id.navigation_message);

        // A normal-priority message raises no alert; only the high-priority one does.
        sendAs(friend, me, "你好", false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sendAs(friend, me, "我现在遇到紧急情况，需要你的帮助！", true);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The title uses the friend's remark when one is set.
        assertEquals("\"老爸\"遇到紧急情况，需要你的帮助！", shadowOf(alert).getTitle().toString());
        // The first MediaPlayer created is the alarm, which plays on a loop.
        assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());

        // The positive button shows the location tab, opens the friend's marker info window, moves
        // the camera to the friend's latitude (within 1e-4) and ends the player.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(0);
        assertTrue(markers().get(0).isInfoWindowShown());
        assertEquals(39.908823, map().getCameraPosition().target.latitude, 1e-4);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void sosAlertNamesFallBackToNicknameThenNumberAndViewWithoutMarkerShowsMap() throws Exception {
        String me = "15510002211", nick = "15510002212", plain = "15510002213", stranger = "15510002214";
        for (String n : new String[]{nick, plain, stranger}) imLogin(n, null);
        loginAs(me);
        addFriend(nick, "Dad", "");
        addFriend(plain, "", "");
        List<MediaPlayer> players = recordPlayers();
        MainActivity activity = start();
        nav(activity).setSelectedItemId(R.id.navigation_message);

        // A high-priority message from someone not in the friend table raises no alert.
        sendAs(stranger, me, "SOS", true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sendAs(nick, me, "SOS", true);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // With an empty remark, the nickname is used; with both empty, the title falls back to the
        // number itself.
        assertEquals("\"Dad\"遇到紧急情况，需要你的帮助！", shadowOf(first).getTitle().toString());
        sendAs(plain, me, "SOS", true);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\"" + plain + "\"遇到紧急情况，需要你的帮助！", shadowOf(second).getTitle().toString());
        // The second alert's sound takes over from the first one's, which is stopped and released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());

        // Not a member: the friend has no marker, so 查看 only shows the location tab.
        LatLng camera = map().getCameraPosition().target;
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(0);
        assertTrue(markers().isEmpty());
        assertSame(camera, map().getCameraPosition().target);
        first.dismiss();
    }

    @Test
    public void imFriendEventsUpdateTablesAndUnreadBadge() throws Exception {
        String me = "15510002301", old = "15510002302", asker = "15510002303";
        // The old friend adds me, so the later deletion has a relationship to remove. The asker
        // gets the nickname "Aunt", which the request row must copy.
        imLogin(me, null);
        imLogin(old, null);
        V2TIMManager.getFriendshipManager().addFriend(new V2TIMFriendAddApplication(me), null);
        imLogin(asker, "Aunt");
        ShadowLooper.idleMainLooper();
        putAvatar(asker);
        loginAs(me);
        // Puts the old friend into the local friend table so the deletion event has a row to
        // remove.
        addFriend(old, "", "");
        MainActivity activity = start();

        // The request is sent from the asker's session and received once the session is mine
        // again. It should be stored with the asker's nickname and the add wording.
        V2TIMFriendAddApplication request = new V2TIMFriendAddApplication(me);
        request.setAddWording("我是姑姑");
        imLogin(asker, null);
        V2TIMManager.getFriendshipManager().addFriend(request, null);
        imLogin(me, null);
        ShadowLooper.idleMainLooper();
        List<FSFriendRequest> requests = FSFriendRequestManager.getInstance().allFriendRequest(dbHelper);
        assertEquals(1, requests.size());
        FSFriendRequest got = requests.get(0);
        assertEquals(Arrays.asList(asker, "Aunt", "我是姑姑"), Arrays.asList(got.identifier, got.nickname, got.addWording));
        // The request also downloads the asker's avatar. Deleting it makes the later wait prove
        // that accepting the friend downloads it again.
        waitFor(() -> avatar(asker).exists());
        assertTrue(avatar(asker).delete());

        // Adding the asker from my side creates a friend row filled from the asker's profile.
        V2TIMManager.getFriendshipManager().addFriend(new V2TIMFriendAddApplication(asker), null);
        ShadowLooper.idleMainLooper();
        assertEquals("Aunt", row(asker).nickname);
        waitFor(() -> avatar(asker).exists());

        imLogin(old, null);
        // Deleting in both directions from the old friend's side should remove that friend's local
        // row.
        V2TIMManager.getFriendshipManager().deleteFromFriendList(Collections.singletonList(me), V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH, null);
        imLogin(me, null);
        ShadowLooper.idleMainLooper();
        assertNull(row(old));

        // The message item is the second child of the menu view, and its badge is taken to be the
        // item's last child.
        ViewGroup messageItem = (ViewGroup) ((ViewGroup) nav(activity).getChildAt(0)).getChildAt(1);
        TextView badge = (TextView) messageItem.getChildAt(messageItem.getChildCount() - 1);
        assertFalse(badge.isShown());
        // The first message opens a new conversation, the second changes it; the badge follows both.
        sendAs(asker, me, "在吗", false);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());
        sendAs(asker, me, "回电话", false);
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = start();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // Robolectric's clock starts near 0
        activity.onBackPressed();
        assertEquals("再点击一次退出应用", ShadowToast.getTextOfLatestToast());
        // 2001 ms exceeds the two-second window, so the second press only shows the toast again
        // and the activity keeps running.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // 1500 ms falls inside the window, so the third press finishes the activity.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        activity.onBackPressed();
        // The exit timer (System.exit after 1 s) is left unrun.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyMiuiAndEmuiRegisterForPush() throws Exception {
        loginAs("15510002601");
        for (String maker : new String[]{"Xiaomi", "HUAWEI", "samsung"}) {
            ShadowBuild.setManufacturer(maker);
            // The log is cleared on each pass so the tags checked come only from this launch.
            ShadowLog.clear();
            start();
            if (maker.equals("HUAWEI")) {
                // One manufacturer's registration logs asynchronously, so its tag is awaited
                // before the checks.
                waitFor(() -> !ShadowLog.getLogsForTag("HmsInstanceId").isEmpty());
            }
            // Passing the manufacturer as the message names it when an assertion fails. Each tag
            // must appear for exactly one manufacturer.
            assertEquals(maker, maker.equals("Xiaomi"), !ShadowLog.getLogsForTag("MiPushClient").isEmpty());
            assertEquals(maker, maker.equals("HUAWEI"), !ShadowLog.getLogsForTag("HmsInstanceId").isEmpty());
        }
    }

    @Test
    public void fiveStrongShakesOpenSosOnlyWhenLoggedInWithEmergencyFriend() {
        String me = "15510002101";
        // Without an accelerometer, the activity would have no sensor to listen to.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        loginAs(me);
        FSFriend friend = addFriend("15510002102", "", "");
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities(); // the permission request

        shake(150, 0);                  // first reading: only the reference
        // Each reading differs from the previous one by 20 on every axis, giving five strong
        // changes. They are still ignored because no friend is marked as an emergency friend.
        shake(150, 20, 0, 20, 0, 20);   // 5 strong, no emergency friend
        assertNull(shadowOf(activity).getNextStartedActivity());

        friend.emergency = 1;
        FSFriendManager.getInstance().updateFriend(dbHelper, friend);
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().remove("PhoneNumber").commit();
        shake(150, 0, 20, 0, 20, 0);    // 5 strong, not logged in
        assertNull(shadowOf(activity).getNextStartedActivity());

        loginAs(me);
        // Changes of 5 stay below the strong threshold.
        shake(150, 5, 0, 5, 0, 5);      // weak
        // Starting after the last weak reading of 5, these give four changes of 20.
        shake(150, 25, 5, 25, 5);       // 4 strong
        shake(50, 25, 25);              // within 100 ms: ignored
        assertNull(shadowOf(activity).getNextStartedActivity());
        // This counts as a change of 20 from the last counted reading of 5. That shows the ignored
        // readings of 25 did not replace the reference value.
        shake(50, 25);                  // 150 ms after the 4th: the 5th
        assertEquals(FSSOSActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    private MainActivity start() {
        // setup() runs create, start and resume; idling then runs work the activity posted during
        // startup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static BottomNavigationView nav(MainActivity activity) {
        return activity.findViewById(R.id.BottomNavigationViewMain);
    }

    /**
     * Exactly one of the four fragments in mFragments must be visible: the one at position.
     */
    private static void assertShown(int position) {
        for (int i = 0; i < 4; i++) {
            assertEquals("fragment " + i, i == position, MainActivity.mFragments.get(i).isVisible());
        }
    }

    private static AMap map() {
        // The map lives in the location fragment's view, position 0.
        return ((MapView) MainActivity.mFragments.get(0).getView().findViewById(R.id.map)).getMap();
    }

    private static List<Marker> markers() {
        return map().getMapScreenMarkers();
    }

    /**
     * Returns null when the table has no row for the number, as the deletion test expects.
     */
    private FSFriend row(String number) {
        return FSFriendManager.getInstance().friendWithNumber(dbHelper, number);
    }

    private static File avatar(String number) {
        return new File(Environment.getExternalStorageDirectory(), "familyshare_" + number + "_header.jpg");
    }

    /**
     * Writes the remote object as a local file in the object store service. The app is expected to
     * save it locally under the .jpg name that avatar() checks.
     */
    private void putAvatar(String number) throws Exception {
        FSTXServieManager.getInstance().initTXService(app);
        File object = FSTXServieManager.getInstance().cosXmlService
                .objectFile("familyshare-profilephoto-YOUR_APPID", "/ProfilePhoto/familyshare_" + number + "_header.png");
        object.getParentFile().mkdirs();
        // The four bytes are the start of the PNG signature.
        Files.write(object.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }

    /** The IM session logged in as userID (known to the IM server from then on), optionally naming them. */
    private static void imLogin(String userID, String nickname) {
        imLogin(userID);
        if (nickname != null) {
            V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.setNickname(nickname);
            V2TIMManager.getInstance().setSelfInfo(info, null);
        }
    }

    /** Sends as FSSOSActivity does (old TIM API) as from, then logs the session back in as to. */
    private static void sendAs(String from, String to, String text, boolean high) {
        imLogin(from, null);
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        // High priority marks the message as an SOS, which the activity alerts on.
        msg.setPriority(high ? TIMMessagePriority.High : TIMMessagePriority.Normal);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, to).sendMessage(msg, null);
        imLogin(to, null);
        // Idling delivers the received message to the activity's listeners before the caller
        // checks for dialogs.
        ShadowLooper.idleMainLooper();
    }

    /** The texts userID received from peer, read as userID; then the session is peer's again. */
    private static List<String> texts(String userID, String peer) {
        imLogin(userID, null);
        List<String> texts = new ArrayList<>();
        // Reads the conversation with peer from the current session and keeps only messages that
        // session received.
        for (V2TIMMessage m : IMServer.history(peer)) {
            if (!m.isSelf()) texts.add(m.getTextElem().getText());
        }
        imLogin(peer, null);
        return texts;
    }

    private static List<MediaPlayer> recordPlayers() {
        List<MediaPlayer> players = new ArrayList<>();
        // Gives every data source default media info so that preparing the player succeeds.
        // Players are recorded in creation order, so index 0 is the first alarm.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    private static void postCoordinates(String number, String latitude, String longitude) throws Exception {
        // Posts a form-encoded body and requires the reply to contain "ok", so a rejected update
        // fails the test here.
        HttpURLConnection connection = (HttpURLConnection) new URL(FamilyMemberInfo.SERVER_URL + "/UpdateCoordinate").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("number=" + number + "&latitude=" + latitude + "&longitude=" + longitude).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("ok"));
        connection.disconnect();
    }

    /** A GPS fix on the fence's meridian (longitude 116.397470), handed on by the main looper. */
    private void gpsFix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(116.397470);
        // The fix carries the current Robolectric clock time.
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the registered location listeners; the idle that follows lets the
        // fence handling run.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** Accelerometer readings (x = y = z = value), each gapMs after the previous one. */
    private void shake(long gapMs, float... values) {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        for (float v : values) {
            // The clock advances before each reading, so the activity sees the gap between
            // readings as elapsed time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(gapMs));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{v, v, v}).build());
        }
    }
}
