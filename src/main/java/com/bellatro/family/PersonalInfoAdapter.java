/*
 * Draws the three rows of the personal-info list, building each row's views in code from its
 * position alone. Row 0 shows the avatar image, row 1 the nickname and row 2 the gender, each
 * followed by a right arrow. The avatar comes from a JPEG on external storage named by the
 * PhoneNumber preference. The nickname and gender come from the self FSFriend record in "user_db",
 * so each redraw shows whatever PersonalInfoActivity last saved. getView never reads the MeItem
 * objects; it uses only their count and the position.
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PersonalInfoAdapter extends ArrayAdapter<MeItem> {
    /**
     * Layout inflated for every row. The constructor stores it because getView inflates it itself.
     */
    private int resourceId;
    /**
     * Set each time row 0 is built, so it refers to the avatar view of the most recently built row
     * 0.
     */
    public CircleImageView headerImageView;
    public PersonalInfoAdapter(Context context, int textViewResourceId, List<MeItem> meItemList){super(context,textViewResourceId,meItemList); resourceId=textViewResourceId;}
    public View getView(int position, View convertView, ViewGroup parent){
        View view;
        // convertView is ignored, so every call starts from a freshly inflated row and the addView
        // calls below never stack onto views left from an earlier bind.
        view = LayoutInflater.from(getContext()).inflate(resourceId, parent,false);
        LinearLayout itemcontainer=view.findViewById(R.id.item_container);
        // Right gravity pushes the content to the right. Each label's weight of 1 takes the
        // leftover width, which keeps the value and the arrow against the right edge.
        itemcontainer.setGravity(Gravity.RIGHT);
        // Left margin of 10 dp applied to the label of every row.
        int marginpx=DensityUtil.dip2px(getContext(),10);
        switch(position){
            case 0:{
                int height=DensityUtil.dip2px(getContext(),100);
                // Only row 0 gets an explicit height of 100 dp; rows 1 and 2 keep the height from
                // the inflated layout.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
                LinearLayout.LayoutParams textViewParams =new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                textViewParams.leftMargin=marginpx;
                textViewParams.weight=1;
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(textViewParams);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText("头像");
                textView.setTextSize(20);
                textView.setTextColor(Color.parseColor("#000000"));
                itemcontainer.addView(textView);

                int width=DensityUtil.dip2px(getContext(),78);
                int rightmargin=DensityUtil.dip2px(getContext(),1);
                int topmargin=DensityUtil.dip2px(getContext(),11);
                // A 78 dp square for the circular avatar, placed 11 dp down from the top of the
                // 100 dp row.
                LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(width,width);
                imageParams.rightMargin=rightmargin;
                imageParams.topMargin=topmargin;

                SharedPreferences sp=getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                String phoneNumber=sp.getString("PhoneNumber","");
                // Same path the crop step in PersonalInfoActivity writes to. If the file is
                // missing, the bundled headerimage drawable is shown instead.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/familyshare_"+phoneNumber+"_header" + ".jpg");

                headerImageView=new CircleImageView(getContext());
                headerImageView.setLayoutParams(imageParams);
                if (file.exists()) {
                    try {
                        ContentResolver contentResolver=getContext().getContentResolver();
                        Uri uri=Uri.fromFile(file);
                        InputStream imageInputStream=contentResolver.openInputStream(uri);
                        Bitmap bitmap= BitmapFactory.decodeStream(imageInputStream);
                        // The stream is closed after decoding. An IOException from opening or
                        // closing it falls back to the default image.
                        imageInputStream.close();
                        headerImageView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        headerImageView.setImageResource(R.drawable.headerimage);
                    }
                } else {
                    headerImageView.setImageResource(R.drawable.headerimage);
                }
                itemcontainer.addView(headerImageView);

                int rightarrowwidth=DensityUtil.dip2px(getContext(),20);
                int rightarrowmargin=DensityUtil.dip2px(getContext(),10);
                // The arrow sits 40 dp down in the 100 dp row, against 20 dp in the shorter rows
                // below.
                int topmargin0=DensityUtil.dip2px(getContext(),40);
                LinearLayout.LayoutParams ivParams0 =new LinearLayout.LayoutParams(rightarrowwidth,rightarrowwidth);
                ivParams0.rightMargin=rightarrowmargin;
                ivParams0.topMargin=topmargin0;
                ImageView imageView0 = new ImageView(getContext());
                imageView0.setLayoutParams(ivParams0);
                imageView0.setImageResource(R.drawable.rightarrow);
                itemcontainer.addView(imageView0);
                break;
            }

            case 1:{
                LinearLayout.LayoutParams textViewParams =new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                textViewParams.leftMargin=marginpx;
                textViewParams.weight=1;

                FSDatabaseHelper databaseHelper = new FSDatabaseHelper(getContext(),"user_db",1);
                // Queried on every bind, so the nickname shown is whatever was last saved through
                // updateFriend.
                FSFriend friend= FSFriendManager.getInstance().getSelf(getContext(),databaseHelper);

                TextView textView = new TextView(getContext());
                textView.setLayoutParams(textViewParams);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText("昵称");
                textView.setTextSize(20);
                textView.setTextColor(Color.parseColor("#000000"));
                itemcontainer.addView(textView);

                LinearLayout.LayoutParams ivParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                ivParams1.rightMargin=DensityUtil.dip2px(getContext(),1);
                TextView nicknameview = new TextView(getContext());
                nicknameview.setLayoutParams(ivParams1);
                nicknameview.setGravity(Gravity.CENTER_VERTICAL);
                // Shown in grey at size 18 to set the value apart from the black size 20 label.
                nicknameview.setText(friend.nickname);
                nicknameview.setTextSize(18);
                nicknameview.setTextColor(Color.parseColor("#959595"));
                itemcontainer.addView(nicknameview);

                int rightarrowwidth=DensityUtil.dip2px(getContext(),20);
                int rightarrowmargin=DensityUtil.dip2px(getContext(),10);
                int topmargin0=DensityUtil.dip2px(getContext(),20);
                LinearLayout.LayoutParams ivParams2 =new LinearLayout.LayoutParams(rightarrowwidth,rightarrowwidth);
                ivParams2.rightMargin=rightarrowmargin;
                ivParams2.topMargin=topmargin0;
                ImageView imageView2 = new ImageView(getContext());
                imageView2.setLayoutParams(ivParams2);
                imageView2.setImageResource(R.drawable.rightarrow);
                itemcontainer.addView(imageView2);
                break;
            }

            case 2:{
                LinearLayout.LayoutParams textViewParams =new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                textViewParams.leftMargin=marginpx;
                textViewParams.weight=1;
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(textViewParams);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText("性别");
                textView.setTextSize(20);
                textView.setTextColor(Color.parseColor("#000000"));
                itemcontainer.addView(textView);

                FSDatabaseHelper databaseHelper = new FSDatabaseHelper(getContext(),"user_db",1);
                FSFriend friend= FSFriendManager.getInstance().getSelf(getContext(),databaseHelper);

                LinearLayout.LayoutParams ivParams1= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                ivParams1.rightMargin=DensityUtil.dip2px(getContext(),1);
                TextView genderview= new TextView(getContext());
                genderview.setLayoutParams(ivParams1);
                genderview.setGravity(Gravity.CENTER_VERTICAL);
                genderview.setText("");
                genderview.setTextSize(18);
                genderview.setTextColor(Color.parseColor("#959595"));
                itemcontainer.addView(genderview);
                // Only codes 1 and 2 get a label; any other stored value leaves the field empty,
                // as set above.
                if(friend.gender ==1){
                    genderview.setText("男");
                }
                if(friend.gender ==2){
                    genderview.setText("女");
                }

                int rightarrowwidth=DensityUtil.dip2px(getContext(),20);
                int rightarrowmargin=DensityUtil.dip2px(getContext(),10);
                int topmargin0=DensityUtil.dip2px(getContext(),20);
                LinearLayout.LayoutParams ivParams2 =new LinearLayout.LayoutParams(rightarrowwidth,rightarrowwidth);
                ivParams2.rightMargin=rightarrowmargin;
                ivParams2.topMargin=topmargin0;
                ImageView imageView2 = new ImageView(getContext());
                imageView2.setLayoutParams(ivParams2);
                imageView2.setImageResource(R.drawable.rightarrow);
                itemcontainer.addView(imageView2);
                break;
            }
        }
        return view;
    }
}
