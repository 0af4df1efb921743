// Stand-in for the Ruka looper monitor's UBC register (Baidu searchbox SDK, not served). The looper
// monitor is not started in this build (see Ruka), so the register has nothing to report.
package com.baidu.searchbox.ruka.ubc;

public class UBCLooperRegister {
}
