/*
 * Runs a lock-pattern screen in one of three modes taken from the launching intent: first-time
 * setup (0), unlock (1) and change (2). Each finished pattern reaches onPatternDetected, which
 * turns the cells into a digit string. That string is then compared with, or saved through,
 * UserKeeper, while the mode and any half-finished entries stay in fields between draws. After
 * three wrong patterns in unlock or change mode, the saved pattern is wiped and the user is routed
 * by saved level to re-verification, or switched into setup mode. When a GUID is saved, startup
 * also checks the email status, either locally or through a server request.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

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
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.view.LockPatternView;
import com.wm.realname.wifi.ui.SMBWifiActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手势密码界面
 * 
 */
public class GestureActivity extends MyActivity implements View.OnClickListener
{

    private static final String TAG = GestureActivity.class.getSimpleName();
    /**
     * Alias for the activity so the anonymous listeners and runnables below can pass it as the
     * Context.
     */
    private GestureActivity self = this;

    private LockPatternView mLockPatternView;
    private TextView tip_TextView;
    private TextView unlock_TextView;
    private TextView forget_TextView;
    private CheckBox remember_check;
    private TextView change_userpwd;
    /**
     * setPassword1 and setPassword2 hold the first and confirming draw in setup mode; an empty
     * string means that stage has not been drawn yet.
     */
    private String setPassword1 = "";
    private String setPassword2 = "";
    private String unLockPassword = "";
    /**
     * Wrong attempts left, shared by unlock and change mode; it is only ever decremented, and
     * reaching 0 triggers the lockout branch.
     */
    private int limitTime = 3;
    /**
     * oldPassword, newPassword1 and newPassword2 are the three stages of change mode; which one is
     * empty decides how the next draw is treated.
     */
    private String oldPassword = "";
    private String newPassword1 = "";
    private String newPassword2 = "";
    /**
     * Read from the intent but can be switched to 0 at runtime when a lockout or a forget click
     * falls through to reset-by-setup.
     */
    private int type_gusture;// 0:第一次设置密码,1:验证密码,2:修改密码
    /**
     * Only the values "main" and "Gesture" change behaviour: they alter where a successful save
     * navigates and what the back key does.
     */
    private String from = "";
    /**
     * Kept as a string and compared with "true"; when it matches, success goes to SMBWifiActivity
     * instead of MainActivity.
     */
    private String IsFromBrowser = "false";
    /**
     * Text read by the no-argument showErrorDialog, so it must be assigned before that call.
     */
    private String message;
    private Toast mToast;
    /**
     * Reuses one Toast so a rapid series of messages replaces the visible text instead of queueing
     * several toasts.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_gesture);
        setNoTitle();

        // With no extras the int field keeps its default 0, and getInt also returns 0 for a
        // missing key, so both cases open in setup mode.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            type_gusture = bundle.getInt("TYPE_GESTURE");
            if (bundle.getString("from") != null)
            {
                from = bundle.getString("from");
            }
            if (bundle.getString("IsFromBrowser") != null)
            {
                IsFromBrowser = bundle.getString("IsFromBrowser");
            }
            // 从 PhotoActivity 进入时，提示设置密码
            if (bundle.getString("activity") != null && bundle.getString("activity").equals("PhotoActivity"))
                showErrorDialog("恭喜您已经认证成功，请设置密码。");
        }
        // GUID must be loaded before init, because init uses it to decide whether to run the email
        // check.
        GUID = UserKeeper.getGUID(self);
        init();
    }
    private String GUID;
    /**
     * Also re-run when the screen switches to setup mode, so visibility, listeners, the email
     * check and the remember-me logic are applied again for the new mode.
     */
    private void init()
    {

        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);

        tip_TextView = (TextView) findViewById(R.id.tip_TextView);
        unlock_TextView = (TextView) findViewById(R.id.unlock_TextView);
        forget_TextView = (TextView) findViewById(R.id.forget_TextView);
        remember_check = (CheckBox) findViewById(R.id.remember_check);
        change_userpwd = (TextView) findViewById(R.id.change_userpwd_txt);

