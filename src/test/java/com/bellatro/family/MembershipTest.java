/*
 * Robolectric tests, built on AppTestBase's login and membership helpers, for buying membership
 * through WeChat. They drive SubscriptionActivity's plan buttons and links,
 * SubscriptionExActivity's feature list, WXPayEntryActivity through pay-result Intents made by
 * payResult, the background membership check, and FamilyMemberInfo.getDayDiffer. The pay tests set
 * the static WXPayEntryActivity.subscriptionActivity before building an entry activity, because
 * the entry reaches the screen it closes through that field. Toasts are read through ShadowToast,
 * which is reset before each click whose toast is checked.
 */
package com.bellatro.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bellatro.family.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscribing, the pay result, the product screen and the membership check. */
public class MembershipTest extends AppTestBase {

    @Test
    public void planButtonsAskForWeChatAndNeverGrantMembership() {
        loginAs("13900000701");
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the pager's adapter is in place
        // before its page count of three is read.
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());

        // All three plan buttons must behave alike. The toast is reset on every pass so each
        // assertion sees the toast of that click and not one left from the click before.
        for (int id : new int[] {R.id.buttonmonth, R.id.buttonquarter, R.id.buttonyear}) {
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            // The Robolectric environment has no WeChat app installed, so a click from a
            // non-member stops at the prompt to install WeChat first.
            assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
        }
        // No membership is granted by any of the three clicks.
        assertFalse(FamilyMemberInfo.isMember(activity));

        // A member's tap does nothing.
        setMember();
        // Reset once and idle once after all three clicks. A null latest toast then proves that
        // none of the three taps showed a toast.
        ShadowToast.reset();
        for (int id : new int[] {R.id.buttonmonth, R.id.buttonquarter, R.id.buttonyear}) {
            activity.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());
        // Null means no Intent was started at all, so no pay flow began.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void subscriptionTermsAndPrivacyLinksOpenBrowser() {
        loginAs("13900000702");
        Activity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Order matters: the terms link comes before the privacy link, matching the order
        // assertLinks reads the spans.
        assertLinks(activity, "http://www.app-site.example/fseula", "http://www.app-site.example/fspp");
    }

    @Test
    public void productScreenShowsFeaturesAndLinks() {
        // No loginAs here, so the product screen is expected to build without a logged-in user.
        Activity activity = Robolectric.buildActivity(SubscriptionExActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.findViewById(R.id.productimage), texts);
        // containsAll ignores order and extra texts. The list itself is the failure message, so a
        // failing run shows every text that was found.
        assertTrue(texts.toString(), texts.containsAll(List.of("位置共享", "即时通讯（文字和语音）", "SOS紧急救援")));
        assertLinks(activity, "http://www.vendor.example/eula", "http://www.vendor.example/privacy");
    }

    @Test
    public void paySuccessMakesMemberAndClosesSubscription() {
        loginAs("13900000801");
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // FamilyMemberInfo.startWechatPay sets this once the server has prepared the pay.
        WXPayEntryActivity.subscriptionActivity = subscription;

        // errCode 0 is the success code. Building the activity with this Intent delivers the
        // response during setup.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(0)).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(FamilyMemberInfo.isMember(app));
        // The subscription screen can only finish here through the static reference set above.
        assertTrue(subscription.isFinishing());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payFailureOrCancelGrantsNothing() {
        loginAs("13900000802");
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        WXPayEntryActivity.subscriptionActivity = subscription;
        // Each pair holds an errCode written as text and its expected toast: -1 means failed, -2
        // means cancelled.
        String[][] cases = {{"-1", "支付失败!"}, {"-2", "支付取消!"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            // A new entry activity is built per case, as WeChat would start one per response. The
            // same subscription screen is reused.
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                    payResult(Integer.parseInt(c[0]))).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        }
        assertFalse(FamilyMemberInfo.isMember(app));
        // A failure or cancel leaves the subscription screen open, so the user can try again.
        assertFalse(subscription.isFinishing());
    }

    @Test
    public void membershipCheckAgainstRefusingServerKeepsNonMember() throws Exception {
        loginAs("13900002401");
        // A snapshot of the threads alive before the check. The check's worker is then found as a
        // thread that was not in this set.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        FamilyMemberInfo.checkMemberInfo(app, "13900002401");
        // The check's own worker thread (unnamed, so "Thread-N"): wait until its HTTP call is done.
        Set<Thread> workers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads are named "Thread-" plus a counter. Any other unnamed thread
            // started in this window is caught too and is simply waited for.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                workers.add(t);
            }
        }
        // Without this, waitFor below would pass at once on an empty set and prove nothing about
        // the check.
        assertFalse(workers.isEmpty());
        waitFor(() -> workers.stream().noneMatch(Thread::isAlive));
        assertFalse(FamilyMemberInfo.isMember(app));
    }

    @Test
    public void dayDifferCountsWholeDays() {
        // Days from the first yyyyMMdd date to the second. 20231231 to 20240101 crosses a year
        // boundary and gives 1. From 20240131, adding February 2024's 29 days lands on 20240301,
        // giving 30.
        assertEquals(0, FamilyMemberInfo.getDayDiffer("20240115", "20240115"));
        assertEquals(10, FamilyMemberInfo.getDayDiffer("20240105", "20240115"));
        assertEquals(1, FamilyMemberInfo.getDayDiffer("20231231", "20240101"));
        assertEquals(30, FamilyMemberInfo.getDayDiffer("20240131", "20240301")); // leap February
        // Text that is not a date, or an empty date, gives -1 instead of throwing.
        assertEquals(-1, FamilyMemberInfo.getDayDiffer("abcdefgh", "20240115"));
        assertEquals(-1, FamilyMemberInfo.getDayDiffer("20240115", ""));
    }

    /** The Intent WeChat sends back: a PayResp bundle with the message extras handleIntent checks. */
    private Intent payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // Writes the response fields, including errCode, into the extras. The message extras below
        // are added on top.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        String wxPackage = "com.tencent.mm";
        // Marks the bundle as a message sent by WeChat.
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        extras.putString(ConstantsAPI.CONTENT, content);
        extras.putInt(ConstantsAPI.SDK_VERSION, sdkVersion);
        extras.putString(ConstantsAPI.APP_PACKAGE, wxPackage);
        // The SDK's own checksum helper (MMessageUtil.genCheckSum before obfuscation).
        extras.putByteArray(ConstantsAPI.CHECK_SUM,
                com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wxPackage));
        // An explicit Intent for the entry activity, as WeChat's callback would address it.
        return new Intent(app, WXPayEntryActivity.class).putExtras(extras);
    }

    /** Taps each ClickableSpan of textvieweulapp and checks the ACTION_VIEW it starts. */
    private static void assertLinks(Activity activity, String... urls) {
        TextView links = activity.findViewById(R.id.textvieweulapp);
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // A missing or extra link fails here, before any click.
        assertEquals(urls.length, spans.length);
        // URLs are matched to spans in the order getSpans returns them.
        for (int i = 0; i < spans.length; i++) {
            // Calls the span's onClick directly instead of a touch. getNextStartedActivity then
            // removes that start from the queue, so each pass reads only its own Intent.
            spans[i].onClick(links);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(urls[i], started.getDataString());
        }
    }

    /**
     * Collects depth first. Buttons and EditTexts count as TextViews, and views are included
     * whether visible or not.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
