/*
 * Shows friend search results from a list whose index 0 holds the searched keyword and whose later
 * entries are friend numbers. When only the keyword is present, getCount yields one row and
 * getView draws a "搜索 : " prompt followed by the keyword in green. Otherwise each row looks up the
 * friend by number through FSFriendManager and the "user_db" database, then draws an avatar, a
 * display name and the number. Avatars come from a per-number JPEG in external storage when that
 * file exists, and otherwise from a bundled default image; every row is inflated at 70dp high with
 * its views built in code.
 */
package com.bellatro.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/*
    @brief 搜索关键字列表适配类
*/

public class FSSearchListAdapter extends ArrayAdapter<String> {

    /**
     * Row layout passed to the constructor; it is inflated for each row and must contain
     * R.id.item_container.
     */
    private int resourceId;
    private Context context;

    /**
     * Index 0 is the keyword; indices 1 and up are friend numbers passed to friendWithNumber.
     */
    private List<String> searchList = null;

    // 构造函数
    public FSSearchListAdapter(Context _context, int _textViewResourceId, List<String> _objects) {
        super(_context, _textViewResourceId, _objects);

        resourceId = _textViewResourceId;
        context = _context;
        searchList = _objects;
    }

    /**
     * Returns the constructor's context; getView uses it for the avatar view and for the content
     * resolver that opens the avatar file.
     */
    public Context getTheContext() {
        return context;
    }

    // Once friends are found, each gets a row and the keyword at index 0 gets none.
    @Override
    public int getCount() {
        // For example, [key] gives one row for the prompt, [key, a, b] gives two rows, and an
        // empty list gives zero, so getView never runs on an empty list.
        return searchList.size() > 1 ? searchList.size() - 1 : searchList.size();
    }

    // 具体到每个item被滚动到屏幕里面时，触发该函数
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View item = inflater.inflate(resourceId, parent, false);
        // The fixed 70dp row holds a 10dp top margin, the 50dp avatar and 10dp below it.
        AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 70));
        item.setLayoutParams(itemParams);

        RelativeLayout Row = item.findViewById(R.id.item_container);

        // Index 0 exists whenever getView runs, since getCount returns 0 for an empty list.
        String title = searchList.get(0); // 搜索关键字标题

        // Only the keyword is present, so the single row is a search prompt rather than a friend.
        if(searchList.size() == 1) { // 没有搜索到好友

            // 搜索
            RelativeLayout.LayoutParams search_title_parames = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            search_title_parames.leftMargin = DensityUtil.dip2px(getContext(), 10);

            SpannableString legendSpanString = new SpannableString(title);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The span paints the keyword green and suppresses the underline a clickable
                    // span would otherwise draw.
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#3cb371"));
                }

                @Override
                public void onClick(View widget) {

                }
            };
            // The span covers the whole keyword, from 0 to its length, with no flags.
            legendSpanString.setSpan(clickableSpan, 0, legendSpanString.length(), 0);
            TextView titleTextView = new TextView(getContext());
            titleTextView.setLayoutParams(search_title_parames);
            titleTextView.setGravity(Gravity.CENTER_VERTICAL);

            // The prefix is appended as plain text and the keyword as the span, so the black
            // setTextColor below applies to the prefix while the span's draw state paints the
            // keyword green.
            titleTextView.append("搜索 : ");
            titleTextView.append(legendSpanString);

            titleTextView.setTextSize(20);
            titleTextView.setTextColor(Color.parseColor("#000000"));
            Row.addView(titleTextView);
        }

        else {

            // Position p shows the friend at index p + 1. For example, [key, a, b] gives two
            // rows: 0 shows a and 1 shows b.
            if (position < (searchList.size() - 1)) {

                String uid = searchList.get(position + 1);

                // Each row opens a new helper on "user_db", version 1, and friendWithNumber
                // fetches the friend record for this number.
                FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                FSFriend friend = FSFriendManager.getInstance().friendWithNumber(dbHelper, uid);

                // 头像
                int head_size = DensityUtil.dip2px(getContext(), 50);
                RelativeLayout.LayoutParams headerImg_params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(head_size, head_size));
                headerImg_params.leftMargin = DensityUtil.dip2px(getContext(), 10);
                headerImg_params.topMargin = DensityUtil.dip2px(getContext(), 10);

                // The path is built from the external storage root, the number and fixed parts;
                // for example, number 1001 gives the root followed by
                // /familyshare_1001_header.jpg.
                File headfile =   new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/familyshare_" + uid + "_header.jpg");
                CircleImageView circleImageView = new CircleImageView(getTheContext());
                circleImageView.setLayoutParams(headerImg_params);

                if(headfile.exists()) {

                    Uri filepath = Uri.fromFile(headfile);

                    // try-with-resources closes the stream after decoding; an IOException falls
                    // back to the bundled default avatar, the same as a missing file.
                    try (InputStream in = getTheContext().getContentResolver().openInputStream(filepath)) {
                        Bitmap headerBitmap = BitmapFactory.decodeStream(in);
                        circleImageView.setImageBitmap(headerBitmap);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        circleImageView.setImageResource(R.drawable.headerimage);
                    }
                }
                else
                    circleImageView.setImageResource(R.drawable.headerimage);

                Row.addView(circleImageView);

                // 名称
                RelativeLayout.LayoutParams nickname_parames = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                nickname_parames.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                nickname_parames.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                nickname_parames.topMargin = DensityUtil.dip2px(getContext(), 10);
                // The name and number start 70dp from the left: a 10dp margin, the 50dp avatar,
                // then a 10dp gap.
                nickname_parames.leftMargin = DensityUtil.dip2px(getContext(), 70);
                TextView nicknameTextView = new TextView(getContext());
                nicknameTextView.setLayoutParams(nickname_parames);

                // The display name prefers the remark, then the nickname, then a fixed placeholder
                // when both are empty.
                String name = friend.remark;
                if (name.length() <= 0) {
                    name = friend.nickname;
                    if(name.isEmpty())
                        name = "未设置昵称";
                }
                nicknameTextView.setText(name);
                nicknameTextView.setTextSize(20);
                nicknameTextView.setTextColor(Color.parseColor("#000000"));
                Row.addView(nicknameTextView);

                // 号码
                RelativeLayout.LayoutParams number_params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The number is pinned to the bottom with a 10dp margin, so in the 70dp row it
                // ends at 60dp, level with the avatar's lower edge, just as the name starts level
                // with its top at 10dp.
                number_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                number_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                number_params.leftMargin = DensityUtil.dip2px(getContext(), 70);
                number_params.bottomMargin = DensityUtil.dip2px(getContext(), 10);
                TextView numberTextView = new TextView(getContext());
                numberTextView.setLayoutParams(number_params);

                numberTextView.setText(friend.number);
                numberTextView.setTextSize(16);
                numberTextView.setTextColor(Color.parseColor("#959595"));
                Row.addView(numberTextView);
            }
        }

        return item;
    }

}
