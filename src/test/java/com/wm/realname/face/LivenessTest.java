/*
 * Tests the face liveness check at two levels. The helper test feeds generated NV21 frames
 * straight into LiveDetectHelper and counts its pass and no-face callbacks. The activity tests
 * open LiveDetectActivity, whose licence check closes it in onCreate. They then call its private
 * setup steps by reflection, feed frames while stepping the main looper and waiting on the sound
 * thread, and finally read the bundle it returns. Static state shared between tests, namely the
 * gaze flag and the action tick in ValueUtils, is set in setUp or setTick and restored in
 * tearDown.
 */
package com.wm.realname.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravelin.facelivedetection.LiveDetectActivity;
import com.dravelin.facelivedetection.api.LiveDetectHelper;
import com.dravelin.facelivedetection.data.ValueUtils;
import com.dravelin.facelivedetection.utils.MediaScanner;
import com.dravelin.facelivedetection.utils.PgpUtil;
import com.dravelin.facelivedetection.view.BaseSurfaceView;
import com.wm.realname.AppTestRunner;
import com.wm.realname.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The liveness check. The face SDK stand-in refuses its licence, so the activity closes at once; the detection steps
 * are driven behind that check: the helper directly, and the activity's own steps after setting up what onCreate
 * would have set up had the licence held.
 */
