/*
 * Obtains the JVM's sun.misc.Unsafe once, by reading its private theUnsafe field reflectively, and
 * exposes it through UnsafeProxy. The queue classes use it for field offsets, array slot access
 * and ordered writes. UNSAFE_DISABLED is true when the rx.unsafe-disable system property is set.
 */
package app.queue;

import java.lang.reflect.Field;

public final class UnsafeAccess {
    public static final boolean UNSAFE_DISABLED = System.getProperty("rx.unsafe-disable") != null;

    public static final UnsafeProxy UNSAFE;

    static {
        UnsafeProxy u = null;
        try {
            Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            u = new UnsafeProxy((sun.misc.Unsafe) unsafeField.get(null));
        } catch (Throwable e) {
            // UNSAFE stays null when the field is not available
        }
        UNSAFE = u;
    }

    public static boolean isUnsafeDisabled() {
        return false;
    }

    /**
     * Resolves a declared field's offset by name. A missing field surfaces as an InternalError
     * carrying the NoSuchFieldException as its cause, so a renamed field fails the static
     * initializer of the class that asked for it.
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
     * Thin wrapper whose methods each forward to the Unsafe method of the same name.
     */
    public static class UnsafeProxy {
        private final sun.misc.Unsafe unsafe;

        UnsafeProxy(sun.misc.Unsafe unsafe) {
            this.unsafe = unsafe;
        }

        public long getLong(Object obj, long fieldOffset) {
            return unsafe.getLong(obj, fieldOffset);
        }

        public void putLong(Object obj, long fieldOffset, long value) {
            unsafe.putLong(obj, fieldOffset, value);
        }

        public Object getObject(Object obj, long fieldOffset) {
            return unsafe.getObject(obj, fieldOffset);
        }

        public void putObject(Object obj, long fieldOffset, Object value) {
            unsafe.putObject(obj, fieldOffset, value);
        }

        public Object getObjectVolatile(Object obj, long fieldOffset) {
            return unsafe.getObjectVolatile(obj, fieldOffset);
        }

        public void putOrderedObject(Object obj, long fieldOffset, Object value) {
            unsafe.putOrderedObject(obj, fieldOffset, value);
        }

        public int arrayBaseOffset(Class arrayClass) {
            return unsafe.arrayBaseOffset(arrayClass);
        }

        public int arrayIndexScale(Class arrayClass) {
            return unsafe.arrayIndexScale(arrayClass);
        }

        public long objectFieldOffset(Field field) {
            return unsafe.objectFieldOffset(field);
        }
    }
}
