/*
 * Java side of a native engine. create() returns a CppProxy that wraps a native handle. init,
 * uninit and processDucut pass that handle to matching native methods, turning a list of
 * ImageFrames into a list of SegmentResponses. initLicense and setLogger are static native calls
 * that use no handle. The shown code enforces no order among init, processDucut and uninit.
 */
package com.baidu.vis.ducut;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DucutInterface {
    public abstract StatusCode init(String mode);
    public abstract StatusCode uninit();
    public abstract ArrayList<SegmentResponse> processDucut(ArrayList<ImageFrame> input);




    public static DucutInterface create() {
        return CppProxy.create();
    }

    public static void initLicense(String appId, String licenseData) {
        CppProxy.initLicense(appId, licenseData);
    }

    public static void setLogger(LogLevel level, String modules, boolean isCallback) {
        CppProxy.setLogger(level, modules, isCallback);
    }

    public static final class CppProxy extends DucutInterface
    {
        /**
         * Handle to the native object, never zero because the constructor rejects zero.
         */
        private final long nativeRef;
        /**
         * Stops the native object from being freed twice when _djinni_private_destroy is called
         * explicitly and then again from finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet checks and marks in one atomic step, so only the first caller on any
            // thread reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            // Frees the native object when the garbage collector collects the proxy, unless it was
            // already destroyed explicitly.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public StatusCode init(String mode)
        {
            return native_init(this.nativeRef, mode);
        }
        private native StatusCode native_init(long _nativeRef, String mode);

        @Override
        public StatusCode uninit()
        {
            return native_uninit(this.nativeRef);
        }
        private native StatusCode native_uninit(long _nativeRef);

        @Override
        public ArrayList<SegmentResponse> processDucut(ArrayList<ImageFrame> input)
        {
            return native_processDucut(this.nativeRef, input);
        }
        private native ArrayList<SegmentResponse> native_processDucut(long _nativeRef, ArrayList<ImageFrame> input);

        public static native DucutInterface create();

        public static native void initLicense(String appId, String licenseData);

        public static native void setLogger(LogLevel level, String modules, boolean isCallback);
    }
}
