/*
 * Robolectric tests of friend requests, the friend list, chat and place notices (geo fences). Each
 * test first puts data in place: through the in-process IM SDK, switching users with imLogin, or
 * directly through FSGeoFenceManager into dbHelper. It then starts MainActivity with startMain and
 * switches tabs with tab. Screens are read through row, which builds a list row from the adapter,
 * and texts, which gathers its TextView texts. The profile test also reads the static
 * FSFriendProfileActivity.index, which the long-press handler sets.
 */
package com.bellatro.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friend requests, the friend list and chat, place notices and their data. */
public class SocialTest extends AppTestBase {

    @Test
    public void storedFriendRequestIsListedAndAcceptingMakesBothFriends() throws Exception {
        String a = "13914500001", b = "13914500002", c = "13914500003";
        imLogin(a);
        V2TIMUserFullInfo confirm = new V2TIMUserFullInfo();
        // Allow type 1 means a friend request needs confirmation. Requests to a are therefore kept
        // as pending applications instead of making friends at once.
        confirm.setAllowType(1);
        V2TIMManager.getInstance().setSelfInfo(confirm, null);
        imLogin(b);
        V2TIMUserFullInfo nick = new V2TIMUserFullInfo();
        // b's nickname is what the request row is expected to show.
        nick.setNickname("小B");
        V2TIMManager.getInstance().setSelfInfo(nick, null);
        // Sent while b is logged in, so the request comes from b.
        requestFriend(a, "我是小B");
        imLogin(c);  // no nickname: the row shows the number
        requestFriend(a, "你好");

        MainActivity main = startMain(a);
        // The app stores the pending IM applications in its own table after starting. Waiting
        // until both are there avoids reading a half-filled list.
        waitFor(() -> FSFriendRequestManager.getInstance().allFriendRequest(dbHelper).size() == 2);
        tab(main, R.id.navigation_message);
        // Row 0 of the messages list is the new-friends entry, which opens the requests screen.
        tap(main.findViewById(R.id.message_listview), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FSFriendRequestActivity.class.getName(), open.getComponent().getClassName());

        // Built with the captured Intent, as the app itself would start it.
        Activity requests = Robolectric.buildActivity(FSFriendRequestActivity.class, open).setup().get();
        ListView list = requests.findViewById(R.id.friendrequest_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Each row shows the sender's shown name, the request wording, then the accept button. b
        // shows its nickname, while c has none and shows its number.
        assertEquals(Arrays.asList("小B", "我是小B", "接受"), texts(row(list, 0)));
        assertEquals(Arrays.asList(c, "你好", "接受"), texts(row(list, 1)));

        findButton(row(list, 0), "接受").performClick();
        // Accepting finishes asynchronously, so the test waits until b appears in the local
        // friends table.
        waitFor(() -> FSFriendManager.getInstance().friendWithNumber(dbHelper, b) != null);
        assertEquals("小B", FSFriendManager.getInstance().friendWithNumber(dbHelper, b).nickname);
        assertEquals(3, relation(b));  // friends on both sides
        // The accepted request leaves both the list and the stored requests, while c's request
        // stays pending.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(c, texts(row(list, 0)).get(0));
        List<FSFriendRequest> left = FSFriendRequestManager.getInstance().allFriendRequest(dbHelper);
        assertEquals(1, left.size());
        assertEquals(c, left.get(0).identifier);
    }

    @Test
    public void messagesTabListsFriendsWithShownNameAndUnreadAndLongPressOpensProfile() throws Exception {
        String a = "13914500011", f1 = "13914500012", f2 = "13914500013", f3 = "13914500014";
        imLogin(a);
        imLogin(f1);
        // Sent by f1 to a while f1 is logged in. These become a's two unread messages.
        V2TIMManager.getInstance().sendC2CTextMessage("在吗", a, null);
        V2TIMManager.getInstance().sendC2CTextMessage("回电话", a, null);
        addFriend(f1, "大伟", "老公");
        addFriend(f2, "小二", "");
        addFriend(f3, "", "");

        MainActivity main = startMain(a);
        tab(main, R.id.navigation_message);
        ListView list = main.findViewById(R.id.message_listview);
        // Four rows: the new-friends entry plus the three friends.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(Arrays.asList("新的朋友"), texts(row(list, 0)));
        // remark, else nickname, else number; the unread count follows the name
        assertEquals(Arrays.asList("老公", "2"), texts(row(list, 1)));
        assertEquals(Arrays.asList("小二"), texts(row(list, 2)));
        assertEquals(Arrays.asList(f3), texts(row(list, 3)));

        // Long-pressing position 3 gives profile index 2. The header row shifts each friend's
        // position by one against the list of friends other than the user.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 3), 3, 3));
        assertEquals(2, FSFriendProfileActivity.index);
        assertEquals(f3, FSFriendManager.getInstance().allFriendExceptSelf(app, dbHelper).get(FSFriendProfileActivity.index).number);
        assertEquals(FSFriendProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAFriendOpensChatThatSendsAndShowsMessages() throws Exception {
        String a = "13914500021", f = "13914500022";
        imLogin(a);
        imLogin(f);
        addFriend(f, "小芳", "");
        MainActivity main = startMain(a);
        tab(main, R.id.navigation_message);
        // Row 1 is the first friend after the new-friends row.
        tap(main.findViewById(R.id.message_listview), 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FSChatActivity.class.getName(), open.getComponent().getClassName());
        // The chat target travels as a Serializable extra, carrying the friend's number as id and
        // the shown name.
        ChatInfo info = (ChatInfo) open.getSerializableExtra("ChatInfo");
        assertEquals(f, info.getId());
        assertEquals("小芳", info.getChatName());

        Activity chat = Robolectric.buildActivity(FSChatActivity.class, open).setup().get();
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertEquals("小芳", layout.getTitleBar().getMiddleTitle().getText().toString());
        layout.getInputText().setText("晚上回家吃饭");
        layout.getSendButton().performClick();
        // Lets the send finish, so the message is in the layout before its texts are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("晚上回家吃饭"), texts(layout.getMessageLayout()));

        imLogin(f);  // the friend's side: the text arrived, and an answer goes back
        // From f's side, the conversation with a starts with the text just sent.
        assertEquals("晚上回家吃饭", IMServer.history(a).get(0).getTextElem().getText());
        V2TIMManager.getInstance().sendC2CTextMessage("好的", a, null);
        imLogin(a);
        // The same layout, without rebuilding the screen, now shows the answer after the sent text
        // once a is logged in again.
        assertEquals(Arrays.asList("晚上回家吃饭", "好的"), texts(layout.getMessageLayout()));
    }

    @Test
    public void noticesTabListsOpensEditsDeletesAndReloadsFences() throws Exception {
        // Stored before the app starts and before any login, so the tab has fences to list.
        FSGeoFence home = storeFence("家", "望京SOHO", "阜通东大街6号", "13914500032", "13914500033");
        FSGeoFence school = storeFence("学校", "清华大学", "双清路30号", "13914500032");
        MainActivity main = startMain(null);
        tab(main, R.id.navigation_notice);
        View add = main.findViewById(R.id.notice_add_button);
        // While logged out, the add button leads to the login screen instead.
        add.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        loginAs("13914500031");
        // The same button, without restarting the app, now opens the add screen. The login state
        // is checked at click time.
        add.performClick();
        assertEquals(FSAddPlaceNoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ListView list = main.findViewById(R.id.notice_listview);
        assertEquals(2, list.getAdapter().getCount());
        // A row shows remark, building and address, in that order.
        assertEquals(Arrays.asList("家", "望京SOHO", "阜通东大街6号"), texts(row(list, 0)));
        // Tapping a fence opens the edit screen with every field of that fence as an extra, and
        // its numbers as a String array.
        tap(list, 1);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(FSAddPlaceNoticeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(school.objectID, edit.getStringExtra("objectID"));
        assertEquals("学校", edit.getStringExtra("remark"));
        assertEquals(school.latitude, edit.getStringExtra("latitude"));
        assertEquals(school.longitude, edit.getStringExtra("longitude"));
        assertEquals("清华大学", edit.getStringExtra("building"));
        assertEquals("双清路30号", edit.getStringExtra("address"));
        assertArrayEquals(new String[]{"13914500032"}, edit.getStringArrayExtra("numbers"));

        // A long press asks for confirmation. Pressing the positive button deletes the fence, and
        // idling lets the list refresh.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(FSGeoFenceManager.getInstance().fenceWithObjectID(dbHelper, home.objectID));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("学校", texts(row(list, 0)).get(0));

        // Leaving the tab and returning reloads from the store, so the fence stored in between is
        // listed.
        tab(main, R.id.navigation_location);
        storeFence("公司", "国贸大厦", "建国门外大街1号", "13914500032");
        tab(main, R.id.navigation_notice);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void addPlaceNoticeChecksRemarkLocationFriendThenSavesNewFence() throws Exception {
        String f1 = "13914500042", f2 = "13914500043";
        loginAs("13914500041");
        addFriend(f1, "小一", "");
        addFriend(f2, "小二", "");
        Activity screen = Robolectric.buildActivity(FSAddPlaceNoticeActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.addplacenotice_listview);
        View save = screen.findViewById(R.id.saveButton);

        // Saving checks remark, then location, then at least one friend, and toasts about the
        // first one missing.
        save.performClick();
        assertEquals("请填写备注!", ShadowToast.getTextOfLatestToast());
        remarkEdit(list).setText("家");
        save.performClick();
        assertEquals("请选择位置!", ShadowToast.getTextOfLatestToast());

        tap(list, 1);
        // The location row starts the location picker for a result, with request code 2705.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FSSelectLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2705, pick.requestCode);
        // Feeds back the picked place as text extras. Idling lets the location row refresh with
        // it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("building", "望京SOHO")
                .putExtra("address", "阜通东大街6号").putExtra("latitude", "39.996").putExtra("longitude", "116.481"));
        ShadowLooper.idleMainLooper();
        assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("望京SOHO", "阜通东大街6号")));
        save.performClick();
        assertEquals("请至少选择一个需要通知的家人或好友!", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the screen open.
        assertFalse(screen.isFinishing());

        // Rows 3 and 4 are f1 and f2 in the order they were added. Tapping toggles a row, so f2 is
        // checked and then unchecked again.
        tap(list, 3);
        tap(list, 4);
        tap(list, 4);  // unchecked again
        save.performClick();
        // Only a save that passes all checks closes the screen.
        assertTrue(screen.isFinishing());
        List<FSGeoFence> fences = FSGeoFenceManager.getInstance().allFences(dbHelper);
        assertEquals(1, fences.size());
        FSGeoFence saved = fences.get(0);
        // Saving a new notice gives the fence a non-empty objectID.
        assertFalse(saved.objectID.isEmpty());
        assertEquals(Arrays.asList("家", "望京SOHO", "阜通东大街6号", "39.996", "116.481"),
                Arrays.asList(saved.remark, saved.building, saved.address, saved.latitude, saved.longitude));
        assertEquals(Arrays.asList(f1), saved.numbers);
    }

    @Test
    public void editingAFenceUpdatesItWithExactlyTheCheckedNumbers() throws Exception {
        String f1 = "13914500052", f2 = "13914500053", f3 = "13914500054";
        loginAs("13914500051");
        addFriend(f1, "小一", "");
        addFriend(f2, "小二", "");
        addFriend(f3, "小三", "");
        FSGeoFence stored = storeFence("家", "望京SOHO", "阜通东大街6号", f1, f2);
        // The same extras the notices tab sends when a fence is tapped.
        Intent edit = new Intent(app, FSAddPlaceNoticeActivity.class).putExtra("objectID", stored.objectID)
                .putExtra("remark", stored.remark).putExtra("latitude", stored.latitude)
                .putExtra("longitude", stored.longitude).putExtra("building", stored.building)
                .putExtra("address", stored.address).putExtra("numbers", new String[]{f1, f2});
        Activity screen = Robolectric.buildActivity(FSAddPlaceNoticeActivity.class, edit).setup().get();
        ListView list = screen.findViewById(R.id.addplacenotice_listview);
        assertEquals("家", remarkEdit(list).getText().toString());
        remarkEdit(list).setText("新家");
        // Rows 3 to 5 are f1, f2 and f3, and they start checked as the numbers extra says.
        tap(list, 4);  // f2 off
        tap(list, 5);  // f3 on
        screen.findViewById(R.id.saveButton).performClick();

        assertTrue(screen.isFinishing());
        List<FSGeoFence> fences = FSGeoFenceManager.getInstance().allFences(dbHelper);
        assertEquals(1, fences.size());
        // The same objectID and a single fence mean the stored fence was updated and no second one
        // was added.
        assertEquals(stored.objectID, fences.get(0).objectID);
        assertEquals("新家", fences.get(0).remark);
        // The saved numbers are exactly the checked rows, in row order.
        assertEquals(Arrays.asList(f1, f3), fences.get(0).numbers);
    }

    @Test
    public void fenceManagerKeepsStatusAcrossWritesAndRoundTripsNumbers() {
        FSGeoFenceManager fences = FSGeoFenceManager.getInstance();
        FSGeoFence two = storeFence("家", "望京SOHO", "阜通东大街6号", "13914500061", "13914500062");
        // A fence stored with no numbers loads back with an empty list.
        FSGeoFence none = storeFence("空", "清华大学", "双清路30号");
        FSGeoFence loaded = fences.fenceWithObjectID(dbHelper, two.objectID);
        assertEquals(Arrays.asList("13914500061", "13914500062"), loaded.numbers);
        assertTrue(fences.fenceWithObjectID(dbHelper, none.objectID).numbers.isEmpty());

        // The status is set only on the object fenceWithObjectID returned, with no write after it.
        // Both reads below, and the read after deleting the other fence, are expected to report 1.
        loaded.fenceStatus = 1;
        // Index 0 is the fence stored first.
        assertEquals(1, fences.allFences(dbHelper).get(0).fenceStatus);
        assertEquals(1, fences.fenceWithObjectID(dbHelper, two.objectID).fenceStatus);
        fences.deleteFence(dbHelper, none);
        assertNull(fences.fenceWithObjectID(dbHelper, none.objectID));
        assertEquals(1, fences.fenceWithObjectID(dbHelper, two.objectID).fenceStatus);
    }

    // --- helpers ---

    /** Logs in (or out, with null) as LoginActivity does, then starts the app and lets the IM login finish. */
    private MainActivity startMain(String number) {
        // With null, no login is made before the activity starts.
        if (number != null) {
            loginAs(number);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main-looper work queued by startup, such as the IM login, finish before the
        // activity is returned.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Makes the in-process IM session that of this user (the stand-in has one session). */

    private static void requestFriend(String to, String wording) {
        // The request is sent from the user of the current IM session to the given number. The
        // result is ignored through the null callback.
        V2TIMFriendAddApplication request = new V2TIMFriendAddApplication(to);
        request.setAddWording(wording);
        V2TIMManager.getFriendshipManager().addFriend(request, null);
        ShadowLooper.idleMainLooper();
    }

    /** The IM relation of the logged-in user with number: 1 mine, 2 theirs, 3 both. */
    private static int relation(String number) {
        // A one-element array, so the anonymous callback can write the result. It stays -1 if
        // onError runs or if no result arrives before the return.
        int[] type = {-1};
        V2TIMManager.getFriendshipManager().checkFriend(number, V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH,
                new V2TIMValueCallback<V2TIMFriendCheckResult>() {
                    public void onSuccess(V2TIMFriendCheckResult result) {
                        type[0] = result.getResultType();
                    }

                    public void onError(int code, String desc) {
                    }
                });
        // Runs the callback if it was posted to the main looper, before type is read.
        ShadowLooper.idleMainLooper();
        return type[0];
    }

    private FSGeoFence storeFence(String remark, String building, String address, String... numbers) {
        FSGeoFence fence = new FSGeoFence();
        fence.remark = remark;
        fence.building = building;
        fence.address = address;
        // Every stored fence gets the same coordinates and radius. Tests look fences up by the
        // objectID of the object returned here.
        fence.latitude = "39.99";
        fence.longitude = "116.48";
        fence.radius = "200";
        fence.numbers.addAll(Arrays.asList(numbers));
        FSGeoFenceManager.getInstance().addFence(dbHelper, fence);
        return fence;
    }

    private static void tab(Activity main, int id) {
        main.findViewById(id).performClick();
        // Lets the tab switch and its list reload run before the caller reads views.
        ShadowLooper.idleMainLooper();
    }

    private static View row(ListView list, int position) {
        // getView with a null convertView builds a new row from the adapter and does not return
        // the one on screen. Clicks on it still reach the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }


    /** The remark field of the place-notice screen: the EditText of row 0 as shown. */
    private static EditText remarkEdit(ListView list) {
        // Idling first lets the ListView lay out its children. The attached first row is used so
        // text set here reaches the field that save reads. A different row layout makes the cast
        // throw.
        ShadowLooper.idleMainLooper();
        return (EditText) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    private static Button findButton(View view, String text) {
        // The first match in depth-first order wins. Null comes back when no button has that exact
        // text.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of all TextViews under view, in order. */
    private static List<String> texts(View view) {
        // Buttons and EditTexts count as TextViews, and hidden views are included.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
