/*
 * An empty final class that declares no fields or methods.
 */
package com.baidu.dumate.location;

public final class LocationHelper {
}
