/*
 * Tracks whether the user holds a paid membership and drives WeChat Pay purchases of one, talking
 * to the app server through form-style POST bodies sent on background threads. startWechatPay asks
 * /WXPreparePay for a signed order, keeps its number, member type and trade number in static
 * fields, and hands a PayReq to the WeChat SDK. reportPayResult later sends those kept fields with
 * the outcome, so it carries real values only after a startWechatPay whose reply was "ok".
 * checkMemberInfo asks /GetMemberInfo for the member type and start time, turns the elapsed days
 * into a yes/no, and stores it in the "data" preferences, where isMember reads it without any
 * network call.
 */
package com.bellatro.family;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.family.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMemberInfo {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //成员变量
    // The app's server; the system property family.server.url overrides this machine's default.
    public static final String SERVER_URL = System.getProperty("family.server.url", "http://127.0.0.1:4567");
    /**
     * Created by startWechatPay on the calling thread and closed from its background thread
     * through runOnUiThread, so it is shared state between the two.
     */
    private static Dialog dialogHUD;
    /**
     * These three are filled from the /WXPreparePay reply and only read by reportPayResult; until
     * a successful prepare they stay empty and are sent as empty values.
     */
    private static String numberPay = "";
    private static String memberTypePay = "";
    private static String out_trade_no = "";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //静态函数
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //判断是否是会员
    public static boolean isMember(Context context) {
        // Same preferences file and key that checkMemberInfo writes; before any check has stored a
        // value the default false is returned.
        SharedPreferences sp = context.getSharedPreferences("data",
                Context.MODE_PRIVATE);

        boolean isMember = sp.getBoolean("FamilyShareMemberInfo", false);

        return isMember;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //判断是否安装了微信
    public static boolean isWxAppInstalled(Context context) {
        // No app id is passed because this instance is only used to ask whether WeChat is
        // installed, never to send a request.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        if (!api.isWXAppInstalled()) {
            return false;
        }

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //微信支付
    public static void startWechatPay(final Context context, final String memberType) {
        //加载框
        dialogHUD = DialogHUD.createLoadingDialog(context, "加载中...");

        //网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network work runs on a new thread because Android forbids it on the main thread;
                // each of the three server calls follows this same open, write body, read reply
                // pattern.
                String connUrl = SERVER_URL + "/WXPreparePay";

                HttpURLConnection conn = null;
                BufferedReader bufReader = null;
                try {
                    URL url = new URL(connUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    // Ten-second connect and read limits; a timeout surfaces as an IOException,
                    // which is only printed below.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setDoInput(true);

                    FSDatabaseHelper helper = new FSDatabaseHelper(context, "user_db", 1);
                    // The body carries the local user's number plus the requested member type,
                    // joined as key=value pairs with '&'.
                    String serverArg = "number=" + FSFriendManager.getInstance().getSelf(context, helper).number + "&memberType=" + memberType;

                    //把数据写入请求的Body
                    byte[] writebytes = serverArg.getBytes("UTF-8");

                    // Writing to the output stream sends the POST body; the reply can only be read
                    // after it is closed.
                    OutputStream serverStream = conn.getOutputStream();
                    serverStream.write(writebytes);
                    serverStream.flush();
                    serverStream.close();

                    //取回反馈信息
                    InputStream inputStream = conn.getInputStream();
                    bufReader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder sbBuilder = new StringBuilder();
                    String tempString;
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // string, which JSONObject still parses.
                    while ((tempString = bufReader.readLine()) != null) {
                        sbBuilder.append(tempString);
                    }

                    //关闭加载框
                    ((SubscriptionActivity) context).runOnUiThread(new Runnable() { //根据反馈结果去刷新UI
                        @Override
                        public void run() {
                            // Dialogs belong to the UI thread, hence runOnUiThread; this call and
                            // the assignment after it both cast context to SubscriptionActivity,
                            // so passing any other Context throws ClassCastException on this
                            // thread.
                            DialogHUD.closeDialog(dialogHUD);
                        }
                    });

                    //将subscriptionActivity传给WXPayEntryActivity用于反向调用
                    WXPayEntryActivity.subscriptionActivity = (SubscriptionActivity) context;

                    //唤起微信支付
                    try {
                        JSONObject jsonVal = new JSONObject(sbBuilder.toString());
                        // JSONObject.get throws JSONException when a key is missing; any result
                        // other than "ok" leaves the static fields untouched and launches no
                        // payment.
                        String result = (String) jsonVal.get("result");
                        if (result.equals("ok")) {
                            // Kept before the SDK call so that reportPayResult can echo the same
                            // order back to the server once WeChat reports the outcome.
                            numberPay = (String) jsonVal.get("number");
                            memberTypePay = (String) jsonVal.get("memberType");
                            out_trade_no = (String) jsonVal.get("out_trade_no");

                            JSONObject jsonMsg = (JSONObject) jsonVal.get("msg");

                            // Every PayReq field is copied unchanged from the server's "msg"
                            // object, because the server-computed sign must match exactly the
                            // values WeChat receives.
                            PayReq request = new PayReq();
                            request.appId = (String) jsonMsg.get("appid");
                            request.partnerId = (String) jsonMsg.get("partnerid");
                            request.prepayId = (String) jsonMsg.get("prepayid");
                            request.packageValue = (String) jsonMsg.get("package");
                            request.nonceStr = (String) jsonMsg.get("noncestr");
                            request.timeStamp = (String) jsonMsg.get("timestamp");
                            request.sign = (String) jsonMsg.get("sign");

                            // The app id from the reply is registered with the SDK before sendReq,
                            // which then switches to the WeChat app to complete the payment.
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, request.appId);
                            msgApi.registerApp(request.appId);
                            msgApi.sendReq(request);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including exceptions, so the reader and connection are
                    // released even when the reply is never fully read.
                    if (bufReader != null) {
                        try {
                            bufReader.close();
                        } catch (IOException e) {
                        }
                    }

                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //上报付款结果
    public static void reportPayResult(final String payResult) {
        //网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payResult is appended to the body as given, alongside the order fields
                // remembered by startWechatPay.
                String connUrl = SERVER_URL + "/ClientPayResultNotify";

                HttpURLConnection conn = null;
                BufferedReader bufReader = null;
                try {
                    URL url = new URL(connUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setDoInput(true);

                    // Example: after a prepare reply whose number is N, member type 1 and trade
                    // number T, the body reads number=N&memberType=1&out_trade_no=T&payResult=
                    // followed by the passed result.
                    String serverArg = "number=" + numberPay + "&memberType=" + memberTypePay + "&out_trade_no=" + out_trade_no + "&payResult=" + payResult;

                    //把数据写入请求的Body
                    byte[] writebytes = serverArg.getBytes("UTF-8");

                    OutputStream serverStream = conn.getOutputStream();
                    serverStream.write(writebytes);
                    serverStream.flush();
                    serverStream.close();

                    //取回反馈信息
                    InputStream inputStream = conn.getInputStream();
                    bufReader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder sbBuilder = new StringBuilder();
                    String tempString;
                    while ((tempString = bufReader.readLine()) != null) {
                        sbBuilder.append(tempString);
                    }

                    //解析反馈的JSON数据
                    try {
                        JSONObject jsonVal = new JSONObject(sbBuilder.toString());
                        String result = (String) jsonVal.get("result");
                        if (result.equals("ok")) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bufReader != null) {
                        try {
                            bufReader.close();
                        } catch (IOException e) {
                        }
                    }

                    // Same cleanup as in startWechatPay, so every request thread releases its
                    // connection whatever the outcome.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //检查会员信息
    public static void checkMemberInfo(final Context context, final String number) {
        //网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                String connUrl = SERVER_URL + "/GetMemberInfo";

                HttpURLConnection conn = null;
                BufferedReader bufReader = null;
                try {
                    URL url = new URL(connUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setDoInput(true);

                    // Only the number is sent; the server answers with that number's member type
                    // and membership start time.
                    String serverArg = "number=" + number;

                    //把数据写入请求的Body
                    byte[] writebytes = serverArg.getBytes("UTF-8");

                    OutputStream serverStream = conn.getOutputStream();
                    serverStream.write(writebytes);
                    serverStream.flush();
                    serverStream.close();

                    //取回反馈信息
                    InputStream inputStream = conn.getInputStream();
                    bufReader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder sbBuilder = new StringBuilder();
                    String tempString;
                    while ((tempString = bufReader.readLine()) != null) {
                        sbBuilder.append(tempString);
                    }

                    //解析反馈的JSON数据
                    try {
                        JSONObject jsonVal = new JSONObject(sbBuilder.toString());
                        String result = (String) jsonVal.get("result");
                        if (result.equals("ok")) {
                            // If either key is absent, get throws and the stored membership flag
                            // stays as it was.
                            String memberType = (String) jsonVal.get("memberType");
                            String startTime = (String) jsonVal.get("startTime");
                            if (memberType == null || startTime == null) {
                                return;
                            }

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                            String curDate = simpleDateFormat.format(new Date());

                            // Only the first eight characters of startTime are used, read as
                            // yyyyMMdd; a start 40 days before today gives differDay 40.
                            long differDay = getDayDiffer(startTime.substring(0,8), curDate);

                            boolean bMember = false;
                            // Limits are inclusive: for type "1", 31 days after the start still
                            // counts as a member and 32 does not; "999" is a member regardless of
                            // days, and any other type stores false.
                            if (memberType.equals("1")) { //包月会员
                                bMember = (differDay <= 31)?true:false;
                            } else if (memberType.equals("2")) { //包季会员
                                bMember = (differDay <= 93)?true:false;
                            } else if (memberType.equals("3")) { //包年会员
                                bMember = (differDay <= 365)?true:false;
                            } else if (memberType.equals("999")) { //永久会员
                                bMember = true;
                            }

                            //保存会员信息
                            SharedPreferences mSharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                            // commit writes synchronously, which is acceptable here because this
                            // runs off the UI thread; the value overwrites the previous one, so a
                            // lapsed membership turns isMember false.
                            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                            mEditor.putBoolean("FamilyShareMemberInfo", bMember);
                            mEditor.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bufReader != null) {
                        try {
                            bufReader.close();
                        } catch (IOException e) {
                        }
                    }

                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //获取日期信息
    public static Date getDate(String datestr){
        //定一个日期格式
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd");

        //字符串转变成时间Date
        try {
            // A fresh SimpleDateFormat is built on each call because instances are not thread-safe
            // and this runs from background threads; input that cannot be parsed, including null,
            // yields null.
            return simpleFormat.parse(datestr);
        } catch (Exception e) {
            return null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //获取相差的天数
    public static long getDayDiffer(String s1, String s2) {
        //获取日期信息
        Date date1 = getDate(s1); //以yyyyMMdd的形式获取时间Date
        // Both strings must be in yyyyMMdd form; today's date is formatted the same way by the
        // caller.
        Date date2 = getDate(s2);

        //如果有一个日期解析失败，返回-1L
        if(date1 == null || date2 == null){
            // -1 marks a failed parse, so callers cannot tell it apart from a real difference of
            // minus one day.
            return -1L;
        }
        try {
            //规整为只保留yyyyMMdd部分的日期
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd");
            // Formatting and reparsing keeps only the calendar day, discarding any time of day
            // before subtracting.
            date1 = simpleFormat.parse(simpleFormat.format(date1));
            date2 = simpleFormat.parse(simpleFormat.format(date2));

            //相减之后的毫秒数
            long times = date2.getTime() - date1.getTime();

            //得到相差的天数
            return times / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            // Any failure during the reformatting also falls back to the -1 marker.
            return -1L;
        }
    }
}
