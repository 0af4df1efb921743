/*
 * Holds one result from processDucut: a mask byte array with its width and height. The array is
 * kept and returned by reference, and toString prints the array's identity rather than its bytes.
 */
package com.baidu.vis.ducut;

/** 分割结果 */

public final class SegmentResponse {
    final int mWidth;
    final int mHeight;
    final byte[] mMask;

    public SegmentResponse(
            int Width,
            int Height,
            byte[] Mask) {
        this.mWidth = Width;
        this.mHeight = Height;
        this.mMask = Mask;
    }

    public int getHeight() {
        return mHeight;
    }

    public byte[] getMask() {
        return mMask;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public String toString() {
        return "SegmentResponse{" +
                "mWidth=" + mWidth +
                ",mHeight=" + mHeight +
                ",mMask=" + mMask +
                "}";
    }
}