        // The change-password link is kept only for level "2"; setup and unlock modes hide it
        // again below regardless of level.
        if ( !UserKeeper.getLevel(self).equals("2") )
            change_userpwd.setVisibility(View.GONE);
        if (type_gusture == 0)
        { // 第一次设置密码
            change_userpwd.setVisibility(View.GONE);
            forget_TextView.setVisibility(View.GONE);
            remember_check.setVisibility(View.GONE);
            tip_TextView.setVisibility(View.VISIBLE);
            tip_TextView.setText("请先设置密码");

        } else if (type_gusture == 2)
        {// 修改密码,输入原密码
            forget_TextView.setVisibility(View.GONE);
            remember_check.setVisibility(View.GONE);
            tip_TextView.setText("请先输入原密码");

        } else if (type_gusture == 1)
        {// 验证密码
            change_userpwd.setVisibility(View.GONE);
            unlock_TextView.setVisibility(View.VISIBLE);
            unlock_TextView.setText("请输入密码登录");
            tip_TextView.setVisibility(View.GONE);
        }

        forget_TextView.setOnClickListener(this);
        change_userpwd.setOnClickListener(this);
        
        LogHelper.logE(TAG, "guid= " + GUID);
        // Stays 0 when there is no GUID or checkEmail throws, so the remembered user is forwarded
        // on the next message loop pass.
        long delay = 0;
        if (GUID != null && ! GUID.isEmpty())
        {
            try
            {
                checkEmail();
                delay = 1500;// 等待邮箱检测结果，不阻塞主线程
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        // 判断是否需要记住密码
        String isRemember = UserKeeper.getRemember(self);
        // In unlock mode a remember flag of "1" skips drawing entirely and forwards the user after
        // the delay.
        if (type_gusture == 1)
        {
            if (isRemember != null && ! isRemember.isEmpty())
            {
                if (isRemember.equals("1"))
                {
                    final Intent intent = new Intent();
                    if (IsFromBrowser.equals("true"))
                    {
                        intent.setClass(self, SMBWifiActivity.class);
                    }
                    else
                    {
                        intent.setClass(self, MainActivity.class);
                    }
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            startActivity(intent);
                            finish();
                        }
                    }, delay);
                }
            }
        }
        else if (type_gusture == 2)
        {
            // Entering change mode clears the remember flag, so a later unlock needs the pattern
            // to be drawn.
            UserKeeper.setRemember(self, "0");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    // 延迟清除绘制的图案
    private void cleanPattern()
    {
        // Posted after every detected pattern, so the user sees the drawn pattern for 1.5 s before
        // it is wiped and input is re-enabled.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mLockPatternView.clearPattern();
                mLockPatternView.setEnabled(true);
            }
        }, 1500);
    }

    // 延迟退出该界面
    private void finishThis()
    {
        // The 500 ms delay gives the toast or the newly started activity time to appear before
        // this screen closes.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        }, 500);
    }

    private Runnable mClearPatternRunnable = new Runnable()
    {
        public void run()
        {
            // 取消正在显示的图案
            mLockPatternView.clearPattern();
        }
    };

    // 手势监听器
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener()
    {

        public void onPatternStart()
        {
        	
            // Drops any pending clear so that it cannot wipe the pattern the user has just started
            // drawing.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCleared()
        {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
        {


        }

        // Every branch first schedules cleanPattern, then works on the digit string; the mode and
        // the stage fields decide whether the draw is stored, confirmed or checked.
        public void onPatternDetected(List<LockPatternView.Cell> pattern)
        {
            // 延迟清除绘制的图案
            cleanPattern();

            // A draw with fewer than four cells is rejected before any stage field or attempt
            // counter changes, so it costs nothing.
            if (pattern.size() < 4)
            {
                tip_TextView.setText("密码至少四个点");
            }
            else
            {

                if (type_gusture == 0)
                {
								if (setPassword1.equals(""))
				                {// 用户第一次输入密码
				                    for (int i = 0; i < pattern.size(); i++)
				                    {
				                        // The digit string joins each cell's getNum in drawing
				                        // order, e.g. cells numbered 1, 2, 5, 9 give "1259"; the
				                        // same cells in another order give a different string.
				                        setPassword1 += pattern.get(i).getNum();
				                    }
				                    tip_TextView.setText("请再次输入密码");
				                    // Returns so the first draw waits for a confirming draw
				                    // instead of being compared with an empty second entry.
				                    return;
				                }
				                else
				                {
				                    for (int i = 0; i < pattern.size(); i++)
				                    {
				                        setPassword2 += pattern.get(i).getNum();
				                    }
				                }
				
				                // 经过两次输入密码后
				                if ( !setPassword1.equals(setPassword2))
				                {
				                    // 如果两次输入不一样，则重新输入
				                    setPassword1 = "";
				                    // Both are cleared, so the next draw counts as a fresh first
				                    // entry rather than a second confirmation.
				                    setPassword2 = "";
				                    tip_TextView.setText("两次输入不一样，请重新输入！");


				                }
				                else
				                {
				                    // 成功设置密码
				                	showToast("密码设置成功");
				                	
				                    // Saves the digit string and clears the error flag set by a
				                    // lockout.
				                    UserKeeper.setPassword(self, setPassword1);
				                    if (remember_check.isChecked())
				                        UserKeeper.setRemember(self, "1");
				                    UserKeeper.setPasswordError(self, "");
				                    // A caller with a saved level, other than "main" or "Gesture",
				                    // is simply returned to; otherwise MainActivity opens with
				                    // from="main". For example, an empty level always goes to
				                    // MainActivity.
				                    if ( !UserKeeper.getLevel(self).equals("")
				                            && !from.equals("main")
				                            && !from.equals("Gesture"))
				                    {
				                        finishThis();
				                    }
				                    else
				                    {
				                        Intent intent = new Intent();
				                        intent.setClass(self, MainActivity.class);
				                        intent.putExtra("from", "main");
				                        UserKeeper.setMainFrom(self, "main");
				                        startActivity(intent);
				                        finishThis();
				                    }
				                }
                				return;
						}
                else if (type_gusture == 1)
                {
                    // 如果是登入手势密码验证密码
                    for (int i = 0; i < pattern.size(); i++)
                    {
                        // Built fresh on each draw, because every failure path resets it to empty
                        // before the next attempt.
                        unLockPassword += pattern.get(i).getNum();
                    }

                    // An unchecked box clears the remember flag even when the pattern turns out
                    // wrong.
                    if ( !remember_check.isChecked())
                    {
                        UserKeeper.setRemember(self, "0");// 清除记住的密码
                    }
                    // After a lockout the saved pattern is empty, and no draw of four or more
                    // cells can produce an empty string, so it cannot match.
                    if (unLockPassword.equals(UserKeeper.getPassword(self)))
                    {
                        // 成功解锁
                        // 记住密码
                        if (remember_check.isChecked())
                            UserKeeper.setRemember(self, "1");

                        // 进入主界面
                        showToast("解锁成功");
                        Intent intent = new Intent();
                        if (IsFromBrowser.equals("true"))
                        {
                            intent.setClass(self, SMBWifiActivity.class);
                        }
                        else
                        {
                            intent.setClass(self, MainActivity.class);
                        }
                        startActivity(intent);

                        // Finishes at once rather than through finishThis, because the next
                        // activity is already started.
                        finish();
                    }
                    else
                    {
                        // 错误提示，并记录错误次数
                        unLockPassword = "";
                        // Trace: 3 becomes 2 ("2 left"), then 1, then 0, which runs the lockout.
                        // Once at 0, further misses skip this block and only reset the entry.
                        if (limitTime > 0)
                        {
                            limitTime--;
                            tip_TextView.setVisibility(View.VISIBLE);
                            tip_TextView.setText("密码错误，还可以输入" + limitTime
                                    + "次");

                            if (limitTime == 0)
                            {

                                // Wipes the saved pattern and sets the error flag "1" before
                                // routing by level: "2" goes to IdcardActivity, "1" goes to
                                // CheckTelActivity.
                                UserKeeper.setPassword(self, "");
                                UserKeeper.setPasswordError(self, "1");
                                if (UserKeeper.getLevel(self).equals("2"))
                                {
                                    showToast("密码输入错误，请重新验证");
                                    tip_TextView.setText("密码输入错误，请重新验证");
                                    Intent intent = new Intent();
                                    intent.setClass(self, IdcardActivity.class);
                                    startActivity(intent);
                                    finishThis();
                                }
                                else if (UserKeeper.getLevel(self).equals("1"))
                                {
                                    showToast("密码输入错误，请重新验证");
                                    tip_TextView.setText("密码输入错误，请重新验证");
                                    Intent intent = new Intent();
                                    intent.setClass(self, CheckTelActivity.class);
                                    startActivity(intent);
                                    finishThis();
                                }
                                else
                                {
                                    message = "您未进行手机认证与实名认证，可直接重设密码！";
                                    showErrorDialog();
                                    // The mode is set to 0 before init so that init applies
                                    // setup-mode visibility and the next draws go through the
                                    // setup branch.
                                    type_gusture = 0;
                                    unlock_TextView.setVisibility(View.GONE);
                                    init();
                                }
                            }

                        }
                    }
                }
                else if (type_gusture == 2)
                {
                    // 如果修改手势密码：先输入原密码
                    if (oldPassword.equals(""))
                    {
                        for (int i = 0; i < pattern.size(); i++)
                        {
                            // Stage one of change mode: the old pattern must match the saved one
                            // before any new pattern is accepted.
                            oldPassword += pattern.get(i).getNum();
                        }

                        if ( !oldPassword.equals(UserKeeper.getPassword(self)))
                        {
                            if (limitTime > 0)
                            {
                                limitTime--;
                                tip_TextView.setVisibility(View.VISIBLE);
                                tip_TextView.setText("密码错误，还可以输入"
                                        + limitTime + "次");

                                if (limitTime == 0)
                                {

                                    UserKeeper.setPassword(self, "");
                                    UserKeeper.setPasswordError(self, "1");
                                    if (UserKeeper.getLevel(self).equals("2"))
                                    {
                                        showToast("密码输入错误，请重新验证");
                                        tip_TextView.setText("密码输入错误，请重新验证");
                                        Intent intent = new Intent();
                                        intent.setClass(self, IdcardActivity.class);
                                        startActivity(intent);
                                        finishThis();
                                    }
                                    else if (UserKeeper.getLevel(self).equals("1"))
                                    {
                                        showToast("密码输入错误，请重新验证");
                                        tip_TextView.setText("密码输入错误，请重新验证");
                                        Intent intent = new Intent();
                                        intent.setClass(self, CheckTelActivity.class);
                                        startActivity(intent);
                                        finishThis();
                                    }
                                    else
                                    {
                                        message = "您未进行手机认证与实名认证，可直接重设密码！";
                                        showErrorDialog();
                                        type_gusture = 0;
                                        unlock_TextView.setVisibility(View.GONE);
                                        init();
                                    }
                                }
                            }

                            // Clearing it keeps the next draw in the old-pattern stage. On a match
                            // it stays filled, which moves later draws to the new-pattern stages.
                            oldPassword = "";
                            return;
                        }
                        else
                        {
                            tip_TextView.setText("请输入新密码");

                        }
                        return;
                    }
                    else
                    {

                        // First new-pattern draw; it is stored and the user is asked to draw it
                        // again.
                        if (newPassword1.equals(""))
                        {
                            for (int i = 0; i < pattern.size(); i++)
                            {
                                newPassword1 += pattern.get(i).getNum();
                            }
                            tip_TextView.setText("请再次输入新密码");
                            return;
                        }
                        else if (newPassword2.equals(""))
                        {
                            for (int i = 0; i < pattern.size(); i++)
                            {
                                newPassword2 += pattern.get(i).getNum();
                            }

                            if ( !newPassword1.equals(newPassword2))
                            {
                                // A mismatch resets only the new entries, so the verified old
                                // pattern does not have to be drawn again.
                                newPassword1 = "";
                                newPassword2 = "";
                                tip_TextView.setText("两次输入不一样，请重新输入！");
                            }
                            else
                            {
                                showToast("设置成功");
                                UserKeeper
                                        .setPassword(self, newPassword1);
                                UserKeeper.setPasswordError(self, "");
                                // With from "Gesture", success opens MainActivity tagged "main";
                                // any other caller is just returned to.
                                if (from.equals("Gesture"))
                                {
                                    Intent intent = new Intent();
                                    intent.setClass(self, MainActivity.class);
                                    intent.putExtra("from", "main");
                                    UserKeeper.setMainFrom(self, "main");
                                    startActivity(intent);
                                    finishThis();
                                }
                                else
                                {
                                    finishThis();
                                }
                            }
                            return;
                        }
                        return;
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        // Forget routes like a lockout, by level "2" to IdcardActivity and "1" to
        // CheckTelActivity, but leaves the saved pattern intact and finishes immediately. Other
        // levels drop into setup mode.
        switch (v.getId())
        {
        case R.id.forget_TextView:
            if (UserKeeper.getLevel(self).equals("2"))
            {
                Intent intent = new Intent();
                intent.setClass(self, IdcardActivity.class);
                startActivity(intent);
                finish();
            }
            else if (UserKeeper.getLevel(self).equals("1"))
            {
                Intent intent = new Intent();
                intent.setClass(self, CheckTelActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                message = "您未进行手机认证与实名认证，可直接重设密码！";
                showErrorDialog();
                type_gusture = 0;
                unlock_TextView.setVisibility(View.GONE);
                init();
            }

            break;
        case R.id.change_userpwd_txt:
            // Opens the account password screen and closes this one.
            Intent intent = new Intent();
            intent.setClass(self, UserPwdActivity.class);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // from "Gesture" wins over the mode and returns to MainActivity. Change mode only closes,
        // while unlock and setup modes also end the process with System.exit(0).
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (from.equals("Gesture"))
            {
                Intent intent = new Intent();
                intent.setClass(self, MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
            else if (type_gusture == 2)
            {
                // 修改手势密码时：
                finish();
                return true;
            }
            else if (type_gusture == 1)
            {
                // 验证手势密码时：退出程序
                finish();
                System.exit(0);
                return true;				
            }
            else if(type_gusture==0){
                finish();
            	System.exit(0);
                return true;	
            }


        }

        return super.onKeyDown(keyCode, event);
    }
        
    // 检测邮箱
	private void checkEmail() throws ParseException
	{
	    // A saved GUID date more than a day old derives the status locally; a recent or missing
	    // date asks the server instead.
	    if (isPastTime())
	    {
	        try
	        {
	            String oldemailstatus = UserKeeper.getEmailStatus(self);
	            if (oldemailstatus != null && !oldemailstatus.isEmpty())
	            {
	                String emailStatus = getEmailStatus(Integer.parseInt(oldemailstatus));
	                // Status "1" copies the stored old email into the current email before the
	                // status is saved.
	                if (emailStatus.equals("1"))
	                {
	                    UserKeeper.setEmail(self, UserKeeper.getOldEmail(self));
	                }
	                UserKeeper.setEmailStatus(self, emailStatus);
	            }
	        } catch (ParseException e1)
	        {
	            e1.printStackTrace();
	        }
	    } else
	    {
	        sendServer();
	    }
	}
	private void sendServer()
	{
	    try
	    {
	    	// The progress dialog goes into the inherited dialog field, which the response handler
	    	// and getEmailStatus dismiss.
	    	dialog = UIHelper.showProgress(self, "", "正在验证安全邮箱",
					false, true);
	    	StringRequest stringRequest = new StringRequest(
	                Request.Method.POST,
	                UrlData.URL_MAILBOX_STATE,
	                new Response.Listener<String>()
	                {
	                    @Override
	                    public void onResponse(String response)
	                    {
	                        LogHelper.logE(TAG, "onResponse= http://www.service.example/Appapi/Security/checkEmailStatus");
	                        if (dialog != null && dialog.isShowing())
	                            dialog.dismiss();
	                        try
	                        {
	                            JSONObject object = new JSONObject(response);
	                            if (object != null)
	                            {
	                                int state = object.getInt("state");
	                                LogHelper.logE(TAG, "state= " + state);
	                                LogHelper.logE(TAG, "response= " + response);
	                                int result = object.getInt("result");
	                                LogHelper.logE(TAG, "result= " + result);
	                                // A missing key makes getString throw JSONException, which
	                                // lands in the catch below. A non-empty email is stored as its
	                                // MD5Util.getMD5 hash, not as plain text.
	                                String email = object.getString("email");
	                                if (email != null && ! email.isEmpty())
	                                {
	                                    email = MD5Util.getMD5(email);
	                                    UserKeeper.setEmail(self, email);
	                                }
	                                // State 0 shows the server's message. Otherwise result -1
	                                // wipes the local user info and shows a dialog whose OK closes
	                                // the screen.
	                                if (state == 0)
	                                {
	                                    String message = object
	                                            .getString("message");
	                                    LogHelper.logE(TAG, "message= " + message);
	                                    showErrorDialog(message);
	                                }
	                                else
	                                {
	                                    if (result == -1)
	                                    {
	                                        // 清除本地用户信息
	                                    	UserKeeper.cleanUserInfo(self);
	                                        showEmailDialog("安全邮箱已经被冻结，请卸载重新安装！");
	                                    }
	                                }
	                            }
	                        }
	                        catch (JSONException e)
	                        {
	                            Log.e("JSONException", e.getMessage());
	                            e.printStackTrace();
	                            dialog.dismiss();
	                        }
	                    }
	                },
	                new Response.ErrorListener()
	                {
	                    @Override
	                    public void onErrorResponse(VolleyError error)
	                    {
	                        // A network failure only logs and shows a toast; the request is not
	                        // sent again beyond the retry policy.
	                        LogHelper.logE(TAG, "error= " + error.getMessage());
	                        UIHelper.showToast(self, "网络连接错误");
	
	                    }
	                })
	        {
	
	            @Override
	            protected Map<String, String> getParams()
	                    throws AuthFailureError
	            {
	                // The sign is MD5Util.getSignMD5 applied to "GUID=" plus the GUID, so for a
	                // GUID of abc the signed text is "GUID=abc".
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("verifyString", "YOUR_VERIFY_STRING");
	                params.put("GUID", GUID);
	                params.put("sign",
	                        MD5Util.getSignMD5("GUID=" + GUID));
	
	                return params;
	            }
	        };
	        // Sets a 10 000 ms timeout with one retry and a backoff multiplier of 1.0, so the
	        // second try gets the same timeout.
	        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
	        // The request is added to the queue the activity inherits, and that queue is then
	        // started.
	        queue.add(stringRequest);
	        queue.start();
	    }
	    catch (Exception ex)
	    {
	        if (ex != null)
	        {
	            Log.e("网络错误", ex.getMessage());
	        }
	    }
	}
	/**
	 * True only when the saved GUID date is more than 24 whole hours old. Seconds are divided down
	 * to truncated hours, so 24 h 59 min gives 24 (false) and 25 h gives true. An empty or missing
	 * date gives false.
	 */
	private boolean isPastTime() throws ParseException
	{
	    boolean bIsPast = false;
	    String time = UserKeeper.getGUIDDate(self);
	    SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmmss");
	    String curdate = dfs.format(new Date());
	    if (time != null && ! time.isEmpty() && curdate != null
	            && ! curdate.isEmpty())
	    {
	        // The current time is formatted and parsed with the same pattern, so both times lose
	        // sub-second precision before they are subtracted.
	        long begin = dfs.parse(curdate).getTime();
	        long end = dfs.parse(time).getTime();
	        long between = (begin - end) / 1000;// 除以1000是为了转换成秒
	
	        long hour = between / 60 / 60;
	
	        if (hour > 24)
	        {
	            bIsPast = true;
	        }
	    }
	    return bIsPast;
	}
	/**
	 * A status of 0 becomes "1" when an old email is stored locally and "2" when none is. Any
	 * other value is returned as its decimal text, e.g. 3 becomes "3".
	 */
	private String getEmailStatus(int result) throws ParseException
	{
	    String oldemailstatus;
	    if (result == 0)// 状态为0时，按本地是否保存旧邮箱确定状态
	    {
	    	// Any progress dialog still showing is dismissed here, and a failure while dismissing
	    	// is ignored.
	    	if(dialog!=null&&dialog.isShowing()){
	        try
	        {
	            dialog.dismiss();
	           
	        } catch (Exception e)
	        {
	           
	        }}
	        String localemail = UserKeeper.getOldEmail(self);
	        LogHelper.logD("GestureActity", "localemail:"+localemail);
	        if (localemail!=null&&! localemail.isEmpty())
	        {
	            oldemailstatus = "1";
	        }
	        else
	        {
	            oldemailstatus = "2";
	        }
	
	    } else
	    {
	        oldemailstatus = result + "";
	    }
	    return oldemailstatus;
	}
	/**
	 * Shows the text from the message field in a dialog that cannot be cancelled; OK only closes
	 * the dialog, and the screen stays open.
	 */
	private void showErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	dialog.dismiss();
            	
                        }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
	/**
	 * Same dialog as the no-argument version, but the text is passed in, so the message field is
	 * left unchanged.
	 */
	private void showErrorDialog(String errorMsg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("提示");
	    builder.setMessage(errorMsg);
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            
	        }
	    });
	    builder.setCancelable(false);
	    builder.create().show();
	}
	
	/**
	 * 显示提示框
	 */
	private void showEmailDialog(String errorMsg)
	{
	    // Not cancellable, and OK also finishes the activity, so the user cannot stay on this
	    // screen after the notice.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("提示");
	    builder.setMessage(errorMsg);
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            dialog.dismiss();
	            finish();
	        }
	    });
	    builder.setCancelable(false);
	    builder.create().show();
	}
}
