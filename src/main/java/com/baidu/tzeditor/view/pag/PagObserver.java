/*
 * Process-wide registry that fans each call out to the registered ITzPagViewController instances.
 * register and unregister change one HashSet. hasTask, deleteFile, release, start and stop walk
 * that set, and all of these methods hold the same lock, so a walk never overlaps a change made
 * through them. Null controllers are ignored on register and skipped while walking.
 */
package com.baidu.tzeditor.view.pag;

import java.util.HashSet;
import java.util.Set;

public class PagObserver {
    public static PagObserver getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initializes Holder once, on the first getInstance call, so every caller gets the
     * same PagObserver.
     */
    public static final class Holder{
        private static final PagObserver INSTANCE = new PagObserver();

        private Holder() {
        }
    }

    private final Object lock = new Object();

    /**
     * A set, so registering one controller twice keeps one entry, and that controller is called
     * once per fan-out.
     */
    private final Set<ITzPagViewController> controllers = new HashSet<>();

    /**
     * 判断是否有pag任务
     * @return 是否有pag任务
     */
    public boolean hasTask(){
        synchronized (lock) {
            boolean success = false;
            for (ITzPagViewController item : controllers) {
                if (item == null) {
                    continue;
                }
                // Stops at the first controller that reports a task; with no controllers the
                // answer is false.
                success = item.hasPagTask();
                if (success) {
                    break;
                }
            }
            return success;
        }
    }

    public void deleteFile(){
        synchronized (lock) {
            for (ITzPagViewController item : controllers) {
                if (item == null) {
                    continue;
                }
                item.deleteFile();
            }
        }
    }

    /**
     * 注册开关
     * @param controller 开关
     */
    public void register(ITzPagViewController controller){
        synchronized (lock) {
            if (controller == null) {
                return;
            }
            controllers.add(controller);
        }
    }

    /**
     * 反注册
     * @param controller 开关
     */
    public void unregister(ITzPagViewController controller){
        synchronized (lock) {
            if (controller == null) {
                return;
            }
            controllers.remove(controller);
        }
    }

    public void release(){
        synchronized (lock) {
            for (ITzPagViewController item: controllers) {
                if (item == null) {
                    continue;
                }
                item.release();
            }
        }
    }

    public boolean start(IPagViewCut cutter){
        synchronized (lock) {
            boolean success = false;
            for (ITzPagViewController item : controllers) {
                if (item == null) {
                    continue;
                }
                // Unlike hasTask, this does not stop early: every controller is asked to start,
                // and the result is true if at least one returned true.
                if (item.start(cutter)) {
                    success = true;
                }
            }
            return success;
        }
    }

    public void stop(){
        synchronized (lock) {
            for (ITzPagViewController item: controllers) {
                if (item == null) {
                    continue;
                }
                item.stop();
            }
        }
    }

}
