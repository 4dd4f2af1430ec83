/*
 * Runs a face liveness check on the camera preview. A guide phase waits for a well-exposed face
 * inside the guide frame. Then a configured, optionally shuffled, sequence of actions is prompted
 * one at a time with audio, frame animations and a timed circular progress bar. Each preview frame
 * goes to LiveDetectHelper, whose callbacks set shared flags (isFinished, isLivePassed, mRezion)
 * that processLiveDetectResult reads on the next frame; gaze, shake and nod frames are kept in
 * picture pools. On a pass the best front image is saved, merged with a shake and a nod image when
 * both exist, and packed into picbyte; on a failure a reason code and an action letter are sent.
 * Results go to SuccessActivity or FailActivity when those classes load, otherwise back to the
 * caller through setResult.
 */
package com.dravelin.facelivedetection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.FaceSDK.CompareScoreInterface;
import com.dravelin.FaceSDK.FaceQualityScoreCompare;
import com.dravelin.FaceSDK.QueuePicturePool;
import com.dravelin.FaceSDK.SortedPicturePool;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facelivedetection.anim.Rotate3dAnimation;
import com.dravelin.facelivedetection.api.LiveDetectHelper;
import com.dravelin.facelivedetection.data.ValueUtils;
import com.dravelin.facelivedetection.data.XmlParserHelper;
import com.dravelin.facelivedetection.debug.DrawRectRange;
import com.dravelin.facelivedetection.utils.CameraUtils;
import com.dravelin.facelivedetection.utils.DensityUtils;
import com.dravelin.facelivedetection.utils.FileUtils;
import com.dravelin.facelivedetection.utils.LogUtil;
import com.dravelin.facelivedetection.utils.LogcatFileManager;
import com.dravelin.facelivedetection.utils.MediaScanner;
import com.dravelin.facelivedetection.utils.PgpUtil;
import com.dravelin.facelivedetection.utils.ProcessPicUtil;
import com.dravelin.facelivedetection.utils.SdUtils;
import com.dravelin.facelivedetection.utils.StringUtils;
import com.dravelin.facelivedetection.utils.TimeUtils;
import com.dravelin.facelivedetection.view.BaseSurfaceView;
import com.dravelin.facelivedetection.view.RoundProgressBar;
import com.dravelin.facelivedetection.view.SurfaceDraw;
import com.dravelin.matching.UvcInputAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Work arrives from camera preview callbacks, BaseSurfaceView audio-completion callbacks and the
 * progress thread, and all of them share the flags below. UI changes from those callbacks are
 * posted to mHandler, which is bound to the thread that ran onCreate.
 */
public class LiveDetectActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Camera.AutoFocusCallback, Handler.Callback, View.OnClickListener {

    //引导语音是否播放结束
    private boolean isGuiVoiceOver = false;
    /**
     * While true, the progress thread reports a timeout when it reaches its end. showProgressbar
     * sets it, and the pass, no-face and several-faces paths clear it.
     */
    private boolean isProgressOver = true;

    /**
     * Once-only guard: setExtraForIntent and setExtraForIntentV1_2 clear it on first entry, so at
     * most one result is built. The detector callbacks check it and do nothing after that.
     */
    private boolean isOnly = true;
    /**
     * Once-only guard for sendFailMsg. The progress timeout sets it back to true so that its own
     * failure still goes out.
     */
    private boolean isFailOnly = true;

    //控制活检的启动
    private boolean isLiveDetectstart = true;

    //图片存放路径
    private static String dirPicSave = FileUtils.getSdcardPath() + "/DCIM/";
    /**
     * File names written under dirPicSave while building the result: the best front image, the two
     * merge outputs bestPic1 and bestPic2, and the tagged shake and nod images.
     */
    private static String sdcardPath = "bestPic.jpg";
    private static String sdcardPath1 = "bestPic1.jpg";
    private static String sdcardPath2 = "bestPic2.jpg";
    private static String shakePath = "shakePic.jpg";
    private static String nodPath = "nodPic.jpg";
    private String currTime;

    private AnimationDrawable adShake, adNod, adLeft, adRight;

    private int heightPixels, widthPixels;
    /**
     * Milliseconds the progress thread sleeps per step. Zero marks that the current action has
     * ended, which stops the thread from reporting a timeout.
     */
    private int sleepTime;

    //各动作提示布局
    private LinearLayout llShake, llNod, llGaze, llLeft, llRight;

    //线程是否循环
    private boolean isProgressRun;
    /**
     * Progress step counter from 0 to 1001, written by the progress thread and reset in
     * showProgressbar and onPause.
     */
    private int mCount;
    //图像采集
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    private MediaScanner mMediaScanner;

    /**
     * Index into positions of the action being prompted. onNextOneCompletion advances it after
     * each passed action.
     */
    private int ntimes = 0;
    /**
     * One-letter code of the last prompted action (g, s, n, l or r), sent with a failure so the
     * receiver knows which action was running.
     */
    private String mMove = "o";
    /**
     * Failure reason code sent with a failure; "0" means no reason yet. The code sets 1 for no
     * face, 2 for several faces, 3 for not live, 4 for a wrong movement, 5 for a timeout and 6 for
     * a pass with no usable picture. It sets 7, 8 and 9 for 3D, colour and continuity problems
     * when reasons are distinguished, and 10 for all three otherwise.
     */
    private String mRezion = "0";
    private final String TAG = LiveDetectActivity.class.getSimpleName();

    private LogcatFileManager log;//保存日志到本地

    private RoundProgressBar mRoundProgressBar;
    private Thread threadForProgress;

    private SurfaceDraw rectSurfaceView;
    private LinearLayout ll_start;

    private TextView txt_message;
    private TextView txt_gaze;
    /**
     * Bytes sent as pic_result. They hold the plain result image, and are replaced by the
     * PGP-built form when rect adding is enabled.
     */
    private byte[] picbyte;//活体检测返回的结果

    /**
     * Set by the failure callbacks. processLiveDetectResult consumes it on the next frame and
     * resets it.
     */
    private boolean isFinished;//活体检测过程中为非正常状态
    /**
     * True from an action passing until its next-one audio has been started. Whichever of the pass
     * callback or the action-audio completion finds the player free plays that audio.
     */
    private boolean hasActionSuccess;//一种活体检测动作成功的标识
    private boolean isLivePassed;//活体检测是否通过
    private boolean isPause;
    private boolean isPalyOver;

    private BaseSurfaceView mBaseSurfaceView;
    /**
     * True once action detection has started. It lets a failure, a timeout or a pause produce a
     * result instead of just closing the screen.
     */
    private boolean notSkipBack;

    /**
     * Count of passed actions; when it reaches positions.length, all actions are done.
     */
    private int nSuccessCnt;

    /**
     * Set once the session is ending. It blocks the back button, the hint text update and the
     * result path in releaseForCommon.
     */
    private boolean hasFinishStart;
    /**
     * Set when the camera opens and when the guide voice ends. The first preview frame that finds
     * the player idle turns it into isPalyOver, and only then are frames fed to the detector.
     */
    private boolean isFirstPlay;

    private String actionHint;

    private boolean hasToastShowed;
    /**
     * True only after onCreate has loaded the config and initialised. The camera-failure paths act
     * only while it is true and then clear it, so they toast and finish once.
     */
    private boolean hasXmlParsed;

    /**
     * True while the fail audio (or, below, the pass audio) is playing. If the activity pauses
     * meanwhile, dealResult delivers the pending result at once.
     */
    private boolean isFailPlaying;
    private boolean isSuccessPlaying;

    //活体检测动作的顺序
    private int[] positions;

    //参与排序的容器
    private SortedPicturePool frontPool = new SortedPicturePool(ValueUtils.getMaxImgNum());
    /**
     * Queues built with sizes 3 and 1 for shake and nod frames. processPic searches them newest
     * first for a frame with a clippable face.
     */
    private QueuePicturePool shakePool = new QueuePicturePool(3);
    private QueuePicturePool nodPool = new QueuePicturePool(1);

    /**
     * Detector mode in force. onPreviewFrame uses it to decide which pool receives the frame.
     */
    private int currentAction;//当前活体检测动作
    private Handler mHandler;

    private Animation animationForR2LOut;
    /**
     * Guide rectangle from DrawRectRange, used as the region for the guide and gaze quality
     * checks.
     */
    private FaceDetect.THIDFaceRect guideTHIDFaceRect;
    //引导过程是否通过
    private boolean isGuidePassed;

    //开始按钮图标
    private ImageView ivStart;

    //返回按钮图标
    private ImageView ivReturn;

    //引导过程中的曝光提示
    private TextView tv_tip;
    private RelativeLayout rl_tip;

