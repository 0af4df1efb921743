/*
 * Coordinates float windows through a single current FloatWindow field, its listener, a showing
 * flag and a WindowManager. It uses a main-looper Handler and two prepared runnables, one for
 * dismissal and one for auto-hide. The public entry points are show, hide, isShowing, canShow and
 * isStyleSupported. Private steps create and set up the window, show it, schedule hiding, handle
 * timeouts and remove the view. Static methods take the manager as an explicit argument, so code
 * holding a manager reference, such as the helper classes that store one, can call them.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class FloatWindowManager {

    private WindowManager windowManager;
    private FloatWindow floatWindow;
    /**
     * Set false in the constructor, so a new manager reports nothing shown until a step changes
     * it.
     */
    private boolean isShowing;
    private Handler handler;
    private FloatWindowListener listener;
    private Runnable dismissTask;
    private Runnable autoHideTask;
    private FloatWindowManager() {
        this.isShowing = false;
        // Bound to the main looper, so every runnable posted here runs on the UI thread, which the
        // view system needs for adding, changing and removing views.
        this.handler = new Handler(Looper.getMainLooper());
        // Built once per manager and reused. Handler.removeCallbacks matches by identity, so this
        // same instance can be both posted and cancelled.
        this.dismissTask = new Runnable() {
            @Override
            public void run() {
                Aafded03558b395cc447f064d2747086faaf0578a.v(-16087, this, null);
            }
        };
        // A separate instance from dismissTask, so each one can be posted to or removed from the
        // handler on its own.
        this.autoHideTask = new Runnable() {
            @Override
            public void run() {
                Aafded03558b395cc447f064d2747086faaf0578a.v(-16082, this, null);
            }
        };
    }

    /**
     * This and the static methods below it take the manager as a parameter instead of using this.
     * They read or change its private window, handler, window manager, listener and pending task,
     * or run its steps.
     */
    public static FloatWindow getFloatWindow(FloatWindowManager floatWindowManager) {
        return (FloatWindow) Aafded03558b395cc447f064d2747086faaf0578a.l(-16189, null, floatWindowManager);
    }

    public static Handler getHandler(FloatWindowManager floatWindowManager) {
        return (Handler) Aafded03558b395cc447f064d2747086faaf0578a.l(-16182, null, floatWindowManager);
    }

    public static WindowManager getWindowManager(FloatWindowManager floatWindowManager) {
        return (WindowManager) Aafded03558b395cc447f064d2747086faaf0578a.l(-16191, null, floatWindowManager);
    }

    public static FloatWindowListener getListener(FloatWindowManager floatWindowManager) {
        return (FloatWindowListener) Aafded03558b395cc447f064d2747086faaf0578a.l(-16161, null, floatWindowManager);
    }

    public static Runnable getPendingTask(FloatWindowManager floatWindowManager) {
        return (Runnable) Aafded03558b395cc447f064d2747086faaf0578a.l(-16188, null, floatWindowManager);
    }

    public static void applyStyle(FloatWindowManager floatWindowManager, int number) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16168, null, floatWindowManager, number);
    }

    /**
     * Returns a FloatWindow, and setListener and setShowing likewise return the type of the value
     * they set.
     */
    public static FloatWindow setFloatWindow(FloatWindowManager floatWindowManager, FloatWindow floatWindow) {
        return (FloatWindow) Aafded03558b395cc447f064d2747086faaf0578a.l(-16169, null, floatWindowManager, floatWindow);
    }

    public static void dismissWindow(FloatWindowManager floatWindowManager) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16165, null, floatWindowManager);
    }

    public static void removeWindow(FloatWindowManager floatWindowManager) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16184, null, floatWindowManager);
    }

    public static FloatWindowListener setListener(FloatWindowManager floatWindowManager, FloatWindowListener listener) {
        return (FloatWindowListener) Aafded03558b395cc447f064d2747086faaf0578a.l(-16170, null, floatWindowManager, listener);
    }

    public static void notifyStyle(FloatWindowManager floatWindowManager, int style) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16190, null, floatWindowManager, style);
    }

    /**
     * Takes exactly the manager plus showInternal's arguments, which matches what
     * FloatWindowManager$3 captures.
     */
    public static void showWindow(FloatWindowManager floatWindowManager, Context context, PushFloatWindowData title, FloatWindow floatWindow, long timeout, boolean force, FloatWindowListener listener) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16167, null, floatWindowManager, context, title, floatWindow, timeout, force, listener);
    }

    public static boolean setShowing(FloatWindowManager floatWindowManager, boolean showing) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16162, null, floatWindowManager, showing);
    }

    /**
     * Private factory from a style int to a FloatWindow for the Context. The same style int flows
     * through notifyShown, handleTimeout, scheduleHide, canShow and isStyleSupported.
     */
    private FloatWindow createFloatWindow(Context context, int style) {
        return (FloatWindow) Aafded03558b395cc447f064d2747086faaf0578a.l(-16164, this, context, style);
    }

    private void notifyShown(int style) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16192, this, style);
    }

    private void showNow() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16186, this, null);
    }

    public static FloatWindowManager getInstance() {
        return (FloatWindowManager) Aafded03558b395cc447f064d2747086faaf0578a.l(-16172, null, null);
    }

    private void handleTimeout(int style) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16185, this, style);
    }

    /**
     * Takes no FloatWindow, so the window used for this data is decided inside, where
     * createFloatWindow can build one for a style.
     */
    public void show(Context context, PushFloatWindowData title, long timeout, FloatWindowListener listener) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16183, this, context, title, timeout, listener);
    }

    public void hide() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16180, this, null);
    }

    public boolean isShowing() {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16179, this, null);
    }

    private void dismissNow() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16187, this, null);
    }

    private void scheduleHide(int style) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16163, this, style);
    }

    private void showInternal(Context context, PushFloatWindowData title, FloatWindow floatWindow, long timeout, boolean force, FloatWindowListener listener) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16166, this, context, title, floatWindow, timeout, force, listener);
    }

    private void removeView() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16181, this, null);
    }

    private void setupWindow(Context context, int width, int height) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16171, this, context, width, height);
    }

    /**
     * Needs a Context as well as the style, unlike isStyleSupported, which takes the style alone.
     */
    public boolean canShow(Context context, int style) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16177, this, context, style);
    }

    public boolean isStyleSupported(int style) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16178, this, style);
    }

    /**
     * The JVM initializes this nested class only on first use and runs that initialization once
     * under its class-init lock. The instance field is therefore created lazily and exactly once
     * without explicit locking.
     */
    public static final class Holder {
        private static final FloatWindowManager instance = new FloatWindowManager();

        public static FloatWindowManager getInstance() {
            return (FloatWindowManager) Aafded03558b395cc447f064d2747086faaf0578a.l(-16175, null, null);
        }
    }
}
