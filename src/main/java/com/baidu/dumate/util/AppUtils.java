package com.baidu.dumate.util;

public final class AppUtils {
}
