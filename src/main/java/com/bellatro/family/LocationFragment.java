/*
 * Shows friends' positions as markers on an AMap map and lets the user search friends by number,
 * nickname or remark from a text box laid over the map. onCreateView sets up the map and builds
 * the search box and result list in code. Typing fills searchList, which the list adapter shows.
 * Tapping a row either focuses that friend's marker or, when nothing matched, looks up the typed
 * number through the IM SDK, downloads an avatar from COS storage and opens the add-friend screen.
 * Markers are kept in the markers map keyed by friend number, and startLocation drives the
 * periodic self-update: each fix is saved locally, drawn, reverse-geocoded and posted to the
 * server on a background thread.
 */
package com.bellatro.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationFragment extends Fragment {
    /**
     * Assigned only in onCreateView, which the fragment lifecycle runs before onResume, onPause
     * and the marker methods, all of which dereference it without a null check.
     */
    private MapView mapView = null;
    private EditText editText = null;
    private ListView searchListView = null;
    private LinearLayout searchlistLayout = null;
    /**
     * Loading dialog shared by the nested IM and download callbacks of the row-click flow; each of
     * those callbacks that ends the flow closes it through DialogHUD.closeDialog.
     */
    private Dialog dialogHUD = null;

    /**
     * Backing list of the search adapter: index 0 always holds the raw typed text and any later
     * entries are matching friend numbers, so a size of 1 means nothing matched.
     */
    private List<String> searchList = new ArrayList<>();
    /**
     * One marker per friend, keyed by friend number; addCustomMarker, deleteCustomMarker,
     * selectMarker, queryAddress and friendWithMarkerID all resolve markers through this key.
     */
    private Map<String, Marker> markers = new HashMap<>();
    private RelativeLayout infoWindowLayout = null;
    /**
     * Created lazily by startLocation on its first call and reused afterwards; stays null if
     * location was never started, which onDestroy checks.
     */
    private AMapLocationClient mLocationClient = null;

    public LocationFragment() {
        // Required empty public constructor
    }

    /**
     * The AMap MapView needs the host's lifecycle calls forwarded to it, so each override here
     * passes its event on to mapView after calling super.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also releases the location client if startLocation created one, so no more fixes are
        // delivered to this fragment.
        this.mapView.onDestroy();
        if(mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved state returns later through the savedInstanceState passed to mapView.onCreate when
        // the view is rebuilt.
        this.mapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root layout from this XML receives the search box and result list, which are built
        // in code below rather than declared in the layout.
        View view = inflater.inflate(R.layout.fragment_location, container, false);

        // Get a reference for the root layout
        RelativeLayout layout = view.findViewById(R.id.root_layout);

        this.mapView = view.findViewById(R.id.map);
        // Has to run before the getMap() calls that follow, since the MapView must be created
        // before its map is configured.
        this.mapView.onCreate(savedInstanceState);

        // Hide map zoom buttons
        this.mapView.getMap().getUiSettings().setZoomControlsEnabled(false);

        // Standard map
        this.mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);

        // Set the custom info window layout
        this.mapView.getMap().setInfoWindowAdapter(new FSInfoWindowAdapter(getContext()));

        // Close input and edit mode
        this.mapView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event)  {
                // Acting only on the finger-up event means one tap or drag closes search mode
                // once, not on every move event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    exitEdit();

                    // Hides the popup of every friend marker, so a tap on empty map clears
                    // whichever friend was selected by selectMarker.
                    for (Map.Entry<String, Marker> entry : markers.entrySet()) {
                        Marker marker = entry.getValue();
                        marker.hideInfoWindow();
                    }
                }
            }
        });

        // Marker clicks keep the default behaviour
        this.mapView.getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener(){
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });

        // 搜索框
        DisplayMetrics metrics = new DisplayMetrics();
        // The screen width is read in pixels and turned into density units, so the fixed 20-unit
        // side margins can be subtracted before the result is turned back into pixels.
        WindowManager wm = this.getActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = DensityUtil.px2dip(this.getContext(), metrics.widthPixels);
        // Box width is the screen width minus 20 units on each side; on a 360-unit screen this
        // gives 320 units, placed 20 units from the top and left.
        int layout_width = DensityUtil.dip2px(this.getContext(), width - 2 * 20);
        int layout_height = DensityUtil.dip2px(this.getContext(), 50.0f);
        ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(layout_width, layout_height);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(vl);
        int margin = DensityUtil.dip2px(this.getContext(), 20.0f);
        relParams.topMargin = margin;
        margin = DensityUtil.dip2px(this.getContext(), 20.0f);
        relParams.leftMargin = margin;
        LinearLayout searchLayout = new LinearLayout(this.getContext());
        searchLayout.setLayoutParams(relParams);
        searchLayout.setBackgroundResource(R.drawable.shadow);
        layout.addView(searchLayout);

        // 搜索编辑框
        layout_width = DensityUtil.dip2px(this.getContext(), width - 2 * 20 - 20);
        // The edit text is another 20 units narrower than its box and sits 10 units in from its
        // left edge, so on a 360-unit screen it is 300 units wide.
        ViewGroup.LayoutParams vl2 = new ViewGroup.LayoutParams(layout_width, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams relParams2 = new LinearLayout.LayoutParams(vl2);
        margin = DensityUtil.dip2px(this.getContext(), 10.0f);
        relParams2.leftMargin = margin;
        this.editText = new EditText(this.getContext());
        this.editText.setLayoutParams(relParams2);
        // The hint asks for a phone number; the typed text is later passed unchanged as the IM
        // user ID when no friend matches.
        this.editText.setHint("手机号码");
        // A fully transparent background lets the shadow drawable of the surrounding box show
        // through.
        this.editText.setBackgroundColor(Color.parseColor("#00000000"));
        searchLayout.addView(this.editText);

        // 查询用户
        final FSDatabaseHelper dbHelper = new FSDatabaseHelper(this.getContext(), "user_db", 1);
        // The friend list is read from the database once, when the view is created, so friends
        // added later are not searched until the view is rebuilt.
        final List<FSFriend> friends = FSFriendManager.getInstance().allFriends(dbHelper);
        this.editText.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds searchList from scratch on each edit, so stale matches from the
                // previous text never survive.
                searchList.clear();
                // The typed text always goes in first, so the list shows it as its first row even
                // when no friend matches.
                searchList.add(editText.getText().toString());

                String text = editText.getText().toString();
                int length = text.length();
                // With empty text no friend is matched and the list keeps only the empty first
                // entry.
                if(length > 0) {
                    // Fields are tried in the order number, nickname, remark, and each continue
                    // stops after the first hit, so every friend is added at most once even when
                    // several fields match.
                    for(int i = 0; i < friends.size(); i++) {
                        FSFriend friend = friends.get(i);

                        // 号码模糊查询
                        if(friend.number.indexOf(text) != -1) {
                            searchList.add(friend.number);
                            continue;
                        }

                        // 昵称模糊查询
                        if(friend.nickname.length() > 0) {
                            if(friend.nickname.indexOf(text) != -1) {
                                searchList.add(friend.number);
                                continue;
                            }
                        }

                        // 备注模糊查询
                        if(friend.remark.length() > 0) {
                            if(friend.remark.indexOf(text) != -1) {
                                searchList.add(friend.number);
                                continue;
                            }
                        }
                    }
                }

                // The list hides only when nothing matched and the box is empty. For example, text
                // "13" with two friends whose numbers contain it gives ["13", n1, n2] and shows
                // the list; text "99" with no match still shows the single typed row.
                searchlistLayout.setVisibility(
                        (searchList.size() <= 1 && editText.getText().toString().length() <= 0) ? View.INVISIBLE : View.VISIBLE);
                // The adapter was built on this same searchList object, so notifying it is enough
                // to redraw the rows after the list is changed in place.
                final FSSearchListAdapter adapter = (FSSearchListAdapter)searchListView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
        // Focus changes rerun the same matching as afterTextChanged, so a list that exitEdit hid
        // comes back for the current text as soon as the box is tapped again.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // 获取焦点
                if(hasFocus) {
                    searchList.clear();

                    searchList.add(editText.getText().toString());

                    String text = editText.getText().toString();
                    int length = text.length();
                    if(length > 0) {
                        for(int i = 0; i < friends.size(); i++) {
                            FSFriend friend = friends.get(i);

                            // 号码模糊查询
                            if(friend.number.indexOf(text) != -1) {
                                searchList.add(friend.number);
                                continue;
                            }

                            // 昵称模糊查询
                            if(friend.nickname.length() > 0) {
                                if(friend.nickname.indexOf(text) != -1) {
                                    searchList.add(friend.number);
                                    continue;
                                }
                            }

                            // 备注模糊查询
                            if(friend.remark.length() > 0) {
                                if(friend.remark.indexOf(text) != -1) {
                                    searchList.add(friend.number);
                                    continue;
                                }
                            }
                        }
                    }

                    searchlistLayout.setVisibility(
                            (searchList.size() <= 1 && editText.getText().toString().length() <= 0) ? View.INVISIBLE : View.VISIBLE);
                    final FSSearchListAdapter adapter = (FSSearchListAdapter)searchListView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                // Returns true only for a real Enter key event, which consumes it. Editor actions
                // that come with no KeyEvent fall through to default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // The result list has the search box's width and is pushed down 70 units, which is the
        // box's 20-unit top margin plus its 50-unit height, so it sits right below the box.
        layout_width  = DensityUtil.dip2px(this.getContext(), width - 2 * 20);
        layout_height = DensityUtil.dip2px(this.getContext(), 280.0f);
        vl = new ViewGroup.LayoutParams(layout_width, layout_height);
        relParams = new RelativeLayout.LayoutParams(vl);
        margin = DensityUtil.dip2px(this.getContext(), 70.0f);
        relParams.topMargin = margin;
        margin = DensityUtil.dip2px(this.getContext(), 20.0f);
        relParams.leftMargin = margin;
        this.searchlistLayout = new LinearLayout(this.getContext());
        this.searchlistLayout.setLayoutParams(relParams);
        this.searchlistLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        // Starts hidden; only the text watcher, the focus listener and exitEdit change its
        // visibility afterwards.
        this.searchlistLayout.setVisibility(View.INVISIBLE);
        layout.addView(this.searchlistLayout);

        // 搜索列表
        ViewGroup.LayoutParams vl3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams relParams3 = new RelativeLayout.LayoutParams(vl3);
        // The adapter receives searchList itself, which is why the listeners above update rows by
        // changing that list and calling notifyDataSetChanged.
        FSSearchListAdapter adapter = new FSSearchListAdapter(this.getContext(), R.layout.friendrequest_item, this.searchList);
        this.searchListView = new ListView(this.getContext());
        this.searchListView.setLayoutParams(relParams3);
        this.searchListView.setAdapter(adapter);
        this.searchlistLayout.addView(this.searchListView);

        // 列表点击回调
        this.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A size of 1 means only the typed text is listed, so the tap is treated as a
                // lookup of an unknown number rather than a friend selection.
                if(searchList.size() == 1) {
                    // Non-members get a dialog instead of the lookup; its unlock button leads to
                    // login if nobody is signed in, otherwise to the subscription screen.
                    if (!FamilyMemberInfo.isMember(getContext())) {
                        // 非会员提示框
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("解锁全部功能，查询其位置");
                        builder.setPositiveButton("解锁", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                                FSFriend self = FSFriendManager.getInstance().getSelf(getContext(), dbHelper);
                                if (self == null) {
                                    // 没有登录
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    // Request code 2706 is matched in onActivityResult, which logs
                                    // into IM after a successful login.
                                    startActivityForResult(intent, 2706);

                                } else {
                                    // 登录后，没有订购会员服务
                                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        // A null listener means Cancel just dismisses the dialog.
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }
                    else {
                        FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                        FSFriend self = FSFriendManager.getInstance().getSelf(getContext(), dbHelper);
                        if (self == null) {
                            // 没有登录
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivityForResult(intent, 2706);

                        } else {
                            // The dialog is stored in the field so the nested callbacks below can
                            // close it, whichever way the lookup ends.
                            dialogHUD = DialogHUD.createLoadingDialog(LocationFragment.this.getContext(), "加载中...");
                            // Checks the typed text as a user ID; success then fetches that user's
                            // profile, and both failure paths only close the loading dialog (plus
                            // a toast for one code).
                            V2TIMManager.getFriendshipManager().checkFriend(editText.getText().toString(), V2TIMFriendInfo.V2TIM_FRIEND_TYPE_SINGLE, new V2TIMValueCallback<V2TIMFriendCheckResult>() {
                                @Override
                                public void onSuccess(V2TIMFriendCheckResult result) {
                                    List<String> userIDList = new ArrayList<>();
                                    // Only the user ID from the friend check is carried forward,
                                    // so profile data comes from the separate getUsersInfo call.
                                    userIDList.add(result.getUserID());
                                    V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                                        @Override
                                        public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                                            // An empty profile list ends the flow silently after
                                            // closing the loading dialog.
                                            if (v2TIMUserFullInfos.size() > 0) {
                                                V2TIMUserFullInfo userInfo = v2TIMUserFullInfos.get(0);
                                                final String number = userInfo.getUserID();
                                                final String nickname = userInfo.getNickName();
                                                final int gender = userInfo.getGender();

                                                // 下载头像文件,下载完成后打开添加好友界面
                                                TransferConfig transferConfig = new TransferConfig.Builder().build();
                                                // A new TransferManager is built on each tap, on top
                                                // of the shared cosXmlService held by
                                                // FSTXServieManager.
                                                TransferManager transferManager = new TransferManager(FSTXServieManager.getInstance().cosXmlService, transferConfig);

                                                // The object is read as a .png key but saved under a
                                                // temporary .jpg name, then renamed on success to
                                                // the file name addCustomMarker looks for.
                                                String cosPath = "/ProfilePhoto/familyshare_" + number + "_header.png";
                                                String savePathDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                                                final String savedFileName = "tmpfamilyshare_" + number + "_header.jpg";
                                                final String path = "familyshare_" + number + "_header.jpg";
                                                // The download starts here and its result listener
                                                // is attached just below; both outcomes lead to
                                                // openAddFriend.
                                                final COSXMLDownloadTask  download = transferManager.download(LocationFragment.this.getContext(), "familyshare-profilephoto-YOUR_APPID", cosPath, savePathDir, savedFileName);
                                                // 打开好友添加界面
                                                final Runnable openAddFriend = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogHUD.closeDialog(dialogHUD);

                                                        // The profile reaches FSAddFriendActivity through
                                                        // its static fields, so they must be set before
                                                        // startActivity for the new screen to read them.
                                                        FSAddFriendActivity.number   = number;
                                                        FSAddFriendActivity.nickname = nickname;
                                                        FSAddFriendActivity.gender   = gender;
                                                        Intent intent = new Intent(getActivity(), FSAddFriendActivity.class);
                                                        startActivity(intent);
                                                    }
                                                };
                                                // Success and failure both open the add-friend
                                                // screen, so a missing avatar only means the default
                                                // image is shown there.
                                                download.setCosXmlResultListener(new CosXmlResultListener() {
                                                    @Override
                                                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                                                        // Renames the temporary download to
                                                        // external-storage-root/familyshare_<number>_header.jpg,
                                                        // the same path addCustomMarker checks when drawing
                                                        // a marker's avatar.
                                                        String oldPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
                                                        String absoluteFilePath =  savePathDir + "/" + savedFileName;
                                                        File file = new File(absoluteFilePath);
                                                        File newFile = new File(oldPath);
                                                        file.renameTo(newFile);

                                                        // Closing the dialog and starting the activity are
                                                        // sent to the UI thread through runOnUiThread rather
                                                        // than run inside the COS callback.
                                                        getActivity().runOnUiThread(openAddFriend);
                                                    }

                                                    @Override
                                                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                                                        // 没有头像时同样打开，显示默认头像
                                                        getActivity().runOnUiThread(openAddFriend);
                                                    }
                                                });

                                            } else {
                                                // 关掉加载中动画
                                                DialogHUD.closeDialog(dialogHUD);
                                            }
                                        }

                                        @Override
                                        public void onError(int code, String desc) {
                                            // 关掉加载中动画
                                            DialogHUD.closeDialog(dialogHUD);
                                        }
                                    });
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    // 关掉加载中动画
                                    DialogHUD.closeDialog(dialogHUD);

                                    // Only error code 30003 gets a centred toast asking the user
                                    // to invite that person to register; other codes just close
                                    // the loading dialog.
                                    if (code == 30003) {
                                        Toast toast = Toast.makeText(getContext(), "该用户不存在，请先邀请其注册!", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            });
                        }
                    }
                }
                else {
                    // Friend rows are handled here: the tapped position is shifted by one into
                    // searchList to read a friend number, and positions at or past the last index
                    // are ignored.
                    if(position < searchList.size() - 1) {
                        // 显示选择的一个好友信息
                        final FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                        String number = searchList.get(position + 1);
                        final FSFriend friend = FSFriendManager.getInstance().friendWithNumber(dbHelper, number);
                        // The view only moves when that friend already has a marker; otherwise the
                        // tap does nothing and search mode stays open.
                        if (markers.containsKey(friend.number)) {
                            selectMarker(friend);
                            exitEdit();
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login launched with request code 2706 is handled, and IM login follows only
        // when it reports RESULT_OK with a "result" extra of "ok".
        if((requestCode == 2706) && (resultCode == Activity.RESULT_OK)) {
            // The cast assumes the fragment is hosted by MainActivity, which owns loginIM.
            if((data != null) && (data.getStringExtra("result").equals("ok"))) {
                ((MainActivity)this.getContext()).loginIM();
            }
        }
    }

    /**
     * Ends search mode in three steps: drop focus from the text box, hide the result list and
     * close the soft keyboard.
     */
    public void exitEdit() {
        // 取消焦点
        editText.clearFocus();
        searchlistLayout.setVisibility(View.INVISIBLE);
        InputMethodManager manager = ((InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Any token of the activity window works for hiding the keyboard, so the decor view's
        // token is used instead of the edit text's own.
        manager.hideSoftInputFromWindow(this.getActivity().getWindow().getDecorView().getWindowToken(),0);
    }

    /**
     * Creates or refreshes the marker for one friend and draws its icon from a layout: a pin
     * background chosen by gender with the round avatar on top.
     */
    public void addCustomMarker(final FSFriend friend) {
        final LatLng pos = new LatLng(DensityUtil.convertToFloat(friend.latitude), DensityUtil.convertToFloat(friend.longitude));
        // An existing marker for this number is reused and moved, so repeated location updates
        // never stack duplicate markers.
        Marker marker = this.markers.get(friend.number);
        if(marker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            marker = this.mapView.getMap().addMarker(markerOptions);
            this.markers.put(friend.number, marker);
        }

        // The title prefers remark, then nickname, then number. For example, an empty remark with
        // nickname "Mom" gives "Mom", and both empty gives the number.
        marker.setTitle((friend.remark.length() > 0) ? friend.remark :
                ((friend.nickname.length() > 0) ? friend.nickname : friend.number));
        // The snippet is cleared on each redraw; queryAddress fills in the address later, once
        // reverse geocoding answers.
        marker.setSnippet("");
        marker.setPosition(pos);
        // The map view is passed only as the parent for layout parameters; with attach false the
        // inflated view stays off screen and is used only to build the icon.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.markerview, this.mapView, false);
        final RelativeLayout markerLayout = view.findViewById(R.id.marker_layout);
        ImageView bg = view.findViewById(R.id.bgimage);
        // Genders 1, 2 and 3 pick a blue, red or black pin; any other value leaves the background
        // the layout declares.
        switch(friend.gender) {
            case 1: // 男
                bg.setImageResource(R.drawable.bluepoi);
                break;

            case 2: // 女
                bg.setImageResource(R.drawable.redpoi);
                break;

            case 3: // 未知
                bg.setImageResource(R.drawable.blackpoi);
                break;
        }

        // 头像
        int imgSize = DensityUtil.dip2px(this.getContext(), 54.0f);
        ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(imgSize, imgSize);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(vl);
        int margin = DensityUtil.dip2px(this.getContext(), 13.0f);
        relParams.leftMargin = margin;
        margin = DensityUtil.dip2px(this.getContext(), 7.0f);
        relParams.topMargin = margin;

        final CircleImageView headImgView = new CircleImageView(this.getContext());
        final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // This path is where the avatar download renames its file, so a friend looked up once
        // keeps that picture on later redraws.
        final String imgFilePath = storageRoot + "/familyshare_" + friend.number + "_header.jpg";
        final File headImgFile = new File(imgFilePath);
        headImgView.setLayoutParams(relParams);
        if(headImgFile.exists()) {
            Uri uri = Uri.fromFile(headImgFile);
            // The stream is closed by try-with-resources; a read error logs the exception and
            // falls back to the bundled default avatar, the same one used when no file exists.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                Bitmap headImg = BitmapFactory.decodeStream(in);
                headImgView.setImageBitmap(headImg);
            }
            catch(IOException e) {
                e.printStackTrace();
                headImgView.setImageResource(R.drawable.headerimage);
            }
        } else {
            headImgView.setImageResource(R.drawable.headerimage);
        }
        markerLayout.addView(headImgView);

        // The view is turned into a bitmap at this point, so all changes to it must happen before;
        // changing it later would not alter the marker.
        marker.setIcon(BitmapDescriptorFactory.fromView(view));
    }

    /**
     * Removes the marker from both the map and the markers map so later lookups by this number see
     * no marker; unknown numbers are ignored.
     */
    public void deleteCustomMarker(FSFriend friend) {
        Marker marker = this.markers.get(friend.number);
        if(marker != null) {
            marker.remove();
            markers.remove(friend.number);
        }
    }

    /**
     * Shows the friend's info popup and centres the camera on the friend's stored coordinates;
     * does nothing when the friend has no marker.
     */
    public void selectMarker(FSFriend friend) {
        Marker marker = this.markers.get(friend.number);
        if (marker == null) {
            return;
        }
        marker.showInfoWindow();

        // 定位到标注
        moveToLocation(friend.latitude, friend.longitude);
    }

    public void moveToLocation(String latitute, String longitude) {
        LatLng pos = new LatLng(DensityUtil.convertToFloat(latitute), DensityUtil.convertToFloat(longitude));
        // Jumps without animation to zoom level 18, a close street-level view, each time it is
        // called.
        this.mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 18));
    }

    public void queryAddress(final FSFriend friend) {
        // Builds a reverse-geocode query around this point with a 200-metre radius in AMap's own
        // coordinate system.
        LatLonPoint point = new LatLonPoint(DensityUtil.convertToFloat(friend.latitude), DensityUtil.convertToFloat(friend.longitude));

        // 查询经纬度中的地址
        RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
        GeocodeSearch search = new GeocodeSearch(this.getContext());
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int resultCode) {
                // Only result code 1000 with a non-null formatted address is used; any other
                // outcome leaves the marker snippet empty and the database unchanged.
                if(resultCode == 1000) {
                    if(result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        String address = result.getRegeocodeAddress().getFormatAddress();

                        // 更新窗口地址
                        Marker marker = markers.get(friend.number);
                        marker.setSnippet(address);

                        // 更新好友数据库
                        friend.address = address;
                        FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                        // The address is also saved on the friend record so it outlasts this
                        // marker.
                        FSFriendManager.getInstance().updateFriend(dbHelper, friend);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int resultCode) {
            }
        });
        // The lookup runs asynchronously; this method returns at once and the listener above
        // applies the result later.
        search.getFromLocationAsyn(query);
    }

    /**
     * Maps a marker's AMap ID back to a friend by scanning all markers in a linear pass, then
     * loading the friend by number from the database.
     */
    public FSFriend friendWithMarkerID(String markerID) {
        final FSDatabaseHelper dbHelper = new FSDatabaseHelper(this.getContext(), "user_db", 1);

        Iterator<Map.Entry<String, Marker>> iter = this.markers.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, Marker> entry = iter.next();
            String id = entry.getValue().getId();
            // Marker IDs come from the map, not from friend data, so this comparison is the only
            // link from an ID back to a number key.
            if(id.equals(markerID)) {
                return FSFriendManager.getInstance().friendWithNumber(dbHelper, entry.getKey());
            }
        }

        // Returns null when no current marker has the given ID, for example after
        // deleteCustomMarker removed it.
        return null;
    }

    /**
     * Starts periodic location tracking for the signed-in user; the client and listener are built
     * once and later calls only restart the same client.
     */
    public void startLocation() {
        if(mLocationClient == null) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // High-accuracy mode with a 60 000 ms interval, so a fix arrives about once a minute
            // while the client runs.
            option.setInterval(1000 * 60);// 60s
            mLocationClient = new AMapLocationClient(getContext());
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // Fixes with a nonzero error code are dropped, so a failed fix leaves the
                    // stored position, marker and server copy untouched.
                    if (null != location && location.getErrorCode() == 0) {
                        // 更新自己的位置后，改变地图中的我的图标，最后更新自己到服务器
                        FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                        FSFriend self = FSFriendManager.getInstance().getSelf(getContext(), dbHelper);
                        if (self == null) {
                            // Without a signed-in user there is no record to update, so the fix is
                            // discarded.
                            return;
                        }
                        String latitude  = Double.toString(location.getLatitude());
                        String longitude = Double.toString(location.getLongitude());
                        self.latitude  = latitude;
                        self.longitude = longitude;
                        // The new coordinates are saved first, then drawn, then the camera is
                        // moved, then the address query and server upload start. Each successful
                        // fix recentres the map on the user.
                        FSFriendManager.getInstance().updateFriend(dbHelper, self);

                        // 改变地图中的标注
                        addCustomMarker(self);

                        // 定位到自己的位置信息
                        moveToLocation(self.latitude, self.longitude);

                        // 查询地图中的地址
                        queryAddress(self);

                        // 更新自身地理位置到服务器
                        submitLocation(self);
                    }
                }
            });
        }

        // Runs on every call, including the first, right after the client is built.
        mLocationClient.startLocation();
    }

    /**
     * Posts one friend's coordinates to the server's UpdateCoordinate endpoint on a new thread, so
     * the network call never blocks the caller; failures are only logged.
     */
    public void submitLocation(final FSFriend friend) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader reader = null;

                try {
                    URL url = new URL(FamilyMemberInfo.SERVER_URL + "/UpdateCoordinate");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");// 提交模式
                    // Connect and read time out after 10 000 ms each, so a dead server ends the
                    // thread after about 20 seconds at most.
                    conn.setConnectTimeout(10000);//连接超时 单位毫秒
                    conn.setReadTimeout(10000);//读取超时 单位毫秒
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);

                    // 发送请求参数
                    String parameters = "number=" + friend.number + "&latitude=" + friend.latitude +
                                        "&longitude=" + friend.longitude;
                    // The body is a form-style string of number, latitude and longitude, sent as
                    // UTF-8 bytes.
                    byte[] body = parameters.getBytes("UTF-8");
                    // The body must be written and the stream closed before getInputStream, which
                    // sends the request and waits for the reply.
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(body);
                    outputStream.flush();
                    outputStream.close();

                    // 读取返回结果
                    InputStream is = conn.getInputStream();
                    // All response lines are joined without separators before JSON parsing, which
                    // does not affect a JSON object.
                    reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder response = new StringBuilder();
                    String line = "" ;
                    while ((line = reader.readLine()) != null){
                        response.append(line);
                    }

                    try{
                        // The reply must be a JSON object with a string "result" field; a parse
                        // failure is caught and logged, and an "ok" reply triggers no further
                        // action.
                        JSONObject jsonObj = new JSONObject(response.toString());
                        String result = (String)jsonObj.get("result");
                        if(result.equals("ok")) {
                            System.out.println("");
                        }
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // 关闭资源
                    try {
                        // The reader and connection are released whether the request succeeded or
                        // failed, and an error while closing the reader is ignored.
                        if (reader != null) reader.close();
                    } catch (IOException e) {
                    }

                    // 断开连接
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

}
