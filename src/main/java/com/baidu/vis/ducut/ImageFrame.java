/*
 * Holds one input image for processDucut: its pixel format, orientation, raw bytes, width and
 * height. The byte array is kept and returned by reference, so any later change to it shows
 * through getData.
 */
package com.baidu.vis.ducut;

/** 图像帧 */

public final class ImageFrame {
    final PixelFmt mFormat;
    final ImageOrientation mOrientation;
    final int mWidth;
    final int mHeight;
    final byte[] mData;

    /**
     * Data comes before Width and Height in the arguments, unlike the field order.
     */
    public ImageFrame(
            PixelFmt Format,
            ImageOrientation Orientation,
            byte[] Data,
            int Width,
            int Height) {
        this.mFormat = Format;
        this.mOrientation = Orientation;
        this.mData = Data;
        this.mWidth = Width;
        this.mHeight = Height;
    }

    public byte[] getData() {
        return mData;
    }

    public PixelFmt getFormat() {
        return mFormat;
    }


    public int getHeight() {
        return mHeight;
    }

    public ImageOrientation getOrientation() {
        return mOrientation;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public String toString() {
        return "ImageFrame{" +
                "mFormat=" + mFormat +
                ",mOrientation=" + mOrientation +
                ",mData=" + mData +
                ",mWidth=" + mWidth +
                ",mHeight=" + mHeight +
                "}";
    }

}