@RunWith(AppTestRunner.class)
public class LivenessTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tearDown can pause the activity, and set to null once a test has destroyed it
     * itself.
     */
    private ActivityController<LiveDetectActivity> controller;
    /**
     * The sound view's HandlerThread: run() and catchUp() post to its looper, and tearDown quits
     * it.
     */
    private HandlerThread voice;
    /**
     * The tick value in place before setTick; zero means setTick did not run and there is nothing
     * to restore.
     */
    private int oldTick;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The gaze flag is static and one test sets it to true, so it is cleared before every
        // test.
        LiveDetectHelper.setGazeSucceed(false);
    }

    /** A 640x480 NV21 camera frame: grey with a light block (the "face"), or flat grey when blank. */
    static byte[] frame(boolean blank) {
        // NV21 holds a full-size luma plane followed by an interleaved chroma plane of half that
        // size: 640*480*3/2 = 460800 bytes.
        byte[] f = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++)
                f[y * 640 + x] = (byte) (!blank && x > 220 && x < 420 && y > 140 && y < 340 ? 200 : 110);
        // Chroma set to 128 carries no colour, so the frame is plain grey.
        java.util.Arrays.fill(f, 640 * 480, f.length, (byte) 128);
        return f;
    }

    @Test
    public void helperFramesFireActionCallbacksBehindTheLicence() {
        // The licence is refused with -10, yet the frame handling below still runs and fires its
        // callbacks.
        assertEquals(-10, LiveDetectHelper.initSdk(app, new int[]{1, 2}));
        LiveDetectHelper h = new LiveDetectHelper();
        int[] pass = {0}, noFace = {0};
        h.setLiveDetectPassCallback(() -> pass[0]++);
        h.setNoFaceCallback(() -> noFace[0]++);
        byte[] face = frame(false);
        LiveDetectHelper.liveDetectSetMethod(new int[]{1});
        // Starting at 1 feeds one frame fewer than getCurProcessMaxNum, which is not enough to
        // pass; the three frames after it cross the limit and fire the pass callback exactly once.
        for (int i = 1; i < ValueUtils.getCurProcessMaxNum(); i++) LiveDetectHelper.startLiveDetect(face, null);
        assertEquals(0, pass[0]);
        for (int i = 0; i < 3; i++) LiveDetectHelper.startLiveDetect(face, null);
        assertEquals(1, pass[0]);
        byte[] blank = frame(true);
        // getNoFaceNum() + 1 blank frames go one past the no-face limit and fire its callback
        // once.
        for (int i = 0; i <= ValueUtils.getNoFaceNum(); i++) LiveDetectHelper.startLiveDetect(blank, null);
        assertEquals(1, noFace[0]);
        // gaze passes only once its time is up
        LiveDetectHelper.liveDetectSetMethod(new int[]{0});
        for (int i = 0; i < 20; i++) LiveDetectHelper.startLiveDetect(face, null);
        assertEquals(1, pass[0]);
        // Setting the flag directly ends the gaze wait, so a single face frame then passes.
        LiveDetectHelper.setGazeSucceed(true);
        LiveDetectHelper.startLiveDetect(face, null);
        assertEquals(2, pass[0]);
    }

    /** Opens the activity: the licence closes it; then sets up the views and the voice as onCreate would. */
    private LiveDetectActivity behindLicence() throws Exception {
        // Only create() runs here; the licence check finishes the activity inside it, so start and
        // resume follow after the setup done by hand.
        controller = Robolectric.buildActivity(LiveDetectActivity.class).create();
        LiveDetectActivity a = controller.get();
        assertEquals("sdk授权已到期", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        ReflectionHelpers.callInstanceMethod(a, "initView");
        ReflectionHelpers.setField(a, "mMediaScanner", new MediaScanner(app));
        BaseSurfaceView sound = new BaseSurfaceView(a, null);
        // The view's own HandlerThread is kept so the test can sync with it and end it.
        voice = ReflectionHelpers.getField(sound, "mThread");
        // The field is replaced before initBaseSurfaceView runs, so that call works on the view
        // whose thread the test holds.
        ReflectionHelpers.setField(a, "mBaseSurfaceView", sound);
        ReflectionHelpers.callInstanceMethod(a, "initBaseSurfaceView");
        controller.start().resume().visible();
        // the preview surface's callbacks: the camera opens and previews
        SurfaceHolder holder = ((SurfaceView) a.findViewById(R.id.sfv_preview)).getHolder();
        a.surfaceCreated(holder);
        // A portrait 480x640 surface, the same shape as the photo a pass returns.
        a.surfaceChanged(holder, 0, 480, 640);
        return a;
    }

    /** Milliseconds a step of an action's progress bar takes (onCreate has read the default from the config). */
    private void setTick(int ms) throws Exception {
        // The old value is read first so that tearDown can put it back; the field is static and
        // would otherwise carry over into later tests.
        oldTick = ReflectionHelpers.getStaticField(ValueUtils.class, "singleActionDectTime");
        ReflectionHelpers.setStaticField(ValueUtils.class, "singleActionDectTime", ms);
    }

    /** Leaves the screen, which stops the progress thread and the camera, and ends the voice thread. */
    @After
    public void tearDown() throws Exception {
        if (voice != null) {
            voice.quit();
            voice.interrupt(); // frees it, should it wait in play() for a prompt that will never end
        }
        // Pausing stops the progress thread and the camera; this is skipped when the test has
        // already destroyed the activity.
        if (controller != null) controller.pause();
        if (oldTick > 0) ReflectionHelpers.setStaticField(ValueUtils.class, "singleActionDectTime", oldTick);
    }

    /**
     * Steps the clock a quarter second at a time, feeding a camera frame first (only in the first step unless feed),
     * until the activity hands back its result. After each step the voice thread catches up with the clock: play()
     * blocks its caller until the previous prompt's time slot has ended, so no prompt may find an ended slot still
     * unhandled on that thread. Fails, rather than hangs, if the voice thread stops answering or no result comes.
     */
    private Bundle run(LiveDetectActivity a, boolean feed) throws Exception {
        Handler sound = new Handler(voice.getLooper());
        // A wall-clock deadline, because the progress bar runs on real time and no number of
        // looper steps alone can guarantee a result.
        long end = System.currentTimeMillis() + 120000;
        for (int i = 0; shadowOf(a).getResultIntent() == null; i++) {
            assertTrue("no result within 2 minutes", System.currentTimeMillis() < end);
            if (feed || i == 0) a.onPreviewFrame(frame(false), null);
            else Thread.sleep(10); // the progress bar runs on real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The latch is counted down only after everything queued earlier on the voice thread
            // has run, so the step does not move on while a prompt from it is still pending.
            CountDownLatch caughtUp = new CountDownLatch(1);
            sound.post(caughtUp::countDown);
            assertTrue("the voice thread is stuck", caughtUp.await(30, TimeUnit.SECONDS));
            // Runs whatever the voice thread posted back to the main looper while the test waited.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return result.getBundleExtra("result");
    }

    @Test
    public void passReturnsPhotoCarryingShakeAndNodCrops() throws Exception {
        LiveDetectActivity a = behindLicence();
        setTick(100); // an action times out after about 100 s, however busy the machine
        Bundle r = run(a, true);
        // The failure reason goes into the message, so a failing run shows why the check did not
        // pass.
        assertTrue("reason " + r.getString("mRezion"), r.getBoolean("check_pass"));
        byte[] pic = r.getByteArray("pic_result");
        Bitmap best = BitmapFactory.decodeByteArray(pic, 0, pic.length);
        // The best photo comes back portrait, 480 wide and 640 high.
        assertEquals(480, best.getWidth());
        assertEquals(640, best.getHeight());
        // outer comment segment: the nod crop (tagged 2), then inside the rest: the shake crop (tagged 1)
        ByteArrayOutputStream rest = new ByteArrayOutputStream(), nod = new ByteArrayOutputStream();
        assertEquals(0, PgpUtil.decodePhotoInfo(new ByteArrayInputStream(pic), rest, nod));
        ByteArrayOutputStream best0 = new ByteArrayOutputStream(), shake = new ByteArrayOutputStream();
        assertEquals(0, PgpUtil.decodePhotoInfo(new ByteArrayInputStream(rest.toByteArray()), best0, shake));
        assertEquals(2, tag(nod.toByteArray()));
        assertEquals(1, tag(shake.toByteArray()));
        // The shake crop still decodes as an image once split off.
        assertNotNull(BitmapFactory.decodeByteArray(shake.toByteArray(), 0, shake.size()));
    }

    @Test
    public void passWithoutNodReturnsTheBestPhotoUnmerged() throws Exception {
        LiveDetectActivity a = behindLicence();
        // Gaze and shake only, with no nod; both the activity's positions and the helper's methods
        // get the same list, so they agree on the sequence.
        int[] gazeShake = {0, 1};
        ReflectionHelpers.setField(a, "positions", gazeShake);
        LiveDetectHelper.initSdk(app, gazeShake);
        setTick(100);
        Bundle r = run(a, true);
        assertTrue("reason " + r.getString("mRezion"), r.getBoolean("check_pass"));
        byte[] pic = r.getByteArray("pic_result");
        assertEquals(640, BitmapFactory.decodeByteArray(pic, 0, pic.length).getHeight());
        // Without a nod crop the photo carries no merged segment, and decodePhotoInfo reports -1
        // instead of splitting it.
        assertEquals(-1, PgpUtil.decodePhotoInfo(new ByteArrayInputStream(pic), new ByteArrayOutputStream(), new ByteArrayOutputStream()));
    }

    /** The one-byte tag a crop carries in its own comment segment; the crop itself still decodes. */
    private static int tag(byte[] crop) {
        ByteArrayOutputStream img = new ByteArrayOutputStream(), info = new ByteArrayOutputStream();
        assertEquals(0, PgpUtil.decodePhotoInfo(new ByteArrayInputStream(crop), img, info));
        assertNotNull(BitmapFactory.decodeByteArray(img.toByteArray(), 0, img.size()));
        // The first byte of the crop's info segment is its tag, 1 for shake and 2 for nod.
        return info.toByteArray()[0];
    }

    @Test
    public void actionTimeoutGivesReasonFive() throws Exception {
        LiveDetectActivity a = behindLicence();
        setTick(1); // an action times out after about 1 s
        // No frames are fed after the first, so the action cannot complete and must time out.
        Bundle r = run(a, false);
        assertEquals(false, r.getBoolean("check_pass"));
        assertEquals("5", r.getString("mRezion"));
        assertEquals("g", r.getString("mMove"));
        // leaving the screen for good ends the voice thread
        controller.pause().stop().destroy();
        // Nulling the controller keeps tearDown from pausing an activity that is already
        // destroyed.
        controller = null;
        // The join is bounded, so a thread that never ends fails the assertion instead of hanging
        // the test.
        voice.join(5000);
        assertFalse(voice.isAlive());
    }

    /**
     * A prompt asked for before the voice thread has started the previous one waits for that one's
     * slot, then plays; a pass asked for while a prompt's slot is running reports once.
     */
    @Test
    public void promptsQueueWithoutHangingAndPassReportsOnce() throws Exception {
        BaseSurfaceView sound = new BaseSurfaceView(app, null);
        voice = ReflectionHelpers.getField(sound, "mThread");
        int[] passes = {0};
        sound.setPassCompletionCallback(() -> passes[0]++);
        CountDownLatch busy = new CountDownLatch(1);
        // This task blocks the voice thread until busy is released, so the prompts below are asked
        // for before that thread can start them.
        new Handler(voice.getLooper()).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The first prompt returns at once; the second has to wait for the first one's slot, so it
        // runs on its own thread.
        sound.play(BaseSurfaceView.AUDIO_SHAKE);
        Thread second = new Thread(() -> sound.play(BaseSurfaceView.AUDIO_NOD));
        second.start();
        while (second.getState() != Thread.State.WAITING) Thread.sleep(5);
        busy.countDown();
        // At most 40 steps of 250 ms, about ten seconds of looper time, for the first slot to end
        // and the second prompt to start.
        for (int i = 0; i < 40 && second.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            second.join(250);
        }
        // The state is read before the interrupt, so the interrupt cannot hide a hang; the
        // interrupt then frees a thread that is still blocked so it does not outlive the test.
        boolean hung = second.isAlive();
        second.interrupt();
        assertFalse("the second prompt never started", hung);
        catchUp(); // the nod prompt has started
        sound.play(BaseSurfaceView.AUDIO_PASS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the nod prompt's slot ends too
        catchUp();
        // The pass asked for during the nod prompt's slot fires its callback exactly once.
        assertEquals(1, passes[0]);
    }

    /** Waits until the voice thread has run what is due. */
    private void catchUp() throws InterruptedException {
        CountDownLatch caughtUp = new CountDownLatch(1);
        new Handler(voice.getLooper()).post(caughtUp::countDown);
        assertTrue("the voice thread is stuck", caughtUp.await(30, TimeUnit.SECONDS));
    }
}