    private Toast mToast;
    //动作提示的ImageView
    private ImageView imgShake, imgNod, imgleft, imgright, imgGuider, imgSucceed;
    private ImageView ivGuider;
    private ImageView ivFaceRect;

    /**
     * Set when the guide voice starts. After that, a failed quality check starts the guide
     * background flicker.
     */
    private boolean flickerable = false;
    //标记闪烁背景
    AnimationDrawable backgroundAnim = null;

    //标记活体检测成功动画
    AnimationDrawable succeedAnim = null;

    /**
     * True for the first second after the camera opens. During that time, continuity failures
     * before the guide passes are dropped and guide frames are not collected.
     */
    private boolean ignorBadContinuity = true;

    private boolean isGuidVoiceStart = false;//引导语音播放中为true

    /**
     * Makes startLiveDectAfterGuide run its body only once.
     */
    private boolean firstActionPlayCount = true;
    /**
     * Set by the under-exposure callback and cleared by a valid or failed quality check. While
     * true, startFaceInRunnable keeps re-posting itself instead of playing the guide voice.
     */
    private boolean isUnderExposure = false;


    /**
     * The config must be parsed before initForCreate, because initPositions reads the action list
     * from ValueUtils. The detector callbacks are registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the thread running onCreate; other callbacks post their UI work
        // and delayed steps through it.
        mHandler = new Handler(this);
        FileUtils.init(this);
        hasXmlParsed = false;
        //在onCreate()调用中先加载配置数据
        XmlParserHelper.getInstance().getConfigData(this, null);
        initForCreate();
        hasXmlParsed = true;

        initLiveDectCallback();
    }

    /**
     * Starts writing the logcat to log.txt in a folder named by the formatted current date under
     * the crash-log path, creating the folder when it is missing.
     */
    private void openLog() {
        log = LogcatFileManager.getInstance();
        if (log != null) {
            currTime = TimeUtils.getDateFormat(2);
            File mfile = new File(FileUtils.getCrashLogPath() + currTime + "/");
            if (!mfile.exists()) {
                mfile.mkdirs();
            }
            log.start(mfile.getAbsolutePath() + "/" + "log.txt");
        }
    }

