package com.baidu.sofire.antibot.config;

/**
 * 生成token的各种配置
 */
public class TokenConfig {

    /**
     * 6 h = 21600000 ms. This static value is overwritten at runtime by the policy.
     */
    public static int refreshInterval = 21600 * 1000;  // 6 h = 6 * 3600 s = 21600 s，单位换成毫秒
}
