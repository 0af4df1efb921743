/*
 * Reuses the barcode library's CaptureActivity unchanged, adding no overrides or members.
 */
package com.baidu.tzeditor.debug.business.scancode

import com.journeyapps.barcodescanner.CaptureActivity

class PortraitScanCodeActivity : CaptureActivity() {
}
