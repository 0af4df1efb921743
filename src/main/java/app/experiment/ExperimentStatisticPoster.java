/*
 * Runs the upload side of experiment statistics on the main thread. The constructor builds one
 * record queue that serves both as the store and as the uploader's source, resolves the upload
 * directory, and creates a main-looper handler and a screen receiver. triggerUploadCheck and
 * triggerFlush post messages after removing pending ones of the same kind. The handler sends a
 * check to checkUploadFile, which uploads the directory when it is not empty. It sends a flush to
 * flushStatistics, which unregisters the receiver and starts the experiment store's upload. A
 * screen-on broadcast calls scheduleUpload, which flushes at once when the interval has passed and
 * otherwise only delays a flush that is already pending.
 */
package app.experiment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.Constants;
import app.util.FileUtils;
import app.util.LogUtil;
import g.ExperimentListener;
import i.StatisticRecordQueue;
import i.StatisticStore;
import k.StatisticUploader;

import java.lang.ref.WeakReference;

public class ExperimentStatisticPoster {

    static final String TAG = "ExperimentStatisticPoster";
    
    /**
     * Message codes for the handler: a check ends in checkUploadFile, a flush in flushStatistics.
     */
    private static final int MSG_CHECK_UPLOAD = 601;
    private static final int MSG_FLUSH = 602;
    
    public Context context;
    
    public StatisticConfig config;
    
    public StatisticStore store;
    
    public StatisticUploader uploader;
    
    /**
     * Guards unregisterScreenReceiver, which clears it before unregistering so the same
     * registration is not unregistered twice.
     */
    public boolean receiverRegistered;
    
    public ScreenReceiver screenReceiver;

    public ExperimentListener listener;
    
    public PosterHandler handler;
    
    public String uploadDir;
    
    public ExperimentStatisticPoster(Context ctx, ExperimentListener listener, StatisticConfig config) {
        this.context = ctx;
        this.config = config;
        this.listener = listener;
        this.receiverRegistered = false;
        // One queue instance is both the store read by checkUploadFile and the source the uploader
        // sends from, so both see the same records.
        StatisticRecordQueue recordQueue = new StatisticRecordQueue();
        store = recordQueue;
        uploader = new StatisticUploader(ctx, config, recordQueue);
        uploader.setListener(listener);
        this.uploadDir = Constants.getUploadDir(ctx).getAbsolutePath();
        // Bound to the main looper, so checks and flushes run on the main thread one at a time.
        this.handler = new PosterHandler(this, Looper.getMainLooper());
        this.screenReceiver = new ScreenReceiver();
    }
    
    public static class PosterHandler extends Handler {
        
        /**
         * Weak so that queued messages do not keep the poster alive; once it is collected,
         * handleMessage drops every message.
         */
        public WeakReference<ExperimentStatisticPoster> posterRef;

        public PosterHandler(ExperimentStatisticPoster poster, Looper looper) {
            super(looper);
            posterRef = new WeakReference<ExperimentStatisticPoster>(poster);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.verbose(TAG, " handle message: " + msg.what);
            ExperimentStatisticPoster poster = posterRef.get();
            if (poster == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CHECK_UPLOAD:
                    onCheckUploadMessage(poster);
                    break;
                case MSG_FLUSH:
                    onFlushMessage(poster);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    
    public static void onCheckUploadMessage(ExperimentStatisticPoster poster) {
        poster.checkUploadFile();
    }
    
    public static void onFlushMessage(ExperimentStatisticPoster poster) {
        poster.flushStatistics();
    }
    
    public static void onScheduleMessage(ExperimentStatisticPoster poster) {
        poster.scheduleUpload();
    }
    
    public void triggerUploadCheck() {
        // Removing first collapses repeated triggers into a single pending check.
        handler.removeMessages(MSG_CHECK_UPLOAD);
        Message msg = handler.obtainMessage(MSG_CHECK_UPLOAD);
        handler.sendMessage(msg);
    }
    
    public void triggerFlush() {
        
        // A flush replaces any pending flush and also cancels a pending check, since the flush
        // starts its own upload path.
        handler.removeMessages(MSG_FLUSH);
        handler.removeMessages(MSG_CHECK_UPLOAD);
        handler.sendEmptyMessage(MSG_FLUSH);
    }
    
    public final void checkUploadFile() {
        // Emptiness is judged from the directory path together with the store; an upload starts
        // only when something is found.
        boolean isDirEmpty = FileUtils.isDirEmpty(uploadDir, store);
        LogUtil.verbose(TAG, "has file to upload, dir = " + uploadDir + " isEmpty: " + isDirEmpty);
        if (!isDirEmpty) {
            uploader.upload(uploadDir);
        }
    }
    
    public final void flushStatistics() {
        unregisterScreenReceiver();
        ExperimentManager.getInstance(context).getExperimentStore().startUpload();
    }
    
    public final void scheduleUpload() {
        // Example: with an interval of 1800000 and a last upload 1200000 ms ago, delay is 600000
        // and a pending flush moves that far out; at 2000000 ms ago delay is -200000 and a flush
        // is sent at once.
        long delay = computeUploadDelay();
        if (delay <= 0) {
            triggerFlush();
        } else {
            // only reschedules a flush that is already pending
            if (handler.hasMessages(MSG_FLUSH)) {
                handler.removeMessages(MSG_FLUSH);
                handler.sendEmptyMessageDelayed(MSG_FLUSH, delay);
            }
        }
    }
    
    /** Time left until the next upload is due; a missing last upload time is initialised to now. */
    public final long computeUploadDelay() {
        long lastUploadTime = listener.getLastUploadTime();
        long currentTime = System.currentTimeMillis();
        // With no stored upload time, now is saved and used, so the first call returns the whole
        // interval, e.g. 1800000.
        if (lastUploadTime == Constants.DEFAULT_LAST_UPLOAD_TIME.longValue()) {
            lastUploadTime = currentTime;
            ExperimentManager.getInstance(context).getConfigEditor().setLastUploadTime(currentTime);
        }
        long uploadInterval  = config.getUploadInterval();
        // Goes negative once the interval has passed, which scheduleUpload treats as due now.
        long diff = uploadInterval - (currentTime - lastUploadTime);
        LogUtil.verbose(TAG, " lastUpload time: " + lastUploadTime + " upload interval: " + uploadInterval
                + "current Time: " + currentTime + " uploadDely: " + diff);
        return diff;
    }
    
    public final void unregisterScreenReceiver() {
        if (screenReceiver != null && receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(screenReceiver);
        }
    }
    
    /**
     * Inner rather than static so onReceive can pass the enclosing poster to onScheduleMessage;
     * only screen-on actions do anything.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.verbose(TAG, " receive action: " + action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onScheduleMessage(ExperimentStatisticPoster.this);
            }
        }
        
    }
}
