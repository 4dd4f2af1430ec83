/*
 * Feeds byte data through the native FaceLiveDetect.EncData call and handles a photo layout that
 * carries an extra info block. buildPGPFile opens the files in buildPGPFile_jni, which hands the
 * streams to buildPGPFromStream_jni, the same core that buildPGPFromStream wraps. EncHardwareInfo
 * runs EncData on a string and returns Base64 text. encPhotoInfo writes a 20-byte header, the
 * bytes 0xFF 0xFE, a two-byte length and the info block ahead of the rest of the image, and
 * decodePhotoInfo splits that layout apart again. Most failures are only logged, so callers judge
 * success by the output or the return code.
 */
package com.dravelin.facelivedetection.utils;

import android.util.Base64;
import android.util.Log;

import com.dravelin.FaceSDK.FaceLiveDetect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PgpUtil {

    private final static String TAG = "PgpUtil";

    public static void buildPGPFile(String sourcePath, String destionFile, String pubkey) {
        Log.e(TAG, "buildPGPFile...");
        buildPGPFile_jni(sourcePath, destionFile, pubkey);
    }


    public static void buildPGPFromStream(InputStream inFile, OutputStream outFile, int fileSize, String pubkey) {
        Log.d(TAG, "buildPGPFromStream start");
        buildPGPFromStream_jni(inFile, outFile, fileSize, pubkey);
        Log.d(TAG, "buildPGPFromStream end");
    }

    /**
     * Output is written only if the stream holds fileSize bytes and EncData reports a positive
     * length. Otherwise nothing is written and no error reaches the caller; callers treat the
     * empty output as the failure.
     */
    private static void buildPGPFromStream_jni(InputStream inFile, OutputStream outFile, int fileSize, String pubEccKey) {
        byte[] src_raw = new byte[fileSize];
        // The output buffer is the input size plus 976 extra bytes for EncData to write into.
        byte[] enc_raw = new byte[fileSize + 256 + 720];
        int nEncLen = 0;
        try {
            int readBytes = 0, n;
            // Stops once fileSize bytes are read or read returns 0 or -1, so a short stream leaves
            // readBytes below fileSize.
            while (readBytes < fileSize && (n = inFile.read(src_raw, readBytes, fileSize - readBytes)) > 0) {
                readBytes += n;
            }
            if (fileSize == readBytes
                    ) {
                Log.d(TAG, "Begin EncData enc_raw Len = " + enc_raw.length);
                nEncLen = FaceLiveDetect.EncData(src_raw, src_raw.length, pubEccKey.getBytes(), enc_raw);
                Log.d(TAG, "After EncData nEncLen=" + nEncLen);

                if (nEncLen > 0) {
                    outFile.write(enc_raw, 0, nEncLen);
                    outFile.flush();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void buildPGPFile_jni(String sourcePath, String destionFile,
                                        String pubEccKey
    ) {
        FileInputStream fis;
        FileOutputStream fos;
        File srcFile = new File(sourcePath);
        // The file length is cast to int to size the input buffer, and the destination opens with
        // append false, so an existing file is truncated even if nothing is then written.
        int fileSize = (int) srcFile.length();

        try {

            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(new File(destionFile), false);
            buildPGPFromStream_jni(fis, fos, fileSize, pubEccKey);
            fos.close();
            fis.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public static String readPublicKeyString(InputStream in) throws Exception {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String s;
            StringBuilder sb = new StringBuilder();
            while ((s = br.readLine()) != null) {// 使用readLine方法，一次读一行
                // Lines starting with '-' are dropped, and every other line, empty ones included,
                // is kept with a carriage return after it: a BEGIN line, ABC, DEF and an END line
                // yield ABC and DEF, each followed by \r.
                if (s.length() == 0 || s.charAt(0) != '-') {
                    sb.append(s);
                    sb.append('\r');
                }
            }
            return sb.toString();
        } catch (IOException e) {
            throw new Exception("公钥数据流读取错误");
        } catch (NullPointerException e) {
            throw new Exception("公钥输入流为空");
        }


    }

    public static byte[] getSHA(byte[] val) throws NoSuchAlgorithmException {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(val); //返回160 位的摘要
        return sha.digest();

    }



    public static String EncHardwareInfo(String hwinfo, String pubEccKey) {
        String ret = null;
        int nEncLen = 0;

        // getBytes uses the platform default charset, and a non-positive EncData length makes the
        // method return null instead of a string.
        byte[] src_raw = hwinfo.getBytes();

        byte[] enc_raw = new byte[src_raw.length + 256];


        nEncLen = FaceLiveDetect.EncData(src_raw, src_raw.length, pubEccKey.getBytes(), enc_raw);
        if (nEncLen <= 0) {
            return ret;
        }
        byte[] enc_success = new byte[nEncLen];
        System.arraycopy(enc_raw, 0, enc_success, 0, nEncLen);

        // Only the first nEncLen bytes are encoded, and Base64.DEFAULT inserts line breaks into
        // long output.
        ret = Base64.encodeToString(enc_success, Base64.DEFAULT);

        return ret;
    }

    public static void encPhotoInfo(InputStream in, byte[] info, String savePath) {

        byte[] len20 = new byte[20];
        int len = info.length;
        byte[] buffer = new byte[1024];
        try {

            FileOutputStream fos = new FileOutputStream(new File(savePath));
            // The first 20 bytes of the source go ahead of the marker, and the rest of the source
            // follows the info block unchanged.
            in.read(len20, 0, len20.length);
            fos.write(len20);
            fos.write(0xff);
            fos.write(0xfe);
            // The length field holds info.length + 2, high byte first, so it counts its own two
            // bytes: 300 bytes of info gives 302, written as 1 then 46.
            fos.write((len + 2) / 256 & 0xff);
            fos.write((len + 2) & 0xff);
            fos.write(info);
            int ln = 0;
            while ((ln = in.read(buffer )) != -1) {
                fos.write(buffer,0,ln);
            }
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int decodePhotoInfo(InputStream inSourceImage, OutputStream outSourceImage, OutputStream outSmallImage) {
        int h = 0;
        int l = 0;
        int totalLen = 0;
        int totallen = 0;
        byte[] len20 = new byte[20];
        byte[] buf = new byte[1024];
        int len = 0;
        try {
            totallen = inSourceImage.available();
            inSourceImage.read(len20, 0, len20.length);
            // The leading 20 bytes reach the source output before the marker is checked, so a -1
            // result still leaves them written.
            outSourceImage.write(len20);
            inSourceImage.read(len20, 0, 2);
            h = len20[0] & 0xff;
            l = len20[1] & 0xff;
            Log.i(TAG, "info h:" + h + "..l:" + l);
            if (h == 255 && l == 254) {
                inSourceImage.read(len20, 0, 2);
                int a = len20[0] & 0xff;
                int b = len20[1] & 0xff;
                // 两字节长度：高位 * 256 + 低位
                totalLen = a * 256 + b;
                Log.i(TAG, "decodePhotoInfo--sub pic len:" + totalLen);
                // The declared length must stay below available() as measured at the start. Bytes
                // 1 and 46 give 302, so 300 bytes go to the small image, and the rest of the
                // stream goes to the source output, which ends up without the marker and info
                // block.
                if (totalLen > 0 && totalLen < totallen) {
                    byte[] buffer = new byte[totalLen - 2];
                    inSourceImage.read(buffer);
                    outSmallImage.write(buffer);
                } else {
                    return -2;
                }

                while ((len = inSourceImage.read(buf)) != -1) {
                    outSourceImage.write(buf, 0, len);
                }

            } else {
                return -1;
            }
        } catch (Exception e) {
            // Any exception ends the call with -2, the same code as a bad length; 0 means success
            // and -1 means the marker was missing.
            e.printStackTrace();

            try {
                return -2;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -2;
            }
        }

        return 0;
    }

}
