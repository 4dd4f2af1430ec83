/*
 * Start-up screen that decides where the app goes next. onCreate sends users to GuideActivity
 * whenever the stored version differs from the installed version name. Otherwise it derives the
 * stored user level from the saved phone number and photo, reads the openwifi extra, routes
 * through gotoNext and, unless openwifi was set, starts WifiService. gotoNext checks a gesture
 * password first, then level "2", then level "1" with the password-error flag. Each target opens
 * after a Handler delay and is followed by finish(). isFromBrowser is set from a key query
 * parameter or from openwifi, is read by the delayed runnables, and decides whether users are
 * asked for phone verification.
 */
package com.wm.realname.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.CommonUtil;
import com.wm.realname.util.Shared_User;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.wifi.service.WifiService;
import com.wm.realname.wifi.ui.SMBWifiActivity;

public class SplashActivity extends MyActivity{


    /**
     * Alias for this activity, used inside anonymous classes where this would refer to the inner
     * object.
     */
    private SplashActivity self = this;
    boolean isFromBrowser = false; // 标记处是否跳转到认证
    boolean isOpenWifi = false;// 是否连网页过来，强制连接wifi

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置平台属性
        Shared_User.curstomPlatform();

        setMyContentView(R.layout.activity_splash);
        setNoTitle();

        // Any mismatch between the stored and installed version names skips everything below,
        // including starting WifiService.
        if (!UserKeeper.getVersion(self).equals(
                CommonUtil.getVersionName(self))) {
            Intent intent = new Intent();
            intent.setClass(self, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            // With FLAG_ACTIVITY_BROUGHT_TO_FRONT an existing task is being resumed, so this
            // splash closes without routing or starting the service.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                //如果Activity在栈中已经存在则不在重新创建
                finish();
                return;
            }
            UserKeeper.setMainFrom(self, "");

            // Level is derived in order: a stored phone gives "1", then a stored photo overrides
            // it to "2", so a user with both ends at "2". With neither, the previous level is
            // kept.
            if (UserKeeper.getTel(self) != null
                    && !UserKeeper.getTel(self).equals("")) {
                UserKeeper.setLevel(self, "1");
            }
            if (UserKeeper.getPhoto(self) != null
                    && !UserKeeper.getPhoto(self).equals("")) {
                UserKeeper.setLevel(self, "2");
            }

            UserKeeper.setUpdate(self, "1");

            // openwifi defaults to false when the extra is missing.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                isOpenWifi = bundle.getBoolean("openwifi");   //强制连接wifi
            }

            // Routing here only schedules a delayed Handler task, so the service below starts
            // before the next screen opens.
            gotoNext();
            if (!isOpenWifi)
                //开启服务，程序运行时运行任务
                startService(new Intent(self, WifiService.class));
        }
    }

    private void gotoNext() {
        // 判断intent是否来自于认证，1:来自于认证，通过网页跳转而来
        Intent intent = getIntent();
        // A URI carrying a key query parameter marks a launch from a web page; the parameter's
        // value is not read here.
        Uri uri = intent.getData();
        if (uri != null) {
            if (uri.getQueryParameter("key") != null) {
                isFromBrowser = true;
            }
        }

        if (isOpenWifi) {
            // 如果是强制连接wifi，也要跳到半屏
            isFromBrowser = true;
        }

        //跳转的三个条件顺序：1.是否有手势密码，有 跳转到密码，没有 2.是否有照片 ，有 跳转到登录，没有3.是否有此手机，有跳转到手机登录，没有登录到新登陆界面

        if (!UserKeeper.getPassword(self).equals("")) {
            // A stored gesture password wins over every level check, and isFromBrowser is passed
            // on to GestureActivity.
            gotoUnlock(isFromBrowser);
        } else if (UserKeeper.getLevel(self).equals("2")) {//没有密码，等级为照片登录
            gotoIdCardLogin();
        } else if (UserKeeper.getLevel(self).equals("1") && UserKeeper.getPasswordError(self).equals("1")) {
            gotoTelLogin();
        } else if (UserKeeper.getLevel(self).equals("1")) {
            //来自网页则直接开启wifi
            if (isFromBrowser)
                gotoOpenWifi();
            else gotoNewLogin();
        } else gotoNewLogin();
    }

    //不登陆直接开启wifi
    private void gotoOpenWifi() {
        // Waits 3000 ms, instead of the 1000 ms used by the other routes, before opening
        // SMBWifiActivity.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(self, SMBWifiActivity.class);
                startActivity(intent);
                finish();
            }
        }, 3000L);
    }

    /**
     * 手势密码
     */
    private void gotoUnlock(final boolean isFromBrowser) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(self, GestureActivity.class);
                intent.putExtra("TYPE_GESTURE", 1);
                // TYPE_GESTURE is passed as the int 1, while IsFromBrowser is added only when
                // true, as the string "true".
                if (isFromBrowser) {
                    intent.putExtra("IsFromBrowser", "true");
                }
                startActivity(intent);
                finish();
            }
        }, 1000L);
    }

    /**
     * 主界面
     */
    private void gotoNewLogin() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // isFromBrowser is read when the delay ends; on a browser launch the
                // phone-verification prompt replaces MainActivity.
                if (isFromBrowser) {
                    prompPhoneRegWindow("该功能需进行手机认证，是否继续？");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(self, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000L);
    }

    /**
     * 身份证识别
     */
    private void gotoIdCardLogin() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(self, IdcardActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000L);
    }

    /**
     * 手机登录
     */
    private void gotoTelLogin() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(self, CheckTelActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000L);
    }

    /**
     * 跳转连接手机注册界面
     */
    private void prompPhoneRegWindow(String content) {
        // Non-cancelable, so the user must pick 是 or 否; both choices finish this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(content + "");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 跳转到认证页面,并在认证页面连接wifi
                Intent intent = new Intent();
                intent.setClass(self, NewTelActivity.class);
                intent.putExtra("jump", "wifi");//如果是跳转，就跳转到连接网络
                // "main" is stored as MainFrom before NewTelActivity opens with jump=wifi,
                // replacing the empty value onCreate wrote on this launch.
                UserKeeper.setMainFrom(self, "main");
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(self, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
