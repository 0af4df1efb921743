package com.baidu.searchbox.memorymonitorconfig;

public final class R {
    private R() {
    }
}
