/*
 * Receives WeChat SDK payment callbacks and reports each outcome to the rest of the app. The SDK
 * API is created from Constant.APP_ID and fed the launching intent, and any later intent too, and
 * it calls back into onResp. onResp picks one of three handlers using the shared static
 * Constant.PAY_TYPE. Each handler sends a local broadcast with its own action, starts a success
 * screen when errCode is 0, and finishes the activity.
 */
package com.wellanex.howard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellanex.howard.activity.DepositSuccessActivity;
import com.wellanex.howard.activity.InfoPerfectSuccessActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.base.Constant;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * These three codes are compared against Constant.PAY_TYPE; if it holds any other value,
	 * onResp runs no handler.
	 */
	public static final int ACCOUNT_DEPOSIT = 1;
	public static final int BUY_DEPOSIT =2;
	public static final int PHONE_DEPOSIT =3;
	private static String TAG = WXPayEntryActivity.class.getSimpleName();
    private IWXAPI api;
    @Override	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api built here is reused by onNewIntent, so onCreate has to run before any new
        // intent is handled.
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        api.handleIntent(getIntent(), this);
    }
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the one that
		// first launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq req) {
	}
	public void onResp(BaseResp resp) {
		// The choice rests only on the static Constant.PAY_TYPE at callback time, not on anything
		// in resp.
		if (Constant.PAY_TYPE == ACCOUNT_DEPOSIT) {
			accountDeposit(resp);
		}else if(Constant.PAY_TYPE == BUY_DEPOSIT){
			buyDeposit(resp);
		}else if(Constant.PAY_TYPE == PHONE_DEPOSIT){
			phoneDeposit(resp);
		}
	}
	/**
	 * 钱包充值
	 */
    public void accountDeposit( BaseResp resp){
        Intent stateIntent = new Intent();
        stateIntent.setAction("com.wellanex.flow.wallet_deposit_state");
        // 5: WeChat pay response
        if(resp.getType() == 5){
            // Only errCode -2, -1 and 0 are copied into the "state" extra. Any other code, or a
            // response type other than 5, still sends the broadcast but with no "state" extra.
            switch (resp.errCode) {
                case -2:
                    stateIntent.putExtra("state", -2);
                    break;
                case -1:
                    stateIntent.putExtra("state", -1);
                    break;
                case 0:
                    stateIntent.putExtra("state", 0);
                    // A successful payment also opens the success screen, tagged "wallet" so it
                    // can tell this case from the "phone" one.
                    Intent intent2 = new Intent(this, DepositSuccessActivity.class);
                    intent2.putExtra("type", "wallet");
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
        // The broadcast and finish run on every path, so a listener is notified even when no state
        // was recorded.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);
        finish();
        Log.d(TAG, "微信支付结果码：" + resp.getType() +"---微信支付状态码："+ String.valueOf(resp.errCode));
    }
    
    /**
     * 购买设备
     */
    public void buyDeposit( BaseResp resp){
        Intent stateIntent = new Intent();
        // Device purchases use their own action and the key "payState" instead of "state", so
        // receivers must read that key.
        stateIntent.setAction("com.wellanex.flow.pay_device_or_card_state");
        if(resp.getType() == 5){
            switch (resp.errCode) {
                case -2:
                    stateIntent.putExtra("payState", -2);
                    break;
                case -1:
                    stateIntent.putExtra("payState", -1);
                    break;
                case 0:
                    stateIntent.putExtra("payState", 0);
                    Intent intent2 = new Intent(this, InfoPerfectSuccessActivity.class);
                    // specType is read from WantFlowcardActivity's static field at the moment the
                    // payment succeeds.
                    intent2.putExtra("specType", WantFlowcardActivity.specType);
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);
        finish();
        Log.d(TAG, "微信支付结果码：" + resp.getType() +"---微信支付状态码："+ String.valueOf(resp.errCode));
    }
    
    /**
	 * 话费充值
	 */
    private void phoneDeposit(BaseResp resp) {
        Intent stateIntent = new Intent();
        // Same flow as the wallet case, but with its own broadcast action.
        stateIntent.setAction("com.wellanex.flow.phone_deposit_state");
        if(resp.getType() == 5){
	        switch (resp.errCode) {
	            case -2:
	                stateIntent.putExtra("state", -2);
	                break;
	            case -1:
	                stateIntent.putExtra("state", -1);
	                break;
	            case 0:
	                stateIntent.putExtra("state", 0);
	                Intent intent2 = new Intent(this, DepositSuccessActivity.class);
	                // Same success screen as the wallet case, distinguished only by the "phone"
	                // tag.
	                intent2.putExtra("type", "phone");
	                startActivity(intent2);
	                break;
	            default:
	                break;
	        }
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);
        finish();
        Log.d(TAG, "微信支付结果码：" + resp.getType() +"---微信支付状态码："+ String.valueOf(resp.errCode));
	}
}
