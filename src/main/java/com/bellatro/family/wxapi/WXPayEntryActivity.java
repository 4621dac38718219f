/*
 * Receives WeChat Pay results. onCreate and onNewIntent hand the incoming intent to the SDK, which
 * calls back onResp. For pay responses onResp shows a centered toast and reports "1", "2" or "3"
 * to FamilyMemberInfo. On success it also stores a preference flag and closes the subscription
 * screen held in the static field, then finishes itself.
 */
package com.bellatro.family.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.bellatro.family.FamilyMemberInfo;
import com.bellatro.family.SubscriptionActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//微信支付回调入口类
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * The success branch calls finish on this screen, so this field must be set before a
	 * successful payment result arrives.
	 */
	public static SubscriptionActivity subscriptionActivity;
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest delivery when this activity instance is
		// reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

   @Override
	public void onReq(BaseReq req) {
	}

   /**
    * Responses of other types leave this activity open. Pay error codes other than 0, -1 and -2
    * show no toast and report nothing, but the activity still finishes.
    */
   @Override
	public void onResp(BaseResp resp) {

	   //如果是支付过来的
	   if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
		   //支付过来的错误码 0支付成功，-1支付错误，-2取消支付

           switch (resp.errCode)
           {
               //支付成功回调
               case 0:
               {
                   Toast toast = Toast.makeText(this,"支付成功!",Toast.LENGTH_LONG);
                   toast.setGravity(Gravity.CENTER, 0, 0);
                   toast.show();

                   SharedPreferences sharePre = getSharedPreferences("data", 0);
                   SharedPreferences.Editor editor = sharePre.edit();
                   editor.putBoolean("FamilyShareMemberInfo",true);
                   // commit writes synchronously, so the flag is stored before the result is
                   // reported and the subscription screen closes.
                   editor.commit();

                   FamilyMemberInfo.reportPayResult("1");

                   // 最后关闭支付界面
                   subscriptionActivity.finish();
               }
               break;

               //支付失败回调
               case -1:
               {
                   Toast toast = Toast.makeText(this,"支付失败!",Toast.LENGTH_LONG);
                   toast.setGravity(Gravity.CENTER, 0, 0);
                   toast.show();

                   FamilyMemberInfo.reportPayResult("2");
               }
               break;

               // 取消支付
               case -2:
               {
                   Toast toast = Toast.makeText(this,"支付取消!",Toast.LENGTH_LONG);
                   toast.setGravity(Gravity.CENTER, 0, 0);
                   toast.show();

                   FamilyMemberInfo.reportPayResult("3");
               }
               break;
           }

           this.finish();
	   }
	}
}
