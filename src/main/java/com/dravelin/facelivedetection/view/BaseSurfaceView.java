/*
 * Plays voice prompts for a face liveness check and reports, through one of five callbacks, when
 * each prompt's time is up. play() takes the single semaphore permit for each sound prompt, queues
 * the sound on a private HandlerThread and schedules a completion step after a fixed delay for
 * that prompt. That step, not the end of the audio, gives the permit back, stops the player and
 * picks a callback from curIndex. Prompts therefore run one at a time, with a later play()
 * blocking until the earlier delay has passed. Once curIndex holds PASS or FAIL, play() returns at
 * once.
 */
package com.dravelin.facelivedetection.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravelin.facelivedetection.utils.FileUtils;
import com.dravelin.facelivedetection.utils.StringUtils;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class BaseSurfaceView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    static final int ISERR = 0X64;
    static final int ISSTOP = 0X65;
    static final int ISCOMPLETE = 0X66;
    /**
     * Message codes for PlayerHandler; a start message carries the audio id in msg.obj.
     */
    private static final int PLAYER_MSG_START = 100;
    private static final int PLAYER_MSG_STOP = 101;
    public  static final int AUDIO_SHAKE = 0x00;           // 请左右摇头
    public  static final int AUDIO_NOD = 0x01;             // 请上下点头
    public  static final int AUDIO_GAZE = 0x02;            // 请正视摄像头
    public  static final int AUDIO_PASS = 0x03;            // 通过
    public  static final int AUDIO_FAIL = 0x04;            // 失败
    public  static final int AUDIO_TIME_OUT = 0x05;        // 动作超时，请重来
    public  static final int AUDIO_LEFT = 0x06;            // 摇头不到位,向左摇
    public  static final int AUDIO_RIGHT = 0x07;           // 摇头不到位,向右摇
    public  static final int AUDIO_READY = 0x08;           // 准备开始活体检测
    public  static final int AUDIO_NEXT_ONE = 0x09;        // 下一个动作
    public  static final int AUDIO_FACE_IN = 0x0a;         // 请将头像对准人像框

    public static final int STATE_INIT = -1;                  // 初始化
    public static final int STATE_PREPARED = 0;               // 准备
    public static final int STATE_PLAY = 1;                   // 播放
    public static final int STATE_PAUSE = 2;                  // 停止/暂停
    public static final int STATE_BUFFER = 3;                 // 缓冲
    public static final int STATE_ERROR = 4;                  // 出错
    public static final int STATE_STOP = 5;                   // 停止
    public static final int STATE_OVER = 6;                   // 播放完成

    /**
     * Set by handlePlay, releaseResource, the completion step and the player listeners. It starts
     * at 0, which getStatus reports as STATE_PREPARED before anything has played.
     */
    private int playState;                          // 状态
    private int[] playAbleArray = new int[]{STATE_PREPARED, STATE_PAUSE, STATE_BUFFER, STATE_PLAY};        // 允许开始播放的状态
    private int[] stopAbleArray = new int[]{STATE_INIT, STATE_PLAY, STATE_PREPARED, STATE_BUFFER, STATE_PAUSE, STATE_OVER};    // 当前状态允许停止的播出状态

    /**
     * Prompt ids whose completion fires actionCompletionCallback.
     */
    private int actionArray[] = new int[]{AUDIO_SHAKE, AUDIO_NOD, AUDIO_GAZE,
            AUDIO_LEFT, AUDIO_RIGHT};// 动作
    private MediaPlayer mMediaPlayer = null;
    private PlayerHandler mPlayerHandler;
    private Thread mThread;
    private Context mContext = null;
    int mSeekPlayPosition = 0;
    int currentPosition = 0;
    int mBufferCount = 0;
    /**
     * Maps each audio id to a raw resource id; initRes fills it once and handlePlay loads the
     * sound from it.
     */
    HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
    private final String TAG = BaseSurfaceView.class.getSimpleName();
    private ActionCompletionCallback actionCompletionCallback = null;
    private FaceInCompletionCallback faceInCompletionCallback = null;
    private FailCompletionCallback failCompletionCallback = null;
    private NextOneCompletionCallback nextOneCompletionCallback = null;
    private PassCompletionCallback passCompletionCallback = null;
    boolean hasFinished;
    /**
     * Latest prompt id, set by processEvent on the caller's thread and by handlePlay on the player
     * thread. play() reads it for the PASS/FAIL lockout, and the completion step reads it to pick
     * a callback.
     */
    private int curIndex;
    AudioManager mAudioManager = null;          // 音量管理
    boolean isCompleteding = true;            // 是否完成
    /**
     * One permit: play() takes it for each sound prompt and the completion step gives it back, so
     * a second prompt waits until the first one's delay has run out.
     */
    private Semaphore semp;
    boolean hasCompleted;

    public interface ActionCompletionCallback {   // 动作完成回调
        void onActionCompletion();
    }

    public interface FaceInCompletionCallback {    // 框入人脸回调
        void onFaceInCompletion();
    }

    public interface FailCompletionCallback {     // 失败
        void onFailCompletionCallback();
    }

    public interface NextOneCompletionCallback {  // 下一个回调完成
        void onNextOneCompletion();
    }

    public interface PassCompletionCallback {     // 通过回调完成
        void onPassCompletionCallback();
    }


    public BaseSurfaceView(Context context, BaseSurfaceViewCallback mBaseSurfaceViewCallback) {
        mContext = context;
        initRes();
        if (mThread != null && mThread.isAlive()) {
            try {
                mThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mThread = null;
        }
        // Each view owns this thread; every player operation and every completion step runs on it,
        // not on the caller's thread.
        mThread = new HandlerThread("dravelin-mediaplayer");
        mThread.start();
        if (mPlayerHandler != null) {
            mPlayerHandler.removeCallbacksAndMessages(this);
            mPlayerHandler = null;
        }
        // Posts from play(), stop() and release() all go to this looper's single queue, so they
        // run in posting order.
        mPlayerHandler = new PlayerHandler(((HandlerThread) mThread).getLooper(), this);

        semp = new Semaphore(1);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Resource ids are looked up by name at run time; each of the eleven audio ids gets one entry.
     */
    private void initRes() {
        map.put(AUDIO_SHAKE, FileUtils.getResIdByTypeAndName("raw", "htjc_shake"));
        map.put(AUDIO_NOD, FileUtils.getResIdByTypeAndName("raw", "htjc_nod"));
        map.put(AUDIO_GAZE, FileUtils.getResIdByTypeAndName("raw", "htjc_gaze"));
        map.put(AUDIO_PASS, FileUtils.getResIdByTypeAndName("raw", "htjc_pass"));
        map.put(AUDIO_FAIL, FileUtils.getResIdByTypeAndName("raw", "htjc_fail"));
        map.put(AUDIO_TIME_OUT, FileUtils.getResIdByTypeAndName("raw", "htjc_timeout"));
        map.put(AUDIO_LEFT, FileUtils.getResIdByTypeAndName("raw", "htjc_left"));
        map.put(AUDIO_RIGHT, FileUtils.getResIdByTypeAndName("raw", "htjc_right"));
        map.put(AUDIO_READY, FileUtils.getResIdByTypeAndName("raw", "htjc_ready"));
        map.put(AUDIO_NEXT_ONE, FileUtils.getResIdByTypeAndName("raw", "htjc_nextone"));
        map.put(AUDIO_FACE_IN, FileUtils.getResIdByTypeAndName("raw", "htjc_facein"));
    }

    /**
     * Example: play(AUDIO_NOD) takes the permit, queues the nod sound and schedules the completion
     * 2000 ms later, which fires actionCompletionCallback. A play(AUDIO_LEFT) made in between
     * blocks in acquireSemp until then, holding this object's lock.
     */
    public synchronized void play(int id) {
        Log.e(TAG, "ValueUtils.OPEN_SOUND = true , index = " + id);
        if (curIndex == AUDIO_FAIL || curIndex == AUDIO_PASS)       // 通过和失败拥有锁定之间播出的能力
            return;
        // Only sound prompts take the permit and load audio. PASS and FAIL neither wait nor play a
        // sound; only their completion step runs, at 0 ms.
        if (id != AUDIO_PASS && id != AUDIO_FAIL) {
            acquireSemp();
            mPlayerHandler.obtainMessage(PLAYER_MSG_START, Integer.valueOf(id)).sendToTarget();
        }
        processEvent(id);
    }

    /**
     * If the wait is interrupted, the exception is only printed and play() goes on to queue the
     * sound without holding the permit.
     */
    private void acquireSemp() {
        try {
            Log.e("result", "获取信号量前");
            semp.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**************************************************************************************************/
    /************************************** 完成动作回调  *********************************************/
    /************************************************************************************************/
    private void processEvent(int id) {
        Log.e(TAG, "processEvent index = " + id);
        // Set here on the caller's thread, so the PASS/FAIL lockout in play() holds before any
        // queued step runs.
        curIndex = id;
        // The delay, not the audio length, decides when a prompt is done: 2000 ms for SHAKE, NOD,
        // GAZE, LEFT, RIGHT and READY, 1500 for TIME_OUT, 2500 for NEXT_ONE, 3500 for FACE_IN, and
        // 0 for PASS, FAIL or any other id.
        long delayMillis = 0;
        switch (id) {
            case BaseSurfaceView.AUDIO_SHAKE:
                delayMillis = 2 * 1000;
                break;
            case BaseSurfaceView.AUDIO_NOD:
                delayMillis = 2 * 1000;
                break;
            case BaseSurfaceView.AUDIO_GAZE:
                delayMillis = 2 * 1000;
                break;
            case BaseSurfaceView.AUDIO_PASS:  // 通过
                delayMillis = 0;
                break;
            case BaseSurfaceView.AUDIO_FAIL: // 失败
                delayMillis = 0;
                break;
            case BaseSurfaceView.AUDIO_TIME_OUT: // 超时
                delayMillis = 1500;
                break;
            case BaseSurfaceView.AUDIO_LEFT: // 摇头不到位,向左摇
                delayMillis = 2 * 1000;
                break;
            case BaseSurfaceView.AUDIO_RIGHT: // 摇头不到位,向右摇
                delayMillis = 2 * 1000;
                break;
            case BaseSurfaceView.AUDIO_READY: // 准备开始活体检测
                delayMillis = 2 * 1000;
                break;
            case BaseSurfaceView.AUDIO_NEXT_ONE: // 下一个动作
                delayMillis = 2500;
                break;
            case BaseSurfaceView.AUDIO_FACE_IN: // 框入人脸
                delayMillis = 3500;
                break;
            default:
                break;
        }

        // Posted on the player handler, so the completion step and the callbacks it fires run on
        // the player thread.
        mPlayerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processSoundCompletion();
            }
        }, delayMillis);
    }

    /**
     * Runs on the player thread. The previous player is released before a new one is created. It
     * takes no lock on the view: play() holds that lock while it waits for this thread's
     * completion step to give back the permit.
     */
    private void handlePlay(int id) {
        curIndex = id;
        // Freeing the old player first means the field holds at most one player at a time.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            try {
                // An id missing from map throws on unboxing, and a null result from create throws
                // on the next call. The catch prints the error, no sound plays, and the scheduled
                // completion still gives the permit back.
                mMediaPlayer = MediaPlayer.create(mContext, map.get(id));        // 准备播出多媒体文件
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                // Playback does not start here: onPrepared moves the state to PREPARED and
                // handlePrepared calls start().
                playState = STATE_INIT;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "play() " + " end ");
    }

    /**
     * Only queues the stop, so the player is released later on the player thread, after any start
     * already queued. Being synchronized, it waits while play() is blocked on the permit.
     */
    public synchronized void stop() {
        /**
         * 转入成员方法执行
         */
        mPlayerHandler.obtainMessage(PLAYER_MSG_STOP).sendToTarget();

    }

    /**
     * Ends the player thread once the steps already queued, such as a stop, have run. Nothing
     * plays after this.
     */
    public void release() {
        mPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayerHandler.getLooper().quit();
            }
        });
    }

    /**
     * 属于成员方法
     */
    private void handleStop() {
        Log.d(TAG, "stop()" + " start ");
        releaseResource();
        Log.d(TAG, "stop()" + " end ");
    }

    /**
     * Returns each of the eight known states unchanged and 0x42 for any other value.
     */
    public int getStatus() {
        int status;
        Log.d(TAG, "getStatus" + " start ");
        if (playState == STATE_INIT) {
            status = STATE_INIT;
        } else if (playState == STATE_STOP) {
            status = STATE_STOP;
        } else if (playState == STATE_PREPARED) {
            status = STATE_PREPARED;
        } else if (playState == STATE_PLAY) {
            status = STATE_PLAY;
        } else if (playState == STATE_PAUSE) {
            status = STATE_PAUSE;
        } else if (playState == STATE_BUFFER) {
            status = STATE_BUFFER;
        } else if (playState == STATE_OVER) {
            status = STATE_OVER;
        } else if (playState == STATE_ERROR) {
            status = STATE_ERROR;
        } else {
            Log.d(TAG, "getStatus error ");
            status = 0x42;
        }
        Log.d(TAG, "getStatus end " + "  normal=" + status);
        return status;
    }

    private void releaseResource() {
        Log.e(TAG, "releaseResource start" + " currentAction = " + curIndex);
        // Only states in stopAbleArray stop the player; in STATE_ERROR the player is left as is
        // until handlePlay frees it before the next sound.
        if (mMediaPlayer != null && StringUtils.isArrayContainInteger(stopAbleArray, playState)) {
            // Each step has its own try, so a failing stop() still lets reset() and release() run.
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
        }
        // Set whether or not a player existed; the completion step then overrides it with
        // STATE_OVER.
        playState = STATE_STOP;
        Log.d(TAG, "releaseResource" + " end ");
    }

    /**
     * The end of the audio is ignored. The timer from processEvent ends each prompt and, through
     * releaseResource, stops any sound still playing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /*************************************************************
     *****************	 	多媒体播出完成回调	 *****************
     *****************************************************************/
    private void processSoundCompletion() {
        Log.e("result", "释放信号量");
        // The permit is given back first, so a play() blocked in acquireSemp can go on while the
        // callbacks below run.
        releaseSemp();
        hasCompleted = true;
        isCompleteding = true;
        releaseResource();
        playState = STATE_OVER;
        Log.e("result", "processSoundCompletion currentIndex " + " = " + curIndex);
        // Once a PASS or FAIL completion has set hasFinished, NEXT_ONE, PASS and FAIL no longer
        // fire their callbacks, so a completion still pending from an earlier prompt, which finds
        // curIndex at PASS or FAIL, does not report the result twice.
        if (AUDIO_NEXT_ONE == curIndex && !hasFinished) {    // 下一个
            // -1 matches none of the branches below, so a completion that runs before curIndex is
            // set again fires nothing.
            curIndex = -1;
            if (nextOneCompletionCallback != null)
                nextOneCompletionCallback.onNextOneCompletion();
        } else if (AUDIO_PASS == curIndex && !hasFinished) {         // 通过
            hasFinished = true;
            if (passCompletionCallback != null)
                passCompletionCallback.onPassCompletionCallback();
        } else if (AUDIO_FAIL == curIndex && !hasFinished) {         // 失败
            hasFinished = true;
            if (failCompletionCallback != null)
                failCompletionCallback.onFailCompletionCallback();
        } else if (AUDIO_FACE_IN == curIndex) {     //框入人脸
            if (faceInCompletionCallback != null)
                faceInCompletionCallback.onFaceInCompletion();
        } else if (StringUtils.isArrayContainInteger(actionArray, curIndex)) {  // 动作检测
            if (actionCompletionCallback != null)
                actionCompletionCallback.onActionCompletion();
        }

    }

    private void releaseSemp() {
        semp.release();
    }


    /*********************************************************************************
     ************************************* 多媒体播出错误回调	**********************************
     **********************************************************************************/
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion; the completion timer still ends the prompt.
        playState = STATE_ERROR;
        return true;
    }

    /**
     * 设置动作检测回调接口
     */
    public void setActionCompletionCallback(ActionCompletionCallback actionCompletionCallback) {
        // The setters below store one listener each. A listener set later is used from the next
        // completion step on, and a null one is skipped.
        this.actionCompletionCallback = actionCompletionCallback;
    }

    /**
     * 设置框入人脸完成回调接口
     */
    public void setFaceInCompletionCallback(FaceInCompletionCallback faceInCompletionCallback) {
        this.faceInCompletionCallback = faceInCompletionCallback;
    }

    /**
     * 设置失败回调接口
     */
    public void setFailCompletionCallback(FailCompletionCallback failCompletionCallback) {
        this.failCompletionCallback = failCompletionCallback;
    }

    /**
     * 设置下一个回调接口
     */
    public void setNextOneCompletionCallback(NextOneCompletionCallback nextOneCompletionCallback) {
        this.nextOneCompletionCallback = nextOneCompletionCallback;
    }

    /**
     * 设置通过回调接口
     */
    public void setPassCompletionCallback(PassCompletionCallback passCompletionCallback) {
        this.passCompletionCallback = passCompletionCallback;
    }

    private void handlePrepared() {
        // playAbleArray includes PREPARED, so the call from onPrepared always reaches start().
        if (StringUtils.isArrayContainInteger(playAbleArray, playState)) {
            try {
                mMediaPlayer.start();
                isCompleteding = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            playState = STATE_PLAY;
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "OnPreparedListener" + "  mp==" + mp);
        playState = STATE_PREPARED;
        handlePrepared();
    }

    public interface BaseSurfaceViewCallback {

        void onResult(int result);
    }

    /**
     * Dispatches each message to the view it was built with, on the player thread's looper.
     */
    private class PlayerHandler extends WeakReferenceHandler<BaseSurfaceView> {

        public PlayerHandler(Looper looper, BaseSurfaceView reference) {
            super(looper, reference);
        }

        @Override
        protected void handleMessage(BaseSurfaceView reference, Message msg) {
            // Locks the handler, not the view.
            synchronized (this) {
                switch (msg.what) {
                    case PLAYER_MSG_START:
                        Log.e("result", "PLAYER_MSG_START" + " curIndex = " + curIndex);
                        reference.handlePlay((Integer) msg.obj);
                        break;
                    case PLAYER_MSG_STOP:
                        reference.handleStop();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
