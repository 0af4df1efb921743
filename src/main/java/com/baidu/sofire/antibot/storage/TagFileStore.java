/*
 * Owns the single RandomAccessFile behind the crash-guard tag file at
 * filesDir/sofire_tmp/.tmp/.ytmggs/ymg_tags.tmp and maps windows of it into memory for reading and
 * writing, plus little-endian int conversions. The file is opened on the first mapTagFile call and
 * kept open in a static field. Failures are swallowed: mapTagFile then returns null, and
 * BlockCounter treats the bytes as zeros.
 */
package com.baidu.sofire.antibot.storage;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class TagFileStore {
    /**
     * Opened once and reused across all mappings; it stays null if opening fails, so each later
     * mapTagFile call retries ensureTagFile.
     */
    public static RandomAccessFile file = null;

    /**
     * Lowest byte first, e.g. 258 becomes {2, 1, 0, 0}.
     */
    public static byte[] intToBytes(int num) {
        return new byte[]{
                (byte) (num & 0xFF),
                (byte) ((num >> 8) & 0xFF),
                (byte) ((num >> 16) & 0xFF),
                (byte) ((num >> 24) & 0xFF),};
    }

    public static void ensureTagFile(Context context) {
        try {
            File baseDir;
            if (context == null) {
                baseDir = null;
            } else {
                if (null == ErrorTokenBuilder.cacheDir) {
                    ErrorTokenBuilder.cacheDir = context.getFilesDir();
                }
                baseDir = ErrorTokenBuilder.cacheDir;
            }
            // With a null context the base dir is null and this path is resolved against the
            // process working directory.
            File dir = new File(new File(new File(baseDir, "sofire_tmp"), ".tmp"), ".ytmggs");
            // A plain file squatting on the directory name is removed so mkdirs can create the
            // directory.
            if (dir.exists() && !dir.isDirectory()) {
                dir.delete();
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File tags = new File(dir, "ymg_tags.tmp");
            if (!tags.exists()) {
                tags.createNewFile();
            }
            file = new RandomAccessFile(tags, "rw");
        } catch (Throwable th) {
        }
    }

    public static MappedByteBuffer mapTagFile(Context context, int offset, int length) {
        MappedByteBuffer buffer = null;
        try {
            if (file == null) {
                ensureTagFile(context);
            }
            // A READ_WRITE mapping past the end of the file grows it, so the first 12-byte mapping
            // turns an empty file into 12 zero bytes.
            buffer = file.getChannel().map(FileChannel.MapMode.READ_WRITE, offset, length);
        } catch (Throwable ignored) {

        }
        return buffer;
    }

    /**
     * byte数组中取int数值（低位在前），byte数组长度不是4时返回0
     *
     * @param src byte数组
     * @return int数值
     */
    public static int bytesToInt(byte[] src) {
        if (src.length != 4) {
            return 0;
        }
        int value;
        int v0 = (src[0] & 0xff);
        int v1 = (src[1] & 0xff) << 8;
        int v2 = (src[2] & 0xff) << 16;
        int v3 = (src[3] & 0xff) << 24;
        // Inverse of intToBytes, e.g. {2, 1, 0, 0} gives 258 and {0xFF, 0xFF, 0xFF, 0xFF} gives
        // -1.
        value = v0 | v1 | v2 | v3;
        return value;
    }

}
