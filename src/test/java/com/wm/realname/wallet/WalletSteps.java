/*
 * Holds steps shared by the wallet tests: setting up a user, waiting for and answering dialogs,
 * typing, and reading which screen was launched. user comes first in each test, because it starts
 * the local test server, stores the ID number as the logged-in user and adds coins through
 * WalletApi. password writes a wallet password straight to that server over HTTP, so a test can
 * begin with one already set.
 */
package com.wm.realname.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.util.UserKeeper;
import com.wm.stub.Crypto;
import com.wm.stub.WalletApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Shared steps of the wallet tests. */
final class WalletSteps {
    private WalletSteps() {
    }

    /** Logs this ID number in locally and gives it the coins. */
    static void user(String idcard, int coins) {
        // The server has to be running before WalletApi or the app are used.
        TestSupport.server();
        UserKeeper.setIdcard(RuntimeEnvironment.getApplication(), idcard);
        WalletApi.addCoins(idcard, coins);
    }

    /** Waits for an alert whose message contains the text, and returns it. */
    static AlertDialog dialog(String text) {
        // Polls until the latest alert is showing and contains the text, then checks again. On a
        // timeout it fails and reports the last message seen instead of returning the wrong
        // dialog.
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !String.valueOf(shadowOf(d).getMessage()).contains(text)) {
            throw new AssertionError("no dialog with: " + text + (d == null ? "" : " (last: " + shadowOf(d).getMessage() + ")"));
        }
        return d;
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // next returns null when nothing was started or the intent names no component.
        // getShortClassName gives the name relative to the package, such as .ui.WalletActivity.
        return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
    }

    /** Sets a wallet password with three security answers "a1".."a3" on the stand-in, as the app's set-up does. */
    static void password(String idcard, String pwd) throws Exception {
        String q = "[{\"question\":\"q1\",\"answer\":\"a1\"},{\"question\":\"q2\",\"answer\":\"a2\"},{\"question\":\"q3\",\"answer\":\"a3\"}]";
        // The ID number is encrypted and URL-encoded, the password is sent as its MD5, and the
        // three questions go as a URL-encoded JSON array.
        String body = "idcard=" + URLEncoder.encode(Crypto.encrypt(idcard), "UTF-8") + "&password=" + Crypto.md5(pwd)
                + "&question=" + URLEncoder.encode(q, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.server().port
                + "/Appapi/Password/setPaymentPwd").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the calling test.
        if (c.getResponseCode() != 200) throw new AssertionError("setPaymentPwd");
        c.disconnect();
    }

    static final int PWD = R.id.password_EditText;
}
