/*
 * Streams an app asset's raw bytes through a pipe from a background thread, pacing the writes over
 * time, and hands the reading end to the caller. The factory builds the object, connects both ends
 * and starts the writer thread before it returns, so the caller can begin reading at once. Reads
 * block until bytes arrive and reach end of stream once the writer closes its end.
 */
package com.baidu.aip.asrwakeup3.core.inputstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class InPipedStream {

    private PipedInputStream pipedInputStream = new PipedInputStream();
    private PipedOutputStream pipedOutputStream = new PipedOutputStream();
    private Context context;

    private InPipedStream(Context context) {
        this.context = context;
    }

    /**
     * Any IOException from connecting is rethrown unchecked, so callers need no checked handling.
     */
    public static PipedInputStream createAndStart(Context context) {
        InPipedStream inPipedStream = new InPipedStream(context);
        try {
            inPipedStream.start();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return inPipedStream.pipedInputStream;
    }

    private void start() throws IOException {
        // The ends must be connected before the writer thread starts, or its first write on the
        // output would fail.
        pipedInputStream.connect(pipedOutputStream);
        Runnable readRunnable = new Runnable() {
            @Override
            public void run() {
                InputStream resouceStream = null;
                try {
                    String pcmName = "outfile.pcm";
                    resouceStream = context.getAssets().open(pcmName);
                    int len;
                    byte[] buffer = new byte[640];
                    do {
                        len = resouceStream.read(buffer);
                        int time = 0;
                        if (len > 0) {
                            // Waits one millisecond per 32 bytes written. For example, a full
                            // 640-byte read sleeps 20 ms, which keeps the output rate steady.
                            time = len / 32;
                            pipedOutputStream.write(buffer, 0, len);
                        } else if (len == 0) {
                            // A zero-length read waits 100 ms and tries again. A negative length
                            // means end of asset and ends the loop.
                            time = 100;
                        }
                        if (time > 0) {
                            try {
                                Thread.sleep(time);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (len >= 0);
                    resouceStream.close();
                    // Closing the output lets the reader see end of stream instead of blocking.
                    pipedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                } finally {
                    if (resouceStream != null) {
                        try {
                            resouceStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        new Thread(readRunnable).start();
    }
}
