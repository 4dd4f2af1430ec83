/*
 * Checks the tab opened by tab_rb_2, hosted as LevelFragment in MainActivity: the update check,
 * the feedback form and the screens its other rows open. It also checks AboutActivity's share
 * intent and NewsActivity's page. Rows are clicked through AccountSteps.click, which returns the
 * short name of the activity started; each screen is then started on its own with start to check
 * its content. Replies come from StubServer, so waitFor is used wherever one is awaited.
 */
package com.wm.realname.account;

import static com.wm.realname.TestSupport.*;
import static com.wm.realname.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.fragment.LevelFragment;
import com.wm.realname.ui.AboutActivity;
import com.wm.realname.ui.FeedBackActivity;
import com.wm.realname.ui.NewsActivity;
import com.wm.realname.util.UserKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AboutTabTest {
    /**
     * The application of the current sandbox, used both for UserKeeper and for the shadow package
     * manager.
     */
    private final Context app = app();

    @Test
    public void updateCheckSaysUpToDateOrOffersTheNewerVersion() {
        // With the installed versionCode, the check ends in an alert whose message is the release
        // notes of a newer version.
        LevelFragment f = tab(R.id.tab_rb_2, "level_fragment");
        f.getView().findViewById(R.id.ll_sf_update).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("1. 修复已知问题\n2. 优化实名认证流程", alert());
        ShadowDialog.getLatestDialog().dismiss();

        // Raising the installed versionCode to 2 through the shadow package manager makes the same
        // click end in the up-to-date message, so the outcome depends on that number.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        f.getView().findViewById(R.id.ll_sf_update).performClick();
        assertTrue(waitFor(() -> alert().startsWith("您的软件已经是最新版")));
    }

    @Test
    public void feedbackServiceLogGuideAboutAndNews() {
        LevelFragment f = tab(R.id.tab_rb_2, "level_fragment");
        FragmentActivity host = f.getActivity();
        View v = f.getView();
        // The first click opens FeedBackActivity. Once a feedback with a contact has been stored,
        // the same row opens ConversationActivity instead.
        assertEquals("FeedBackActivity", click(host, v, R.id.ll_comment));
        FeedBackActivity fb = start(FeedBackActivity.class, null);
        ((EditText) fb.findViewById(R.id.contact_EditText)).setText("13800138000");
        ((EditText) fb.findViewById(R.id.content_EditText)).setText("签到日历看不清");
        fb.findViewById(R.id.next_TextView).performClick();
        // The form finishes only after the reply arrives. The contact number is then kept in
        // UserKeeper, and the row's target changes.
        assertTrue(waitFor(() -> fb.isFinishing()));
        assertEquals("13800138000", UserKeeper.getFeedback(app));
        assertEquals("ConversationActivity", click(host, v, R.id.ll_comment));

        assertEquals("LoginActivity", click(host, v, R.id.ll_kefu));
        assertEquals("SoftUpdateLogActivity", click(host, v, R.id.ll_news));
        assertEquals("InstructionsActivity", click(host, v, R.id.ll_photoguide));
        assertEquals("AboutActivity", click(host, v, R.id.ll_aboutus));

        // The version text is expected to read 1.0 here.
        AboutActivity about = start(AboutActivity.class, null);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_TextView)).getText().toString());
        about.findViewById(R.id.next_share).performClick();
        // The share button starts a chooser that wraps the send intent, so the shared text is read
        // from the chooser's EXTRA_INTENT.
        Intent share = next(about);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("http://app.example/download.html"));

        // NewsActivity takes its title and page address from the title and url extras, and loads
        // that address into its WebView.
        NewsActivity news = start(NewsActivity.class,
                new Intent().putExtra("title", "活动").putExtra("url", "http://www.walletapp.example/news/1.html"));
        assertEquals("http://www.walletapp.example/news/1.html",
                shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("活动", ((TextView) news.findViewById(R.id.base_title)).getText().toString());
    }
}
