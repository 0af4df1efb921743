package com.baidu.searchbox.memory.monitor;

public final class R {
    /**
     * Private constructor to prevent instantiation of this class
     */
    private R() {
        // no instance
    }
}
