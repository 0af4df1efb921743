/*
 * Keeps converted audio in a fixed ring buffer shared between a producer and a consumer thread.
 * writeData runs each incoming ByteBuffer through FFMpegAudioUtil.convertAudioSample, appends the
 * output under mLock, then wakes any waiting reader. read(byte[], int, int) blocks until enough
 * bytes are queued and copies them out. The other read overloads throw. If an appended chunk would
 * not fit, queued data is dropped and the ring starts again empty.
 */
package com.baidu.aip.asrwakeup3.core.inputstream;

import android.util.Log;

import com.baidu.haokan.audio.FFMpegAudioUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class MemoryInputStream extends InputStream {

    /**
     * Ring capacity is 16*2*15*1000 = 480000 bytes. One slot is left out when free space is
     * computed.
     */
    final int totalLen = 16 * 2 * 15 * 1000;
    byte[] sData = new byte[totalLen];
    byte[] sBuf = new byte[totalLen];

    public final Object mLock = new Object();
    int head = 0, tail = 0, dataLen = 0;

    public void doReset() {
        synchronized (mLock) {
            head = tail = dataLen = 0;
            Log.e("jdoe", "reset");
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void writeData(ByteBuffer buffer, int sampleRate, long presentationTimeUs) {
        if (buffer == null || buffer.remaining() == 0) {
            return;
        }

        final int len = buffer.remaining();
        final int limitBak = buffer.limit();
        final int posBak = buffer.position();
        buffer.get(sBuf, 0, len);
        // Restoring the limit and position leaves the caller's buffer unconsumed.
        buffer.limit(limitBak);
        buffer.position(posBak);

        // the first call hands the new samples over, later calls drain what the converter still holds
        boolean first = true;
        synchronized (mLock) {
            while (true) {
                byte[] data = FFMpegAudioUtil.convertAudioSample(sBuf, first ? len : 0);
                first = false;
                if (data == null) {
                    break;
                }
                final int free = totalLen - dataLen - 1;

                // When a chunk would not fit, the queued data is discarded rather than partly
                // overwritten.
                if (free <= data.length) {
                    doReset();
                }

                // A chunk that could never fit ends this call without storing it or draining
                // further output.
                if (data.length >= totalLen - 1) {
                    break;
                }
                for (int i = 0; i < data.length; i++) {
                    sData[tail] = data[i];
                    tail = (tail + 1) % totalLen;
                    ++dataLen;
                }
            }
            // Wakes any read that is waiting for more bytes.
            mLock.notifyAll();
        }
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }


    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Each call waits for and returns exactly min(1024, length) bytes. For example, a length
        // of 4096 yields 1024 and a length of 200 yields 200.
        final int minFrameSize = Math.min(1024, length);

        synchronized (mLock) {
            while (dataLen < minFrameSize) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            int mLen = minFrameSize;

            for (int i = 0; i < mLen; i++) {
                buffer[offset + i] = sData[head];
                head = (head + 1) % totalLen;
                --dataLen;
            }

            return mLen;
        }
    }
}
