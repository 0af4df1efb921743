/*
 * Declares a final class with no fields or methods of its own.
 */
package com.baidu.dumate.bridge;

public final class BridgeResultCodes {
}
