/*
 * Holds the current experiment events and answers which of them still need statistics uploaded. An
 * event qualifies when its own flag asks for upload and its expire time, in seconds, has not
 * passed. The map keyed by experiment id feeds every upload query. setExperimentMap and
 * setExperimentList replace their contents wholesale. The query and setter methods are
 * synchronized so a replacement cannot interleave with a query. startUpload hands off to a
 * scheduler built from the poster and config.
 */
package app.experiment;

import android.content.Context;

import app.util.LogUtil;
import h.ExperimentEvent;
import i.StatisticScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ExperimentStatisticProcessor {

    private static final String TAG = "ExperimentStatisticProcessor";
    /**
     * Keyed by experiment id; its contents, not the map itself, are replaced by setExperimentMap.
     */
    public ConcurrentHashMap<Integer, ExperimentEvent> experimentMap;
    public List<ExperimentEvent> experimentList;

    public ExperimentStatisticPoster poster;
    public StatisticScheduler scheduler;

    public ExperimentStatisticProcessor(Context ctx, StatisticConfig config, ExperimentStatisticPoster poster) {
        this.poster = poster;
        this.experimentMap = new ConcurrentHashMap<Integer, ExperimentEvent>();
        this.experimentList = new ArrayList<ExperimentEvent>();
        scheduler = new StatisticScheduler(ctx, this.poster, config);
    }
    
    public void startUpload() {
        scheduler.start();
    }
    
    /**
     * Keys are id and version joined by an underscore, e.g. id 1024 version 3 gives "1024_3";
     * repeats collapse in the set, and null or empty input gives an empty set.
     */
    public final HashSet<String> collectNeedUploadKeys(Collection<ExperimentEvent> experiments) {
        HashSet<String> set = new HashSet<String>();
        if (experiments != null && experiments.size() > 0) {
            for (ExperimentEvent item : experiments) {
                if (isNeedUpload(item)) {
                    String key = item.getExperimentId() + "_" + item.getVersion();
                    set.add(key);
                }
            }
        }
        return set;
    }
    
    public synchronized ExperimentEvent getExperiment(int experiment) {
        return experimentMap.get(Integer.valueOf(experiment));
    }
    
    /**
     * Returns null rather than an empty list when the map holds no events, but an empty list when
     * events exist and none qualify.
     */
    public synchronized  ArrayList<ExperimentKey> getNeedUploadEvents() {
        Collection<ExperimentEvent> experiments = experimentMap.values();
        ArrayList<ExperimentKey> keyList = null;
        if (experiments != null && experiments.size() > 0) {
            keyList = new ArrayList<ExperimentKey>(experiments.size());
            for (ExperimentEvent item : experiments) {
                if (isNeedUpload(item)) {
                    keyList.add(new ExperimentKey(item.getExperimentId(), item.getVersion()));
                }
            }
        }
        return keyList;
    }
    
    public synchronized HashSet<String> getNeedUploadKeys() {
        return collectNeedUploadKeys(experimentMap.values());
    }
    
    public synchronized boolean isNeedUploadById(int experiment) {
        // An unknown id gives false, the same as an event that does not need upload.
        ExperimentEvent experimentInfo = experimentMap.get(Integer.valueOf(experiment));
        if (experimentInfo != null) {
            return isNeedUpload(experimentInfo);
        }
        return false;
    }

    public final boolean isNeedUpload(ExperimentEvent ee) {
        boolean ret = false;

        if (ee != null) {
            // expire time is compared in seconds
            long curTimes = System.currentTimeMillis() / 1000;
            // The bound is inclusive: at current second 5000, an expire time of 5000 still uploads
            // and 4999 does not.
            if (ee.isNeedUpload() && curTimes <= ee.getExpireTime()) {
                ret = true;
            } else {
                LogUtil.verbose(TAG, " isNeedAddStatistic, curr time = " + curTimes
                        + ", expire time = " + ee.getExpireTime() + ", is need upload = " + ee.isNeedUpload());
            }
        }

        return ret;
    }
    
    public synchronized void setExperimentList(List<ExperimentEvent> experiments) {
        // Clears and refills the same list instance; a null argument throws from addAll after the
        // list is already cleared.
        this.experimentList.clear();
        this.experimentList.addAll(experiments);
        LogUtil.verbose(TAG, "set experiment event info list, experiment count = " + experimentList.size());
    }
    
    public synchronized void setExperimentMap(HashMap<Integer, ExperimentEvent> experimentInfos) {
        // Clears and refills in place; ConcurrentHashMap rejects null keys or values, so such
        // entries throw partway through the refill.
        this.experimentMap.clear();
        this.experimentMap.putAll(experimentInfos);
        LogUtil.verbose(TAG, "set experiment Map, experiment count = " + experimentMap.size());
    }

}
