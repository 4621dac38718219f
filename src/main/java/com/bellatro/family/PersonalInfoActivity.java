/*
 * Shows the signed-in user's avatar, nickname and gender as a three-row list and lets each row be
 * edited. A row tap opens an image picker, a nickname dialog or a gender dialog. The dialogs write
 * the self FSFriend record through FSFriendManager into the "user_db" database, send the same
 * value to the IM SDK with setSelfInfo, and call refreshView so PersonalInfoAdapter rebuilds the
 * rows from the database. A new avatar goes through three steps: pick (request 1), crop to a file
 * on external storage (request 2), then upload to COS.
 */
package com.bellatro.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalInfoActivity extends AppCompatActivity {

    /**
     * Placeholder rows whose only role is their count. PersonalInfoAdapter builds each row from
     * its position, so the list has three rows because loadData adds three items.
     */
    private List<MeItem> meList =new ArrayList<>();
    /**
     * Gender code shared between the gender dialog's choice listener and its confirm listener. It
     * holds 1 or 2, and 1 is the fallback for any other stored value.
     */
    private int gender;

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows each time the screen comes back, so an avatar file written by the crop
        // step is read again. onCreate has already set the adapter by this point, and refreshView
        // depends on that.
        refreshView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#fafafa"));

        // Must run before the adapter is built, because the adapter is handed meList and shows as
        // many rows as it holds.
        loadData();
        PersonalInfoAdapter adapter=new PersonalInfoAdapter(this,R.layout.me_item,meList); // listview适配器
        final ListView personalListView=findViewById(R.id.personal_listview);
        personalListView.setAdapter(adapter);
        personalListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                // Positions match the row order drawn by PersonalInfoAdapter.getView: 0 is the
                // avatar, 1 the nickname, 2 the gender.
                switch(position){
                    case 0:{
                        Intent intent=new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        // Request code 1 is handled in onActivityResult, which then starts the
                        // crop step.
                        startActivityForResult(intent,1);
                        break;
                    }

                    case 1:{
                        FSDatabaseHelper databaseHelper = new FSDatabaseHelper(PersonalInfoActivity.this,"user_db",1);
                        // The record is read fresh from the database, so the dialog opens with the
                        // stored nickname.
                        final FSFriend friend= FSFriendManager.getInstance().getSelf(PersonalInfoActivity.this,databaseHelper);
                        final TextView title = new TextView(PersonalInfoActivity.this);
                        title.setTop(DensityUtil.dip2px(PersonalInfoActivity.this,10));
                        title.setGravity(Gravity.CENTER);
                        title.setText("修改昵称");
                        title.setTextColor(Color.parseColor("#000000"));
                        title.setTextSize(20);
                        final EditText nicknameEdit = new EditText(PersonalInfoActivity.this);
                        // Caps a typed nickname at 20 characters.
                        nicknameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        nicknameEdit.setHint("昵称");
                        nicknameEdit.setText(friend.nickname);
                        AlertDialog.Builder builder= new AlertDialog.Builder(PersonalInfoActivity.this);
                        builder.setCustomTitle(title).setView(nicknameEdit).setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty entry only shows a toast; the dialog still closes and
                                // nothing is saved.
                                if((nicknameEdit.getText().toString()==null) || nicknameEdit.getText().toString().isEmpty()){
                                    Toast toast=Toast.makeText(PersonalInfoActivity.this,"昵称不能空!",Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }else{
                                    FSDatabaseHelper databaseHelper = new FSDatabaseHelper(PersonalInfoActivity.this,"user_db",1);
                                    friend.setNickname(nicknameEdit.getText().toString());
                                    // The local record is saved first and the list is redrawn from
                                    // it. The IM profile update that follows passes no callback,
                                    // so its outcome is not checked here.
                                    FSFriendManager.getInstance().updateFriend(databaseHelper,friend);
                                    refreshView();

                                    V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                                    info.setNickname(nicknameEdit.getText().toString());
                                    V2TIMManager.getInstance().setSelfInfo(info, null);
                                }
                            }
                        });
                        builder.show();
                        break;
                    }

                    case 2:{

                        FSDatabaseHelper databaseHelper = new FSDatabaseHelper(PersonalInfoActivity.this,"user_db",1);
                        final FSFriend friend= FSFriendManager.getInstance().getSelf(PersonalInfoActivity.this,databaseHelper);

                        // Maps the stored value to 1 or 2 so that gender - 1 is a valid index into
                        // the two choices. A stored 2 preselects index 1; 0, 1 or any other value
                        // preselects index 0.
                        if(friend.gender ==2){
                            gender=2;
                        }else {
                            gender=1;
                        }

                        String list[] = new String[]{"男","女"};
                        new android.app.AlertDialog.Builder(PersonalInfoActivity.this)
                                .setTitle("选择性别")
                                .setSingleChoiceItems(list, gender -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Converts the choice index back to the stored code: index
                                        // 0 gives 1 and index 1 gives 2. Cancelling after a pick
                                        // leaves the record unchanged, and the next opening resets
                                        // the field from the record.
                                        gender = which + 1;
                                    }
                                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                FSDatabaseHelper databaseHelper = new FSDatabaseHelper(PersonalInfoActivity.this,"user_db",1);
                                // friend is the record loaded when the row was tapped, so it is
                                // written back with only its gender changed.
                                friend.gender = gender;
                                FSFriendManager.getInstance().updateFriend(databaseHelper,friend);
                                refreshView();

                                V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                                info.setGender(gender);
                                V2TIMManager.getInstance().setSelfInfo(info, null);
                            }
                        }).setNegativeButton("取消",null).create().show();

                        break;
                    }
                }}});
    }

    public void refreshView(){
        PersonalInfoAdapter adapter=(PersonalInfoAdapter) ((ListView)findViewById(R.id.personal_listview)).getAdapter();
        adapter.notifyDataSetChanged();
    }
    public void loadData(){
        meList.add(new MeItem("",1));
        meList.add(new MeItem("",1));
        meList.add(new MeItem("",1));
    }

    protected void onActivityResult(int requestCode, int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // Only a pick that returns data starts the crop; resultCode is not checked for this step.
        if(requestCode==1&&data!=null){
            SharedPreferences sp=getSharedPreferences("data", MODE_PRIVATE);
            String phoneNumber=sp.getString("PhoneNumber","");
            // This is the same path PersonalInfoAdapter reads for the avatar row, keyed by the
            // PhoneNumber preference. The cropped image therefore replaces what row 0 shows once
            // the list is refreshed.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/familyshare_"+phoneNumber+"_header" + ".jpg");
            // 图片裁切的Intent
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data.getData(), "image/*");
            intent.putExtra("crop", "true");
            // 设置裁切的宽和高
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // With a 1:1 aspect ratio the crop output is a 210 by 210 pixel square.
            intent.putExtra("outputX", 210);
            intent.putExtra("outputY", 210);
            // 设置输出地址和输出的格式
            intent.putExtra("output", Uri.fromFile(file));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Request code 2 brings control back to this method, to the upload branch below.
            startActivityForResult(intent, 2);
        }
        // Only a finished crop uploads the file at the path; a cancelled one uploads nothing.
        if(requestCode==2&&resultCode==RESULT_OK){

            FSDatabaseHelper databaseHelper = new FSDatabaseHelper(PersonalInfoActivity.this,"user_db",1);
            FSFriend friend= FSFriendManager.getInstance().getSelf(PersonalInfoActivity.this,databaseHelper);

            TransferConfig transferConfig = new TransferConfig.Builder().build();
            // Builds a transfer manager with default transfer settings over the shared COS service
            // held by FSTXServieManager.
            TransferManager transferManager=new TransferManager(FSTXServieManager.getInstance().cosXmlService,transferConfig);
            String bucket="familyshare-profilephoto-YOUR_APPID";
            // Builds the local path from the record's number field. It names the crop output file
            // only when that number equals the PhoneNumber preference.
            String srcPath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/familyshare_"+friend.number+"_header.jpg";
            // The object key depends only on the number, so a later upload for the same number
            // goes to the same key under ProfilePhoto.
            String cosPath="/ProfilePhoto/familyshare_"+friend.number+"_header.png";
            COSXMLUploadTask uploadTask = transferManager.upload(bucket, cosPath, srcPath, null);
            // Both callbacks are empty, so neither success nor failure changes the screen.
            uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                }
                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                }
            });
        }
    }
}
