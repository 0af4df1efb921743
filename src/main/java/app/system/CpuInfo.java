/*
 * Reports how many processors the Java runtime can use.
 */
package app.system;

public final class CpuInfo {

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

}
