/*
 * Shows the payment-security screen with two rows. "Set password" opens
 * WalletPasswordSubmitActivity with the extra activity="WalletActivity". "Forget password" asks
 * for confirmation first, then clears stored user info, sets the wallet-lock flag to "1" and opens
 * NewTelActivity with jump="newIdcard". Both paths finish this screen, so going back does not
 * return here.
 */
package com.wm.realname.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.UserKeeper;

public class PaymentSecurityActivity extends MyActivity {
    private LinearLayout set_password;
    private LinearLayout forget_password;
    private PaymentSecurityActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_payment_security);
        setMyTitle(mResources.getString(R.string.payment_security));

        set_password = (LinearLayout) findViewById(R.id.ll_set_password);
        forget_password = (LinearLayout) findViewById(R.id.ll_forget_password);

        set_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(self, WalletPasswordSubmitActivity.class);
                intent.putExtra("activity","WalletActivity");
                startActivity(intent);
                finish();
            }
        });

        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPassword();
            }
        });
    }

    /**
     * Nothing changes until the positive button is pressed; Cancel only closes the dialog, and the
     * dialog cannot be dismissed any other way.
     */
    private void forgetPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setTitle("提示");
        builder.setMessage(mResources.getString(R.string.pwdlock));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // User info is cleared before the lock flag is written, so the flag "1" is stored
                // after the cleanup.
                UserKeeper.cleanUserInfo(self);
                //设置钱包锁定标识，用来告知账户页页面跳转不一样
                UserKeeper.setWalletLock(self, "1");
                Intent intent = new Intent();
                intent.setClass(self, NewTelActivity.class);
                intent.putExtra("jump", "newIdcard");
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
