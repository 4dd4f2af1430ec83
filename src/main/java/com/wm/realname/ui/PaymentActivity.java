/*
 * Runs the order-and-pay screen: it reads quantity and total from the launching intent, lets the
 * user pick Alipay or WeChat Pay, and on the pay tap either asks the server for an order or, in
 * first-order mode, pays an order number passed in by the caller. The Alipay branch gets an
 * "orderNo" from the server and calls Alipay.pay, while the WeChat branch hands prepayId, nonceStr
 * and timestamp to Wxpay.genPayReq. Alipay outcomes come back through the static Alipay.myHandler
 * installed in onCreate. Status "9000" reports the order to the server through SubmitInfo and
 * shows the success dialog. The fields selQty, selTotal, orderId and fristOrder are shared by the
 * UI, the request parameters and the callbacks, and the clickability of pay_bt guards against a
 * second order request.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wm.realname.R;
import com.wm.realname.alipay.Alipay;
import com.wm.realname.alipay.PayResult;
import com.wm.realname.app.MyActivity;
import com.wm.realname.data.IntentData;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.wxapi.Wxpay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页
 */
public class PaymentActivity extends MyActivity implements View.OnClickListener {


    private static final String TAG = "Pay——Activity";
    private PaymentActivity selfActivity = this;
    /**
     * Quantity shown in tv_OrderQty and sent as "quantity"; it comes from the "Qty" extra, or from
     * "quantity" in first-order mode, and stays null if no extras arrive.
     */
    private String selQty;
    /**
     * Total shown in tv_OrderTotal and sent as "price"; it comes from "Total", or from "price" in
     * first-order mode.
     */
    private String selTotal;
    //自定义支付方式标识---------------------------------------
    //支付宝支付结果标识
    private static final int SDK_PAY_FLAG = 1;
    //支付宝检查结果标识
    private static final int SDK_CHECK_FLAG = 2;

