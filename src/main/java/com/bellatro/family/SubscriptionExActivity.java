/*
 * Builds the subscription screen. onCreate loads the layout and sets a white status bar with dark
 * icons, then initView fills in the screen. initView adds a rounded, slightly transparent green
 * card to the productimage container and stacks three centered white titles inside it. It then
 * appends two green clickable phrases, joined by " & ", to the textvieweulapp text view, and each
 * phrase opens a web page through a VIEW intent.
 */
package com.bellatro.family;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SubscriptionExActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initView, because initView looks up productimage and
        // textvieweulapp in this layout with findViewById.
        setContentView(R.layout.activity_subscriptionex);
        // 系统显示浅色主题
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // 主题的状态栏颜色
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));

        // 初始化界面
        initView();
    }

    private void initView()
    {
        RelativeLayout viewProduct = (RelativeLayout) findViewById(R.id.productimage);

        // The card's 260 by 105 dp size goes through DensityUtil.dip2px, and the results become
        // the pixel width and height of the layout params.
        int width = DensityUtil.dip2px(SubscriptionExActivity.this,260);
        int height = DensityUtil.dip2px(SubscriptionExActivity.this,105);

        // v布局
        LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width,height));

        // The margins go through dip2px as well, offsetting the card 20 dp from the left and 10 dp
        // from the top of the container.
        vLayoutParams.leftMargin = DensityUtil.dip2px(SubscriptionExActivity.this,20);
        vLayoutParams.topMargin = DensityUtil.dip2px(SubscriptionExActivity.this,10);

        FSRoundLinearLayout vLayout = new FSRoundLinearLayout(SubscriptionExActivity.this);
        vLayout.setLayoutParams(vLayoutParams);
        // The corner radius is passed as the raw value 20, unlike the sizes and margins around it,
        // which go through DensityUtil.
        vLayout.setCornerRadius(20);
        // Vertical orientation stacks the three titles top to bottom in the order they are added.
        vLayout.setOrientation(LinearLayout.VERTICAL);
        vLayout.setBackgroundColor(Color.parseColor("#3cb371"));
        // Alpha applies to the whole card, including its child text views, so the white titles are
        // drawn at 0.9 opacity as well.
        vLayout.setAlpha(0.9f);

        viewProduct.addView(vLayout);

        // 创建第一个标题
        LinearLayout.LayoutParams productLayoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        // Each title gets its own params object with an 8 dp top margin, so the first title sits 8
        // dp below the card's top and each later title 8 dp below the one before.
        productLayoutParams.topMargin = DensityUtil.dip2px(SubscriptionExActivity.this,8);

        // 临时控件
        TextView logoLayout = new TextView(SubscriptionExActivity.this);
        logoLayout.setLayoutParams(productLayoutParams);
        logoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        logoLayout.setText("位置共享");
        // TextView.setTextSize(float) reads the value in sp, so the titles scale with the user's
        // font size setting.
        logoLayout.setTextSize(18);
        logoLayout.setTextColor(Color.parseColor("#ffffff"));
        vLayout.addView(logoLayout);


        // 创建第二个标题
        LinearLayout.LayoutParams productLayoutParams2 = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        productLayoutParams2.topMargin = DensityUtil.dip2px(SubscriptionExActivity.this,8);

        // 临时控件
        TextView logoLayout2 = new TextView(SubscriptionExActivity.this);
        logoLayout2.setLayoutParams(productLayoutParams2);
        logoLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        logoLayout2.setText("即时通讯（文字和语音）");
        logoLayout2.setTextSize(18);
        logoLayout2.setTextColor(Color.parseColor("#ffffff"));
        vLayout.addView(logoLayout2);


        // 创建第三个标题
        LinearLayout.LayoutParams productLayoutParams3 = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        productLayoutParams3.topMargin = DensityUtil.dip2px(SubscriptionExActivity.this,8);

        // 临时控件
        TextView logoLayout3 = new TextView(SubscriptionExActivity.this);
        logoLayout3.setLayoutParams(productLayoutParams3);
        logoLayout3.setGravity(Gravity.CENTER_HORIZONTAL);
        logoLayout3.setText("SOS紧急救援");
        logoLayout3.setTextSize(18);
        logoLayout3.setTextColor(Color.parseColor("#ffffff"));
        vLayout.addView(logoLayout3);

        // eula点击
        final TextView eula = (TextView)findViewById(R.id.textvieweulapp);

        // The span covers the whole phrase, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge out of the link.
        SpannableString eulaCode = new SpannableString("服务条款");
        eulaCode.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The action string equals Intent.ACTION_VIEW, so the system hands the web address
                // to an app that can display it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example/eula"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link styling, including the underline, and the color
                // set afterwards replaces only the link color with the card's green.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#3cb371"));
            }
        }, 0, eulaCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps any text the layout already put in the view and adds the clickable phrase
        // after it.
        eula.append(eulaCode);

        // The separator carries no span, so " & " stays plain, untappable text between the two
        // links.
        SpannableString blank = new SpannableString(" & ");
        eula.append(blank);

        SpannableString privateCode = new SpannableString("隐私政策");
        privateCode.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example/privacy"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#3cb371"));
            }
        }, 0, privateCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        eula.append(privateCode);

        // Without LinkMovementMethod the TextView does not route touches to its ClickableSpans,
        // and neither phrase would respond to taps.
        eula.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
