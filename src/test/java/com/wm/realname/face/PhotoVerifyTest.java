/*
 * Tests the photo step of real-name verification and the pages around it, against the test server.
 * photo() opens PhotoActivity with ID, name and phone extras. liveness() presses the camera button
 * and answers the LiveDetectActivity it starts with a prepared result bundle, so no camera runs. A
 * second press of the same button submits the photo. Outcomes are read from alerts, toasts, stored
 * UserKeeper values, AccountApi records and the next started activity. The ID re-check, ID entry
 * and fail pages are each opened directly with their own state.
 */
package com.wm.realname.face;

import static com.wm.realname.TestSupport.alert;
import static com.wm.realname.TestSupport.idle;
import static com.wm.realname.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelin.facelivedetection.LiveDetectActivity;
import com.dravelin.facelivedetection.utils.FileUtils;
import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.ui.FailActivity;
import com.wm.realname.ui.GestureActivity;
import com.wm.realname.ui.IdcardActivity;
import com.wm.realname.ui.NewIDCardActivity;
import com.wm.realname.ui.PhotoActivity;
import com.wm.realname.util.UserKeeper;
import com.wm.stub.AccountApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Photo verification (PhotoActivity with the result LiveDetectActivity returns), the ID re-check, ID entry, the fail page. */
@RunWith(AppTestRunner.class)
public class PhotoVerifyTest {
    /**
     * Three ID numbers that the server answers differently: LI is accepted at once, WANG is
     * approved after review, and SUN is rejected in review.
     */
    static final String LI = "440304199001011233", WANG = "310115198506152343", SUN = "320102198803030035";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserKeeper.setPassword(app, "");
    }

    private static String next(Activity a) {
        // Peeking leaves the intent queued, so a later getNextStartedActivity still returns it;
        // null when nothing has started.
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private PhotoActivity photo(String idcard, String name) {
        Intent i = new Intent().putExtra("IDCARD", idcard).putExtra("NAME", name).putExtra("TEL", "13900139000");
        PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class, i).setup().get();
        idle();
        return a;
    }

    /** A 480x640 JPEG: a grey picture with a lighter face-sized block, or one flat grey when blank. */
    static byte[] picture(boolean blank) {
        Bitmap bm = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.GRAY);
        if (!blank) {
            int[] face = new int[200 * 240];
            java.util.Arrays.fill(face, Color.rgb(230, 190, 160));
            // A 200x240 skin-coloured block placed at x 140, y 200, with a stride equal to its
            // width.
            bm.setPixels(face, 0, 200, 140, 200, 200, 240);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Takes the photo: the camera button starts the liveness check, which returns this bundle (RESULT_OK). */
    private static void liveness(PhotoActivity a, byte[] pic, String reason) {
        Bundle b = new Bundle();
        b.putByteArray("pic_result", pic);
        // check_pass is true exactly when a picture is given; a failure instead carries move "s"
        // and the given reason.
        b.putBoolean("check_pass", pic != null);
        if (pic == null) {
            b.putString("mMove", "s");
            b.putString("mRezion", reason);
        }
        // Before a photo is taken, this button starts the liveness check for a result; after one
        // is taken, the same button submits.
        a.findViewById(R.id.next_TextView2).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LiveDetectActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result code is RESULT_OK even for a failed check, since the outcome travels inside
        // the bundle.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", b));
        idle();
    }

    @Test
    public void passingPhotoIsAcceptedLevelTwoThenGesture() {
        PhotoActivity a = photo(LI, "李四");
        liveness(a, picture(false), null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.portrait_ImageView)).getDrawable()).getBitmap();
        assertEquals(358, shown.getWidth());
        assertEquals(441, shown.getHeight());
        a.findViewById(R.id.next_TextView2).performClick();
        // The submission is asynchronous, so the test waits for the page to finish before reading
        // what was stored.
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals("2", UserKeeper.getLevel(a));
        assertFalse(UserKeeper.getPhoto(a).isEmpty());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("TYPE_GESTURE", -1));
        assertEquals("李四", AccountApi.find(LI).name);
        // The server keeps the photo string without whitespace, so the stored copy is compared
        // with its whitespace removed.
        assertEquals(UserKeeper.getPhoto(a).replaceAll("\\s", ""), AccountApi.find(LI).photo);
    }

    /** Submits a photo that the server holds for review; the poll runs twice, the first still in review. */
    private PhotoActivity submitForReview(String id, String name) {
        PhotoActivity a = photo(id, name);
        liveness(a, picture(false), null);
        a.findViewById(R.id.next_TextView2).performClick();
        assertTrue(TestSupport.waitFor(() -> alert().contains("人工审核")));
        // While the photo is in review the level is not raised to "2".
        assertFalse("2".equals(UserKeeper.getLevel(a)));
        // The first five seconds bring the first poll, which is still in review; the next five
        // bring the second poll, whose outcome each test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(TestSupport.waitFor(() -> "正在审核中，请耐心等待".equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return a;
    }

    @Test
    public void pendingReviewIsPolledUntilApproved() {
        PhotoActivity a = submitForReview(WANG, "王五");
        // next() only peeks, so the same intent can be taken on the next line to check its
        // "activity" extra.
        assertTrue(TestSupport.waitFor(() -> GestureActivity.class.getName().equals(next(a))));
        assertEquals("PhotoActivity", shadowOf(a).getNextStartedActivity().getStringExtra("activity"));
        assertEquals("2", UserKeeper.getLevel(a));
        assertEquals(UserKeeper.getPhoto1(a), UserKeeper.getPhoto(a));
        assertEquals("王五", AccountApi.find(WANG).name);
    }

    @Test
    public void rejectedReviewLetsTheNextSubmissionThrough() {
        submitForReview(SUN, "孙七");
        assertTrue(TestSupport.waitFor(() -> alert().equals("审核未通过，请重新认证")));
        // the review is over: a new submission reaches the server (here it names the wrong person)
        PhotoActivity b = photo(SUN, "孙八");
        liveness(b, picture(false), null);
        b.findViewById(R.id.next_TextView2).performClick();
        assertTrue(TestSupport.waitFor(() -> alert().equals("姓名与身份证号码不符")));
    }

    @Test
    public void identityErrorPhotoErrorNetworkErrorAndFailedLiveness() {
        PhotoActivity a = photo(LI, "王二");
        liveness(a, picture(false), null);
        a.findViewById(R.id.next_TextView2).performClick();
        assertTrue(TestSupport.waitFor(() -> alert().equals("姓名与身份证号码不符")));
        // Confirming the mismatch opens ID entry, carrying the ID that was used.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewIDCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LI, next.getStringExtra("IDCARD"));

        PhotoActivity b = photo(LI, "李四");
        liveness(b, picture(true), null);
        b.findViewById(R.id.next_TextView2).performClick();
        assertTrue(TestSupport.waitFor(() -> alert().startsWith("照片中未检测到人脸")));
        // Confirming the no-face alert starts the liveness check again.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LiveDetectActivity.class.getName(), shadowOf(b).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // a network error leaves the submit button usable
        TestSupport.offline(() -> {
            b.findViewById(R.id.next_TextView2).performClick();
            // The button is disabled while the request is in flight and enabled again after the
            // network error toast.
            assertFalse(b.findViewById(R.id.next_TextView2).isClickable());
            assertTrue(TestSupport.waitFor(() -> "网络连接断开".equals(ShadowToast.getTextOfLatestToast())));
        });
        assertTrue(b.findViewById(R.id.next_TextView2).isClickable());

        PhotoActivity c = photo(LI, "李四");
        liveness(c, null, "5");
        // Reason "5" maps to the timeout reminder string.
        assertEquals(app.getString(R.string.htjc_fail_remind_timeout), alert());
    }

    @Test
    public void idRecheckRejectsBadAndOtherIdsThenOpensGesture() {
        UserKeeper.setIdcard(app, "11010519491231002X");
        IdcardActivity a = Robolectric.buildActivity(IdcardActivity.class).setup().get();
        // The page opens with a dialog, which is dismissed before any input.
        press(DialogInterface.BUTTON_POSITIVE);
        EditText id = a.findViewById(R.id.id_EditText);
        id.setText("12345");
        a.findViewById(R.id.next_TextView).performClick();
        // A badly formed ID gets its own message, different from the one for a well-formed ID that
        // does not match.
        String formatError = alert();
        assertFalse(formatError.isEmpty() || formatError.equals("身份验证失败，请重新输入"));
        press(DialogInterface.BUTTON_POSITIVE);
        id.setText(LI);
        a.findViewById(R.id.next_TextView).performClick();
        assertEquals("身份验证失败，请重新输入", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        // The stored ID written with a lower-case final x is still accepted.
        id.setText("11010519491231002x");
        a.findViewById(R.id.next_TextView).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("from"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void newIdCardStoresIdAndNameThenPhoto() {
        UserKeeper.setTel(app, "13900139000");
        NewIDCardActivity a = Robolectric.buildActivity(NewIDCardActivity.class,
                new Intent().putExtra("IDCARD", "4403041990010112").putExtra("NAME", "李四")).setup().get();
        // The 16-digit ID from the intent is refused with a toast and nothing starts.
        a.findViewById(R.id.next_TextView).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.idcard_EditText)).setText(LI);
        a.findViewById(R.id.next_TextView).performClick();
        // The typed ID and the name from the intent are stored, and PhotoActivity receives the
        // stored phone number.
        assertEquals(LI, UserKeeper.getIdcard(a));
        assertEquals("李四", UserKeeper.getName(a));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900139000", next.getStringExtra("TEL"));
        assertEquals("李四", next.getStringExtra("NAME"));
    }

    @Test
    public void failPageShowsReasonAndRestartsLiveness() {
        PhotoActivity p = photo(LI, "李四");
        // While it is open, the photo page is held in the static instance field.
        assertSame(p, PhotoActivity.instance);
        Bundle b = new Bundle();
        b.putString("mMove", "g");
        b.putString("mRezion", "1");
        // FileUtils is set up before looking up the fail page's views, which are found by type and
        // name rather than through R.
        FileUtils.init(app);
        FailActivity f = Robolectric.buildActivity(FailActivity.class, new Intent().putExtra("result", b)).setup().get();
        TextView reason = f.findViewById(FileUtils.getResIdByTypeAndName("id", "rezion_tv"));
        // Reason "1" shows the no-face reminder.
        assertEquals(app.getString(R.string.fail_remind_noface), reason.getText().toString());
        f.findViewById(FileUtils.getResIdByTypeAndName("id", "btn_again")).performClick();
        assertEquals(LiveDetectActivity.class.getName(), shadowOf(f).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
