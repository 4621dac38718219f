/*
 * Builds each row of the friend profile list from its position alone. Row 0 is a header with
 * avatar, name, gender icon and number; row 2 shows the remark; row 4 shows the emergency check
 * mark; row 6 is the delete label; rows 1, 3 and 5 are invisible spacers. Rows that show friend
 * data fetch it as allFriendExceptSelf(...).get(FSFriendProfileActivity.index), so they show
 * whatever the manager's cache holds at render time. Each call inflates a fresh row and fills it
 * with views made in code, which lets the activity's notifyDataSetChanged show edited values.
 */
package com.bellatro.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FSFriendProfileAdapter extends ArrayAdapter<MeItem> {
    /**
     * Layout inflated for every row; it must contain a LinearLayout with the id item_container.
     */
    private int resourceId;
    private Context context;

    public FSFriendProfileAdapter(Context context, int textViewResourceId, List<MeItem> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context;
    }

    public Context getTheContext() {
        return this.context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call starts from an empty container and the views
        // added below never pile up across refreshes.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        LinearLayout container = view.findViewById(R.id.item_container);

        LinearLayout.LayoutParams layParams;
        // Shared left margin for the first view of a row.
        int padding = DensityUtil.dip2px(getContext(), 10);

        switch (position) {
            case 0: {
                // The header row is taller than the 56 used by the action rows so it fits the 60
                // avatar plus its top margin.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 80)));
                FSDatabaseHelper mhelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                // The cache reloads here only if a write marked it dirty, so rebuilding rows
                // repeatedly usually runs no query.
                FSFriend friend = FSFriendManager.getInstance().allFriendExceptSelf(getContext(), mhelper).get(FSFriendProfileActivity.index);

                int imgViewH = DensityUtil.dip2px(getContext(), 60);
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(imgViewH, imgViewH));
                ivParams.leftMargin = padding;
                ivParams.topMargin = DensityUtil.dip2px(getContext(), 10);

                // The avatar path is built from the external storage root and the friend's number,
                // giving each friend one fixed file name.
                File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/familyshare_" + friend.getNumber() + "_header.jpg");

                CircleImageView iv = new CircleImageView(getContext());
                iv.setLayoutParams(ivParams);
                // A missing file and an IOException while reading both fall back to the default
                // header image.
                if (f.exists()) {
                    Uri uri = Uri.fromFile(f);
                    // try-with-resources closes the stream once decoding is done.
                    try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                        Bitmap bmp = BitmapFactory.decodeStream(in);
                        iv.setImageBitmap(bmp);
                    } catch (IOException e) {
                        e.printStackTrace();
                        iv.setImageResource(R.drawable.headerimage);
                    }
                } else {
                    iv.setImageResource(R.drawable.headerimage);
                }
                container.addView(iv);

                // Width is MainActivity.sw less 20 for margins and 60 for the avatar, passed
                // through dip2px. With sw 360 that is 280 before conversion.
                int rlParamW = DensityUtil.dip2px(getContext(), MainActivity.sw - 20 - 60);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        new ViewGroup.LayoutParams(rlParamW, imgViewH));
                rl.topMargin = DensityUtil.dip2px(getContext(), 10);
                rl.leftMargin = DensityUtil.dip2px(getContext(), 10);
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(rl);
                container.addView(relativeLayout);

                RelativeLayout.LayoutParams tvName = new RelativeLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // This margin and the gender icon's margins are raw pixel values, not passed
                // through dip2px.
                tvName.topMargin = 10;
                TextView tv = new TextView(getContext());
                // Fixed id that the gender icon's RIGHT_OF rule below refers to.
                tv.setId(999);
                tv.setLayoutParams(tvName);
                // Falls back from nickname to remark to a placeholder. With an empty nickname and
                // a set remark, the remark is shown; with both empty, the placeholder is shown.
                tv.setText(friend.getNickname().isEmpty() ? friend.getRemark().isEmpty() ? "未设置昵称" : friend.getRemark() : friend.getNickname());
                tv.setTextSize(20);
                tv.setTextColor(Color.parseColor("#000000"));
                relativeLayout.addView(tv);

                int ivParamW = DensityUtil.dip2px(getContext(), 24);
                RelativeLayout.LayoutParams ivParams_t = new RelativeLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ivParamW, ivParamW));
                ivParams_t.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ivParams_t.addRule(RelativeLayout.RIGHT_OF, 999);
                ivParams_t.topMargin = 15;
                ivParams_t.leftMargin = 12;
                ImageView iv_t = new ImageView(getContext());
                iv_t.setLayoutParams(ivParams_t);
                // Gender 2 picks the female icon; any other value, including 0, shows the male
                // one.
                iv_t.setImageResource(friend.getGender() == 2 ? R.drawable.female : R.drawable.male);
                relativeLayout.addView(iv_t);

                RelativeLayout.LayoutParams tvNumber = new RelativeLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The name is pinned to the top of the 60-high box and the number to its bottom,
                // with the gender icon beside the name.
                tvNumber.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tvNumber.bottomMargin = 10;
                TextView tv_Number = new TextView(getContext());
                tv_Number.setLayoutParams(tvNumber);
                tv_Number.setText(friend.getNumber());
                tv_Number.setTextSize(16);
                tv_Number.setTextColor(Color.parseColor("#959595"));
                relativeLayout.addView(tv_Number);
                break;
            }
            case 1: {
                // Alpha 0 hides the row but keeps its height as a gap.
                view.setAlpha(0);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 40)));
                break;
            }
            case 2: {
                container.setGravity(Gravity.RIGHT);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 56)));
                FSDatabaseHelper mhelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                // Looked up again here because each row is built independently.
                FSFriend friend = FSFriendManager.getInstance().allFriendExceptSelf(getContext(), mhelper).get(FSFriendProfileActivity.index);

                layParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layParams.leftMargin = padding;
                // Weight 1 lets the label take the free width, leaving the value and the arrow at
                // the right edge.
                layParams.weight = 1;
                TextView tv = new TextView(getContext());
                tv.setLayoutParams(layParams);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setText("备注");
                tv.setTextSize(20);
                tv.setTextColor(Color.parseColor("#000000"));
                container.addView(tv);

                layParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layParams.rightMargin = DensityUtil.dip2px(getContext(), 1);
                TextView itemName = new TextView(getContext());
                itemName.setLayoutParams(layParams);
                itemName.setGravity(Gravity.CENTER_VERTICAL);
                // Shows the remark as stored, which may be empty.
                itemName.setText(friend.getRemark());
                itemName.setTextSize(18);
                itemName.setTextColor(Color.parseColor("#959595"));
                container.addView(itemName);

                int imgViewH = DensityUtil.dip2px(getContext(), 20);

                layParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(imgViewH, imgViewH));
                layParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
                // The top margin centres the 20 icon in the 56 row: 18 + 20 + 18 = 56.
                layParams.topMargin = DensityUtil.dip2px(getContext(), 18);
                ImageView iv = new ImageView(getContext());
                iv.setLayoutParams(layParams);
                iv.setImageResource(R.drawable.rightarrow);
                container.addView(iv);
                break;
            }
            case 3: {
                view.setAlpha(0);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 40)));
                break;
            }
            case 4: {
                container.setGravity(Gravity.RIGHT);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 56)));
                FSDatabaseHelper mhelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                // The friend is read again on each render, so a toggle made in the activity shows
                // after its refreshView.
                final FSFriend friend = FSFriendManager.getInstance().allFriendExceptSelf(getContext(), mhelper).get(FSFriendProfileActivity.index);

                layParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layParams.leftMargin = padding;
                layParams.weight = 1;
                TextView tv = new TextView(getContext());
                tv.setLayoutParams(layParams);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setText("紧急联系人");
                tv.setTextSize(20);
                tv.setTextColor(Color.parseColor("#3cb371"));
                container.addView(tv);

                int imgViewH = DensityUtil.dip2px(getContext(), 30);

                layParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(imgViewH, imgViewH));
                layParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
                // 13 + 30 + 13 = 56, so the check icon sits centred in the row.
                layParams.topMargin = DensityUtil.dip2px(getContext(), 13);
                ImageView iv = new ImageView(getContext());
                iv.setLayoutParams(layParams);
                // Resource 0 clears the image, so a friend who is not an emergency contact shows
                // an empty slot of the same size.
                iv.setImageResource(friend.getEmergency() == 1 ? R.drawable.gou : 0);
                container.addView(iv);
                break;
            }
            case 5: {
                view.setAlpha(0);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 40)));
                break;
            }
            case 6: {
                // The delete row needs no friend data, so it skips the manager lookup.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 56)));

                layParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView tv = new TextView(getContext());
                tv.setLayoutParams(layParams);
                tv.setGravity(Gravity.CENTER);
                tv.setText("删除联系人");
                tv.setTextSize(20);
                tv.setTextColor(Color.parseColor("#FF0000"));
                container.addView(tv);
                break;
            }
        }

        // Positions beyond 6 fall through the switch and return the bare inflated view.
        return view;
    }
}
