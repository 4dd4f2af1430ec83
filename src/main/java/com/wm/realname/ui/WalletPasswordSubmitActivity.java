/*
 * Collects the wallet password, checks it against a stored hash, and then opens password change,
 * verification or a coin transfer, depending on the caller named in the "activity" extra. onCreate
 * reads the caller's extras and the saved count of attempts left, and asks GetWalletPassword to
 * deliver the stored hash into oldPassword through a Handler. A submit click first fetches server
 * time in GetTime and stores its day of month, and only then runs ispwd, so a lock recorded for
 * that day blocks the check. Each wrong entry lowers a persisted counter; at zero the lock day is
 * recorded and forgetPassword is offered.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.GetWalletPassword;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPasswordSubmitActivity extends MyActivity implements View.OnClickListener {
    /**
     * Lets the anonymous listeners and handlers below refer to the activity, where this would mean
     * the inner object.
     */
    private WalletPasswordSubmitActivity self = this;
    private EditText money_password;
    private TextView submit_pwd;
    /**
     * Stored MD5 hash of the wallet password, filled in asynchronously; it stays "" until the
     * handler receives a message whose what is 1.
     */
    private String oldPassword = "";
    /**
     * Name of the calling screen; it picks the title, which extras are read and what ispwd does
     * after a correct entry, and stays "" when no such extra is given.
     */
    private String activity = "";
    private String quantity;
    private String toIdcard;
    /**
     * Wrong attempts still allowed; the default of 5 is replaced in onCreate by the persisted
     * value.
     */
    private int limitTime = 5;

    /**
     * The SCAN_RESULT extra, only forwarded to VerifyActivity after a correct password.
     */
    private String result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_wallet_password_submit);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("activity") != null) {
            activity = extras.getString("activity");
            if (activity.equals("WalletActivity")) {
                setMyTitle("请输入原密码");
            } else {
                // Every caller other than WalletActivity supplies SCAN_RESULT; only
                // WalletGiveActivity also supplies quantity and toIdcard, which Give sends.
                result = extras.getString("SCAN_RESULT");
                setMyTitle("请输入消费密码");
                if (activity.equals("WalletGiveActivity")) {
                    quantity = extras.getString("quantity");
                    toIdcard = extras.getString("toIdcard");
                }
            }
        }
        money_password = (EditText) findViewById(R.id.password_EditText);
        submit_pwd = (TextView) findViewById(R.id.wallet_password_submit_TextView);
        submit_pwd.setOnClickListener(self);

        TextView forgetPwd = (TextView) findViewById(R.id.forget_password);
        forgetPwd.setOnClickListener(self);

        // An empty stored count means no recent failures, because a correct entry writes "", so
        // five attempts apply; otherwise the saved number is used, e.g. "2" leaves two.
        String pwderrors = UserKeeper.getPwdErrorNum(self);
        if (pwderrors.equals("")) {
            limitTime = 5;
        } else {
            limitTime = Integer.parseInt(pwderrors);
        }

        GetWalletPassword getWalletPassword = new GetWalletPassword(self);
        // Messages with other what values are ignored, so oldPassword keeps its previous value.
        getWalletPassword.walletPwdHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    oldPassword = msg.obj.toString();
                }
            }
        };
        getWalletPassword.getWalletPwd(self);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_password_submit_TextView:
                // Disabled so a second tap cannot start another request while one runs; every
                // ending path re-enables it through a dialog button or an error branch.
                submit_pwd.setClickable(false);
                if (money_password.getText() == null || money_password.getText().toString().equals("")) {
                    showPwdDialog("密码不能为空");
                    submit_pwd.setClickable(true);
                } else {
                    // The password check runs only from the time response, so the lock day can be
                    // compared first.
                    GetTime();
                }
                break;
            case R.id.forget_password:
                forgetPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Hashes the typed text with MD5 and compares it with oldPassword, then routes on success or
     * counts down the remaining attempts on failure.
     */
    private void ispwd() {
        String password = money_password.getText().toString();
        if (password.equals("")) {
            showDialog("密码不能为空");
        } else {
            password = MD5Util.getMD5(password);

            // With no attempts left the lock dialog is shown without comparing the password.
            if (limitTime == 0) {
                forgetPassword();
            } else if (password.equals(oldPassword)) {
                // Resetting to "" makes the next onCreate grant five attempts again.
                UserKeeper.setPwdErrorNum(self, "");
                if (activity.equals("WalletActivity")) {
                    Intent intent = new Intent();
                    intent.setClass(self, WalletPasswordActivity.class);
                    intent.putExtra("activity", "ChangePassword");
                    startActivity(intent);
                    finish();
                }
                if (activity.equals("VerifyActivity")) {
                    Intent intent = new Intent();
                    intent.setClass(self, VerifyActivity.class);
                    intent.putExtra("activity", "password");
                    intent.putExtra("SCAN_RESULT", result);
                    startActivity(intent);
                    finish();

                }
                if (activity.equals("WalletGiveActivity")) {
                    // Unlike the other two callers, this branch does not finish here; the dialog
                    // shown with the server's reply does.
                    Give();
                }
            } else {

                // Example with limitTime 2: a wrong entry stores "1" and reports one try left; the
                // next stores "0", records the lock day and shows the lock dialog.
                if (limitTime > 0) {
                    limitTime--;
                    UserKeeper.setPwdErrorNum(self, Integer.toString(limitTime));

                    money_password.setText("");
                    if (limitTime == 0) {
                        // The lock value is the day-of-month string GetTime has just stored, which
                        // GetTime later compares against.
                        UserKeeper.setPwdLock(self, UserKeeper.getDate(self));
                        forgetPassword();
                    } else {
                        showPwdDialog("密码错误，还可以输入" + limitTime + "次");
                    }

                }
            }
        }
    }

    /**
     * Posts a transfer of quantity from the user's identity number to toIdcard and shows the
     * server's message, whose OK button returns to WalletActivity.
     */
    @SuppressWarnings("deprecation")
    private void Give() {
        dialog = UIHelper.showProgress(self, "", "正在连接网络...", false, false);
        String url = UrlData.URL_COIN;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            Log.e("response", response.toString());
                            JSONObject jobj = new JSONObject(response);
                            if (jobj != null) {
                                String message = jobj.getString("message");
                                // Shown whatever the outcome the server reports, since only the
                                // message field is read.
                                showDialog(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                UIHelper.showToast(self, "网络连接错误,请先连接网络");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("verifyString", "YOUR_VERIFY_STRING");
                try {
                    AESCrypt aesCrypt = new AESCrypt();
                    map.put("fromIdcard", aesCrypt.encrypt(UserKeeper.getIdcard(self)));
                    map.put("toIdcard", aesCrypt.encrypt(toIdcard));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                map.put("quantity", quantity);
                map.put("type", "3");
                // The signed fields must match the posted ones in name and plain value, including
                // type "3", for the sign to cover the request.
                String[] array = new String[4];
                array[0] = "fromIdcard=" + UserKeeper.getIdcard(self);
                array[1] = "toIdcard=" + toIdcard;
                array[2] = "quantity=" + quantity;
                array[3] = "type=" + "3";

                map.put("sign", MD5Util.getSortMD5(array));
                return map;
            }
        };
        // Ten-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // ten seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Not cancelable, so only its OK button re-enables the submit button after a validation
     * message.
     */
    private void showPwdDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setTitle("提示"); //设置对话框标题
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();   //将Dialog对话框隐藏
                submit_pwd.setClickable(true);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Not cancelable; OK always opens WalletActivity and closes this screen, so it is used for end
     * results.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setTitle("提示"); //设置对话框标题
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();   //将Dialog对话框隐藏
                Intent intent = new Intent();
                intent.setClass(self, WalletActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();  //显示对话框
    }

    /**
     * Confirming clears the stored user info, sets the wallet lock flag to "1" and opens
     * NewTelActivity with jump "newIdcard"; cancelling only re-enables submit.
     */
    private void forgetPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setTitle("提示"); //设置对话框标题
        builder.setMessage(mResources.getString(R.string.pwdlock));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();   //将Dialog对话框隐藏
                UserKeeper.cleanUserInfo(self);
                UserKeeper.setWalletLock(self, "1");

                Intent intent = new Intent();
                intent.setClass(self, NewTelActivity.class);
                intent.putExtra("jump", "newIdcard");
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submit_pwd.setClickable(true);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Fetches server time, saves its day of month, and then either shows the lock dialog or runs
     * ispwd.
     */
    private void GetTime() {
        try {
            dialog = UIHelper.showProgress(self, "",
                    "正在连接网络...", false, true);
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    UrlData.URL_GETTIME, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    LogHelper.logE("SignActivity", "onResponse= " + UrlData.URL_GETTIME);
                    try {
                        JSONObject jobj = new JSONObject(response);
                        if (jobj != null) {
                            int state = jobj.getInt("state");
                            LogHelper.logE("SignActivity", "respone= " + response);
                            if (state == 1) {
                                // The server value is read as seconds; multiplying by 1000L makes
                                // the product a long, so millisecond values beyond the int range
                                // do not wrap.
                                int time = jobj.getInt("time");
                                // Pattern "d" keeps only the day of the month without a leading
                                // zero, e.g. the fifth gives "5", so the lock comparison below
                                // matches on that number alone.
                                SimpleDateFormat sDateFormat = new SimpleDateFormat("d");

                                UserKeeper.setDate(self, sDateFormat.format(new Date(time * 1000L)));

                                String unlockTime = UserKeeper.getPwdLock(self);
                                String date = UserKeeper.getDate(self);
                                // A lock recorded with the same day string skips the password
                                // check entirely.
                                if (unlockTime.equals(date)) {
                                    forgetPassword();
                                } else {
                                    ispwd();
                                }
                            } else {
                                // A state other than 1 only re-enables submit, with no message to
                                // the user.
                                submit_pwd.setClickable(true);
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());
                        e.printStackTrace();
                        dialog.dismiss();
                        // A reply that is not valid JSON, or lacks state or time, ends here and
                        // re-enables submit.
                        submit_pwd.setClickable(true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    UIHelper.showToast(self, "网络连接错误,请先连接网络");
                    submit_pwd.setClickable(true);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("verifyString", "YOUR_VERIFY_STRING");
                    return map;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    1, 1.0f));
            queue.add(stringRequest);

        } catch (Exception ex) {
            // Catches failures while building or queueing the request; the progress dialog and
            // button are left as they are.
            Log.e("网络连接错误", ex.getMessage());
        }

    }

}
