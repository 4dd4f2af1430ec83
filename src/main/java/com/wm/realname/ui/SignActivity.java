/*
 * Records a daily check-in for the current day number and shows a month calendar in a ViewPager.
 * The check-in history is a comma-joined string and the consecutive-day counter is a numeric
 * string, both kept through UserKeeper, so they persist across launches. onCreate reads the stored
 * day and runs Sign once before building the calendar, so the check-in dialog can appear as soon
 * as the screen opens. Sign compares the new day with the last recorded one. When the counter is
 * already at 4 on another consecutive day, it resets the counter and calls sendServer, which posts
 * a signed Volley request and reports the server's message through showDialog.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wm.realname.Calendar.CalendarCard;
import com.wm.realname.Calendar.CalendarViewAdapter;
import com.wm.realname.Calendar.CustomDate;
import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到界面
 *
 */
public class SignActivity extends MyActivity implements
        CalendarCard.OnCellClickListener {

    /**
     * Page the ViewPager opens on; it is applied only after setAdapter, when the pager has pages
     * to select.
     */
    private int mCurrentIndex = 498;
    private ViewPager mViewPager;
    private TextView monthText;
    private CalendarViewAdapter<CalendarCard> adapter;
    /**
     * Day string used by Sign; where it comes from server time it is the day of month formatted
     * with "d", with no leading zero. Sign parses it with Integer.parseInt, so it must be numeric.
     */
    private String strDate = "";

    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_sign);

        setMyTitle("签到");

        // Check-in runs before the views exist; this order works because Sign only touches
        // UserKeeper and dialogs.
        strDate = UserKeeper.getDate(this);
        Sign(strDate);

        mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
        monthText = (TextView) findViewById(R.id.tvCurrentMonth);

        // Three cards are created up front and handed to the adapter; each receives this activity,
        // which implements CalendarCard.OnCellClickListener so changeDate can update monthText.
        CalendarCard[] views = new CalendarCard[3];
        for (int i = 0; i < 3; i++) {
            views[i] = new CalendarCard(this, this);
        }

        adapter = new CalendarViewAdapter<>(views);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    @Override
    public void clickDate(CustomDate date) {
    }

    @Override
    public void changeDate(CustomDate date) {
        // Builds the header as the year, 年, the month, then 月; the month is appended exactly as
        // held in CustomDate, with no zero padding.
        monthText.setText(new StringBuilder().append(date.year).append("年")
                .append(date.month).append("月").toString());
    }

    /**
     * Applies one check-in for strDate. Day "1" restarts the history as just "1" with a counter of
     * 1 and shows no dialog. With no history, the day becomes the first entry, the counter becomes
     * 1 and the success dialog shows. Otherwise a repeat of the last recorded day does nothing, so
     * reopening on the same day never counts twice. A new day is appended, and the counter grows
     * only when that day is exactly one more than the last.
     */
    private void Sign(String strDate) {
        String signString = UserKeeper.getSign(this);
        List<String> signList = new ArrayList<String>();
        if (strDate.equals("1")) {
            UserKeeper.setSign(this, strDate);
            UserKeeper.setSign_Number(this, "1");
        } else if (signString == null || signString.isEmpty()) {
            signList.add(strDate);
            showDialog("恭喜您，签到成功！");
            UserKeeper.setSign(this, listToString(signList));
            UserKeeper.setSign_Number(this, "1");
        } else {
            // The history is rebuilt from the stored string; only its last entry matters for the
            // comparison below.
            String[] s = signString.split(",");
            for (int i = 0; i < s.length; i++) {
                signList.add(s[i]);
            }
            String last = signList.get(signList.size() - 1);
            if (!last.equals(strDate)) {
                signList.add(strDate);
                showDialog("恭喜您，签到成功！");
                UserKeeper.setSign(this, listToString(signList));

                // Example: history "3,4,5,6" with counter "4" and strDate "7". Since 6 == 7 - 1
                // and the counter is "4", it becomes "0" and sendServer runs. Day 8 raises it to
                // "1", so the request fires again on day 12. Any gap, such as last "5" and today
                // "8", resets the counter to "1".
                if (Integer.parseInt(last) == Integer.parseInt(strDate) - 1) {
                    // The counter is parsed with Integer.parseInt when incremented, so the stored
                    // value must be a number.
                    String signNum = UserKeeper.getSign_Number(this);
                    if (signNum.equals("4")) {
                        UserKeeper.setSign_Number(this, "0");
                        // 发送服务器增加流量
                        sendServer();
                    } else {
                        UserKeeper.setSign_Number(this,
                                Integer.toString(Integer.parseInt(signNum) + 1));
                    }
                } else {
                    UserKeeper.setSign_Number(this, "1");
                }
            }
        }
    }

    /**
     * Joins entries with commas and no trailing separator, e.g. ["3","4","5"] gives "3,4,5"; the
     * flag skips the comma before the first entry. An empty list yields an empty string and a null
     * list yields null.
     */
    private String listToString(List<String> stringList) {
        if (stringList != null) {
            StringBuilder result = new StringBuilder();
            boolean flag = false;
            for (String string : stringList) {
                if (flag) {
                    result.append(",");
                } else {
                    flag = true;
                }
                result.append(string);
            }
            return result.toString();
        }
        return null;
    }

    private void GetTime() {
        try {
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    UrlData.URL_GETTIME,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogHelper.logE("SignActivity",
                                    "onResponse= http://www.app-server.example/Appapi/Coin/getTime");
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object != null) {
                                    int state = object.getInt("state");
                                    LogHelper.logE("SignActivity", "respone= "
                                            + response);
                                    if (state == 1) {
                                        int gettime = object.getInt("time");
                                        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                                "d");
                                        strDate = sDateFormat.format(new Date(
                                                gettime * 1000L));
                                        UserKeeper.setDate(SignActivity.this,
                                                strDate);
                                        LogHelper.logE("SignActivity",
                                                "datetime= " + strDate);
                                        Sign(strDate);
                                    } else {
                                        String message = object
                                                .getString("message");
                                        showDialog(message);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                                dialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.logE("SignActivity",
                            "error= " + error.getMessage());
                    UIHelper.showToast(SignActivity.this, "网络连接错误");
                }
            }) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("verifyString", "YOUR_VERIFY_STRING");
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(stringRequest);
            queue.start();
        } catch (Exception e) {
            if (e != null)
                Log.e("网络错误", e.getMessage());
        }
    }

    /**
     * Posts the reward request for a completed run of days. Sign has already reset the counter to
     * "0" before calling this, whatever the request's outcome. A server reply ends in showDialog
     * with its message; a transport error only shows a toast.
     */
    private void sendServer() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    UrlData.URL_SIGN,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            LogHelper.logE("SignActivity",
                                    "onResponse= http://www.app-server.example/Appapi/Coin");
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object != null) {
                                    int state = object.getInt("state");
                                    LogHelper.logE("SignActivity", "respone= "
                                            + response);
                                    // message is read before the state check, so a reply without
                                    // it throws JSONException and lands in the catch block; both
                                    // branches then show the same message.
                                    String message = object.getString("message");
                                    if (state == 1) {
                                        object.getInt("stock");
                                        showDialog(message);
                                    } else {
                                        showDialog(message);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                                // A malformed reply logs the error and closes dialog instead of
                                // showing a message.
                                dialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.logE("SignActivity",
                            "error= " + error.getMessage());
                    UIHelper.showToast(SignActivity.this, "网络连接错误");
                }
            }) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    // Builds the form fields Volley sends in the POST body: fromIdcard and
                    // quantity go out empty and type is "1".
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("verifyString", "YOUR_VERIFY_STRING");
                    params.put("fromIdcard", "");
                    try {
                        // toIdcard carries the AES-encrypted id card; if encryption throws, the
                        // field is left out and the request still goes out with the other fields.
                        AESCrypt aesCrypt = new AESCrypt();
                        params.put(
                                "toIdcard",
                                aesCrypt.encrypt(UserKeeper
                                        .getIdcard(SignActivity.this)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    params.put("quantity", "");
                    params.put("type", "1");
                    // The sign array repeats the same fields as key=value strings, but with the
                    // plain id card rather than the encrypted one. MD5Util.getSortMD5 turns this
                    // array into the sign field.
                    String[] sign = {"fromIdcard=",
                            "toIdcard="
                                    + UserKeeper
                                    .getIdcard(SignActivity.this),
                            "quantity=", "type=" + 1};
                    params.put("sign", MD5Util.getSortMD5(sign));
                    return params;
                }
            };
            // Volley's DefaultRetryPolicy here means a 10000 ms timeout and one retry. With a
            // backoff multiplier of 1.0, the retry's timeout grows to 20000 ms (10000 + 10000 ×
            // 1.0).
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            // Volley delivers responses to the listeners above on the main thread, which lets them
            // show dialogs and toasts directly.
            queue.add(stringRequest);
            queue.start();
        } catch (Exception e) {
            if (e != null)
                Log.e("网络错误", e.getMessage());
        }
    }

    /**
     * Shared by Sign and the response listeners; the dialog cannot be dismissed by back or outside
     * touches, only by the 确定 button.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SignActivity.this);
        builder.setTitle("提示");
        builder.setMessage(message);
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
