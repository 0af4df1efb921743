/*
 * Holds one snapshot of memory and process figures: Java and native heap sizes, PSS values kept as
 * strings, RAM totals, VM size and peak, thread and descriptor counts, a list of TrackUI entries,
 * the current page, a timestamp and a MemLevel. Values are set on the nested Builder and copied
 * into a new MemInfo by build(). After that, only memLevel can be changed, through setMemLevel.
 * Any field the builder never set keeps its default: 0 for the longs and null for the strings, the
 * Boolean, the list and the level.
 */
package com.baidu.searchbox.memory.monitor.impl;

import com.baidu.searchbox.track.ui.TrackUI;

import java.util.LinkedList;

public class MemInfo {
    /**
     * Heap figures are longs, while the PSS figures below are strings, so only these can be
     * compared or summed without parsing.
     */
    private long javaHeapUsed;
    private long javaHeapTotal;
    private long nativeHeapUsed;
    private long nativeHeapTotal;

    /**
     * PSS figures are stored exactly as given and no arithmetic is done on them here, so toString
     * prints them inside quotes.
     */
    private String nativePss;
    private String dalvikPss;
    private String totalPss;
    private String codePss;
    private String graphicsPss;
    private long javaHeapMax;

    private long totalRAM;
    private long usedRAM;

    /**
     * This is a Boolean object rather than a primitive, so it stays null when the builder never
     * set it, and unboxing a null from isLowMemory() would throw.
     */
    private Boolean isLowMemory;
    private String vmSize;
    private String vmPeak;

    private String threads;
    private String fds;
    /**
     * The list reference is taken from the builder as is, and getTrackUIs returns that same
     * reference, so a change made through any holder is seen by all of them.
     */
    private LinkedList<TrackUI> trackUIs;

    private String currentPage;
    /**
     * Holds the snapshot time exactly as supplied to the builder; this class never reads a clock
     * itself.
     */
    private long dataCurrentTime;
    /**
     * This is the only field with a setter, so a level can be assigned after the snapshot is
     * built.
     */
    private MemLevel memLevel;

    /**
     * Copies every builder field one by one. A field added to both classes but not copied here
     * would stay at its default.
     */
    public MemInfo(Builder builder){
        this.dataCurrentTime = builder.dataCurrentTime;

        this.javaHeapUsed = builder.javaHeapUsed;
        this.javaHeapTotal = builder.javaHeapTotal;
        this.javaHeapMax = builder.javaHeapMax;

        this.nativeHeapUsed = builder.nativeHeapUsed;
        this.nativeHeapTotal = builder.nativeHeapTotal;

        this.dalvikPss = builder.dalvikPss;
        this.nativePss = builder.nativePss;
        this.totalPss = builder.totalPss;
        this.codePss = builder.codePss;
        this.graphicsPss = builder.graphicsPss;

        this.totalRAM = builder.totalRAM;
        this.usedRAM = builder.usedRAM;

        this.vmSize = builder.vmSize;
        this.vmPeak = builder.vmPeak;

        this.threads = builder.threads;
        this.fds = builder.fds;
        this.trackUIs = builder.trackUIs;

        this.currentPage = builder.currentPage;
        this.isLowMemory = builder.isLowMemory;
        this.memLevel = builder.memLevel;
    }

