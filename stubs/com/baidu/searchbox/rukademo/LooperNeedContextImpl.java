// Stand-in for the Ruka looper monitor's context provider (Baidu searchbox SDK, not served); the
// looper monitor is not started in this build (see Ruka).
package com.baidu.searchbox.rukademo;

public class LooperNeedContextImpl {
}
