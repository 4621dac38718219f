/*
 * Builds the rows of the profile screen. Each row's content is chosen by position, and the MeItem
 * values in the list are never read. Every call inflates a fresh row from resourceId and adds
 * views into its item_container, sizing them with DensityUtil.dip2px. Row 0 reads the stored phone
 * number from the "data" preferences, looks up the matching friend record and loads a header image
 * file from external storage; row 1 asks FamilyMemberInfo for membership status. Because this
 * state is read again on every getView, a notifyDataSetChanged from the fragment is enough to
 * refresh it.
 */
package com.bellatro.family;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MeAdapter extends ArrayAdapter<MeItem> {
    /**
     * Layout inflated for every row; it must contain a LinearLayout with id item_container.
     */
    private int resourceId;

    public MeAdapter(Context context, int textViewResourceId, List<MeItem> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    /**
     * The switch picks the row by position alone. Positions 0 to 7 are handled, and any other
     * position gets the bare inflated layout. convertView is ignored, so children added here
     * always go into a new, empty container.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(resourceId, parent,false);
        LinearLayout container = view.findViewById(R.id.item_container);
        // A 10 dp gap converted to pixels, used as the outer margin of the first and last child in
        // most rows.
        int spacing = DensityUtil.dip2px(getContext(), 10);
        switch (position) {
            // Profile header row, 100 dp tall, holding an avatar, the nickname and an arrow from
            // left to right.
            case 0: {
                int itemHeight = DensityUtil.dip2px(getContext(), 100);
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
                int pictureSize = DensityUtil.dip2px(getContext(), 78);
                // A 78 dp square avatar placed 10 dp from the left and 11 dp from the top, which
                // centres it vertically in the 100 dp row: (100 - 78) / 2 = 11.
                LinearLayout.LayoutParams lpPicture = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pictureSize, pictureSize));
                lpPicture.leftMargin = spacing;
                lpPicture.topMargin = DensityUtil.dip2px(getContext(), 11);
                SharedPreferences userInfo = getContext().getSharedPreferences("data",Context.MODE_PRIVATE);
                // Defaults to an empty string when no number has been stored; the lookup below
                // uses whatever value this returns.
                String phone = userInfo.getString("PhoneNumber","");
                FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                FSFriend friend =  FSFriendManager.getInstance().friendWithNumber(dbHelper,phone);
                // Avatar path built from the number; e.g. phone 13800000000 gives <external
                // storage>/familyshare_13800000000_header.jpg.
                String userHeaderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                        "familyshare_" + phone + "_header.jpg";
                File userHeaderFile = new File(userHeaderPath);
                CircleImageView headerimage = new CircleImageView(getContext());
                headerimage.setLayoutParams(lpPicture);
                // Falls back to the bundled headerimage drawable when the file is absent or
                // reading it throws IOException. try-with-resources closes the stream in both
                // cases.
                if (userHeaderFile.exists()) {
                    ContentResolver resolver = getContext().getContentResolver();
                    Uri uri = Uri.fromFile(userHeaderFile);
                    try (InputStream in = resolver.openInputStream(uri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        headerimage.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        headerimage.setImageResource(R.drawable.headerimage);
                    }
                } else {
                    headerimage.setImageResource(R.drawable.headerimage);
                }
                container.addView(headerimage);
                // Weight 1 lets the nickname take all the width left between the avatar and the
                // arrow, which pushes the arrow to the right edge.
                LinearLayout.LayoutParams lpNickname = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                lpNickname.leftMargin =  spacing;
                lpNickname.weight = 1;
                // Three outcomes: with no friend record the login prompt is shown, with an empty
                // nickname the not-set placeholder is shown, and otherwise the nickname itself.
                String nickname = "登录";
                if (friend != null) {
                    nickname = friend.nickname.isEmpty() ? "未设置昵称":friend.nickname;
                }
                TextView nicknameView = new TextView(getContext());
                nicknameView.setLayoutParams(lpNickname);
                nicknameView.setGravity(Gravity.CENTER_VERTICAL);
                nicknameView.setText(nickname);
                nicknameView.setTextSize(20);
                nicknameView.setTextColor(Color.parseColor("#000000"));
                container.addView(nicknameView);
                int arrowSize = DensityUtil.dip2px(getContext(), 20);
                LinearLayout.LayoutParams lpArrow = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(arrowSize, arrowSize));
                lpArrow.rightMargin = spacing;
                // A 40 dp offset puts the 20 dp arrow at the vertical middle of the 100 dp row: 40
                // + 20 / 2 = 50.
                lpArrow.topMargin = DensityUtil.dip2px(getContext(), 40);
                ImageView arrow = new ImageView(getContext());
                arrow.setLayoutParams(lpArrow);
                arrow.setImageResource(R.drawable.rightarrow);
                container.addView(arrow);
                break;
            }
            // Membership row, with a label stretched by weight 1 and the status text in green on
            // the right.
            case 1: {
                LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                lpItem.leftMargin = spacing;
                lpItem.weight = 1;
                TextView item = new TextView(getContext());
                item.setLayoutParams(lpItem);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setText("解锁全部功能");
                item.setTextSize(20);
                item.setTextColor(Color.parseColor("#000000"));
                container.addView(item);
                LinearLayout.LayoutParams lpState = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                lpState.rightMargin = spacing;
                TextView state = new TextView(getContext());
                state.setLayoutParams(lpState);
                state.setGravity(Gravity.CENTER_VERTICAL);
                // Checked again on each getView, so the wording changes to unlocked once
                // membership changes and the list is refreshed.
                String tip = FamilyMemberInfo.isMember(getContext()) ? "已解锁":"解锁";
                state.setText(tip);
                state.setTextSize(20);
                state.setTextColor(Color.parseColor("#3cb371"));
                container.addView(state);
                break;
            }
            // Invisible 40 dp spacer: alpha 0 hides the row's content but keeps its height in the
            // list.
            case 2: {
                view.setAlpha(0);
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 40)));
                break;
            }
            // Version row; the version shown is fixed text and is not read from the installed
            // package.
            case 3: {
                LinearLayout.LayoutParams lpLabel = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                lpLabel.leftMargin = spacing;
                lpLabel.weight = 1;
                TextView label = new TextView(getContext());
                label.setLayoutParams(lpLabel);
                label.setGravity(Gravity.CENTER_VERTICAL);
                label.setText("软件版本");
                label.setTextSize(20);
                label.setTextColor(Color.parseColor("#000000"));
                container.addView(label);
                LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                lpText.rightMargin = spacing;
                TextView text = new TextView(getContext());
                text.setLayoutParams(lpText);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setText("1.0");
                text.setTextSize(18);
                text.setTextColor(Color.parseColor("#959595"));
                container.addView(text);
                break;
            }
            // Rows 4, 5 and 6 share one pattern: a stretched label and a right arrow. MeFragment
            // opens a web page when any of them is tapped.
            case 4: {
                LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                lpItem.leftMargin = spacing;
                lpItem.weight = 1;
                TextView item = new TextView(getContext());
                item.setLayoutParams(lpItem);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setText("技术支持");
                item.setTextSize(20);
                item.setTextColor(Color.parseColor("#000000"));
                container.addView(item);
                int arrowSize = DensityUtil.dip2px(getContext(), 20);
                LinearLayout.LayoutParams lpArrow = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(arrowSize, arrowSize));
                lpArrow.rightMargin = spacing;
                // Unlike the header row, these rows keep the height of the inflated layout, so the
                // arrow offset here is 20 dp rather than 40.
                lpArrow.topMargin = DensityUtil.dip2px(getContext(), 20);
                ImageView arrow = new ImageView(getContext());
                arrow.setLayoutParams(lpArrow);
                arrow.setImageResource(R.drawable.rightarrow);
                container.addView(arrow);
                break;
            }
            // Terms row, built the same way as rows 4 and 6; only the label differs.
            case 5: {
                LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                lpItem.leftMargin = spacing;
                lpItem.weight = 1;
                TextView item = new TextView(getContext());
                item.setLayoutParams(lpItem);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setText("服务条款");
                item.setTextSize(20);
                item.setTextColor(Color.parseColor("#000000"));
                container.addView(item);
                int arrowSize = DensityUtil.dip2px(getContext(), 20);
                LinearLayout.LayoutParams lpArrow = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(arrowSize, arrowSize));
                lpArrow.rightMargin = spacing;
                lpArrow.topMargin = DensityUtil.dip2px(getContext(), 20);
                ImageView arrow = new ImageView(getContext());
                arrow.setLayoutParams(lpArrow);
                arrow.setImageResource(R.drawable.rightarrow);
                container.addView(arrow);
                break;
            }
            // Privacy row, the last row that responds to taps in MeFragment.
            case 6: {
                LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                lpItem.leftMargin = spacing;
                lpItem.weight = 1;
                TextView item = new TextView(getContext());
                item.setLayoutParams(lpItem);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setText("隐私政策");
                item.setTextSize(20);
                item.setTextColor(Color.parseColor("#000000"));
                container.addView(item);
                int arrowSize = DensityUtil.dip2px(getContext(), 20);
                LinearLayout.LayoutParams lpArrow = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(arrowSize, arrowSize));
                lpArrow.rightMargin = spacing;
                lpArrow.topMargin = DensityUtil.dip2px(getContext(), 20);
                ImageView arrow = new ImageView(getContext());
                arrow.setLayoutParams(lpArrow);
                arrow.setImageResource(R.drawable.rightarrow);
                container.addView(arrow);
                break;
            }
            case 7: {
                view.setBackgroundColor(Color.parseColor("#00000000"));
                container.setOrientation(LinearLayout.VERTICAL);
                int itemHeight = DensityUtil.dip2px(getContext(), 200);
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
                LinearLayout.LayoutParams lpCopyright1 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                lpCopyright1.topMargin = DensityUtil.dip2px(getContext(), 20);
                TextView copyright1 = new TextView(getContext());
                copyright1.setLayoutParams(lpCopyright1);
                copyright1.setGravity(Gravity.CENTER_HORIZONTAL);
                copyright1.setText("Copyright©2020");
                copyright1.setTextSize(16);
                copyright1.setTextColor(Color.parseColor("#959595"));
                container.addView(copyright1);
                LinearLayout.LayoutParams lpCopyright2 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // Only 5 dp below the first line, against 20 dp above it, so the two lines read as
                // one block.
                lpCopyright2.topMargin = DensityUtil.dip2px(getContext(), 5);
                TextView copyright2 = new TextView(getContext());
                copyright2.setLayoutParams(lpCopyright2);
                copyright2.setGravity(Gravity.CENTER_HORIZONTAL);
                copyright2.setText("示范企业 版权所有");
                copyright2.setTextSize(16);
                copyright2.setTextColor(Color.parseColor("#959595"));
                container.addView(copyright2);
                break;
            }
        }
        return view;
    }
}
