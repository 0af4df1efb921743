/*
 * Declares a final class with no fields or methods of its own.
 */
package com.baidu.dumate.activity.camera;

public final class CameraPreviewHelper {
}
