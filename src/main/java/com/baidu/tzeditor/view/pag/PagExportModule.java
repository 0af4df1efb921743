/*
 * Groups the objects one PAG export works with: the PAGFile being rendered, the PAGPlayer and
 * PAGSurface that draw it, and the MediaCodec encoder. It only stores references and creates,
 * starts and releases none of them, so whoever fills it owns their lifecycle. The setters return
 * this for chaining.
 */
package com.baidu.tzeditor.view.pag;

import android.media.MediaCodec;

import org.libpag.PAGFile;
import org.libpag.PAGPlayer;
import org.libpag.PAGSurface;

public class PagExportModule {
    private PAGPlayer pagPlayer;
    private PAGSurface pagSurface;
    private PAGFile pagFile;
    private MediaCodec encoder;

    public MediaCodec getEncoder() {
        return encoder;
    }

    public PAGFile getPagFile() {
        return pagFile;
    }

    public PAGPlayer getPagPlayer() {
        return pagPlayer;
    }

    public PAGSurface getPagSurface() {
        return pagSurface;
    }

    public PagExportModule setEncoder(MediaCodec encoder) {
        this.encoder = encoder;
        return this;
    }

    public PagExportModule setPagFile(PAGFile pagFile) {
        this.pagFile = pagFile;
        return this;
    }

    public PagExportModule setPagPlayer(PAGPlayer pagPlayer) {
        this.pagPlayer = pagPlayer;
        return this;
    }

    public PagExportModule setPagSurface(PAGSurface pagSurface) {
        this.pagSurface = pagSurface;
        return this;
    }
}
