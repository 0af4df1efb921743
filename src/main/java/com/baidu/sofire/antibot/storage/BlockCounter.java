/*
 * Crash guard kept in a memory-mapped tag file: bytes 0–3 hold a little-endian launch counter and
 * bytes 4–11 the last launch time in milliseconds. recordLaunch takes a static lock, increments
 * the counter and stamps the time; decrementCounter lowers the counter and releases the lock, so
 * the two must be paired on the same thread. A launch that never reaches decrementCounter leaves
 * the count raised, and isBlocked refuses work once the count reaches 2 within 48 hours of the
 * last launch.
 */
package com.baidu.sofire.antibot.storage;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 防崩溃策略：在标记文件中记录启动计数和上次启动时间
 */
public class BlockCounter {
    /**
     * recordLaunch 中加锁，decrementCounter 中释放
     */
    public static ReentrantLock lock = new ReentrantLock();

    /**
     * 加锁后启动计数+1，并记录本次启动时间
     */
    public static void recordLaunch(Context context) {
        // Held until decrementCounter; a ReentrantLock unlocked by another thread throws
        // IllegalMonitorStateException.
        lock.lock();

        long now = System.currentTimeMillis();
        byte[] byteToInt = new byte[4];
        ByteBuffer buff = TagFileStore.mapTagFile(context, 0, 4);
        if (buff != null) {
            buff.get(byteToInt);
        }
        // A null mapping leaves the bytes at zero, so a missing or unreadable file counts as 0
        // launches.
        int initCount = TagFileStore.bytesToInt(byteToInt);

        int launchedCount = 1 + initCount;
        ByteBuffer mapped = TagFileStore.mapTagFile(context, 0, 12); // 4Byte launchedCount + 8Byte now
        if (mapped != null) {
            mapped.put(TagFileStore.intToBytes(launchedCount));
            // Little-endian, the same order isBlocked uses to read the time back.
            mapped.put(new byte[]{
                    (byte) (now & 0xFF),
                    (byte) ((now >> 8) & 0xFF),
                    (byte) ((now >> 16) & 0xFF),
                    (byte) ((now >> 24) & 0xFF),
                    (byte) ((now >> 32) & 0xFF),
                    (byte) ((now >> 40) & 0xFF),
                    (byte) ((now >> 48) & 0xFF),
                    (byte) ((now >> 56) & 0xFF),
            });
        }
    }

    public static boolean isBlocked(Context context) {
        byte[] byteToInt = new byte[4];
        ByteBuffer buff = TagFileStore.mapTagFile(context, 0, 4);
        if (buff != null) {
            buff.get(byteToInt);
        }
        int initCount = TagFileStore.bytesToInt(byteToInt);

        byte[] byteToLong = new byte[8];
        // Reading the time without the lock; a missing file yields 0, so now - 0 is past 48 hours
        // and the reset branch below runs.
        ByteBuffer mapped = TagFileStore.mapTagFile(context, 4, 8);   // offset:4, size:8
        if (mapped != null) {
            mapped.get(byteToLong);
        }
        ByteBuffer buffer = ByteBuffer.wrap(byteToLong, 0, byteToLong.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);    // 默认是BIG ENDIAN，需要指定为LITTLE ENDIAN
        long launchTime = buffer.getLong();  //上次launch时间
        long now = System.currentTimeMillis();

        // Example: count 2 with the last launch 3 h ago (10,800,000 < 172,800,000) blocks; count 2
        // with the last launch 50 h ago is not blocked and the counter is reset to 0 below.
        if (initCount >= 2 && now - launchTime < 172800000) {
            // 连续异常启动，且上次启动的时间不超过48小时，直接停用
            return true;
        }

        if (now - launchTime >= 172800000) {
            // 大于48小时，重置一下，避免短时间不启动，那么一定不会到达停用条件
            mapped = TagFileStore.mapTagFile(context, 0, 4);
            if (mapped != null) {
                mapped.put(TagFileStore.intToBytes(0));
            }
        }
        return false;
    }

    /**
     * 启动计数-1（不小于0），并释放 recordLaunch 中加的锁
     */
    public static void decrementCounter(Context context) {
        try {
            byte[] byteToInt = new byte[4];
            ByteBuffer buff = TagFileStore.mapTagFile(context, 0, 4);
            if (buff != null) {
                buff.get(byteToInt);
            }
            int initCount = TagFileStore.bytesToInt(byteToInt);
            // Clamped so that an extra decrement cannot push the counter below 0.
            initCount = Math.max(initCount - 1, 0);

            buff = TagFileStore.mapTagFile(context, 0, 4);
            if (buff != null) {
                buff.put(TagFileStore.intToBytes(initCount));
            }
        } finally {
            // Released in finally so the lock is freed even if the file access throws.
            lock.unlock();
        }
    }

}
