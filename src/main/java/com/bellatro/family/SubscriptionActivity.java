/*
 * Shows a subscription screen with three parts: a square pager of three inflated pages, three
 * buttons that start a payment with plan codes "1", "2" and "3", and a line of two clickable
 * links. Sizes and margins are computed in code from MainActivity.sh and MainActivity.sw, so the
 * pager and the buttons share one width and one centering left margin. Each button first checks
 * FamilyMemberInfo.isMember and does nothing for a member. Otherwise it starts payment through
 * FamilyMemberInfo when isWxAppInstalled returns true, or shows a toast when it returns false.
 */
package com.bellatro.family;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));

        initView();

    }

    private void initView(){
        // The pager's side length is MainActivity.sh divided by 2.58, passed through
        // DensityUtil.dip2px. For example, an sh of 258 gives dip2px(100).
        int width= DensityUtil.dip2px(this,MainActivity.sh/2.58f);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(width,width);
        layoutParams.topMargin=DensityUtil.dip2px(this,15);
        // Centers the pager by taking half of what remains after subtracting width from the
        // converted sw. If those come to 1080 and 900 pixels, the margin is 90.
        layoutParams.leftMargin=(DensityUtil.dip2px(this,MainActivity.sw)-width)/2;

        ViewPager viewPager=(ViewPager)findViewById(R.id.viewpager);
        // Replaces the pager's layout params with the width-by-width square computed above.
        viewPager.setLayoutParams(layoutParams);
        getLayoutInflater();
        LayoutInflater inflate= LayoutInflater.from(this);
        // Pages are inflated without a parent and handed to SubscriptionPagerAdapter in this
        // order, so the page order is the list order.
        View viewpager1=inflate.inflate(R.layout.viewpager1,null);
        View viewpager2=inflate.inflate(R.layout.viewpager2,null);
        View viewpager3=inflate.inflate(R.layout.viewpager3,null);

        List<View> viewList=new ArrayList<>();
        viewList.add(viewpager1);
        viewList.add(viewpager2);
        viewList.add(viewpager3);

        viewPager.setAdapter(new SubscriptionPagerAdapter(viewList));

        int buttonheight= DensityUtil.dip2px(this,MainActivity.sh/15.52f);
        // One params object is shared by all three buttons, so they get the same size and margins.
        // Changing it after this point would affect all three.
        LinearLayout.LayoutParams buttonparams=new LinearLayout.LayoutParams(width,buttonheight);
        buttonparams.topMargin=DensityUtil.dip2px(this,MainActivity.sh/25.87f);
        buttonparams.leftMargin=(DensityUtil.dip2px(this,MainActivity.sw)-width)/2;

        Button buttonmonth=(Button) findViewById(R.id.buttonmonth);
        buttonmonth.setLayoutParams(buttonparams);
        buttonmonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A member gets no response at all; only non-members reach the install check and
                // the payment call.
                if(!FamilyMemberInfo.isMember(SubscriptionActivity.this)){
                    if(FamilyMemberInfo.isWxAppInstalled(SubscriptionActivity.this)){
                        // The plan code is passed as a string; the quarter and year buttons pass
                        // "2" and "3".
                        FamilyMemberInfo.startWechatPay(SubscriptionActivity.this,"1");
                    }else{
                        Toast toast=Toast.makeText(SubscriptionActivity.this,"请先安装微信!",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                }
            }
        });

        Button buttonquarter=(Button) findViewById(R.id.buttonquarter);
        buttonquarter.setLayoutParams(buttonparams);
        buttonquarter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!FamilyMemberInfo.isMember(SubscriptionActivity.this)) {
                    if(FamilyMemberInfo.isWxAppInstalled(SubscriptionActivity.this)){
                        FamilyMemberInfo.startWechatPay(SubscriptionActivity.this,"2");
                    }else{
                        Toast toast=Toast.makeText(SubscriptionActivity.this,"请先安装微信!",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                }
            }
        });

        Button buttonyear=(Button) findViewById(R.id.buttonyear);
        buttonyear.setLayoutParams(buttonparams);
        buttonyear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!FamilyMemberInfo.isMember(SubscriptionActivity.this)) {
                    if(FamilyMemberInfo.isWxAppInstalled(SubscriptionActivity.this)){
                        FamilyMemberInfo.startWechatPay(SubscriptionActivity.this,"3");
                    }else{
                        Toast toast=Toast.makeText(SubscriptionActivity.this,"请先安装微信!",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                }
            }
        });


        TextView textViewtip=(TextView)findViewById(R.id.textvieweulapp);
        // Each link is its own SpannableString, so its ClickableSpan covers exactly its own text,
        // from 0 to its length.
        SpannableString eula=new SpannableString("服务条款");
        eula.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://www.app-site.example/fseula"));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                // Set after super, which applies the default link styling, so this green replaces
                // the default link colour.
                ds.setColor(Color.parseColor("#3cb371"));
            }
        }, 0, eula.length(), 33);

        // Plain separator with no span, so taps on it do nothing.
        SpannableString and=new SpannableString(" & ");

        SpannableString privacypolicy=new SpannableString("隐私政策");
        privacypolicy.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://www.app-site.example/fspp"));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#3cb371"));
            }
        }, 0, privacypolicy.length(), 33);

        textViewtip.append(eula);
        textViewtip.append(and);
        textViewtip.append(privacypolicy);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick
        // methods.
        textViewtip.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
