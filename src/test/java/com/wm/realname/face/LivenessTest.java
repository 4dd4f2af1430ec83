package com.wm.realname.face;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The liveness check. The face SDK stand-in refuses its licence, so the activity closes at once; the detection steps
 * are driven behind that check: the helper directly, and the activity's own steps after setting up what onCreate
 * would have set up had the licence held.
 */
@RunWith(AppTestRunner.class)
public class LivenessTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveDetectHelper.setGazeSucceed(false);
    }

    /** A 640x480 NV21 camera frame: grey with a light block (the "face"), or flat grey when blank. */
    static byte[] frame(boolean blank) {
        byte[] f = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++)
                f[y * 640 + x] = (byte) (!blank && x > 220 && x < 420 && y > 140 && y < 340 ? 200 : 110);
        java.util.Arrays.fill(f, 640 * 480, f.length, (byte) 128);
        return f;
    }

    @Test
    public void helperFramesFireActionCallbacksBehindTheLicence() {
        assertEquals(-10, LiveDetectHelper.initSdk(app, new int[]{1, 2}));
        LiveDetectHelper h = new LiveDetectHelper();
        int[] pass = {0}, noFace = {0};
        h.setLiveDetectPassCallback(() -> pass[0]++);
        h.setNoFaceCallback(() -> noFace[0]++);
        byte[] face = new byte[480 * 640 * 3 / 2];
        System.arraycopy(frame(false), 0, face, 0, face.length);
        LiveDetectHelper.liveDetectSetMethod(new int[]{1});
        for (int i = 1; i < ValueUtils.getCurProcessMaxNum(); i++) LiveDetectHelper.startLiveDetect(face, null);
        assertEquals(0, pass[0]);
        for (int i = 0; i < 3; i++) LiveDetectHelper.startLiveDetect(face, null);
        assertEquals(1, pass[0]);
        byte[] blank = frame(true);
        for (int i = 0; i <= ValueUtils.getNoFaceNum(); i++) LiveDetectHelper.startLiveDetect(blank, null);
        assertEquals(1, noFace[0]);
        // gaze passes only once its time is up
        LiveDetectHelper.liveDetectSetMethod(new int[]{0});
        for (int i = 0; i < 20; i++) LiveDetectHelper.startLiveDetect(face, null);
        assertEquals(1, pass[0]);
        LiveDetectHelper.setGazeSucceed(true);
        LiveDetectHelper.startLiveDetect(face, null);
        assertEquals(2, pass[0]);
    }

    /** Opens the activity: the licence closes it; then sets up the views and the voice as onCreate would. */
    private ActivityController<LiveDetectActivity> behindLicence() throws Exception {
        ActivityController<LiveDetectActivity> c = Robolectric.buildActivity(LiveDetectActivity.class).create();
        LiveDetectActivity a = c.get();
        assertEquals("sdk授权已到期", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        call(a, "initView");
        set(a, "mMediaScanner", new MediaScanner(app));
        set(a, "mBaseSurfaceView", new BaseSurfaceView(a, null));
        call(a, "initBaseSurfaceView");
        c.start().resume().visible();
        // the preview surface's callbacks: the camera opens and previews
        SurfaceHolder holder = ((SurfaceView) a.findViewById(R.id.sfv_preview)).getHolder();
        a.surfaceCreated(holder);
        a.surfaceChanged(holder, 0, 480, 640);
        return c;
    }

    private static void call(Object o, String name) throws Exception {
        Method m = LiveDetectActivity.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }

    private static void set(Object o, String name, Object v) throws Exception {
        Field f = LiveDetectActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    /**
     * Feeds camera frames, 4 a second, until the activity hands back its result. (At this rate an action takes longer
     * than its prompt's time slot, so the next prompt never waits on the voice, which runs on the same clock.)
     */
    private static Bundle run(LiveDetectActivity a, boolean feed, int seconds) {
        for (int i = 0; i < seconds * 4 && shadowOf(a).getResultIntent() == null; i++) {
            if (feed || i == 0) a.onPreviewFrame(frame(false), null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            sleep(25); // lets the voice thread keep up with the clock
        }
        Intent result = shadowOf(a).getResultIntent();
        assertNotNull(result);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return result.getBundleExtra("result");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void passReturnsPhotoCarryingShakeAndNodCrops() throws Exception {
        LiveDetectActivity a = behindLicence().get();
        Bundle r = run(a, true, 60);
        assertTrue(r.getBoolean("check_pass"));
        byte[] pic = r.getByteArray("pic_result");
        Bitmap best = BitmapFactory.decodeByteArray(pic, 0, pic.length);
        assertEquals(480, best.getWidth());
        assertEquals(640, best.getHeight());
        // outer comment segment: the nod crop (tagged 2), then inside the rest: the shake crop (tagged 1)
        ByteArrayOutputStream rest = new ByteArrayOutputStream(), nod = new ByteArrayOutputStream();
        assertEquals(0, PgpUtil.decodePhotoInfo(new ByteArrayInputStream(pic), rest, nod));
        ByteArrayOutputStream best0 = new ByteArrayOutputStream(), shake = new ByteArrayOutputStream();
        assertEquals(0, PgpUtil.decodePhotoInfo(new ByteArrayInputStream(rest.toByteArray()), best0, shake));
        assertEquals(2, tag(nod.toByteArray()));
        assertEquals(1, tag(shake.toByteArray()));
        assertNotNull(BitmapFactory.decodeByteArray(shake.toByteArray(), 0, shake.size()));
    }

    /** The one-byte tag a crop carries in its own comment segment; the crop itself still decodes. */
    private static int tag(byte[] crop) {
        ByteArrayOutputStream img = new ByteArrayOutputStream(), info = new ByteArrayOutputStream();
        assertEquals(0, PgpUtil.decodePhotoInfo(new ByteArrayInputStream(crop), img, info));
        assertNotNull(BitmapFactory.decodeByteArray(img.toByteArray(), 0, img.size()));
        return info.toByteArray()[0];
    }

    @Test
    public void actionTimeoutGivesReasonFive() throws Exception {
        Field tick = ValueUtils.class.getDeclaredField("singleActionDectTime");
        tick.setAccessible(true);
        int old = tick.getInt(null);
        tick.setInt(null, 1);
        try {
            LiveDetectActivity a = behindLicence().get();
            Bundle r = run(a, false, 500);
            assertEquals(false, r.getBoolean("check_pass"));
            assertEquals("5", r.getString("mRezion"));
            assertEquals("g", r.getString("mMove"));
        } finally {
            tick.setInt(null, old);
        }
    }
}
