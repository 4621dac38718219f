/*
 * Hosts the app's four tab fragments behind a bottom navigation bar and wires device events,
 * instant-messaging events and server polling into them. onCreate builds the tabs, initializes the
 * IM SDK, and logs in with the stored phone number whenever the SDK reports a connection. The
 * login callbacks then sync the user's and friends' profiles into the local database, download
 * profile photos, and start location, fences and unread counting. The static mFragments list and
 * the lastIndex field are shared by all callbacks: refreshes reach MessageFragment only while tab
 * 1 is visible, and location updates always go to index 0. Geofence broadcasts send arrival or
 * departure texts to friends, high-priority messages raise an alert with a looping sound, and
 * repeated shakes open the SOS screen.
 */
package com.bellatro.family;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the visible-tab index, the geofence client, the polling timer, the shake-detection
 * history and the alert player; onDestroy unregisters the receiver and sensor listener, removes
 * fences and cancels the timer.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Passed unchanged to both TUIKit.init and V2TIMManager.initSDK, so both layers use the same
     * application id.
     */
    private static final int IM_SDK_APP_ID = 0;
    /**
     * Fixed order: 0 LocationFragment, 1 MessageFragment, 2 NoticeFragment, 3 MeFragment; every
     * cast of mFragments.get(n) in this class relies on that order, and initData rebuilds the list
     * each time it runs.
     */
    public static List<Fragment> mFragments;
    /**
     * Index of the tab currently shown, updated by setFragmentPosition; callbacks test lastIndex
     * == 1 so the message list is refreshed only while it is visible.
     */
    private int lastIndex = 0;
    /**
     * Created in registerFence and dereferenced by addFences, so addFences relies on registerFence
     * having run first.
     */
    private GeoFenceClient mGeoFenceClient = null;
    /**
     * Kept so onDestroy can cancel the 30-second polling started by startRefreshLocationTimer.
     */
    private CountDownTimer refreshTimer = null;
    /**
     * Holds the same listener instance that was registered, so onDestroy can unregister exactly
     * that one.
     */
    private SensorEventListener sensorListener = null;
    //两次检测的时间间隔
    private static final int UPDATE_INTERVAL_TIME = 100;
    //上次检测时间
    private long lastUpdateTime;
    // 上次检测时，加速度在x、y、z方向上的分量，用于和当前加速度比较求差
    private float lastX;
    private float lastY;
    private float lastZ;
    //摇一摇总力度
    private static final int SHAKE_THRESHOLD = 3000;
    /**
     * Counts samples whose score passed the threshold and is reset only when the SOS branch fires,
     * so the five qualifying samples do not have to be consecutive.
     */
    private int shakeCount = 0;
    //需要申请的权限
    public static String[] permissionArray = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Non-null only while the alert loops; playSOSSound replaces it and stopSOSSound releases it
     * and sets it back to null.
     */
    private MediaPlayer sosPlayer = null;
    private long mBackPressed; //返回键的计时
    private static final int TIME_EXIT = 2000; //两次返回键的间距
    /**
     * Badge created in initBottomNavigation on the message tab; showUnreadView writes the total
     * unread count into it.
     */
    private TextView unreadTextView = null;
    /**
     * Screen width and height in dp, set in initBottomNavigation; sw places the unread badge
     * horizontally.
     */
    public static int sw;
    public static int sh;

    @Override
    public void onBackPressed()
    {
        // Exits only on a second press within TIME_EXIT of the first: a first press at 10000 ms
        // and a second at 11500 gives 12000 > 11500, so the app exits; a second press at 12500
        // shows the toast again and restarts the window.
        if (mBackPressed + TIME_EXIT > System.currentTimeMillis()) {
            super.onBackPressed();
            // Tick interval equals the total, so onTick does nothing useful and onFinish ends the
            // process one second after the activity is finished.
            new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    System.exit(0);
                }
            }.start();
        } else {
            Toast.makeText(this, "再点击一次退出应用", Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the exception is
        // swallowed to let the rest of the cleanup run.
        try {
            unregisterReceiver(mGeoFenceReceiver);
        } catch (Throwable t) {
        }
        if (mGeoFenceClient != null) {
            // Removes the fences that addFences put into this client.
            mGeoFenceClient.removeGeoFence();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initBottomNavigation looks up the navigation view by id.
        setContentView(R.layout.activity_main);
        // Dark status-bar icons on the near-white bar colour set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#fafafa"));
        // Runs before initData because the navigation listener and the unread badge must exist
        // before any tab is shown or counted.
        initBottomNavigation(); //底部菜单栏
        initData(); //初始化所有页面
        // The permission dialog answers asynchronously, so on a first launch the location check
        // below still sees the permissions as denied and shows the toast.
        requestPermissions(this);
        initThirdPartyLibrary();
        // Starts polling immediately, since CountDownTimer calls onTick at start;
        // refreshFriendLocation itself returns without work unless FamilyMemberInfo.isMember is
        // true.
        startRefreshLocationTimer();
        registerFence();
        startSensorManager();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            Toast toast = Toast.makeText(MainActivity.this, "定位权限未开启!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Returns, in permissionArray order, every permission not yet granted; an empty list tells
     * requestPermissions there is nothing to ask for.
     */
    public List<String> findDeniedPermissions() {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissionArray) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        return permissionList;
    }

    /**
     * Configures TUIKit with default configs, then initializes the V2TIM SDK with its own config
     * and a listener that calls loginIM on each successful connection and after the account is
     * kicked offline. The COS service is set up next, before the friend, message and conversation
     * listeners that read it are registered.
     */
    public void initThirdPartyLibrary() {
        TUIKitConfigs configs = TUIKit.getConfigs();
        configs.setSdkConfig(new V2TIMSDKConfig());
        configs.setCustomFaceConfig(new CustomFaceConfig());
        configs.setGeneralConfig(new GeneralConfig());
        TUIKit.init(this, IM_SDK_APP_ID, configs);
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(4);
        V2TIMManager.getInstance().initSDK(this, IM_SDK_APP_ID, config, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {}
            @Override
            public void onConnectSuccess() {
                // Each successful (re)connection logs in again with the stored number.
                loginIM();
            }
            @Override
            public void onConnectFailed(int code, String error) {}
            @Override
            public void onKickedOffline() {
                // Logs straight back in after being kicked offline, so the same number reclaims
                // the session.
                loginIM();
            }
        });
        // Sets up FSTXServieManager, whose cosXmlService every TransferManager in this class is
        // built from.
        FSTXServieManager.getInstance().initTXService(getApplicationContext());
        //好友管理
        V2TIMManager.getFriendshipManager().setFriendListener(new V2TIMFriendshipListener() {
            @Override
            public void onFriendListAdded(List<V2TIMFriendInfo> v2TIMFriendInfoList) {
                // Every database helper in this class is opened with the same name "user_db" and
                // version 1.
                FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
                for (int i = 0; i < v2TIMFriendInfoList.size(); ++i) {
                    V2TIMFriendInfo info = v2TIMFriendInfoList.get(i);
                    FSFriend dbFriend = FSFriendManager.getInstance().friendWithNumber(dbHelper, info.getUserID());
                    // A friend not yet stored is inserted with only its number, then filled in and
                    // written again by updateFriend below.
                    if (dbFriend == null) {
                        dbFriend = new FSFriend();
                        dbFriend.number = info.getUserID();
                        FSFriendManager.getInstance().addFriend(dbHelper, dbFriend);
                    }
                    dbFriend.number = info.getUserID();
                    dbFriend.remark = info.getFriendRemark();
                    dbFriend.nickname = info.getUserProfile().getNickName();
                    dbFriend.gender = info.getUserProfile().getGender();
                    dbFriend.allowType = info.getUserProfile().getAllowType();
                    FSFriendManager.getInstance().updateFriend(dbHelper, dbFriend);
                    // A separate TransferManager is built for each friend's download.
                    TransferConfig transferConfig = new TransferConfig.Builder().build();
                    TransferManager transferManager = new TransferManager(FSTXServieManager.getInstance().cosXmlService, transferConfig);
                    String bucket = "familyshare-profilephoto-YOUR_APPID";
                    String photoName = dbFriend.number;
                    // For a friend numbered 123 the remote object is
                    // /ProfilePhoto/familyshare_123_header.png, saved first as
                    // tmpfamilyshare_123_header.jpg and then renamed to familyshare_123_header.jpg
                    // at the external storage root.
                    String cosPath = "/ProfilePhoto/familyshare_" + photoName + "_header.png";
                    String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();//获取SD卡路径
                    String savefileName = "tmpfamilyshare_" + photoName + "_header.jpg";//先下载到临时文件,下载完成后再重命名
                    String finalfileName = "familyshare_" + photoName + "_header.jpg";
                    // The download runs asynchronously; only the listener below acts on its
                    // result, and failures are ignored.
                    COSXMLDownloadTask cosxmlDownloadTask = transferManager.download(getApplicationContext(), bucket, cosPath, savePath, savefileName);
                    cosxmlDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
                        @Override
                        public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                            String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + finalfileName;
                            String srcPath = savePath + "/" + savefileName;
                            File src = new File(srcPath);
                            File dst = new File(loadPath);
                            // Renaming only after success means a file under the final name always
                            // comes from a finished download.
                            src.renameTo(dst);
                            // Fragment views must be touched on the main thread, so the refresh is
                            // posted there from the transfer callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (lastIndex == 1) {
                                        MessageFragment fragment = (MessageFragment) mFragments.get(1);
                                        fragment.refreshView();
                                    }
                                }
                            });
                            // Runs once per completed photo download, so adding three friends can
                            // start up to three full location refreshes, each with one request
                            // thread per friend.
                            refreshFriendLocation();
                        }
                        @Override
                        public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                        }
                    });
                }
            }
            @Override
            public void onFriendApplicationListAdded(List<V2TIMFriendApplication> v2TIMFriendApplicationList) {
                for (int i = 0; i < v2TIMFriendApplicationList.size(); ++i) {
                    V2TIMFriendApplication friendApplication = v2TIMFriendApplicationList.get(i);
                    FSFriendRequest friendRequest = new FSFriendRequest();
                    // 1: 别人发给我的好友申请
                    if (friendApplication.getType() == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN) {
                        friendRequest.identifier = friendApplication.getUserID();
                        friendRequest.nickname = friendApplication.getNickname();
                        friendRequest.addWording = friendApplication.getAddWording();
                        FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
                        FSFriendRequestManager.getInstance().addFriendRequest(dbHelper, friendRequest);
                        TransferConfig transferConfig = new TransferConfig.Builder().build();
                        TransferManager transferManager = new TransferManager(FSTXServieManager.getInstance().cosXmlService, transferConfig);
                        String bucket = "familyshare-profilephoto-YOUR_APPID";
                        String photoName = friendRequest.identifier;
                        String cosPath = "/ProfilePhoto/familyshare_" + photoName + "_header.png";
                        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();//获取SD卡路径
                        String savefileName = "tmpfamilyshare_" + photoName + "_header.jpg";//先下载到临时文件,下载完成后再重命名
                        String finalfileName = "familyshare_" + photoName + "_header.jpg";
                        COSXMLDownloadTask cosxmlDownloadTask = transferManager.download(getApplicationContext(), bucket, cosPath, savePath, savefileName);
                        cosxmlDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
                            @Override
                            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                                String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + finalfileName;
                                String srcPath = savePath + "/" + savefileName;
                                File src = new File(srcPath);
                                File dst = new File(loadPath);
                                src.renameTo(dst);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (lastIndex == 1) {
                                            MessageFragment fragment = (MessageFragment) mFragments.get(1);
                                            fragment.refreshView();
                                        }
                                    }
                                });
                            }
                            @Override
                            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                            }
                        });
                    }
                }
            }
            @Override
            public void onFriendListDeleted(List<String> v2TIMFriendInfoList) {
                for (int i = 0; i < v2TIMFriendInfoList.size(); ++i) {
                    String userID = v2TIMFriendInfoList.get(i);
                    FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
                    FSFriend friend = FSFriendManager.getInstance().friendWithNumber(dbHelper, userID);
                    FSFriendManager.getInstance().deleteFriend(dbHelper, friend);
                }
                if (lastIndex == 1) {
                    MessageFragment fragment = (MessageFragment) mFragments.get(1);
                    fragment.refreshView();
                }
            }
        });
        //消息管理
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                if (lastIndex == 1) {
                    MessageFragment fragment = (MessageFragment) mFragments.get(1);
                    fragment.refreshView();
                }
                // 高优先级消息为求救消息
                if (msg.getPriority() == V2TIMMessage.V2TIM_PRIORITY_HIGH) {
                    FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
                    final FSFriend friend = FSFriendManager.getInstance().friendWithNumber(dbHelper, msg.getSender());
                    // Alerts are raised only for senders found in the local friend table.
                    if (friend != null) {
                        String name = "";
                        // Display name falls back from remark to nickname to number: remark "" and
                        // nickname "Mum" gives "Mum".
                        if (!friend.remark.isEmpty()) {
                            name = friend.remark;
                        } else if (!friend.nickname.isEmpty()) {
                            name = friend.nickname;
                        } else {
                            name = friend.number;
                        }
                        String alertTxt = "\"" + name + "\"遇到紧急情况，需要你的帮助！";
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(alertTxt).setNegativeButton("取消", null);
                        builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Switches to the location tab only if it is not already shown,
                                // then asks LocationFragment to select the sender's marker.
                                if (lastIndex != 0) {
                                    setFragmentPosition(0);
                                }
                                LocationFragment fragment = (LocationFragment) mFragments.get(0);
                                fragment.selectMarker(friend);
                            }
                        });
                        // Runs for every way the dialog closes, so the looping sound stops
                        // whichever button or back action dismisses it.
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                stopSOSSound();
                            }
                        });
                        builder.show();
                        // Started after the dialog is shown and loops until the dismiss listener
                        // calls stopSOSSound.
                        playSOSSound();
                    }
                }
            }
        });
        V2TIMManager.getConversationManager().setConversationListener(new V2TIMConversationListener() {
            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                super.onNewConversation(conversationList);
                // New or changed conversations trigger a fresh recount of the unread badge.
                showUnreadView();
            }
            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                super.onConversationChanged(conversationList);
                showUnreadView();
            }
        });
    }

    /**
     * Creates the four fragments in the index order the rest of the class casts against, then
     * shows tab 0.
     */
    public void initData() {
        mFragments = new ArrayList<>();
        mFragments.add(new LocationFragment());
        mFragments.add(new MessageFragment());
        mFragments.add(new NoticeFragment());
        mFragments.add(new MeFragment());
        // lastIndex is still 0 here, so the transaction hides and then adds and shows the same
        // fragment; show is the later operation and leaves it visible.
        setFragmentPosition(0);
    }

    public void initBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.BottomNavigationViewMain);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Item ids map to fragment indexes 0 to 3; an unmatched id leaves the current tab
                // as it is.
                switch (item.getItemId()) {
                    case R.id.navigation_location:
                        setFragmentPosition(0);
                        break;
                    case R.id.navigation_message:
                        setFragmentPosition(1);
                        break;
                    case R.id.navigation_notice:
                        setFragmentPosition(2);
                        break;
                    case R.id.navigation_me:
                        setFragmentPosition(3);
                        break;
                }
                // Returning true lets the navigation view mark the tapped item as selected.
                return true;
            }
        });
        final WindowManager wm = this.getWindowManager();
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // px2dip converts pixels to dp so the badge offset below can be worked out in dp.
        sw = DensityUtil.px2dip(MainActivity.this, metrics.widthPixels);
        sh = DensityUtil.px2dip(MainActivity.this, metrics.heightPixels);
        // Assumes the navigation view's first child is its menu view and that the menu's child 1
        // is the message item.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigationView.getChildAt(0);
        View bottomMessage = menuView.getChildAt(1);
        final BottomNavigationItemView itemView = (BottomNavigationItemView)bottomMessage;
        // 20 dp square badge, converted to pixels for the layout params.
        int txtWH = DensityUtil.dip2px(this, 20);
        FrameLayout.LayoutParams imgparams = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(txtWH, txtWH));
        imgparams.topMargin = DensityUtil.dip2px(this, 3);
        // With four equally wide items, each item is sw/4 dp wide and its centre is at sw/8; on a
        // 360 dp screen the badge starts at 45 + 10 = 55 dp, 10 dp right of the message icon's
        // centre.
        imgparams.leftMargin = DensityUtil.dip2px(this, sw/8+10);
        unreadTextView = new TextView(MainActivity.this);
        unreadTextView.setLayoutParams(imgparams);
        // Stays hidden until showUnreadView finds a positive count.
        unreadTextView.setVisibility(View.INVISIBLE);
        unreadTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        unreadTextView.setTextSize(14.0f);
        unreadTextView.setBackgroundResource(R.drawable.roundred_textview);
        unreadTextView.setTextColor(Color.parseColor("#ffffff"));
        itemView.addView(unreadTextView);
    }

    public void showUnreadView() {
        // Requests one page of up to 100 conversations starting at sequence 0, so only those
        // conversations add to the count.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onError(int code, String desc) {
            }
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                List<V2TIMConversation> conversationList = result.getConversationList();
                int unreadCount = 0;
                for (int i = 0; i < conversationList.size(); ++i) {
                    V2TIMConversation conversation = conversationList.get(i);
                    unreadCount += conversation.getUnreadCount();
                }
                // Conversations with 2, 0 and 3 unread messages show "5"; a total of 0 hides the
                // badge.
                if (unreadCount > 0) {
                    unreadTextView.setVisibility(View.VISIBLE);
                    unreadTextView.setText("" + unreadCount);
                } else {
                    unreadTextView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Builds one transaction that hides the previous tab and shows the requested one, adding the
     * requested fragment to the container first if it has never been added. lastIndex changes
     * before commit, so callbacks already treat the new tab as current.
     */
    private void setFragmentPosition(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = mFragments.get(position);
        Fragment lastFragment = mFragments.get(lastIndex);
        lastIndex = position;
        fragmentTransaction.hide(lastFragment);
        if (!currentFragment.isAdded()) {
            // Commits on its own, separately from the transaction being built here.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            fragmentTransaction.add(R.id.ll_frameLayout, currentFragment);
        }
        fragmentTransaction.show(currentFragment);
        // commitAllowingStateLoss lets the switch run from dialog clicks or async callbacks even
        // after the state has been saved, instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void playSOSSound() {
        // Stopping first releases any player left from an earlier alert, so two alerts in a row
        // never leave two looping players.
        stopSOSSound();
        sosPlayer = MediaPlayer.create(this, R.raw.fs_alert);
        // Loops until stopSOSSound is called from the dialog's dismiss listener.
        sosPlayer.setLooping(true);
        sosPlayer.start();
    }

    public void stopSOSSound() {
        // The null check makes repeated calls harmless, including before any alert has played.
        if (sosPlayer != null) {
            sosPlayer.stop();
            sosPlayer.release();
            sosPlayer = null;
        }
    }

    //申请权限
    public void requestPermissions(Activity activity) {
        // Only permissions still denied are requested, under request code 1.
        List<String> deniedPermissions = findDeniedPermissions();
        if (deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity,
                    deniedPermissions.toArray(new String[deniedPermissions.size()]), 1);
        }
    }

    public void loginIM() {
        // The phone number in the "data" preferences is the IM user id; an empty value means there
        // is no account yet and login is skipped.
        SharedPreferences spf = getSharedPreferences("data", MODE_PRIVATE);
        String phoneNumber = spf.getString("PhoneNumber", "");
        if (phoneNumber.isEmpty()) {
            return;
        }
        // Logs in with the number and the signature FSGenerateUserSig returns for it; every
        // follow-up step runs only in the success callback.
        TUIKit.login(phoneNumber, FSGenerateUserSig.genTestUserSig(phoneNumber), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                List<String> userIDs = new ArrayList<>();
                userIDs.add(phoneNumber);
                V2TIMManager.getInstance().getUsersInfo(userIDs, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> infoList) {
                        // Only one userID was requested, so get(0) is the logged-in user's
                        // profile.
                        if (infoList == null) {
                            return;
                        }
                        //获取资料成功
                        V2TIMUserFullInfo info = infoList.get(0);
                        FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
                        // Expects the local table to already hold a row for the logged-in number,
                        // since the result is used straight away.
                        final FSFriend dbFriend = FSFriendManager.getInstance().friendWithNumber(dbHelper, info.getUserID());
                        dbFriend.nickname = info.getNickName();
                        dbFriend.gender = info.getGender();
                        dbFriend.allowType = info.getAllowType();
                        FSFriendManager.getInstance().updateFriend(dbHelper, dbFriend);

                        TransferConfig transferConfig = new TransferConfig.Builder().build();
                        TransferManager transferManager = new TransferManager(FSTXServieManager.getInstance().cosXmlService, transferConfig);
                        String bucket = "familyshare-profilephoto-YOUR_APPID";
                        // The user's own photo is downloaded under the same naming scheme as
                        // friends' photos, with no UI refresh on completion.
                        String photoName = dbFriend.number;
                        String cosPath = "/ProfilePhoto/familyshare_" + photoName + "_header.png";
                        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();//获取SD卡路径
                        String savefileName = "tmpfamilyshare_" + photoName + "_header.jpg";//先下载到临时文件,下载完成后再重命名
                        String finalfileName = "familyshare_" + photoName + "_header.jpg";
                        COSXMLDownloadTask cosxmlDownloadTask = transferManager.download(getApplicationContext(), bucket, cosPath, savePath, savefileName);
                        cosxmlDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
                            @Override
                            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                                String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + finalfileName;
                                String srcPath = savePath + "/" + savefileName;
                                File src = new File(srcPath);
                                File dst = new File(loadPath);
                                src.renameTo(dst);
                            }
                            @Override
                            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                            }
                        });
                        // A stored allow type of 0 is changed to 1 on the server first; the local
                        // row is updated only if that call succeeds, so after a failure the next
                        // login tries again.
                        if (dbFriend.allowType == 0) {
                            V2TIMUserFullInfo info1=new V2TIMUserFullInfo();
                            info1.setAllowType(1);
                            V2TIMManager.getInstance().setSelfInfo(info1,new V2TIMCallback() {
                                @Override
                                public void onSuccess() {
                                    FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
                                    dbFriend.allowType = 1;
                                    FSFriendManager.getInstance().updateFriend(dbHelper, dbFriend);
                                }
                                @Override
                                public void onError(int code, String desc) {
                                }
                            });
                        }
                        // Re-syncs the whole friend list at login, with the same insert-or-update
                        // and photo download as onFriendListAdded.
                        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
                            @Override
                            public void onError(int code, String desc) {
                            }
                            @Override
                            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfoList) {
                                FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
                                for (int i = 0; i < v2TIMFriendInfoList.size(); ++i) {
                                    V2TIMFriendInfo info = v2TIMFriendInfoList.get(i);
                                    // This local dbFriend hides the outer one holding the user's
                                    // own profile, only inside the loop.
                                    FSFriend dbFriend = FSFriendManager.getInstance().friendWithNumber(dbHelper, info.getUserID());
                                    if (dbFriend == null) {
                                        dbFriend = new FSFriend();
                                        dbFriend.setNumber(info.getUserID());
                                        FSFriendManager.getInstance().addFriend(dbHelper, dbFriend);
                                    }
                                    dbFriend.setRemark(info.getFriendRemark());
                                    dbFriend.setNickname(info.getUserProfile().getNickName());
                                    dbFriend.setGender(info.getUserProfile().getGender());
                                    dbFriend.setAllowType(info.getUserProfile().getAllowType());
                                    FSFriendManager.getInstance().updateFriend(dbHelper, dbFriend);
                                    TransferConfig transferConfig = new TransferConfig.Builder().build();
                                    TransferManager transferManager = new TransferManager(FSTXServieManager.getInstance().cosXmlService, transferConfig);
                                    String bucket = "familyshare-profilephoto-YOUR_APPID";
                                    String photoName = dbFriend.number;
                                    String cosPath = "/ProfilePhoto/familyshare_" + photoName + "_header.png";
                                    String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();//获取SD卡路径
                                    String savefileName = "tmpfamilyshare_" + photoName + "_header.jpg";//先下载到临时文件,下载完成后再重命名
                                    String finalfileName = "familyshare_" + photoName + "_header.jpg";
                                    COSXMLDownloadTask cosxmlDownloadTask = transferManager.download(getApplicationContext(), bucket, cosPath, savePath, savefileName);
                                    cosxmlDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
                                        @Override
                                        public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                                            String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + finalfileName;
                                            String srcPath = savePath + "/" + savefileName;
                                            File src = new File(srcPath);
                                            File dst = new File(loadPath);
                                            src.renameTo(dst);
                                        }
                                        @Override
                                        public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                                        }
                                    });
                                }
                                // Runs after the friend table is synced, so the location refresh
                                // and fences read current rows; none of these steps run if
                                // getFriendList fails.
                                startLocation();
                                refreshFriendLocation();
                                addFences();
                                showUnreadView();
                                FamilyMemberInfo.checkMemberInfo(MainActivity.this, phoneNumber);
                            }
                        });
                    }
                    @Override
                    public void onError(int code, String msg) {
                    }
                });
                // Push registration depends only on login success, not on the profile or
                // friend-list calls above.
                initRemotePush();
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }

    /**
     * For family members only, starts one background thread per friend other than self; each POSTs
     * the friend's number to the coordinate endpoint, stores the returned latitude and longitude,
     * and updates that friend's marker on the main thread.
     */
    public void refreshFriendLocation() {
        if (FamilyMemberInfo.isMember(this)) {
            final FSDatabaseHelper dbHelper = new FSDatabaseHelper(this, "user_db", 1);
            List<FSFriend> friendList = FSFriendManager.getInstance().allFriendExceptSelf(this, dbHelper);
            for (int i = 0; i < friendList.size(); ++i) {
                final FSFriend friend = friendList.get(i);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        URL url = null;
                        BufferedReader reader = null;
                        HttpURLConnection connection = null;
                        try {
                            url = new URL(FamilyMemberInfo.SERVER_URL + "/GetCoordinate");
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("POST");
                            // Both timeouts cap each request thread at about 10 seconds per phase.
                            connection.setConnectTimeout(10000);
                            connection.setReadTimeout(10000);
                            connection.setDoOutput(true);
                            connection.setDoInput(true);
                            connection.setUseCaches(false);
                            // Form-encoded body, for example "number=123" after URL-encoding in
                            // UTF-8.
                            String param = "number=" + URLEncoder.encode(String.valueOf(friend.number), "UTF-8");
                            byte[] postData = param.getBytes("UTF-8");
                            OutputStream outputStream = connection.getOutputStream();
                            outputStream.write(postData);
                            outputStream.flush();
                            outputStream.close();
                            InputStream in = connection.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder response = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                response.append(line);
                            }
                            try {
                                JSONObject obj = new JSONObject(response.toString());
                                String result = (String)obj.get("result");
                                // Coordinates are applied only when result is "ok"; any other
                                // value leaves the stored location unchanged.
                                if (result.equals("ok")) {
                                    String latitude = (String)obj.get("latitude");
                                    String longitude = (String)obj.get("longitude");
                                    friend.latitude = latitude;
                                    friend.longitude = longitude;
                                    FSFriendManager.getInstance().updateFriend(dbHelper, friend);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Always targets LocationFragment at index 0,
                                            // whichever tab is visible.
                                            LocationFragment fragment = (LocationFragment)mFragments.get(0);
                                            float latitude = DensityUtil.convertToFloat(friend.latitude);
                                            float longitude = DensityUtil.convertToFloat(friend.longitude);
                                            // Both values must parse above 0 to draw a marker:
                                            // "31.2" and "121.5" add the marker and query its
                                            // address, while "0" and "0" remove it.
                                            if (latitude > 0 && longitude > 0) {
                                                fragment.addCustomMarker(friend);
                                                fragment.queryAddress(friend);
                                            } else {
                                                fragment.deleteCustomMarker(friend);
                                            }
                                        }
                                    });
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
                            // Closes the reader and disconnects on every path, including after an
                            // exception.
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                }
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private void startRefreshLocationTimer() {
        // 24 hours at 30-second intervals gives 2880 ticks, so polling stops a day after onCreate;
        // 24 * 3600 * 1000 = 86,400,000 still fits in an int.
        refreshTimer = new CountDownTimer(24 * 3600 * 1000, 30 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                refreshFriendLocation();
            }
            @Override
            public void onFinish() {
            }
        }.start();
    }

    private void startLocation() {
        // Location tracking lives in LocationFragment; this just starts it once login has synced
        // the friends.
        LocationFragment fragment = (LocationFragment) mFragments.get(0);
        fragment.startLocation();
    }

    private void addFences() {
        // Each stored fence becomes a circle of radius 200 around its coordinates, keyed by
        // objectID, which comes back as customId in the fence broadcast.
        FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
        List<FSGeoFence> fenceList = FSGeoFenceManager.getInstance().allFences(dbHelper);
        for (int i = 0; i < fenceList.size(); ++i) {
            final FSGeoFence fence = fenceList.get(i);
            DPoint centerPoint = new DPoint();
            // Coordinates are stored as strings and converted with convertToFloat before being
            // handed to the geofence client.
            centerPoint.setLatitude(DensityUtil.convertToFloat(fence.latitude));
            centerPoint.setLongitude(DensityUtil.convertToFloat(fence.longitude));
            mGeoFenceClient.addGeoFence(centerPoint, 200F, fence.objectID);
        }
    }

    private void registerFence() {
        mGeoFenceClient = new GeoFenceClient(this);
        // Fences fire on both entering and leaving, which the receiver needs to send arrival and
        // departure texts.
        mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT);
        // 创建并设置PendingIntent
        mGeoFenceClient.createPendingIntent("com.location.apis.geofencedemo.broadcast");
        // Fence creation results are ignored.
        mGeoFenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
            }
        });
        //接收通知广播
        IntentFilter filter = new IntentFilter();
        // Connectivity broadcasts reach the receiver as well, but onReceive ignores any action
        // other than the fence action.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.location.apis.geofencedemo.broadcast");
        // From API 33 the flag form is available; RECEIVER_NOT_EXPORTED stops other apps from
        // delivering broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGeoFenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGeoFenceReceiver, filter);
        }
    }

    /**
     * A field initializer, so the receiver exists before registerFence registers it and before
     * onDestroy unregisters it.
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*解析广播内容*/
            if (intent.getAction().equals("com.location.apis.geofencedemo.broadcast")) {
                Bundle bundle = intent.getExtras();
                // event is the transition status and customId is the objectID given in addFences,
                // which is used to find the fence.
                int status = bundle.getInt("event");
                String geoId = bundle.getString("customId");
                FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
                FSGeoFence fence = FSGeoFenceManager.getInstance().fenceWithObjectID(dbHelper, geoId);
                if (fence != null) {
                    // A status of 1 after a stored status of 2 sends the arrival text to each
                    // number on the fence that is a known friend; 2 after 1 sends the departure
                    // text below.
                    if (fence.fenceStatus == 2 && status == 1) {
                        for (int i = 0; i < fence.numbers.size(); ++i) {
                            String number = fence.numbers.get(i);
                            FSFriend friend = FSFriendManager.getInstance().friendWithNumber(dbHelper, number);
                            if (friend != null) {
                                String txt = "已经到达\r\n" + fence.building + "\r\n" + fence.address;
                                // Sent with a null callback, so delivery results are not checked.
                                V2TIMManager.getInstance().sendC2CTextMessage(txt, number, null);
                            }
                        }
                    }
                    if (fence.fenceStatus == 1 && status == 2) {
                        for (int i = 0; i < fence.numbers.size(); ++i) {
                            String number = fence.numbers.get(i);
                            FSFriend friend = FSFriendManager.getInstance().friendWithNumber(dbHelper, number);
                            if (friend != null) {
                                String txt = "已经离开\r\n" + fence.building + "\r\n" + fence.address;
                                V2TIMManager.getInstance().sendC2CTextMessage(txt, number, null);
                            }
                        }
                    }
                    fence.fenceStatus = status;
                }
            }
        }
    };

    /**
     * Registers an accelerometer listener at normal delay; the listener uses samples more than 100
     * ms apart and scores the change in the sum of the three axes.
     */
    private void startSensorManager() {
        // 获取传感器管理器
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 获得重力传感器
        // 注册重力感应器监听器
        sensorManager.registerListener(sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    // 现在检测时间
                    long currentUpdateTime = System.currentTimeMillis();
                    // 两次检测的时间间隔
                    long timeInterval = currentUpdateTime - lastUpdateTime;
                    // 判断是否达到了检测时间间隔
                    if (timeInterval <= UPDATE_INTERVAL_TIME) return;
                    // 现在的时间变成last时间
                    lastUpdateTime = currentUpdateTime;

                    // Uses the change in the sum of the axes, not the length of the vector, so
                    // movements that cancel between axes add nothing.
                    float deltaX = x + y + z - lastX - lastY - lastZ;

                    // Scales the change to a per-10-second rate: a sum that changes by 40 over 120
                    // ms scores 40 / 120 * 10000 ≈ 3333 and counts; the same change over 150 ms
                    // scores about 2667 and does not.
                    if (Math.abs(deltaX / timeInterval * 10000) > SHAKE_THRESHOLD) {
                        shakeCount += 1;

                        // FSSOSActivity.displayed stops a second SOS screen from opening while one
                        // is shown; the counter is reset even if the checks below then skip it.
                        if (shakeCount >= 5 && !FSSOSActivity.displayed) {
                            //摇一摇
                            shakeCount = 0;
                            FSDatabaseHelper dbHelper = new FSDatabaseHelper(MainActivity.this, "user_db", 1);
                            FSFriend self = FSFriendManager.getInstance().getSelf(MainActivity.this, dbHelper);
                            List<FSFriend> friendList = FSFriendManager.getInstance().allEmergencyFriend(dbHelper);
                            // The SOS screen opens only when the user's own row exists and at
                            // least one emergency friend is stored.
                            if (friendList.size() > 0 && self != null) {
                                Intent intent = new Intent(MainActivity.this, FSSOSActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                    // 现在的变成last
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                }
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Registers for vendor push after login: on MIUI only from the main process, and on EMUI by
     * requesting a push token on a background thread.
     */
    private void initRemotePush() {
        if (RomUtil.isMiui()) {
            List<ActivityManager.RunningAppProcessInfo> ais = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            String processName = getApplicationInfo().processName;
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo appProcessInfo: ais) {
                // Registers only when this pid's process name equals the application's main
                // process name, so secondary processes of the app skip it.
                if (appProcessInfo.pid == pid && processName.equals(appProcessInfo.processName)) {
                    MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                }
            }
        }
        if (RomUtil.isEmui()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Reads the app id from the AGConnect config and requests the token off
                        // the main thread; a failure only prints an empty line.
                        String appId = AGConnectServicesConfig.fromContext(MainActivity.this).getString("client/app_id");
                        HmsInstanceId.getInstance(MainActivity.this).getToken(appId, "HCM");
                    } catch (ApiException e) {
                        System.out.println("");
                    }
                }
            }.start();
        }
    }
}
