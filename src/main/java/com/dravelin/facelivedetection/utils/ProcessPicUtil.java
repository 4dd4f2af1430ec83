/*
 * Lazily created singleton that saves the frames of a front, a shake and a nod pool as JPEG files
 * in a dated DCIM folder under FileUtils.getSdcardPath. Shake and nod images are kept as bytes in
 * a map that getPicResult returns. Front frames are tried one by one through
 * LiveDetectHelper.liveDetectForCheck and doPgp, and the bytes of the first frame that passes are
 * returned. processPic5ik stores the pools it is given so that clearPicPool can clear them, and it
 * replaces the map on each run that gets past folder creation.
 */
package com.dravelin.facelivedetection.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.dravelin.FaceSDK.CompareScoreInterface;
import com.dravelin.FaceSDK.QueuePicturePool;
import com.dravelin.FaceSDK.SortedPicturePool;
import com.dravelin.facelivedetection.api.LiveDetectHelper;
import com.dravelin.facelivedetection.data.ValueUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ProcessPicUtil {
    private static final String TAG = ProcessPicUtil.class.getSimpleName();

    private SortedPicturePool frontPool = null; // 前置摄像头照片的集合
    private QueuePicturePool shakePool = null; // 转头照片的集合
    private QueuePicturePool nodPool = null;// 点头照片的集合

    public final static String PIC_BYTE_NOD = "pic_result_nod";
    public final static String PIC_BYTE_SHAKE_1 = "pic_result_shake1";
    public final static String PIC_BYTE_SHAKE_2 = "pic_result_shake2";

    private Map<String, byte[]> picByteMap;

    private byte[] nod_picbyte;
    private byte[] shake1_picbyte;
    private byte[] shake2_picbyte;


    private static ProcessPicUtil instance = null;

    /**
     * Double-checked creation under the class lock; the private constructor keeps callers on this
     * one instance, so every user shares the pool references and picByteMap.
     */
    public static ProcessPicUtil getInstance() {
        if (null == instance) {
            synchronized (ProcessPicUtil.class) {
                if (null == instance) {
                    instance = new ProcessPicUtil();
                }
            }
        }
        return instance;
    }

    private ProcessPicUtil() {
    }

    public byte[] processPic5ik(SortedPicturePool frontPool,
                                QueuePicturePool shakePool, QueuePicturePool nodPool,
                                MediaScanner mMediaScanner) {// 处理照片
        // Kept so that clearPicPool empties the pools of the latest run.
        this.frontPool = frontPool;
        this.shakePool = shakePool;
        this.nodPool = nodPool;
        byte[] result = null;
        final String savePicPath = FileUtils.getSdcardPath() + "/DCIM/"
                + TimeUtils.getDateFormat(2)
                + File.separator;
        // Front frames are tried in the TreeMap's key order, and the first one that passes both
        // checks wins.
        final TreeMap<CompareScoreInterface, byte[]> pictruePool = frontPool
                .getPictruePool();

        final Iterator<Map.Entry<CompareScoreInterface, byte[]>> iterator = pictruePool
                .entrySet().iterator();

        File file = new File(savePicPath);
        if (!file.exists()) {
            boolean isOk = file.mkdirs();

            if (!isOk) {
                Log.d(TAG, "file.mkdirs() = " + isOk);
                // A folder that cannot be created ends the run with null before any picture is
                // written or picByteMap is replaced.
                return null;
            }
        }

        picByteMap = new HashMap<String, byte[]>();

        String filePath = null;

        if (shakePool.getPictruePool().size() >= 3) {// 转头图片达到3张时移除第二张
            shakePool.getPictruePool().remove(1);
            Log.d(TAG, "shakePool.getPictruePool().remove(1)");
        }

        // The loop runs downward, so index 0 is written last: [a,b,c,d] becomes [a,c,d] after the
        // removal, then d and finally a go to PIC_BYTE_SHAKE_1, and c goes to PIC_BYTE_SHAKE_2.
        for (int i = shakePool.getPictruePool().size() - 1; i >= 0; i--) {
            filePath = savePicPath + "shake_" + i + ".jpg";
            FileUtils.savePicFromYuvData(shakePool.getPictruePool().get(i),
                    filePath);

            if (i == 1) {// 第二张图片
                shake2_picbyte = FileUtils.imageToByte(filePath);
                picByteMap.put(PIC_BYTE_SHAKE_2, shake2_picbyte);
            } else {
                shake1_picbyte = FileUtils.imageToByte(filePath);
                picByteMap.put(PIC_BYTE_SHAKE_1, shake1_picbyte);
            }
        }

        // nodPool
        for (int i = nodPool.getPictruePool().size() - 1; i >= 0; i--) {
            // Every nod frame is saved as its own file, but each one overwrites PIC_BYTE_NOD, so
            // the map ends up holding frame 0.
            filePath = savePicPath + "nod_" + i + ".jpg";
            FileUtils.savePicFromYuvData(nodPool.getPictruePool().get(i),
                    filePath);
            nod_picbyte = FileUtils.imageToByte(filePath);
            picByteMap.put(PIC_BYTE_NOD, nod_picbyte);
        }

        while (iterator.hasNext()) {
            final byte[] yuvByteFromIterator = iterator.next().getValue();

            if (yuvByteFromIterator.length <= 0) {
                continue;
            }

            // Each candidate reuses bestPic2.jpg, so the file on disk is the last frame tried.
            filePath = savePicPath + "bestPic2" + ".jpg";
            FileUtils.savePicFromYuvData(yuvByteFromIterator, filePath);

            Bitmap bmTmp = FileUtils.getBitmapByPath(filePath);

            // A frame whose bitmap cannot be decoded cannot pass the live check and is skipped.
            if (bmTmp != null) {

                int count = LiveDetectHelper
                        .liveDetectForCheck(bmTmp
                              );

                Log.d(TAG, "processPic5ik(), liveDetectForCheck count  = "
                        + count);

                // The bitmap is needed only for the check and is recycled before the count decides
                // whether to skip the frame.
                bmTmp.recycle();

                if (count <= 0) {
                    continue;
                }
            } else {
                continue;
            }

            boolean succeed = getInstance().doPgp(filePath, mMediaScanner);

            if (succeed) {

                // The bytes are read back from the file after doPgp, so they include any rewrite
                // that doPgp saved there.
                result = FileUtils.imageToByte(filePath);
                break;
            } else {
                Log.d(TAG, "byte[] processPic5ik() doPgp() fail, succeed = "
                        + succeed);
            }
        }

        // With sdcard saving off, the whole dated folder is removed; the result and map bytes are
        // already held in memory by then.
        if (!ValueUtils.isSaveSdcard()) {

            FileUtils.deleteFile(savePicPath, null);
        }

        // Stays null when the front pool is empty or no frame passes both checks.
        return result;

    }

    public Map<String, byte[]> getPicResult() {
        return picByteMap;
    }


    /**
     * Adds the watermark only when it is enabled and both the title and the positions string are
     * set; the positions are parsed into ints for FileUtils.addWatermark.
     */
    private void doWater(String filePath) {
        if (ValueUtils.isWaterable()) {

            if (StringUtils.isNotNull(ValueUtils.getWaterTitle()) && StringUtils.isNotNull(ValueUtils.getWaterPositions())) {

                int[] mPositions = StringUtils.stringToInts(ValueUtils.getWaterPositions());

                FileUtils.addWatermark(filePath, null,
                        ValueUtils.getWaterTitle(), mPositions);
            }
        }

    }

    public boolean doPgp(final String filePath, MediaScanner mMediaScanner) {

        String targetPath = filePath;
        Log.d(TAG, "doPgp(), targetPath = " + targetPath);

        byte[] picbyte = FileUtils.imageToByte(targetPath);

        // The result is true whenever these bytes end up non-empty; with isAddRectable on, they
        // are replaced by the buildPGPFromStream output, which is empty when that step writes
        // nothing, and the result is then false.
        if (picbyte != null && picbyte.length > 0) {

            if (ValueUtils.isAddRectable()) {

                ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(
                        picbyte);

                ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();

                PgpUtil.buildPGPFromStream(mByteArrayInputStream,
                        mByteArrayOutputStream, picbyte.length,
                        "JPG");

                picbyte = mByteArrayOutputStream.toByteArray();

                if (ValueUtils.isPgpSaveSdcard()) {

                    // Only with isPgpSaveSdcard on is the file overwritten with the transformed
                    // bytes and passed to the media scanner; otherwise the file keeps the original
                    // JPEG.
                    FileUtils.saveImageByByteAndPath(picbyte, targetPath);
                    // 通知系统相册刷新
                    mMediaScanner.scanFile(targetPath, "image/*");
                }

                try {
                    mByteArrayInputStream.close();
                    mByteArrayOutputStream.close();

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        boolean isOk = false;

        if (picbyte != null && picbyte.length > 0) {
            isOk = true;
        }

        return isOk;

    }

    public void clearPicPool() {

        // The pools stay null until the first processPic5ik call, hence the null checks.
        if (frontPool != null){
            frontPool.clear();
        }

        if (shakePool != null) {
            shakePool.clear();
        }

        if (nodPool != null) {
            nodPool.clear();
        }

    }

}
