/*
 * Posts the locally stored ID card number to the wallet-password endpoint through Volley and
 * reports the outcome to walletPwdHandler as a Message. A progress dialog is shown when the
 * request is built and dismissed in whichever callback runs. The caller must assign
 * walletPwdHandler before calling getWalletPwd, because both callbacks send to it. The request
 * queue is created once per instance in the constructor and reused by every call.
 */
package com.wm.realname.util;

import com.wm.realname.data.UrlData;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWalletPassword {
    /**
     * Receives what=1 with the password String in obj, what=0 when the server returns state 1 with
     * an empty password, and what=-1 on a network error; any other state sends nothing and only
     * shows the server's message as a toast.
     */
    public Handler walletPwdHandler;
    protected ProgressDialog dialog;
    protected RequestQueue queue;

    public GetWalletPassword(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    public void getWalletPwd(final Context context) {
        dialog = UIHelper.showProgress(context, "", "正在连接网络...", false, true);
        StringRequest volleyRequest = new StringRequest(Request.Method.POST, UrlData.URL_GETWALLETPWD, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    // Dismissal is wrapped on its own, so an exception while closing the dialog
                    // does not stop the response from being parsed.
                    dialog.dismiss();
                } catch (Exception e) {
                }
                try {
                    LogHelper.logE("WalletPwd", "response received");
                    JSONObject object = new JSONObject(response);
                    if (object != null) {
                        Message message = new Message();
                        // A missing state, password or message field throws JSONException, which
                        // is only logged, so the handler receives no message in that case.
                        int state = object.getInt("state");
                        if (state == 1) {
                            if (object.getString("password").equals("")) {
                                message.what = 0;
                            } else {
                                message.what = 1;
                                message.obj = object.getString("password");
                            }
                            walletPwdHandler.sendMessage(message);
                        } else {
                            String messageString = object.getString("message");
                            UIHelper.showToast(context, messageString);
                        }
                    }
                } catch (JSONException ex) {
                    Log.e("JSONException", ex.getMessage());
                    ex.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    dialog.dismiss();
                    UIHelper.showToast(context, "网络连接错误");
                    Message message = new Message();
                    message.what = -1;
                    walletPwdHandler.sendMessage(message);
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
                try {
                    AESCrypt acrypt = new AESCrypt();
                    // If encryption throws, the idcard parameter is left out of the form, but the
                    // sign below is still computed from the unencrypted number.
                    map.put("idcard", acrypt.encrypt(UserKeeper.getIdcard(context)));
                } catch (Exception e) {
                }
                // The signed text is the literal prefix idcard= followed by the plain ID card
                // number read from UserKeeper, or an empty string if none was saved.
                map.put("sign", MD5Util.getSignMD5("idcard=" + UserKeeper.getIdcard(context)));
                return map;
            }
        };
        // 10000 ms timeout with one retry; Volley adds timeout times the multiplier on each retry,
        // so the second attempt waits up to 20000 ms.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        queue.add(volleyRequest);
    }
}