    private LinearLayout alipayLayout;
    private LinearLayout wxpayLayout;
    private RadioButton ailpayRadioButton;
    private RadioButton wxpayRadioButton;
    /**
     * Made unclickable on the pay tap, and made clickable again on each order-request failure path
     * and in onResume, so one tap yields at most one order request.
     */
    private Button pay_bt;
    TextView orderQty;
    TextView orderTotal;
    TextView tv_OrderID;
    /**
     * Set from the "orderNo" extra in first-order mode or from the Alipay order response, and
     * later sent by SubmitInfo as "orderNo".
     */
    private String orderId;
    /**
     * Defaults to "" so the equals("1") checks in onClick and showDialog work when the extra is
     * absent; "1" selects first-order mode.
     */
    private String fristOrder = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.pay_external);
        setMyTitle("实名宝支付订单");

        // Views and extras are read first, so the handler and click callbacks below see the fields
        // already filled.
        init();

        //注册alipay通知页
        new Alipay(selfActivity);
        // myHandler is static on Alipay, so each new PaymentActivity replaces it. The message's
        // what field picks the branch: SDK_PAY_FLAG carries the raw pay result string,
        // SDK_CHECK_FLAG carries a check result, and any other value is a server error code posted
        // by getAlipayOrderInfo.
        Alipay.myHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {

                        // PayResult parses the raw string in msg.obj, and only its resultStatus
                        // decides the branch taken below.
                        PayResult payResult = new PayResult((String) msg.obj);
                        Log.e("result", payResult.toString());
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            //支付成功后提交订单号，更新订单信息
                            SubmitInfo("1", resultStatus);
                            // The success dialog appears at once and does not wait for the
                            // SubmitInfo response; its button leaves this screen.
                            showDialog();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // A pending result only shows a toast: nothing is submitted and the
                            // screen stays open.
                            Toast.makeText(PaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case SDK_CHECK_FLAG: {
                        Toast.makeText(PaymentActivity.this,  "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        // In this branch what is the server's "error" value and obj is its
                        // "message"; for example, error 3 with message "x" shows "errorNumber:3"
                        // and "错误信息:x" on two lines.
                        String errorNumber = String.valueOf(msg.what);
                        String errorMsg = msg.obj.toString();
                        UIHelper.showToast(PaymentActivity.this, "errorNumber:" + errorNumber + "\n 错误信息:" + errorMsg);
                        // Dismisses the progress dialog that the order request last assigned to
                        // the shared dialog field.
                        dialog.dismiss();
                        break;
                }
            }
        };
    }

    /**
     * Routes all five clickable views to onClick, then fills the labels from the intent extras.
     */
    private void init() {
        pay_bt = (Button) findViewById(R.id.pay);
        alipayLayout = (LinearLayout) findViewById(R.id.LinearLayout_alipay);
        wxpayLayout = (LinearLayout) findViewById(R.id.LinearLayout_wxpay);
        ailpayRadioButton = (RadioButton) findViewById(R.id.rdbt_alipay);
        wxpayRadioButton = (RadioButton) findViewById(R.id.rdbt_wxpay);

        pay_bt.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
        ailpayRadioButton.setOnClickListener(this);
        wxpayRadioButton.setOnClickListener(this);

        orderQty = (TextView) findViewById(R.id.tv_OrderQty);
        orderTotal = (TextView) findViewById(R.id.tv_OrderTotal);

        //接收购买数量，单位价格
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Normal mode takes the values only when both "Qty" and "Total" are present, so one
            // missing extra leaves both fields null.
            if (bundle.getString("Qty") != null && bundle.getString("Total") != null) {
                selQty = bundle.getString("Qty");
                selTotal = bundle.getString("Total");
            }
            // First-order mode overrides the values with "orderNo", "quantity" and "price" and
            // hides the method choice, because onClick then goes straight to Alipay with this
            // order number.
            if (bundle.getString("fristOrder") != null) {
                setMyTitle("首充特惠");
                fristOrder = bundle.getString("fristOrder");
                orderId = bundle.getString("orderNo");
                selQty = bundle.getString("quantity");
                selTotal = bundle.getString("price");
                alipayLayout.setVisibility(View.GONE);
                wxpayLayout.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.select_pay)).setVisibility(View.GONE);
            }
            // The labels are set only when a bundle exists; with no extras they keep their layout
            // text.
            orderQty.setText(selQty);
            orderTotal.setText(selTotal);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables paying when the user returns, for example from the Alipay or WeChat screen
        // after a success branch that left the button disabled.
        pay_bt.setClickable(true);
        // The static flag is cleared before finishing so that the next PaymentActivity does not
        // close itself at once.
        if (IntentData.PAYMENT_SUCCESS) {
            IntentData.PAYMENT_SUCCESS = false;
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A row tap checks its own radio and unchecks the other. A tap on a radio only unchecks
        // the other one, since a RadioButton checks itself when clicked.
        switch (v.getId()) {
            case R.id.LinearLayout_alipay:
                wxpayRadioButton.setChecked(false);
                ailpayRadioButton.setChecked(true);
                break;
            case R.id.rdbt_alipay:
                wxpayRadioButton.setChecked(false);
                break;
            case R.id.LinearLayout_wxpay:
                ailpayRadioButton.setChecked(false);
                wxpayRadioButton.setChecked(true);
                break;
            case R.id.rdbt_wxpay:
                ailpayRadioButton.setChecked(false);
                break;
            case R.id.pay:
                // Disabled before any request starts so that quick repeated taps cannot start a
                // second order.
                pay_bt.setClickable(false);
                // First-order mode skips the server order request. Otherwise Alipay is used only
                // when its radio is checked, and any other state, including neither radio checked,
                // goes to WeChat Pay.
                if (fristOrder.equals("1")) {
                    Alipay.pay(selfActivity, orderId, selQty, selTotal);
                } else if (ailpayRadioButton.isChecked()) {
                    getAlipayOrderInfo();
                } else {
                    getWxpayOrderInfo();
                }
                break;
        }
    }

    /**
     * 向服务端请求订单号，成功后调起支付宝支付
     */
    private void getAlipayOrderInfo() {
        // Shows a non-cancelable progress dialog, then POSTs the order request. A response with
        // "state" 1 stores "orderNo" and opens Alipay, and any other state is sent as an error
        // message to Alipay.myHandler.
        dialog = UIHelper.showProgress(selfActivity, "", "正在请求支付...", false, false);
        dialog.show();
        final String url = UrlData.URL_WALLET_GETORDER;

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logE(TAG, "onResponse= " + url);
                        dialog.dismiss();
                        try {
                            // A JSONException covers both a body that is not JSON and a missing
                            // key; both re-enable the button.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                int state = jsonObject.getInt("state");
                                LogHelper.logE(TAG, "response= " + response);
                                if (state == 1) {
                                    // Kept in the field so that SubmitInfo later reports the same
                                    // order number.
                                    orderId = jsonObject.getString("orderNo");
                                    //调起支付宝支付
                                    Alipay.pay(selfActivity, orderId, selQty, selTotal);
                                } else {
                                    int error = jsonObject.getInt("error");
                                    String message = jsonObject.getString("message");
                                    // The error goes through the handler's default branch, which
                                    // shows it as a toast, instead of being displayed here.
                                    Message errorMsg = new Message();
                                    errorMsg.what = error;
                                    errorMsg.obj = message;
                                    Alipay.myHandler.sendMessage(errorMsg);
                                    dialog.dismiss();
                                    pay_bt.setClickable(true);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                            dialog.dismiss();
                            pay_bt.setClickable(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                LogHelper.logE(TAG, "error= " + error.getMessage());
                UIHelper.showToast(selfActivity, "网络连接错误");
                pay_bt.setClickable(true);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> sMap = new HashMap<String, String>();
                //请求参数
                sMap.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
                try {
                    AESCrypt aes = new AESCrypt();
                    sMap.put("idcard", aes.encrypt(UserKeeper.getIdcard(selfActivity)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sMap.put("quantity", selQty);
                sMap.put("price", selTotal);

                //这个对象存放先要md5加密的信息
                String[] sortArray = {"idcard=" + UserKeeper.getIdcard(selfActivity),
                        "quantity=" + selQty, "price=" + selTotal};
                sMap.put("sign", MD5Util.getSortMD5(sortArray));
                return sMap;
            }
        };
        // Each attempt times out after 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // queue is not declared in this class. Volley delivers responses on the main thread, which
        // lets the listeners touch the dialog and button directly.
        queue.add(stringRequest);
        queue.start();
    }

    /**
     * 向服务端请求微信预支付订单，接收返回的订单信息后，调用微信支付接口
     */
    private void getWxpayOrderInfo() {
        // Sends the same parameters and sign as the Alipay request. On "state" 1 it passes
        // prepayId, nonceStr and timestamp to Wxpay.genPayReq, and otherwise it shows the server
        // "message" in a dialog.
        try {
            dialog = UIHelper.showProgress(selfActivity, "", "正在请求支付...", false, false);
            final String url = UrlData.URL_GETWXORDER;

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            try {
                                LogHelper.logE(TAG, "response= " + response);
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject != null) {
                                    int state = jsonObject.getInt("state");
                                    if (state == 1) {
                                        // On success the button stays disabled, and onResume
                                        // re-enables it when the user comes back.
                                        Wxpay wxpay = new Wxpay(selfActivity);
                                        wxpay.genPayReq(jsonObject.getString("prepayId")
                                                , jsonObject.getString("nonceStr")
                                                , jsonObject.getString("timestamp"));
                                    } else {
                                        showErrorDialog(jsonObject.getString("message"));
                                        pay_bt.setClickable(true);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                                dialog.dismiss();
                                pay_bt.setClickable(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    UIHelper.showToast(selfActivity, "网络连接错误,请先连接网络");
                    pay_bt.setClickable(true);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> sMap = new HashMap<String, String>();
                    //请求参数
                    sMap.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
                    try {
                        AESCrypt aes = new AESCrypt();
                        sMap.put("idcard", aes.encrypt(UserKeeper.getIdcard(selfActivity)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sMap.put("quantity", selQty);
                    sMap.put("price", selTotal);

                    //这个对象存放先要md5加密的信息
                    String[] sortArray = {"idcard=" + UserKeeper.getIdcard(selfActivity),
                            "quantity=" + selQty, "price=" + selTotal};
                    sMap.put("sign", MD5Util.getSortMD5(sortArray));
                    return sMap;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            queue.add(stringRequest);
            queue.start();
        } catch (Exception e) {
            if (e != null)
                Log.e("网络错误", e.getMessage());
        }
    }

    /**
     * Called from the "9000" branch with state "1". It POSTs the state, the orderNo and an order
     * description from Alipay.getOrderInfo; the response is only logged, and a network failure
     * only shows a toast.
     */
    public void SubmitInfo(String state, String resultStatus) {
        try {

            dialog = UIHelper.showProgress(selfActivity, "", "正在获取实名宝币...", false, false);
            final String url = UrlData.URL_WALLET_SUBMINT;

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogHelper.logE(TAG, "response= " + response);
                            dialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    LogHelper.logE(TAG, "error= " + error.getMessage());
                    UIHelper.showToast(selfActivity, "网络连接错误");

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> sMap = new HashMap<String, String>();
                    //请求参数
                    sMap.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
                    sMap.put("state", state);
                    sMap.put("orderNo", orderId);
                    // The subject embeds the quantity, so selQty "10" gives "实名宝币10个", followed by
                    // the body text, orderId and selTotal.
                    String content = Alipay.getOrderInfo("实名宝币" + selQty + "个", "实名宝币", orderId, selTotal);
                    sMap.put("content", content);
                    //这个对象存放先要md5加密的信息
                    String[] sortArray = {"state=" + state, "orderNo=" + orderId, "content=" + content};
                    sMap.put("sign", MD5Util.getSortMD5(sortArray));
                    return sMap;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            queue.add(stringRequest);
            queue.start();
        } catch (Exception e) {
            if (e != null)
                Log.e("网络错误", e.getMessage());
        }

    }

    /**
     * Not cancelable, so the user must press OK. First-order mode just closes this screen, while
     * the normal flow opens WalletActivity and then finishes, so going back does not return here.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(selfActivity);
        builder.setTitle("提示");
        builder.setMessage("支付成功，实名宝币稍候将转到您的账户。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (fristOrder.equals("1")) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(selfActivity, WalletActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Shows a server message in a non-cancelable dialog whose button only dismisses it.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(selfActivity);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

}