    /**
     * Registers the detector callbacks. Most failure callbacks act only after the guide has passed
     * and while both once-only guards hold. They set isFinished and a reason, and the next frame's
     * processLiveDetectResult reports the failure. stopProgressBar(false) ends the progress thread
     * so it does not also report a timeout.
     */
    private void initLiveDectCallback() {
        LiveDetectHelper liveDetectHelper = new LiveDetectHelper();
        liveDetectHelper.setBad3dStructureCallback(new LiveDetectHelper.Bad3DStructureCallback() {
            @SuppressWarnings("static-access")
            @Override
            public void onBad3DStructureResult() {
                if (isGuidePassed && isOnly && isFailOnly) {
                    LogUtil.i(TAG, "3D异常回调处理 isOnly" + mRezion);
                    isFinished = true;
                    stopProgressBar(false);
                    // With reason distinction off, the 3D, colour and continuity problems all
                    // report code 10.
                    if (ValueUtils.isDistingguishReason()) {
                        mRezion = "7";
                    } else {
                        mRezion = "10";
                    }
                    LogUtil.i(TAG, "243 mRezion = " + mRezion);
                }
            }
        });
        liveDetectHelper.setBadColorCallback(new LiveDetectHelper.BadColorCallback() {
            @Override
            public void onBadColorResult() {
                if (isGuidePassed && isOnly && isFailOnly) {
                    isFinished = true;
                    stopProgressBar(false);
                    if (ValueUtils.isDistingguishReason()) {
                        mRezion = "8";
                    } else {
                        mRezion = "10";
                    }
                    LogUtil.i(TAG, "onBadColorResult(), mRezion = " + mRezion);
                }
            }
        });
        liveDetectHelper.setBadContinuityCallback(new LiveDetectHelper.BadContinuityCallback() {
            @Override
            public void onBadContinuityResult() {
                // Before the guide passes, continuity failures within the first second after the
                // camera opens are dropped.
                if (!isGuidePassed && ignorBadContinuity) {
                    return;
                }
                // While the guide voice is playing, a continuity failure restarts the guide
                // collection instead of failing. After the guide has passed, it fails with code 9
                // or 10.
                if (!isGuidePassed && isGuidVoiceStart && !isGuiVoiceOver) {
                    resetGuide();
                } else {
                    if (isOnly && isFailOnly && isGuidePassed) {
                        isFinished = true;
                        stopProgressBar(false);
                        if (ValueUtils.isDistingguishReason()) {
                            mRezion = "9";
                        } else {
                            mRezion = "10";
                        }
                        LogUtil.i(TAG, "onBadContinuityResult(), mRezion = " + mRezion);
                    }
                }
            }
        });
        liveDetectHelper.setBadMovementCallback(new LiveDetectHelper.BadMovementCallback() {
            @Override
            public void onBadMovementTypeResult() {
                if (isGuidePassed && isOnly && isFailOnly) {
                    isFinished = true;
                    stopProgressBar(false);
                    mRezion = "4";
                    LogUtil.i(TAG, "onBadMovementTypeResult(), mRezion = " + mRezion);
                }
            }
        });
        liveDetectHelper.setNoFaceCallback(new LiveDetectHelper.NoFaceCallBack() {
            @Override
            public void onNoFaceResult() {
                if (isGuidePassed) {
                    // Acts only when no reason is set yet, so an earlier reason is kept. Unlike
                    // the other failures, it sends the fail message at once and clears
                    // isProgressOver so the progress thread adds no timeout.
                    if (StringUtils.isStrEqual(mRezion, "0")) {
                        isLiveDetectstart = false;
                        stopProgressBar(false);
                        isFinished = true;
                        mRezion = "1";
                        sendFailMsg(false);
                        isProgressOver = false;
                    }
                }
            }
        });
        liveDetectHelper.setNotLiveCallback(new LiveDetectHelper.NotLiveCallback() {
            @Override
            public void onNotLiveCallback() {
                if (isGuidePassed) {
                    if (isOnly && isFailOnly) {
                        isFinished = true;
                        stopProgressBar(false);
                        mRezion = "3";
                        LogUtil.i(TAG, "onNotLiveCallback(), mRezion = " + mRezion);
                    }
                }
            }
        });
        liveDetectHelper.setNotSingleFaceCallback(new LiveDetectHelper.NotSingleFaceCallback() {
            @Override
            public void onNotSingleFaceResult() {
                if (isGuidePassed) {
                    if (StringUtils.isStrEqual(mRezion, "0")) {
                        isLiveDetectstart = false;
                        stopProgressBar(false);
                        isFinished = true;
                        mRezion = "2";
                        sendFailMsg(false);
                        isProgressOver = false;
                    }
                }
            }
        });
        liveDetectHelper.setLiveDetectPassCallback(new LiveDetectHelper.LiveDetectPassCallback() {
            @Override
            public void onLiveDetectPass() {
                // nSuccessCnt counts passed actions. With three actions, the third pass gives 3 <=
                // 3 and ends the sequence; earlier passes move on to the next action.
                if (isOnly && isFailOnly) {
                    hasActionSuccess = true;
                    isFinished = false;
                    nSuccessCnt++;
                    isProgressOver = false;

                    LogUtil.i(TAG, "onLiveDetectPass(), nSuccessCnt = " + nSuccessCnt);

                    if (positions.length <= nSuccessCnt) {
                        hasActionSuccess = false;
                        // A pass with no stored front image cannot produce a picture, so it is
                        // turned into reason 6 and ends as a failure.
                        if (frontPool.getPictruePool().size() > 0) {
                            isLivePassed = true;
                        } else {
                            mRezion = "6";
                            hasFinishStart = true;
                            isFinished = true;
                        }
                    } else {
                        // stopProgressBar(true) zeroes sleepTime, so the progress thread ends
                        // without a timeout. If the player is idle, the next-one audio starts
                        // here. Otherwise hasActionSuccess stays true and the action-audio
                        // completion callback starts it.
                        stopProgressBar(true);
                        if (mBaseSurfaceView.getStatus() == BaseSurfaceView.STATE_OVER) {
                            hasActionSuccess = false;
                            mBaseSurfaceView.play(BaseSurfaceView.AUDIO_NEXT_ONE);
                            startSucceedAnim();
                            Log.d(TAG, "startSucceedAnim,活检动作结束后，闲置动作之前，nextone 语音之后");
                        }
                        // The detector stays idle until the next prompt sets the next action's
                        // mode one second after it is shown.
                        int[] methodIdx = {LiveDetectHelper.ACTION_IDLE};
                        LiveDetectHelper.liveDetectSetMethod(methodIdx);
                        currentAction = LiveDetectHelper.ACTION_IDLE;
                    }
                }
            }
        });
        liveDetectHelper.setUnderExposureCallback(new LiveDetectHelper.UnderExposureCallback() {
            @Override
            public void onUnderExposure() {
                // Under-exposure also holds back the guide voice through startFaceInRunnable.
                isUnderExposure = true;
                updateUIOnUnderExposure();
            }
        });
        liveDetectHelper.setOverExposureCallback(new LiveDetectHelper.OverExposureCallback() {
            @Override
            public void onOverExposure() {
                updateUIOnOverExposure();
            }
        });
        liveDetectHelper.setQualityCheckFailCallback(new LiveDetectHelper.QualityCheckFailCallback() {
            @Override
            public void onQualityCheckFail() {

                // backgroundAnim is assigned in onResume's delayed task. The flicker starts only
                // after the guide voice has begun.
                if (flickerable) {
                    backgroundAnim.start();
                }
                updateUIOnQualityCheckFail();
            }
        });

        liveDetectHelper.setQualityCheckSucessCallback(new LiveDetectHelper.QualityCheckSucessCallback() {
            @Override
            public void onQualityCheckSucess() {
                Log.e(TAG, "引导过程中的质检已经成功     " + "!isGuidePassed = " + !isGuidePassed + " !hasFinishStart = "
                        + !hasFinishStart + "  isGuidVoiceStart = " + isGuidVoiceStart + " isGuiVoiceOver ="
                        + isGuiVoiceOver);
                // A quality-check success ends the guide only while the guide is pending and its
                // voice is either not started or finished. startLiveDectAfterGuide itself runs its
                // body once.
                if (!isGuidePassed && !hasFinishStart) {
                    if (!isGuidVoiceStart || isGuiVoiceOver) {
                        Log.d(TAG, "引导过程结束，开始动作检测");
                        startLiveDectAfterGuide();
                    }
                }
            }
        });
        liveDetectHelper.setQualityCheckValidCallback(new LiveDetectHelper.QualityCheckValidCallback() {
            @Override
            public void onQualityCheckValid() {
                backgroundAnim.stop();
                if (rl_tip != null) {
                    isUnderExposure = false;
                    rl_tip.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Pausing ends the session: releaseForCommon reports or finishes, the camera stops, the
     * detector wrapper is cleared and all three pools are emptied, so no frames from before are
     * kept.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mRoundProgressBar.setProgressRunnable(false);
        releaseForCommon();
        try {
            CameraUtils.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "摄像头关闭失败！", Toast.LENGTH_LONG).show();
        }
        LiveDetectHelper.setGazeSucceed(false);
        mCount = 0;

        LiveDetectHelper.setmFaceLiveDetectWrapper(null);

        frontPool.clear();
        shakePool.clear();
        nodPool.clear();

        if (log != null) {
            log.stop();
        }
        FileUtils.setmContext(null);
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaseSurfaceView != null) mBaseSurfaceView.release();
        System.gc();
    }

    // ======================实现Callback接口的抽象方法==============================//
    @Override
    public void onPreviewFrame(byte[] dataArrayIn, Camera camera) {
        // Frames are handled only while not paused. The mirror and flip calls assume a fixed
        // 640x480 frame, and the flip is applied only for the listed device models.
        if (!isPause) {
            //旋转数据,手机翻转摄像头数据
            UvcInputAPI.UVCYuvSPMirror(640, 480, dataArrayIn, 90, 1);
            //部分机型画面上下翻转
            if(Build.MODEL.equals("ATH-UL00") || Build.MODEL.equals("ATH-AL00") || Build.MODEL.equals("N1T") || Build.MODEL.equals("N5117")
                    || Build.MODEL.equals("N5207") || Build.MODEL.equals("N5209")) UvcInputAPI.UVCYuvFlip(640, 480, dataArrayIn);
            try {
                // After the guide has passed, detection runs only while isLiveDetectstart is set.
                // It is set one second after each prompt, and cleared on results, surface changes
                // and timeout.
                if (isGuidePassed) {
                    if (isLiveDetectstart) {
                        if (isFirstPlay && mBaseSurfaceView.getStatus() == BaseSurfaceView.STATE_OVER) {
                            isFirstPlay = false;
                            isPalyOver = true;
                        }

                        // Frames are fed to the detector until a pass or failure is recorded.
                        // processLiveDetectResult below still runs on every frame, so a recorded
                        // outcome is acted on at the next frame.
                        if (!isLivePassed && isPalyOver && !isFinished) {
                            // The frame counter is read before startLiveDetect and stored back
                            // after the pool updates. Its parity selects every other frame for the
                            // gaze quality check.
                            int fps = LiveDetectHelper.getFps();
                            LiveDetectHelper.startLiveDetect(dataArrayIn, null);

                            //凝视动作时隔帧进行质检，收集正面照
                            if ((currentAction == LiveDetectHelper.ACTION_GAZE) && (fps % 2 == 0)) {
                                Log.d("gaze", "fps%2==0  && currentAction = " + currentAction);
                                FaceDetect.THIDFaceQualityScore tHIDFaceQualityScore = LiveDetectHelper
                                        .qualityCheckForGuide(guideTHIDFaceRect, dataArrayIn, false);
                                if (tHIDFaceQualityScore != null) {
                                    frontPool.updatePicturePool(new FaceQualityScoreCompare(tHIDFaceQualityScore),
                                            dataArrayIn);
                                }
                            }
                            // Shake and nod frames are queued without scoring; only gaze frames
                            // are quality-checked before entering frontPool.
                            if (currentAction == LiveDetectHelper.ACTION_SHAKE) {
                                shakePool.updatePicturePool(dataArrayIn);
                            }
                            if (currentAction == LiveDetectHelper.ACTION_NOD) {
                                nodPool.updatePicturePool(dataArrayIn);
                            }

                            LiveDetectHelper.setFps(fps);
                        }
                        //活体检测结果处理
                        processLiveDetectResult();
                    }
                } else {
                    // Guide phase: the detector runs in idle mode so that the exposure and quality
                    // callbacks fire. After the first second, each frame that passes the guide
                    // quality check goes into frontPool. Without a guide, the action sequence
                    // starts directly; liveStart sets isGuidePassed, so that branch runs once.
                    if(ValueUtils.isNeedGuide()) {
                        int[] methodIdx = {LiveDetectHelper.ACTION_IDLE};
                        LiveDetectHelper.liveDetectSetMethod(methodIdx);
                        currentAction = LiveDetectHelper.ACTION_IDLE;
                        Log.e("引导过程", "引导过程中的活检启动");
                        LiveDetectHelper.startLiveDetect(dataArrayIn, null);
                        if (!ignorBadContinuity) {
                            FaceDetect.THIDFaceQualityScore tHIDFaceQualityScore = LiveDetectHelper
                                    .qualityCheckForGuide(guideTHIDFaceRect, dataArrayIn, true);
                            if (tHIDFaceQualityScore != null) {
                                frontPool.updatePicturePool(new FaceQualityScoreCompare(tHIDFaceQualityScore),
                                        dataArrayIn);
                            }
                        }
                    }else{
                        if (!isPause) {
                            liveStart();
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory marks the session failed for the next
                // processLiveDetectResult.
                Toast.makeText(this, "内存不足", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                isFinished = true;
            }
        }
    }

    /**
     * Each surface change stops detection and resets the FileUtils save counters before the
     * preview restarts with this activity as frame callback. If the preview cannot start, the
     * camera is marked forbidden and the activity closes.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        isLiveDetectstart = false;
        FileUtils.setmSaveBitmapIndex(0);
        FileUtils.setTmpIndex(0);
        try {
            CameraUtils.startPreView(this, this, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
            CameraUtils.setHasForbidden(true);
            if (!hasToastShowed) {
                hasToastShowed = true;
                showToast(getResources().getString(
                        FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
            }
            finish();
        }
    }

    /**
     * On a successful open, schedules the end of the continuity-ignore window after 1 s and the
     * guide voice after 2 s. Failures toast and finish only while hasXmlParsed is true, and clear
     * it so a second failure does nothing.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            LogUtil.i(TAG,"openCameranew before");
            if (CameraUtils.openCamera(this, mSurfaceHolder)) {
                mSurfaceHolder.setKeepScreenOn(true);
                CameraUtils.setHasForbidden(false);
                hasToastShowed = false;

                isFirstPlay = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ignorBadContinuity = false;
                        Log.e("引导过程", "不在忽略连续性失败");
                    }
                }, 1000);
                mHandler.postDelayed(startFaceInRunnable, 2000);
                LogUtil.i(TAG,"openCameranew after");
            } else {
                if (hasXmlParsed) {
                    hasXmlParsed = false;
                    CameraUtils.setHasForbidden(true);
                    if (!hasToastShowed) {
                        hasToastShowed = true;
                        showToast(getResources().getString(
                                FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
                    }
                    hasFinishStart = true;
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (hasXmlParsed) {
                hasXmlParsed = false;
                CameraUtils.setHasForbidden(true);
                if (!hasToastShowed) {
                    hasToastShowed = true;
                    showToast(getResources().getString(
                            FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
                }
                finish();
            }
        }
    }

    /**
     * Detaches this callback and stops the camera. A stop failure is handled like a camera that
     * cannot start: marked forbidden, toasted once, and the activity finishes.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(false);
            mSurfaceHolder.removeCallback(this);
        }
        try {
            CameraUtils.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "摄像头关闭失败！", Toast.LENGTH_LONG).show();
            CameraUtils.setHasForbidden(true);
            if (!hasToastShowed) {
                hasToastShowed = true;
                showToast(getResources().getString(
                        FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
            }
            finish();
        }
        Log.d(TAG, "surfaceDestroyed() , stopCameranew");
    }

    @Override
    public void onAutoFocus(boolean focused, Camera camera) {
    }

    /**
     * Returning false passes each message on to Handler.handleMessage; the flow here uses posted
     * Runnables instead.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Hides the exposure tip and clears the under-exposure flag, which lets a waiting
     * startFaceInRunnable play the guide voice.
     */
    private void updateUIOnQualityCheckFail() {
        if (rl_tip != null) {
            isUnderExposure = false;
            rl_tip.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the guide ends: hides the tip and resets the start icon to its normal drawable.
     */
    private void updateUIOnQualityCheckSucess() {
        if (rl_tip != null) {
            rl_tip.setVisibility(View.GONE);
        }
        if (ivStart != null) {
            ivStart.setBackgroundResource(FileUtils
                    .getResIdByTypeAndName("drawable", "htjc_normal"));
        }
    }

    //过曝
    private void updateUIOnOverExposure() {
        if (rl_tip != null) {
            rl_tip.setVisibility(View.VISIBLE);
        }
        if (tv_tip != null) {
            tv_tip.setText(getResources().getString(FileUtils
                    .getResIdByTypeAndName("string", "htjc_guide_remind_bright")));
        }
    }

    //欠曝
    private void updateUIOnUnderExposure() {
        if (rl_tip != null) {
            rl_tip.setVisibility(View.VISIBLE);
        }
        if (tv_tip != null) {
            tv_tip.setText(getResources().getString(FileUtils
                    .getResIdByTypeAndName("string", "htjc_guide_remind_dark")));
        }
    }


    /**
     * 根据算法的活体检测结果进行相应的操作
     */
    private void processLiveDetectResult() {
        // Runs on every frame while detection is on. Either outcome sets hasFinishStart. A failure
        // is consumed by resetting isFinished, and is reported only once action detection has
        // started (notSkipBack). A pass is reported here only when no extra check is configured.
        // The isOnly guard in setExtraForIntentV1_2 keeps repeated calls from building a second
        // result.
        if (isFinished || isLivePassed) {
            hasFinishStart = true;
            if (isFinished) {
                isFinished = false;//赋值后立刻改为false
                if (notSkipBack) {
                    setExtraForIntentV1_2(false);
                }
            }
            if (isLivePassed) {
                Log.d("result", "算法活检成功与最后的声音提示之间有较长的等待，等待中3");
                if (!ValueUtils.isNeedCheck() && notSkipBack) {
                    setExtraForIntentV1_2(false);
                }
            }
        }
    }

    /**
     * Both branches zero sleepTime, so a progress thread that reaches its end reports no timeout.
     * On failure the thread is also told to stop; on success it runs on to its end with no sleeps.
     */
    private void stopProgressBar(boolean isLiveDetectSuccess) {
        if (isLiveDetectSuccess) {
            sleepTime = 0;
        } else {
            releaseThreadForProgress();
            sleepTime = 0;
        }
    }

    @Override
    public void onClick(View v) {
        // The return button finishes only once; hasFinishStart also blocks it after a result has
        // started.
        if (v.getId() == FileUtils.getResIdByTypeAndName("id", "iv_return")) {
            if (!hasFinishStart) {
                hasFinishStart = true;
                finish();
            }
        }

    }

    //计算活体检测动作的排列组合，作为入参传递到初始化函数
    private void initForCreate() {
        // positions must exist before initSdk, which receives the action order.
        initPositions();
        int nRet = LiveDetectHelper.initSdk(this, positions);//返回值为0则表示初始化成功
        currentAction = positions[0];//设置第一次活体检测动作
        // -10 is handled as an expired licence and any other non-zero value as an init error; both
        // close the activity.
        if (nRet == -10) {
            Toast.makeText(this, "sdk授权已到期", Toast.LENGTH_SHORT).show();
            finish();
        } else if (nRet != 0) {
            Toast.makeText(this, "sdk初始化错误", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initView();
            LiveDetectHelper.setGazeSucceed(false);

            if (!CameraUtils.checkCameraHardware(this)) {//检测摄像头硬件，不可用则不启动
                CameraUtils.setHasForbidden(true);
                if (!hasToastShowed) {
                    hasToastShowed = true;
                    showToast(getResources().getString(
                            FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
                }
                finish();
            }
            if (!SdUtils.isSDCardEnable()) {
                Toast.makeText(this, "sdcard无法打开", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The audio and animation player is created only when storage is available, and
                // its completion callbacks are wired right after.
                mMediaScanner = new MediaScanner(getApplicationContext());
                //活体检测的反馈语音、图片
                mBaseSurfaceView = new BaseSurfaceView(this, null);
                initBaseSurfaceView();
            }
        }
    }

    /**
     * 启动引导过程的声音提示，欠曝时重新投递
     */
    private Runnable startFaceInRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the guide has passed, after a pause, or while the voice is already
            // playing. While under-exposed it re-posts itself with no delay, so it keeps polling
            // on the handler thread until exposure recovers.
            if (isGuidePassed || isPause) {
                return;
            }
            if (isGuidVoiceStart) {
                return;
            }

            if (isUnderExposure) {
                mHandler.post(startFaceInRunnable);
            } else {
                // From here on, failed quality checks start the background flicker.
                flickerable = true;

                isGuidVoiceStart = true;
                isGuiVoiceOver = false;

                mBaseSurfaceView.play(BaseSurfaceView.AUDIO_FACE_IN);
                Log.e("引导过程", "引导过程中的声音提示已启动");
            }

        }
    };

    //初始化动作顺序
    private void initPositions() {
        // The config holds the actions as a string, which is parsed to action codes.
        positions = StringUtils.stringToInts(ValueUtils.getActions());
        if (ValueUtils.isRandomable()) {
            changePosition();
        }
    }

    //随机排列活体检测动作的顺序
    private void changePosition() {
        // Fisher–Yates shuffle from the end: each slot i swaps with a random slot in 0..i. For
        // {A,B,C}, i=2 picks j in 0..2, i=1 picks j in 0..1, and i=0 always swaps with itself.
        Random rnd = new Random();
        //i为数组角标位，j为0~i范围内的随机数，两者交换
        for (int i = positions.length - 1; i >= 0; i--) {
            int j = rnd.nextInt(i + 1);

            // 交换
            exchange(j, i);
        }
    }

    //交换顺序的方法
    private void exchange(int j, int i) {
        int cur;
        cur = positions[j];
        positions[j] = positions[i];
        positions[i] = cur;
    }


    /**
     * Wires the audio-completion callbacks that move the flow forward: action audio leads to
     * next-one audio, then to the next prompt; fail audio leads to failResult; pass audio leads to
     * toSuccess. UI work from these callbacks is posted to mHandler.
     */
    private void initBaseSurfaceView() {
        //动作语音结束后执行的方法
        mBaseSurfaceView.setActionCompletionCallback(new BaseSurfaceView.ActionCompletionCallback() {
            @Override
            public void onActionCompletion() {
                if (!isPause) {
                    // If an action passed while its own prompt audio was still playing, the
                    // next-one audio starts now.
                    if (hasActionSuccess) {
                        mBaseSurfaceView.play(BaseSurfaceView.AUDIO_NEXT_ONE);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                startSucceedAnim();
                                Log.d(TAG, "hasActionSuccess 动作声音结束,  nextone声音结束");
                            }
                        });
                    }
                }
            }
        });

        mBaseSurfaceView.setFaceInCompletionCallback(new BaseSurfaceView.FaceInCompletionCallback() {

            @Override
            public void onFaceInCompletion() {
                // Once the guide voice has finished, the guide can end on the next quality-check
                // success, and isFirstPlay lets the first idle frame open detection.
                if (!isPause) {
                    Log.e(TAG, "引导过程中的活检已结束");
                    isGuidVoiceStart = false;
                    isGuiVoiceOver = true;
                    isFirstPlay = true;
                }
            }
        });

        mBaseSurfaceView.setFailCompletionCallback(new BaseSurfaceView.FailCompletionCallback() {
            @Override
            public void onFailCompletionCallback() {
                if (!isPause) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                failResult();
                            }
                        });
                    }
                }
            }
        });

        mBaseSurfaceView.setNextOneCompletionCallback(new BaseSurfaceView.NextOneCompletionCallback() {
            @Override
            public void onNextOneCompletion() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSucceedAnim();
                    }
                });

                if (!isPause) {
                    // ntimes becomes the index of the next action; only values 1 to 4 are handled,
                    // which covers sequences of up to five actions. The finished action's layout,
                    // positions[ntimes - 1], is animated out, and its listener then shows the
                    // action at ntimes.
                    ntimes++;

                    if ((1 == ntimes) || (2 == ntimes) || (3 == ntimes) || (4 == ntimes)) {
                        hasActionSuccess = false;
                        releaseThreadForProgress();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showPromptMessageForOut(ntimes - 1);
                            }
                        });
                        LogUtil.i(TAG, "+++++++ 1281 ++++++++");
                    }
                }
            }
        });

        mBaseSurfaceView.setPassCompletionCallback(new BaseSurfaceView.PassCompletionCallback() {
            @Override
            public void onPassCompletionCallback() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSucceedAnim();
                    }
                });
                // Success is delivered after the pass audio ends. Clearing isSuccessPlaying keeps
                // dealResult from delivering it a second time.
                if (!isPause) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toSuccess();
                        }
                    });
                    hasFinishStart = true;
                    isSuccessPlaying = false;
                }
            }
        });
    }

    private void initView() {
        //获取手机屏幕宽高
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        widthPixels = mDisplayMetrics.widthPixels;
        heightPixels = mDisplayMetrics.heightPixels;

        setContentView(FileUtils.getResIdByTypeAndName("layout", "htjc_activity_livedetect"));

        //预览surfaceView，按640x480比例设置高度
        mSurfaceView = (SurfaceView) findViewById(FileUtils.getResIdByTypeAndName("id", "sfv_preview"));
        // The height keeps the portrait 480x640 shape of the rotated preview; a 1080 px wide
        // screen gets a 1440 px tall surface.
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = widthPixels;
        lp.height = lp.width * 640 / 480;
        if (lp.width > widthPixels) {
            lp.width = widthPixels;
        }
        mSurfaceView.setLayoutParams(lp);

        mSurfaceHolder = mSurfaceView.getHolder();
        // surfaceCreated, surfaceChanged and surfaceDestroyed drive the camera lifecycle.
        mSurfaceHolder.addCallback(this);
        //裁剪区的view
        rectSurfaceView = (SurfaceDraw) findViewById(FileUtils.getResIdByTypeAndName("id", "sfv_rect"));
        guideTHIDFaceRect = new DrawRectRange(this).getGuidRect();
        ivFaceRect = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_facerect"));
        ivGuider = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_guider"));

        mRoundProgressBar = (RoundProgressBar) findViewById(FileUtils.getResIdByTypeAndName("id", "roundProgressBar"));
        ll_start = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_start"));
        ivStart = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_start"));
        ivReturn = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_return"));
        ivReturn.setOnClickListener(this);
        ivReturn.setVisibility(View.GONE);
        txt_message = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id", "txt_message"));
        txt_gaze = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id", "tv_gaze"));

        rl_tip = (RelativeLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "rl_tip"));
        tv_tip = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id", "tv_tip"));

        imgShake = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_shake"));
        imgNod = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_nod"));
        imgleft = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_left"));
        imgright = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_right"));
        llShake = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_shake"));
        llNod = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_nod"));
        llGaze = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_gaze3"));
        llLeft = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_left"));
        llRight = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_right"));
        imgGuider = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_guider"));
        imgSucceed = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_succeed"));
        // Each action hint image needs an AnimationDrawable background, since the casts here
        // depend on it.
        adShake = (AnimationDrawable) imgShake.getBackground();
        adNod = (AnimationDrawable) imgNod.getBackground();
        adLeft = (AnimationDrawable) imgleft.getBackground();
        adRight = (AnimationDrawable) imgright.getBackground();

        initAnim();
    }

    private void initAnim() {
        // The pivot is the centre of a 140 dp square, 70 dp each way. The out animation turns from
        // 0 to 180 degrees over 300 ms with acceleration, and does not hold its end state.
        int centerWidth = DensityUtils.dp2px(this, 140f);
        int centerHeight = DensityUtils.dp2px(this, 140f);
        animationForR2LOut = new Rotate3dAnimation(0, 180, centerWidth / 2.0f, centerHeight / 2, 0f,
                false);
        animationForR2LOut.setDuration(300);
        animationForR2LOut.setFillAfter(false);
        animationForR2LOut.setInterpolator(new AccelerateInterpolator());
    }

    //保存图片到sdcard
    private void setExtraForIntent(boolean noPlay) {
        // Result path that walks FileUtils.getPicPath() from the newest entry. After a pass, it
        // takes the first non-empty image when cutting is off, watermarks and packs it, plays the
        // pass audio and returns. With no usable image, a pass becomes reason 6; every case that
        // does not return sends the failure.
        LogUtil.i(TAG, " +++++ 687 LIVE_CALLBACK_12 ++++");
        if (isOnly) {
            isOnly = false;//only for one time
            isLiveDetectstart = false;
            if (!isFinishing()) {
                stopAnimation(ntimes);
            }
            List<String> picPaths = FileUtils.getPicPath();
            for (int i = picPaths.size() - 1; i >= 0; i--) {
                String path = picPaths.get(i);
                if (isLivePassed && StringUtils.isNotNull(path)) {
                    //转换成调用时所使用的一种规格（byte[]）
                    picbyte = FileUtils.imageToByte(path);
                    if ((picbyte != null) && (picbyte.length > 0)
                            && !ValueUtils.isCuttable()) {
                        boolean succeed = waterAndPgp(path, noPlay);
                        //活体检测结果通过
                        if (succeed) {
                            isSuccessPlaying = true;
                            stopProgressBar(true);
                            updateTxtMessage();
                            mBaseSurfaceView.play(BaseSurfaceView.AUDIO_PASS);
                            return;
                        }
                    }
                }
            }
            if (isLivePassed) {
                mRezion = "6";
            }
            sendFailMsg(noPlay);
        }
    }

    /**
     * Result path guarded by isOnly so it runs once. It stops detection and the current action
     * animation, then lets processPic build and announce the result. If that fails, a pass becomes
     * reason 6 and the failure is sent, silently when noPlay is set.
     */
    private void setExtraForIntentV1_2(boolean noPlay) {
        if (isOnly) {
            isOnly = false;//only for one time
            isLiveDetectstart = false;
            if (!isFinishing()) {
                stopAnimation(ntimes);
            }
            if (!processPic(noPlay)) {
                if (isLivePassed) {
                    mRezion = "6";
                }
                sendFailMsg(noPlay);
            }
        }
    }

    /**
     * Builds the result image from the pools. Each save relies on FileUtils.saveActionPic or
     * savePicByBlur adding the new file's path to the list from getPicPath(). That list is emptied
     * first, so the path is read at index 0. Returns true only when a picture was produced and the
     * pass audio started.
     */
    private boolean processPic(boolean noPlay) {
        TreeMap<CompareScoreInterface, byte[]> PictruePool = frontPool.getPictruePool();
        Iterator<Map.Entry<CompareScoreInterface, byte[]>> entries = PictruePool.entrySet().iterator();
        List<String> picPaths = FileUtils.getPicPath();

        //取最近一张可裁剪出人脸的摇头图片
        FileInputStream shakePhotoInfo = null;
        // Tries shake frames newest first. The first one whose saved file yields a face from
        // faceClipping is kept open as a stream for the merge.
        for (int i = shakePool.getPictruePool().size() - 1; i >= 0; i--) {
            picPaths.removeAll(picPaths);
            byte[] picture = shakePool.getPictruePool().get(i);
            FileUtils.saveActionPic(picture);
            String shakePath = picPaths.get(0);
            byte[] picByte = FileUtils.imageToByte(shakePath);
            boolean hasFace = LiveDetectHelper.faceClipping(BitmapFactory.decodeByteArray(picByte, 0, picByte.length), shakePath);
            if (hasFace) {
                try {
                    shakePhotoInfo = new FileInputStream(shakePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        //取最近一张可裁剪出人脸的点头图片
        FileInputStream nodPhotoInfo = null;
        // The same search over the nod queue.
        for (int i = nodPool.getPictruePool().size() - 1; i >= 0; i--) {
            picPaths.removeAll(picPaths);
            byte[] picture = nodPool.getPictruePool().get(i);
            FileUtils.saveActionPic(picture);
            String nodPath = picPaths.get(0);
            byte[] picByte = FileUtils.imageToByte(nodPath);
            boolean hasFace = LiveDetectHelper.faceClipping(BitmapFactory.decodeByteArray(picByte, 0, picByte.length), nodPath);
            if (hasFace) {
                try {
                    nodPhotoInfo = new FileInputStream(nodPath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        if (isLivePassed) {
            // dirPicSave is static. A dated sub-folder is appended for this result, and every exit
            // below restores the base DCIM path so a later call does not nest folders.
            dirPicSave += TimeUtils.getDateFormat(2) + "/";
            File file = new File(dirPicSave);
            if (!file.exists()) {
                boolean isOk = file.mkdirs();
                Log.d(TAG, "file.mkdirs() = " + isOk);
            }

            // Front images are tried in the TreeMap's key order set by their quality comparison;
            // the first that yields a result ends the method.
            while (entries.hasNext()) {
                byte[] picture = entries.next().getValue();

                if (isLivePassed && picture.length > 0) {
                    picPaths.removeAll(picPaths);
                    FileUtils.savePicByBlur(picture, null);

                    //复制最优图片byte
                    picbyte = FileUtils.imageToByte(picPaths.get(0));
                    Bitmap bmTmp = FileUtils.getBitmapByPath(picPaths.get(0));
                    if (bmTmp != null) {
                        // The saved image goes through liveDetectForCheck first, and the bitmap is
                        // recycled right after.
                        LiveDetectHelper.liveDetectForCheck(bmTmp);
                        bmTmp.recycle();
                    }
                    if ((picbyte != null) && (picbyte.length > 0)) {
                        FileUtils.saveImageByByteAndPath(picbyte, dirPicSave + sdcardPath);
                        //活体检测水印
                        if (ValueUtils.isWaterable() && StringUtils.isNotNull(ValueUtils.getWaterTitle())
                                && StringUtils.isNotNull(ValueUtils.getWaterPositions())) {
                            int[] waterPositions = StringUtils.stringToInts(ValueUtils.getWaterPositions());
                            FileUtils.addWatermark(dirPicSave + sdcardPath, null, ValueUtils.getWaterTitle(), waterPositions);
                        }
                        FileInputStream bestPhotoInfo = null;
                        // Without a merge the best image itself is the result.
                        String resultPath = sdcardPath;
                        //把摇头和点头图片融合进最优图片
                        try {
                            bestPhotoInfo = new FileInputStream(dirPicSave + sdcardPath);
                            // The merge needs both a shake and a nod image. Shake and nod are
                            // encoded with tags 0x1 and 0x2; bestPic1 is the best image with the
                            // shake data added, and bestPic2 adds the nod data to bestPic1. An
                            // exception anywhere in the chain is logged, and resultPath keeps the
                            // best image because it is assigned last.
                            if (nodPhotoInfo != null && shakePhotoInfo != null) {
                                //第一张融合图
                                PgpUtil.encPhotoInfo(shakePhotoInfo, new byte[]{0x1}, dirPicSave + shakePath);
                                shakePhotoInfo.close();
                                shakePhotoInfo = null;
                                //第二张融合图
                                PgpUtil.encPhotoInfo(nodPhotoInfo, new byte[]{0x2}, dirPicSave + nodPath);
                                nodPhotoInfo.close();
                                nodPhotoInfo = null;
                                byte[] shakPicInfo = FileUtils.imageToByte(dirPicSave + shakePath);
                                //第三张融合
                                PgpUtil.encPhotoInfo(bestPhotoInfo, shakPicInfo, dirPicSave + sdcardPath1);
                                bestPhotoInfo.close();
                                byte[] nodPicInfo = FileUtils.imageToByte(dirPicSave + nodPath);
                                FileInputStream nextPhotoInfo = new FileInputStream(dirPicSave + sdcardPath1);
                                //第四张融合
                                PgpUtil.encPhotoInfo(nextPhotoInfo, nodPicInfo, dirPicSave + sdcardPath2);
                                nextPhotoInfo.close();
                                resultPath = sdcardPath2;
                            } else {
                                bestPhotoInfo.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After a merge the result is read from bestPic2, the output of the last
                        // merge step.
                        boolean succeed = waterAndPgpV1_2(dirPicSave + resultPath, noPlay);
                        //活体检测结果通过
                        if (succeed) {
                            isSuccessPlaying = true;
                            stopProgressBar(true);
                            updateTxtMessage();
                            mBaseSurfaceView.play(BaseSurfaceView.AUDIO_PASS);

                            // The dated folder is handed to deleteFile only after waterAndPgpV1_2
                            // has read the result into picbyte.
                            FileUtils.deleteFile(dirPicSave, null);
                            //复原
                            dirPicSave = FileUtils.getSdcardPath() + "/DCIM/";
                            try {
                                // Holds the thread that called processPic for 500 ms after the
                                // pass audio starts.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            return true;
                        }
                    }
                }
            }
            FileUtils.deleteFile(dirPicSave, null);
        }
        //复原
        dirPicSave = FileUtils.getSdcardPath() + "/DCIM/";
        return false;
    }

    /**
     * Alternative result path in which ProcessPicUtil builds the result from all three pools. On a
     * non-empty result it announces the pass as processPic does and returns true; otherwise it
     * returns false.
     */
    private boolean processPic5ik(boolean noPlay) {
        boolean completed = true;

        if (isLivePassed) {
            picbyte = ProcessPicUtil.getInstance().processPic5ik(frontPool, shakePool, nodPool, mMediaScanner);
            if ((picbyte != null) && (picbyte.length > 0)) {
                isSuccessPlaying = true;
                stopProgressBar(true);
                updateTxtMessage();
                mBaseSurfaceView.play(BaseSurfaceView.AUDIO_PASS);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return completed;
            }
        } else {
            Log.d(TAG, "processPic5ik(), isLivePassed is false");
        }

        return false;
    }


    private void updateTxtMessage() {
        if (txt_message != null) {
            txt_message.setText("");
        }
    }

    /**
     * Runs once per isFailOnly. With noPlay (the pause path), the reason is reset to "0" and the
     * failure is delivered at once. Otherwise the fail audio plays and its completion callback
     * posts failResult.
     */
    private void sendFailMsg(boolean noPlay) {
        if (isFailOnly) {
            isFailOnly = false;
            stopProgressBar(false);
            if (noPlay) {
                LogUtil.i(TAG, " +++++ 752 LIVE_CALLBACK_12 ++++");
                mRezion = "0";
                failResult();
            } else {
                //播放失败提示
                isFailPlaying = true;
                LogUtil.i(TAG, " +++++ 760 LIVE_CALLBACK_12 ++++");
                mBaseSurfaceView.play(BaseSurfaceView.AUDIO_FAIL);
            }
        }

    }

    /**
     * Delivers the failure and marks the session ended. Clearing isFailPlaying keeps dealResult
     * from delivering it again.
     */
    private void failResult() {
        toFail();
        hasFinishStart = true;
        isFailPlaying = false;
    }

    /**
     * Watermarks the file in place when watermarking is configured with a title and positions,
     * then reloads it into picbyte. In debug mode it copies the file to a test folder, then packs
     * the bytes with addedByPgp. Returns whether picbyte is non-empty.
     */
    private boolean waterAndPgp(String path, boolean noPlay) {
        Log.e("result", "算法活检成功与最后的声音提示之间有较长的等待，等待中1");
        if (ValueUtils.isWaterable() && StringUtils.isNotNull(ValueUtils.getWaterTitle())
                && StringUtils.isNotNull(ValueUtils.getWaterPositions())) {
            int[] waterPositions = StringUtils.stringToInts(ValueUtils.getWaterPositions());
            FileUtils.addWatermark(path, null, ValueUtils.getWaterTitle(), waterPositions);//水印
        }
        //转换好byte[]
        picbyte = FileUtils.imageToByte(path);
        if ((picbyte != null) && (picbyte.length > 0)) {
            if (ValueUtils.isDebug()) {
                String fileName = TimeUtils.getDateFormat(2) + "_begin_pgp.jpg";
                FileUtils.copyFile(path, FileUtils.getSdcardPath() + "/DravelinClientDemo" + File.separator
                        + "test_pgp" + File.separator + fileName);
            }
            addedByPgp(picbyte, path);

        }

        return picbyte.length > 0;
    }

    /**
     * Reads the result file into picbyte and packs it; processPic has already applied the
     * watermark to the best image. Returns whether picbyte holds data.
     */
    private boolean waterAndPgpV1_2(String path, boolean noPlay) {
        Log.e("result", "算法活检成功与最后的声音提示之间有较长的等待，等待中1");
        //转换好byte[]
        picbyte = FileUtils.imageToByte(path);
        if ((picbyte != null) && (picbyte.length > 0)) {
            addedByPgpV1_2(picbyte, path);
        }

        return picbyte != null && picbyte.length > 0;
    }

    /**
     * Animates out the layout of the action at the given index. The single animation object gets
     * that action's listener, which hides the layout and shows the action at the current ntimes.
     */
    private void showPromptMessageForOut(int ntimes) {
        LogUtil.i(TAG, " 535 positions[index] = " + positions[ntimes]);
        switch (positions[ntimes]) {
            case LiveDetectHelper.ACTION_GAZE:
                animationForR2LOut.setAnimationListener(animationListenerGaze);
                llGaze.startAnimation(animationForR2LOut);
                break;
            case LiveDetectHelper.ACTION_SHAKE:
                animationForR2LOut.setAnimationListener(animationListenerShake);
                llShake.startAnimation(animationForR2LOut);
                break;
            case LiveDetectHelper.ACTION_NOD:
                animationForR2LOut.setAnimationListener(animationListenerNod);
                llNod.startAnimation(animationForR2LOut);
                break;
            case LiveDetectHelper.ACTION_LEFT:
                animationForR2LOut.setAnimationListener(animationListenerLeft);
                llLeft.startAnimation(animationForR2LOut);
                break;
            case LiveDetectHelper.ACTION_RIGHT:
                animationForR2LOut.setAnimationListener(animationListenerRight);
                llRight.startAnimation(animationForR2LOut);
                break;
            default:
                break;
        }
    }

    private Animation.AnimationListener animationListenerGaze = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Besides its layout, the gaze listener also hides the gaze caption; the four movement
            // listeners below differ only in the layout they hide.
            llGaze.setVisibility(View.GONE);
            txt_gaze.setVisibility(View.GONE);
            showPromptMessage(ntimes);
        }
    };

    private Animation.AnimationListener animationListenerNod = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            llNod.setVisibility(View.GONE);
            showPromptMessage(ntimes);
        }
    };

    private Animation.AnimationListener animationListenerShake = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            llShake.setVisibility(View.GONE);
            showPromptMessage(ntimes);
        }
    };

    private Animation.AnimationListener animationListenerLeft = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            llLeft.setVisibility(View.GONE);
            showPromptMessage(ntimes);
        }
    };

    private Animation.AnimationListener animationListenerRight = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            llRight.setVisibility(View.GONE);
            showPromptMessage(ntimes);
        }
    };

    /**
     * Shows the action at index with its layout, frame animation, audio and mMove letter. The hint
     * text is set only while no fail audio plays and the session is not ending. It then starts the
     * progress bar. One second later it sets the detector to positions[ntimes], read at that
     * moment rather than from the index argument, and re-enables detection.
     */
    private void showPromptMessage(int index) {
        Log.d(TAG, "showPromptMessage() , index(ntimes) = " + index + ", positions[index] = " + positions[index]);
        if (!isPause) {
            actionHint = null;
            switch (positions[index]) {
                case LiveDetectHelper.ACTION_GAZE:
                    llGaze.setVisibility(View.VISIBLE);
                    actionHint = "请注视屏幕";
                    Log.e("gaze", "凝视语音和字母开始");
                    mBaseSurfaceView.play(BaseSurfaceView.AUDIO_GAZE);
                    mMove = "g";
                    break;
                case LiveDetectHelper.ACTION_SHAKE:
                    llShake.setVisibility(View.VISIBLE);
                    adShake.start();
                    actionHint = "请缓慢摇头";
                    mBaseSurfaceView.play(BaseSurfaceView.AUDIO_SHAKE);
                    mMove = "s";
                    break;
                case LiveDetectHelper.ACTION_NOD:
                    llNod.setVisibility(View.VISIBLE);
                    adNod.start();
                    actionHint = "请缓慢点头";
                    mBaseSurfaceView.play(BaseSurfaceView.AUDIO_NOD);
                    mMove = "n";
                    break;
                case LiveDetectHelper.ACTION_LEFT:
                    llLeft.setVisibility(View.VISIBLE);
                    adLeft.start();
                    actionHint = "请左转头摆正";
                    mBaseSurfaceView.play(BaseSurfaceView.AUDIO_LEFT);
                    mMove = "l";
                    break;
                case LiveDetectHelper.ACTION_RIGHT:
                    llRight.setVisibility(View.VISIBLE);
                    adRight.start();
                    actionHint = "请右转头摆正";
                    mBaseSurfaceView.play(BaseSurfaceView.AUDIO_RIGHT);
                    mMove = "r";
                    break;
                default:
                    break;
            }
            if (!isFailPlaying && !hasFinishStart) {
                txt_message.setText(actionHint);
                txt_message.invalidate();
                Log.d(TAG, "更新动作提示");
            }
            //开启活体检测“进度条”
            showProgressbar();
            //延时1秒后开始进行活体检测
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // onPause clears the wrapper, so a prompt whose delay runs past a pause does
                    // not restart detection.
                    if (LiveDetectHelper.getmFaceLiveDetectWrapper() != null) {
                        //根据动作类型指定检测模式
                        int[] methodIdx = {positions[ntimes]};
                        LiveDetectHelper.liveDetectSetMethod(methodIdx);
                        currentAction = positions[ntimes];
                        postDelayGazeSucceed();
                        isLiveDetectstart = true;
                    }
                }
            }, 1000);
        }
    }

    /**
     * For a gaze action, marks the gaze as succeeded 3 s after detection starts for it.
     */
    private void postDelayGazeSucceed() {
        // 当前动作为凝视时，3000毫秒后设置凝视成功
        if (currentAction == LiveDetectHelper.ACTION_GAZE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveDetectHelper.setGazeSucceed(true);
                    Log.e("gaze", "凝视动作（定时提醒），应该比动作检测慢2.5秒");
                }
            }, 3000);
        }
    }

    /**
     * Gaze has no frame animation, so only the four movement actions are stopped.
     */
    private void stopAnimation(int index) {
        switch (positions[index]) {
            case LiveDetectHelper.ACTION_SHAKE:
                adShake.stop();
                break;
            case LiveDetectHelper.ACTION_NOD:
                adNod.stop();
                break;
            case LiveDetectHelper.ACTION_LEFT:
                adLeft.stop();
                break;
            case LiveDetectHelper.ACTION_RIGHT:
                adRight.stop();
                break;
            default:
                break;
        }
    }

    //进度条走完仍未有算法结果则判定超时失败
    private void showProgressbar() {
        // Arms the timeout. The thread advances mCount from 0 by one step per sleepTime ms, so
        // with sleepTime 10 the bar ends after about 1001 × 10 ms ≈ 10 s. At mCount 1001 it
        // reports reason 5 only if sleepTime is still non-zero and isProgressOver is set; a pass
        // or failure zeroes sleepTime first.
        isProgressOver = true;
        mCount = 0;
        sleepTime = getSleepTime();
        mRoundProgressBar.setMax(1000);
        mRoundProgressBar.setProgress(mCount);
        // 开启新的进度条线程
        threadForProgress = new Thread() {
            @Override
            public void run() {
                while (isProgressRun) {
                    if (mCount > 1000) {
                        continue;
                    } else {
                        mCount++;
                    }
                    // 设置圆形进度条的进度：
                    if (mRoundProgressBar != null) {
                        mRoundProgressBar.setProgress(mCount);
                    }
                    // Once released, threadForProgress is null and the sleep is skipped.
                    if (threadForProgress != null) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mCount == 1001) {
                        if (sleepTime != 0 && isProgressOver) {
                            isLiveDetectstart = false;
                            mRezion = "5";
                            LogUtil.i(TAG, "showProgressbar(), mRezion = " + mRezion);
                            hasFinishStart = true;
                            if (notSkipBack) {
                                // isFailOnly is set again so that sendFailMsg delivers this
                                // timeout with the fail audio.
                                isFailOnly = true;
                                sendFailMsg(false);
                            }
                        }
                        releaseThreadForProgress();
                        break;
                    }
                }
            }
        };
        // isProgressRun is set before the start so the loop runs; releaseThreadForProgress clears
        // it to stop the loop at its next check.
        isProgressRun = true;
        threadForProgress.start();

    }

    /**
     * Stops the loop cooperatively without interrupting the thread, so a sleeping thread ends only
     * after its current sleep.
     */
    private void releaseThreadForProgress() {
        if (threadForProgress != null) {
            isProgressRun = false;
            threadForProgress = null;
        }
    }


    /**
     * Marks the guide as passed, swaps the guide frame for the face frame, hides the start layout
     * and shows the first action's layout. The prompt is posted to mHandler so it runs on that
     * handler's thread after the current callback returns.
     */
    private void liveStart() {
        isGuidePassed = true;
        ivFaceRect.setVisibility(View.VISIBLE);
        ivGuider.setVisibility(View.GONE);
        ll_start.setVisibility(View.GONE);//整个布局隐藏

        if (positions[0] == LiveDetectHelper.ACTION_GAZE) {
            llGaze.setVisibility(View.VISIBLE);
        } else {
            if (LiveDetectHelper.ACTION_SHAKE == positions[0]) {
                llShake.setVisibility(View.VISIBLE);
            } else {
                if (LiveDetectHelper.ACTION_NOD == positions[0]) {
                    llNod.setVisibility(View.VISIBLE);
                } else {
                    if (LiveDetectHelper.ACTION_LEFT == positions[0]) {
                        llLeft.setVisibility(View.VISIBLE);
                    } else {
                        if (LiveDetectHelper.ACTION_RIGHT == positions[0]) {
                            llRight.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
                preLiveDetectStart();
			}
		}, 1);



    }

    //释放资源、隐藏toast，未结束时返回结果
    private void releaseForCommon() {
        // If a camera-failure toast was shown after setup, just finishes. Otherwise it marks the
        // pause, stops the progress thread, clears cached files and counters, and stops audio. An
        // unfinished session that has started actions is reported at once without audio; one that
        // has not started just finishes. dealResult then delivers any result whose pass or fail
        // audio was still playing.
        hideToast();
        if (hasToastShowed && hasXmlParsed) {
            finish();
        } else {
            LogUtil.i(TAG, " +++++ 706 releaseForCommon ++++ notSkipBack = " + notSkipBack + " hasFinishStart = "
                    + hasFinishStart);

            isPause = true;
            releaseThreadForProgress();

            FileUtils.deleteFile(FileUtils.getCachePath(), null);
            FileUtils.setmSaveBitmapIndex(0);
            FileUtils.setTmpIndex(0);
            LiveDetectHelper.setHasSetMethod(false);
            if (mBaseSurfaceView != null) mBaseSurfaceView.stop();
            if (!hasFinishStart) {
                if (notSkipBack) {
                    notSkipBack = false;
                    LogUtil.i(TAG, "+++++ 1033 LIVE_CALLBACK_12 ++++");
                    setExtraForIntentV1_2(true);
                } else {
                    finish();
                }
            }
            dealResult();
        }
    }

    private void dealResult() {
        if (isFailPlaying) {
            toFail();
        }
        if (isSuccessPlaying) {
            toSuccess();
        }
    }


    private void toSuccess() {

        // check_pass reflects whether picbyte is set. If SuccessActivity can be loaded, it is
        // started with the bundle; otherwise the bundle goes back to the caller with RESULT_OK.
        // Either way this activity finishes.
        Bundle bundle = new Bundle();
        bundle.putByteArray("pic_result", picbyte);
        if (picbyte != null) {
            bundle.putBoolean("check_pass", true);
        } else {
            bundle.putBoolean("check_pass", false);
        }
        Intent intent = null;
        ClassLoader loader = LiveDetectActivity.class.getClassLoader();
        try {// 加载成功页的class
            Class<?> clazz = loader.loadClass("com.dravelin.facelivedetection.SuccessActivity");
            intent = new Intent(this, clazz);
            intent.putExtra("result", bundle);
            startActivity(intent);
            LogUtil.i(TAG, "toSuccess() mRezion = " + mRezion);
        } catch (ClassNotFoundException e) {// 加载该类失败则直接返回结果
            intent = new Intent();
            intent.putExtra("result", bundle);
            setResult(RESULT_OK, intent);
            LogUtil.i(TAG, "toSuccess()_RESULT_OK mRezion = " + mRezion);
        }
        finish();
    }

    private void toFail() {
        //携带数据跳转
        Bundle bundleForFail = new Bundle();
        bundleForFail.putByteArray("pic_result", null);
        bundleForFail.putBoolean("check_pass", false);
        bundleForFail.putString("mMove", mMove);
        bundleForFail.putString("mRezion", mRezion);

        Intent intent = null;
        ClassLoader loader = LiveDetectActivity.class.getClassLoader();
        try {// 加载失败页的class
            Class<?> clazz = loader.loadClass("com.dravelin.facelivedetection.FailActivity");
            intent = new Intent(this, clazz);
            intent.putExtra("result", bundleForFail);
            startActivity(intent);
            LogUtil.i(TAG, "toFail() mRezion = " + mRezion);
        } catch (ClassNotFoundException e) {// 加载该类失败则直接返回结果
            intent = new Intent();
            intent.putExtra("result", bundleForFail);
            setResult(RESULT_OK, intent);
            LogUtil.i(TAG, "toFail()_RESULT_OK mRezion = " + mRezion);
        }
        finish();
    }


    /**
     * 加入pgp协议
     *
     * @param selectPath
     */
    private synchronized void addedByPgp(byte[] fileByte, String selectPath) {

        // Acts only when rect adding is configured. It runs liveDetectForCheck on the file's
        // bitmap, then replaces picbyte with the PGP-built form of fileByte. Optionally it saves
        // that to DCIM/bestPic.jpg and registers it with the media scanner. Otherwise picbyte
        // keeps the plain image.
        if (ValueUtils.isAddRectable()) {
            Bitmap bmTmp = FileUtils.getBitmapByPath(selectPath);
            if (bmTmp != null) {
                LiveDetectHelper.liveDetectForCheck(bmTmp);
            }
            ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(fileByte);
            ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
            PgpUtil.buildPGPFromStream(mByteArrayInputStream, mByteArrayOutputStream, fileByte.length, "JPG");// fileByte:待加密的数据
            picbyte = mByteArrayOutputStream.toByteArray();// 加密后的数据

            // 保存加密图片(bestPic.jpg) 到 sdcard里面的DCIM目录下
            if (ValueUtils.isPgpSaveSdcard()) {
                String sdcardPath = FileUtils.getSdcardPath() + "/DCIM/bestPic.jpg";
                FileUtils.saveImageByByteAndPath(picbyte, sdcardPath);
                mMediaScanner.scanFile(sdcardPath, "image/*");
            }

            try {
                mByteArrayInputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                mByteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private synchronized void addedByPgpV1_2(byte[] fileByte, String selectPath) {

        // Same packing, but when saving is enabled the packed bytes overwrite selectPath itself.
        if (ValueUtils.isAddRectable()) {

            ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(fileByte);
            ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
            PgpUtil.buildPGPFromStream(mByteArrayInputStream, mByteArrayOutputStream, fileByte.length, "JPG");// fileByte:待加密的数据
            picbyte = mByteArrayOutputStream.toByteArray();// 加密后的数据

            // 加密后图片保存到目标路径
            if (ValueUtils.isPgpSaveSdcard()) {
                FileUtils.saveImageByByteAndPath(picbyte, selectPath);
                mMediaScanner.scanFile(selectPath, "image/*");
            }
            try {
                mByteArrayInputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                mByteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showToast(CharSequence message) {
        // Reuses a single toast so that repeated messages replace each other, shown bottom-centred
        // 200 px up.
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    private void hideToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 50 ms, shows the progress bar and takes the guide background animation. The
        // quality-check callbacks use backgroundAnim, so they rely on this having run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRoundProgressBar.setVisibility(View.VISIBLE);
                backgroundAnim = (AnimationDrawable) imgGuider.getBackground();
                backgroundAnim.stop();
            }
        }, 50);

    }

    private int getSleepTime() {
        // Milliseconds per progress step, read from the config.
        return ValueUtils.getSingleActionDectTime();
    }

    private void startSucceedAnim() {
        imgSucceed.setVisibility(View.VISIBLE);
        succeedAnim = (AnimationDrawable) imgSucceed.getBackground();
        succeedAnim.start();
    }

    protected void stopSucceedAnim() {
        imgSucceed.setVisibility(View.GONE);
    }

    private void preLiveDetectStart() {
        // Resets the counters so the first prompted action is positions[0]; notSkipBack then lets
        // later outcomes produce a result. Skipped if paused.
        if (!isPause) {
            nSuccessCnt = 0;
            ntimes = 0;//开始活检
            showPromptMessage(ntimes);
            notSkipBack = true;
        }
    }

    private void startLiveDectAfterGuide() {
        // Runs once, guarded by firstActionPlayCount, even though quality-check successes keep
        // arriving.
        if (firstActionPlayCount) {

            firstActionPlayCount = false;
            updateUIOnQualityCheckSucess();

            isLiveDetectstart = true;

            notSkipBack = true;

            liveStart();

            Log.e(TAG, "引导过程结束，启动动作检测 ");
        }
    }

    //重置引导状态
    private void resetGuide() {
        // Drops the collected front images and restarts the detector's guide count, so the guide
        // starts over.
        frontPool.clear();
        LiveDetectHelper.resetGuilderCount();
        Log.e(TAG, "引导过程在声音提示时出现连续性异常");
    }
}
