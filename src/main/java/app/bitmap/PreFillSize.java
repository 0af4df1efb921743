/*
 * Describes one bitmap size to pre-fill by width, height, pixel config and a weight that sets its
 * share of the memory split. Equality and hashing cover all four fields, so instances can act as
 * hash map keys.
 */
package app.bitmap;

import android.graphics.Bitmap.Config;

import androidx.annotation.VisibleForTesting;

public final class PreFillSize
{
    public static class Builder
    {
    }

    @VisibleForTesting
    public static final Config DEFAULT_CONFIG = Config.RGB_565;

    public Config config;
    public int    width;
    public int    height;
    public int    weight;

    public Config getConfig() {
        return config;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof PreFillSize)) {
            PreFillSize preFillSize = (PreFillSize) obj;
            if (height == preFillSize.height && width == preFillSize.width && weight == preFillSize.weight && config == preFillSize.config) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This throws if config is null. Changing any field after the object is used as a key
        // leaves its entry unreachable in a hash map.
        return (((((width * 31) + height) * 31) + config.hashCode()) * 31) + weight;
    }

    @Override
    public String toString() {
        return "PreFillSize{width=" + width + ", height=" + height + ", config=" + config + ", weight=" + weight + '}';
    }
}