    public String getCodePss() {
        return codePss;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getDalvikPss() {
        return dalvikPss;
    }

    public long getDataCurrentTime() {
        return dataCurrentTime;
    }

    public String getFds() {
        return fds;
    }

    public String getGraphicsPss() {
        return graphicsPss;
    }

    public long getJavaHeapMax() {
        return javaHeapMax;
    }

    public long getJavaHeapTotal() {
        return javaHeapTotal;
    }

    public long getJavaHeapUsed() {
        return javaHeapUsed;
    }

    public MemLevel getMemLevel() {
        return memLevel;
    }

    public long getNativeHeapTotal() {
        return nativeHeapTotal;
    }

    public long getNativeHeapUsed() {
        return nativeHeapUsed;
    }

    public String getNativePss() {
        return nativePss;
    }

    public String getThreads() {
        return threads;
    }

    public String getTotalPss() {
        return totalPss;
    }

    public long getTotalRAM() {
        return totalRAM;
    }

    public LinkedList<TrackUI> getTrackUIs() {
        return trackUIs;
    }

    public long getUsedRAM() {
        return usedRAM;
    }

    public String getVmPeak() {
        return vmPeak;
    }

    public String getVmSize() {
        return vmSize;
    }

    /**
     * Returns null when the builder never set the flag.
     */
    public Boolean isLowMemory() {
        return isLowMemory;
    }

    /**
     * Changes this instance in place and leaves the builder's memLevel untouched.
     */
    public void setMemLevel(MemLevel memLevel) {
        this.memLevel = memLevel;
    }

    /**
     * Prints every field, putting single quotes around the strings but not around the numbers, the
     * Boolean, the list or the level.
     */
    @Override
    public String toString() {
        return "MemInfo{" +
                "dataCurrentTime=" + dataCurrentTime +
                ", javaHeapUsed=" + javaHeapUsed +
                ", javaHeapTotal=" + javaHeapTotal +
                ", javaHeapMax=" + javaHeapMax +
                ", nativeHeapUsed=" + nativeHeapUsed +
                ", nativeHeapTotal=" + nativeHeapTotal +
                ", dalvikPss='" + dalvikPss + '\'' +
                ", nativePss='" + nativePss + '\'' +
                ", codePss='" + codePss + '\'' +
                ", graphicsPss='" + graphicsPss + '\'' +
                ", totalPss='" + totalPss + '\'' +
                ", totalRAM=" + totalRAM +
                ", usedRAM=" + usedRAM +
                ", isLowMemory=" + isLowMemory +
                ", vmSize='" + vmSize + '\'' +
                ", vmPeak='" + vmPeak + '\'' +
                ", threads='" + threads + '\'' +
                ", fds='" + fds + '\'' +
                ", trackUIs=" + trackUIs +
                ", currentPage='" + currentPage +'\'' +
                ", memLevel=" + memLevel +
                '}';
    }

    /**
     * Collects values through chained setters that each return this, after which build() passes
     * the builder to the MemInfo constructor. One builder can build several MemInfo objects, and
     * those objects share the same trackUIs list.
     */
    public static class Builder{
        private long javaHeapUsed;
        private long javaHeapTotal;
        private long nativeHeapUsed;
        private long nativeHeapTotal;
        private String nativePss;
        private String dalvikPss;
        private String totalPss;
        private String codePss;
        private String graphicsPss;
        private long totalRAM;
        private long usedRAM;
        private long javaHeapMax;
        private Boolean isLowMemory;
        private String vmSize;
        private String vmPeak;
        private String threads;
        private String fds;
        private LinkedList<TrackUI> trackUIs;
        private String currentPage;
        private long dataCurrentTime;
        private MemLevel memLevel;

        /**
         * Each call creates a new MemInfo from the builder's current values, so setter calls made
         * later do not alter objects already built.
         */
        public MemInfo build(){
            return new MemInfo(this);
        }

        public Builder() {
        }

        public Builder setCodePss(String val) {
            codePss = val;
            return this;
        }

        public Builder setCurrentPage(String val) {
            currentPage = val;
            return this;
        }

        public Builder setDalvikPss(String val) {
            dalvikPss = val;
            return this;
        }

        public Builder setDataCurrentTime(long val) {
            dataCurrentTime = val;
            return this;
        }

        public Builder setFds(String val) {
            fds = val;
            return this;
        }

        public Builder setGraphicsPss(String val) {
            graphicsPss = val;
            return this;
        }

        /**
         * Accepts null, and MemInfo keeps that null as is.
         */
        public Builder setIsLowMemory(Boolean val) {
            isLowMemory = val;
            return this;
        }

        public Builder setJavaHeapMax(long val) {
            javaHeapMax = val;
            return this;
        }

        public Builder setJavaHeapTotal(long val) {
            javaHeapTotal = val;
            return this;
        }

        public Builder setJavaHeapUsed(long val) {
            javaHeapUsed = val;
            return this;
        }

        public Builder setMemLevel(MemLevel val) {
            memLevel = val;
            return this;
        }

        public Builder setNativeHeapTotal(long val) {
            nativeHeapTotal = val;
            return this;
        }

        public Builder setNativeHeapUsed(long val) {
            nativeHeapUsed = val;
            return this;
        }

        public Builder setNativePss(String val) {
            nativePss = val;
            return this;
        }

        public Builder setThreads(String val) {
            threads = val;
            return this;
        }

        public Builder setTotalPss(String val) {
            totalPss = val;
            return this;
        }

        public Builder setTotalRAM(long val) {
            totalRAM = val;
            return this;
        }

        /**
         * Stores the caller's list reference itself, so later changes to that list show up in
         * every MemInfo built from this builder.
         */
        public Builder setTrackUIs(LinkedList<TrackUI> val) {
            trackUIs = val;
            return this;
        }

        public Builder setUsedRAM(long val) {
            usedRAM = val;
            return this;
        }

        public Builder setVmPeak(String val) {
            vmPeak = val;
            return this;
        }

        public Builder setVmSize(String val) {
            vmSize = val;
            return this;
        }
    }

}
