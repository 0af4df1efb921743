/*
 * Declares static JNI entry points for media work on files named by path, such as cutting,
 * denoising, metadata edits and decibel reads, with bodies supplied by a native library. Most
 * return an int from native code, a few return strings, arrays or a map. Two Java helpers call
 * extractAudio with fixed bit rates.
 */
package com.baidu.haokan.audio;

import dalvik.annotation.optimization.FastNative;

import java.util.HashMap;

public class FFMpegAudioUtil {

    public static native int setMetaData(String metaData, String sourceFile, String targetFile);

    public static native int cancelMetaData();

    public static native int multipleAudio(String source, String target, int num);

    public static native int denoise(String source, String target, String algorithm);

    public static native int cutVideo(String source, String target, String quality, long startMs, long endMs);

    public static native int extractAudio(String srcFile, String destFile, long startMs, long endMs, String algorithm, int noOfChannels, int sampleRate, int bitRate);

    @FastNative
    public static native String getFileSuffix(String file);

    public static native int extractAudioToMp4(String source, String destFile, long startMs, long endMs);

    public static native int image2Mp4(String imgFile, String bgmFile, String videoFile, long startMs);

    public static native String[] getDecibel(String file, long startMs, long endMs);

    public static native float getDecibelFromList(String[] path, long[] startTime, long[] endTime, String sep, float minLimit);

    public static native void initAudioSample();

    public static native void releaseAudioSample();

    public static native int getAudioBitRate(String file);

    public static native HashMap<String, String> readMetaData(String source);

    public static native byte[] convertAudioSample(byte[] source, int format);

    /**
     * Passes -1 for channel count and sample rate and fixes the bit rate at 128000, so only the
     * bit rate differs from the low variant below.
     */
    public static int extractAudioHighBitrate(String srcFile, String dstFile, long startMs, long endMs, String algorithm) {
        return extractAudio(srcFile, dstFile, startMs, endMs, algorithm, -1, -1, 128000);
    }

    /**
     * Same call as extractAudioHighBitrate except the bit rate, which is 32000.
     */
    public static int extractAudioLowBitrate(String srcFile, String dstFile, long startMs, long endMs, String algorithm) {
        return extractAudio(srcFile, dstFile, startMs, endMs, algorithm, -1, -1, 32000);
    }
}
