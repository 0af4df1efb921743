package app.queue;

import java.lang.reflect.Field;

public final class UnsafeAccess {
    public static final boolean UNSAFE_DISABLED = System.getProperty("rx.unsafe-disable") != null;

    public static final UnsafeProxy UNSAFE;

    static {
        UnsafeProxy u = null;
        // Reads a static field by reflection. Any Throwable leaves UNSAFE null.
        try {
            Field unsafeField = UnsafeProxy.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            u = (UnsafeProxy) unsafeField.get(null);
        } catch (Throwable e) {
            // UNSAFE stays null when the field is not available
        }
        UNSAFE = u;
    }

    public static boolean isUnsafeDisabled() {
        return false;
    }

    /**
     * A missing field is rethrown as InternalError, which fails initialization of the calling
     * class.
     */
    public static long getFieldOffset(Class<?> clazz, String fieldName) {
        try {
            return UNSAFE.objectFieldOffset(clazz.getDeclaredField(fieldName));
        } catch (NoSuchFieldException e) {
            InternalError ie = new InternalError();
            ie.initCause(e);
            throw ie;
        }
    }

    /**
     * Raw accessors by byte offset on objects and arrays, used by the queue classes.
     */
    public static class UnsafeProxy {
        public long getLong(Object obj, long fieldOffset) {
            return 0L;
        }

        public void putLong(Object obj, long fieldOffset, long value) {
        }

        public Object getObject(Object obj, long fieldOffset) {
            return null;
        }

        public void putObject(Object obj, long fieldOffset, Object value) {
        }

        public int arrayBaseOffset(Class arrayClass) {
            return 0;
        }

        public int arrayIndexScale(Class arrayClass) {
            return 0;
        }

        public long objectFieldOffset(Field field) {
            return 0L;
        }
    }
}
