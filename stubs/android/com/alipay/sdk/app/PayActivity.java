/*
 * Stand-in for the Alipay SDK's own payment screen (the SDK can't be had): shows the order and its outcome;
 * closing it lets PayTask.pay() return. Built in code, as the SDK brings no app resources.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

public class PayActivity extends Activity {
    static final String ID = "alipay_id", SUBJECT = "alipay_subject", FEE = "alipay_fee", PAID = "alipay_paid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView info = new TextView(this);
        info.setGravity(Gravity.CENTER);
        info.setTextSize(18);
        // Unlike Alipay's own screens, this one takes no payment and no login. Whether it shows
        // "paid" is decided by PayTask before it opens.
        info.setText("支付宝\n" + getIntent().getStringExtra(SUBJECT) + "\n¥" + getIntent().getStringExtra(FEE) + "\n\n"
                + (getIntent().getBooleanExtra(PAID, false) ? "支付成功" : "未付款（演示环境无法付款）"));
        root.addView(info);
        Button back = new Button(this);
        back.setText("返回商户");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(back);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            CountDownLatch l = PayTask.open.get(getIntent().getIntExtra(ID, 0));
            if (l != null) l.countDown();
        }
    }
}
