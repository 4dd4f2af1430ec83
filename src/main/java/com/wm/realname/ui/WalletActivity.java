/*
 * Shows the wallet screen: a banner image, the current stock count and six links to wallet
 * sub-screens. onCreate builds the banner options before calling init, because init passes
 * mOptionsbanner to imageLoader. onResume refetches the stock every time the screen is shown, as
 * long as an ID card is stored. A failed or rejected stock request puts its text into the message
 * field and calls showErrorDialog, whose only button closes the activity.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包界面
 *
 *
 */
public class WalletActivity extends MyActivity implements View.OnClickListener {
    /**
     * Log tag for the stock request's response and state.
     */
    private static final String TAG = WalletActivity.class.getSimpleName();

    private WalletActivity self = this;

    private TextView buy;
    private TextView order_list;
    private TextView spend_list;
    private TextView give;
    private TextView give_list;
    private TextView gold_num;
    private TextView payment_security;

    private ImageView img_banner;

    /**
     * One drawable serves for loading, empty URI and failure, and images are cached in memory, so
     * the same picture stands in whether the banner is loading, missing or failed.
     */
    private DisplayImageOptions mOptionsbanner;

    //接口返回的数据
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_wallet);
        // Must be built before init(), which hands these options to imageLoader.displayImage.
        mOptionsbanner=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_banner_nor)
                .showImageForEmptyUri(R.drawable.ic_banner_nor)
                .showImageOnFail(R.drawable.ic_banner_nor)
                .cacheInMemory(true)
                .build();
        init();
        setMyTitle("我的钱包");
    }

    /**
     * 初始化控件
     */
    private void init() {
        gold_num=(TextView) findViewById(R.id.tv_gold_num);
        buy=(TextView) findViewById(R.id.tv_buy);
        order_list=(TextView) findViewById(R.id.tv_order_list);
        spend_list=(TextView) findViewById(R.id.tv_spend_list);
        give=(TextView) findViewById(R.id.tv_give);
        give_list=(TextView) findViewById(R.id.tv_give_list);
        payment_security=(TextView) findViewById(R.id.tv_payment_security);
        img_banner=(ImageView)findViewById(R.id.img_banner);

        // imageLoader is inherited; the banner image comes from the fixed UrlData.URL_WALLET
        // address.
        String wallet_pic_url=UrlData.URL_WALLET;
        imageLoader.displayImage(wallet_pic_url,img_banner, mOptionsbanner);
        // 设置监听
        buy.setOnClickListener(this);
        order_list.setOnClickListener(this);
        spend_list.setOnClickListener(this);
        give.setOnClickListener(this);
        give_list.setOnClickListener(this);
        payment_security.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs on first show and on each return from a screen opened in onClick. It re-enables
        // buy, which onClick disabled when opening SMBOrderActivity. An empty stored ID card
        // counts as logged out and closes the screen instead of fetching the stock.
        super.onResume();
        // 防重复购买
        buy.setClickable(true);
        //使用身份证号判断是否登录
        if (UserKeeper.getIdcard(self).equals("")) {
            finish();
        } else {
            getstock();
        }
    }

    /**
     * 获取库存
     */
    private void getstock() {
        // Posts the encrypted ID card to UrlData.URL_GETSTOCK. State 1 writes the stock string
        // into gold_num. Any other state, or a network error, sets message and calls
        // showErrorDialog, which finishes the activity. A JSONException is only printed, so the
        // previous count stays on screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlData.URL_GETSTOCK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logE(TAG, "response= " + response);

                        try {
                            JSONObject object = new JSONObject(response);
                            int state = object.getInt("state");
                            LogHelper.logE(TAG, "state= " + state);

                            if (state == 1) {
                                gold_num.setText(object.getString("stock"));
                            } else {
                                // The server's text is kept in the field because showErrorDialog
                                // takes no argument and reads message itself.
                                message = object.getString("message");
                                showErrorDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                message = "网络连接断开，请先连接网络";
                showErrorDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Body: idcard encrypted with AESCrypt, plus an MD5 sign over the plain "idcard="
                // text. If encryption throws, idcard is left out but sign is still added.
                Map<String, String> params = new HashMap<String, String>();
                params.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
                // 对身份证加密
                try {
                    AESCrypt aesCrypt = new AESCrypt();
                    params.put("idcard", aesCrypt.encrypt(UserKeeper.getIdcard(self)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 计算签名 sign
                params.put("sign", MD5Util.getSignMD5("idcard=" + UserKeeper.getIdcard(self)));

                return params;
            }
        };
        // 10-second timeout and one retry; with multiplier 1.0 Volley doubles the timeout to 20
        // seconds for the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10*1000,
                1,
                1.0f));
        queue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all branches; each matching case sets its target class before
        // starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.tv_buy:// 我要购买
            // Stays disabled until onResume runs again, so a quick second tap cannot open another
            // order screen.
            buy.setClickable(false);
            intent.setClass(self, SMBOrderActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_order_list:// 订单列表
            intent.setClass(self, WalletOrderListActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_spend_list:// 消费列表
            intent.setClass(self, WalletSpendListActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_give:// 赠送
            intent.setClass(self, WalletGiveActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_give_list:// 赠送列表
            intent.setClass(self, WalletGiveListActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_payment_security:// 支付安全
            intent.setClass(self, PaymentSecurityActivity.class);
            startActivity(intent);
            break;
        }
    }

    /**
     * 弹出错误对话框
     */
    private void showErrorDialog() {
        // Reads the message field, so callers must set it first. The dialog cannot be cancelled,
        // and its button finishes the activity, so any stock error leaves the wallet screen.
        // Exceptions from building or showing the dialog are swallowed.
        try {
            AlertDialog.Builder builder=new AlertDialog.Builder(self);
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {

        }
    }
}
