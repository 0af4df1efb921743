/*
 * Three ordered memory levels, each carrying a numeric level from 1 to 3.
 */
package com.baidu.searchbox.memory.monitor.impl;

public enum  MemLevel {
    Normal(1),
    Warning(2),
    Danger(3);

    private int level;

    MemLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
