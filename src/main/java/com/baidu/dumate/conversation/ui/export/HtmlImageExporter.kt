/*
 * Turns the page in a WebView into one PNG image and saves it through FileDownloader. startExport
 * injects a script that loads html2canvas, cuts the page into overlapping horizontal tiles and
 * reports back through the page bridge in a fixed order: one meta message, then each tile's base64
 * PNG in chunks, then one done message, each tagged with the capture id. The post* entry points
 * move these to the main thread, which checks them and hands decoding and writing to one shared
 * background thread. One tile is written as-is; several are stitched row by row into a
 * StreamingPngWriter.
 */
package com.baidu.dumate.conversation.ui.export

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import com.baidu.dumate.util.FileDownloader
import com.baidu.tzeditor.base.utils.AppContextHolder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * HTML 转图片导出器
 *
 * 原理：注入 html2canvas 库到 HTML 快照 WebView，在页面内执行截图，
 * Canvas 图片数据通过 JSBridge 回传到原生，原生解码后保存到相册。
 *
 * 前置条件：需要 assets 下的 `html2canvas.min.js`。
 *
 * 依赖 WebView evaluateJavascript API（API 19+）
 */
internal class HtmlImageExporter(private val context: Context) {

    /**
     * 启动导出流程（必须在主线程调用）。
     * @param onStart 确认需要分片导出、准备写文件时回调（单片导出不回调）
     */
    fun startExport(
        webView: WebView,
        fileName: String,
        onSuccess: (path: String) -> Unit,
        onError: (message: String) -> Unit,
        onStart: (() -> Unit)? = null
    ) {
        // A second export while one is running is rejected through the new onError; the running
        // export's callbacks are left alone.
        if (capturing) {
            onError("正在导出中，请稍候")
            return
        }

        // The library text is read from assets once and cached in the companion; null means the
        // asset could not be read, and no state has been changed yet.
        val libScript = loadLibBase64(context)
        if (libScript == null) {
            onError("导出组件加载失败")
            return
        }

        // From here on the export counts as running, so every later failure must go through abort,
        // which clears this state and reports onError. A fresh random id tags this run so messages
        // or queued tasks from an earlier run are ignored.
        capturing = true
        cancelled = false
        this@HtmlImageExporter.captureId = java.util.UUID.randomUUID().toString()
        this@HtmlImageExporter.fileName = fileName
        this@HtmlImageExporter.onSuccess = onSuccess
        this@HtmlImageExporter.onError = onError
        this@HtmlImageExporter.chunks = null
        // tileCount 0 means meta has not arrived yet; onChunk ignores chunks until it does.
        nextTileIndex = 0
        tileCount = 0
        this@HtmlImageExporter.pendingStart = onStart

        // The id is embedded in the script, which echoes it as cid in every bridge message. The
        // script caps the device pixel ratio at 3, sizes tiles from maxTilePixels, overlaps tiles
        // by 16 output pixels rounded up to whole CSS pixels, and splits each tile's base64 into
        // pieces of 98304 characters.
        val script = buildCaptureScript(this@HtmlImageExporter.captureId!!, libScript)

        // evaluateJavascript can throw here, for example on a destroyed WebView; failures inside
        // the script arrive later as a done message with ok false.
        val injectOk = runCatching { webView.evaluateJavascript(script, null) }.isSuccess
        if (!injectOk) {
            abort("导出失败，请重试")
            return
        }

        // 超时：整页分片回传数据较大，给 90s
        timeout.start(90_000L)
    }

    // ---- JS Bridge 回调 ----

    /** bridge 子线程元数据入口，转到主线程处理 */
    fun postMeta(json: String?) { mainHandler.post { onMeta(json) } }

    /** bridge 子线程分片入口，同上 */
    fun postChunk(json: String?) { mainHandler.post { onChunk(json) } }

    /**
     * bridge 子线程完成信号入口。
     * 分片全部到齐时交执行线程收尾并保存；失败或存在缺片则直接结束导出，避免永不触发。
     */
    fun postDone(json: String?) {
        // Posting to the main thread orders this after the meta and chunk handlers posted before
        // it.
        mainHandler.post {
            if (!capturing) return@post
            val obj = parseJson(json) ?: return@post
            // Done messages carrying a previous capture id are dropped silently.
            if (obj.optString("cid") != captureId) return@post
            if (!obj.optBoolean("ok", false)) { abort("导出失败，请重试"); return@post }
            // 分片未集齐（仍有缺片）：直接失败，避免永久挂起
            if (nextTileIndex < tileCount) { abort("导出失败，请重试"); return@post }
            // 分片齐备：收尾与保存交执行线程
            val cid = captureId ?: return@post
            // The executor has one thread and runs tasks in submission order, so onRenderDone
            // starts only after every processTile queued by onChunk has written its rows. Example:
            // with three tiles, the tasks for tiles 0, 1 and 2 all finish before this one runs.
            executor().execute { onRenderDone(cid) }
        }
    }

    /** 处理元数据（图片尺寸）：确定分片总数，多片时创建流式写入器 */
    private fun onMeta(json: String?) {
        // A meta arriving after the writer was created is ignored.
        if (!capturing || writer != null) return
        val obj = parseJson(json) ?: return
        if (obj.optString("cid") != captureId) return
        val w = obj.optInt("w")
        val h = obj.optInt("h")
        val tc = obj.optInt("tileCount")
        val overlap = obj.optInt("overlapPx", 16)
        // Limits match the script: at most 512 tiles and an overlap of 0 to 64 rows. Example: W
        // 400 CSS px, H 8000, DPR 3, budget 12M gives outW 1200 and tiles of 3333 CSS px stepping
        // 3327, at y 0, 3327 and 6654. That makes h = 9999 + 9981 + 4020 = 24000 rows, tileCount 3
        // and overlapPx = ceil(ceil(16/3)*3) = 18.
        if (w <= 0 || h <= 0 || tc <= 0 || w > 8192 || h > 1_000_000 ||
            tc > 512 || overlap < 0 || overlap > 64
        ) {
            abort("导出失败，请重试")
            return
        }
        // overlapPx is read on the background thread as the number of top rows to skip in every
        // tile after the first.
        overlapPx = overlap
        tileCount = tc
        // 单片：不创建流式写入器，分片直接落盘原始 PNG（透明度/尺寸天然精确）
        if (tc == 1) return
        // 发现将走分片流程：在写文件前通知调用方
        val start = pendingStart
        // onStart is cleared before it is invoked, so it fires at most once, only for multi-tile
        // exports, and before the temp file is opened.
        pendingStart = null
        start?.invoke()
        // The temp file is named after the capture id inside the cache's html_export directory;
        // onRenderDone and the cleanup paths find it by the same name.
        val out = try {
            val tmp = getTempFile() ?: throw IllegalStateException("no temp dir")
            FileOutputStream(tmp)
        } catch (e: Exception) {
            abort("导出失败，请重试")
            return
        }
        try {
            // The writer is given the total height the script computed, so all tiles together must
            // supply exactly that many rows. If construction throws, the stream is closed here
            // because no writer owns it yet.
            writer = StreamingPngWriter(out, w, h)
        } catch (e: Throwable) {
            runCatching { out.close() }
            abort("导出失败，请重试")
        }
    }

    /** 处理单个 Chunk */
    private fun onChunk(json: String?) {
        // Chunks are dropped until meta has arrived and, for multi-tile runs, until the writer
        // exists.
        if (!capturing || tileCount == 0) return
        if (tileCount > 1 && writer == null) return
        val obj = parseJson(json) ?: return
        if (obj.optString("cid") != captureId) return
        val ti = obj.optInt("ti"); val ci = obj.optInt("ci")
        val cc = obj.optInt("cc")
        // 严格按顺序接收分片：JS 端已按顺序发送，乱序/缺片/异常直接忽略，
        // 由完成信号因缺片而 abort，避免写脏或写越界
        if (ti != nextTileIndex || ci < 0 || cc <= 0 || ci >= cc || cc > 2048) return
        // A new buffer is made for each tile, because the previous one was detached on hand-off,
        // or when the chunk count changes. A repeated ci overwrites its own slot. Example: a
        // 250,000-character tile arrives as cc = 3 with ci 0, 1 and 2.
        if (chunks == null || chunkCount != cc) {
            chunks = arrayOfNulls(cc)
            chunkCount = cc
        }
        val c = chunks ?: return
        c[ci] = obj.optString("p")
        // A tile is complete only when every slot holds non-empty text. An empty piece leaves it
        // pending, and the done message then aborts because nextTileIndex stays below tileCount.
        if (c.any { it.isNullOrEmpty() }) return // 当前分片未完成

        // The buffer is detached before the hand-off, so the background task owns the array and
        // the next tile starts a fresh one.
        chunks = null
        nextTileIndex = ti + 1
        // 分片装配+写文件交执行线程，主线程仅转发、不做任何阻塞 IO/拼接
        val cid = captureId ?: return
        // The writer is captured now; for a single tile it is null and processTile writes the raw
        // PNG instead.
        val w = writer
        executor().execute { processTile(cid, ti, c, w) }
    }

    /** 全部分片到达后：结束 writer 并交 IO 线程保存（执行线程调用） */
    private fun onRenderDone(cid: String) {
        // Both checks stop work that was queued before an abort or cancel. cancelled stays true
        // after those calls because reset does not clear it.
        if (cancelled) return
        if (cid != captureId) return
        // 结束 writer 并取临时文件；任一步失败都释放资源
        var pendingWriter: StreamingPngWriter? = null
        val tmp = runCatching {
            // finish completes the PNG in the stream and close releases the file; the single-tile
            // file was already written by processTile.
            if (tileCount > 1) {
                val w = writer ?: throw IllegalStateException("no writer")
                pendingWriter = w
                w.finish()
                w.close()
            }
            // getTempFile only builds the path from captureId and returns null once the id has
            // been cleared.
            getTempFile() ?: throw IllegalStateException("no temp file")
        }.getOrNull()
        if (tmp != null) {
            // 交 IO 线程保存到相册
            val fn = fileName ?: "image.png"
            // Saving runs on FileDownloader's own executor, which frees the export thread.
            FileDownloader.getExecutor().execute { saveTileFile(cid, tmp, fn) }
        } else {
            // On failure the partial file is removed and the writer's deflater and stream are
            // released. The abort is posted to the main thread, which owns capturing, and it only
            // acts if this run is still current.
            runCatching { getTempFile()?.delete() }
            runCatching { pendingWriter?.releaseDeflater() }
            runCatching { pendingWriter?.close() }
            mainHandler.post { if (cid == captureId) abort("导出失败，请重试") }
        }
    }

    /** 把临时文件保存到相册（IO 线程），成功后回主线程完成导出 */
    private fun saveTileFile(cid: String, file: File, fileName: String) {
        try {
            // If the run was replaced before this point, the temp file is left without an owner
            // and is deleted.
            if (cid != captureId) {
                runCatching { file.takeIf { it.exists() }?.delete() }
                return
            }
            // savePngFile returns the saved location; deletePath handles it whether it is a
            // content URI or a file path.
            val path = FileDownloader.savePngFile(context, file, fileName)
            file.delete()
            // A cancel can arrive while the save is running, so the saved copy is removed again
            // instead of being reported.
            if (cancelled || cid != captureId) {
                runCatching { deletePath(path) }
                return
            }
            // pendingPath lets cancel delete the saved copy in the gap before the posted
            // completion runs.
            pendingPath = path
            mainHandler.post {
                pendingPath = null
                if (!cancelled && cid == captureId) {
                    completeSuccess(path)
                } else {
                    runCatching { deletePath(path) }
                }
            }
        } catch (e: Throwable) {
            // Any failure, including one inside savePngFile, removes the temp file and reports a
            // save error on the main thread.
            runCatching { file.takeIf { it.exists() }?.delete() }
            mainHandler.post { if (cid == captureId) abort("保存失败，请重试") }
        }
    }

    /**
     * 处理一张分片（执行线程调用）。
     * 单片时直接 Base64 解码写入临时文件；多片时 Base64 解码 + Bitmap 像素写入 writer。
     */
    private fun processTile(cid: String, ti: Int, c: Array<String?>, w: StreamingPngWriter?) {
        if (cancelled) return
        if (cid != captureId) return
        try {
            // 单片模式：分片即原始 PNG，直接落盘为临时文件
            if (tileCount == 1) {
                // With one tile only index 0 is valid. The base64 pieces are decoded in order and
                // appended, so the file holds the PNG exactly as the page produced it.
                if (ti != 0) return
                val tmp = File(getExportDir(), "$cid.png")
                tmp.outputStream().use { out ->
                    for (part in c) if (!part.isNullOrEmpty()) out.write(Base64.decode(part, Base64.DEFAULT))
                }
                // 核验单片 PNG 可解码 + 尺寸合理（防前端异常/空片/超大）
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // The first decode reads only the header, to check the size against the same
                // limits as meta. The full decode that follows shows the data decodes past the
                // header, and its bitmap is recycled at once.
                BitmapFactory.decodeFile(tmp.absolutePath, opts)
                if (opts.outWidth <= 0 || opts.outHeight <= 0 ||
                    opts.outWidth > 8192 || opts.outHeight > 1_000_000
                ) { tmp.delete(); throw IllegalStateException("single tile invalid size ${opts.outWidth}x${opts.outHeight}") }
                // 强解码一次确保文件确实是完整有效的 PNG（防止仅头部可解码）
                val probe = BitmapFactory.decodeFile(tmp.absolutePath)
                    ?: run { tmp.delete(); throw IllegalStateException("single tile decode failed") }
                probe.recycle()
                return
            }

            // Without a writer there is nowhere to put the rows, so the tile is dropped.
            val ww = w ?: return
            // 先拼成当前分片内存数据，再解码为 Bitmap 写入像素行
            val buf = java.io.ByteArrayOutputStream()
            // Each piece is decoded on its own and the bytes are concatenated. This works because
            // every piece except the last is a multiple of 4 characters (98304 = 4 × 24576).
            for (part in c) if (!part.isNullOrEmpty()) buf.write(Base64.decode(part, Base64.DEFAULT))
            val bytes = buf.toByteArray()

            // Every tile after the first begins with overlapPx rows the previous tile already
            // wrote. Example: at DPR 3 with an overlap of 18, tile 1 contributes its rows from 18
            // downward.
            val skipRows = if (ti == 0) 0 else overlapPx
            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: throw IllegalStateException("tile $ti decode failed")
            // recycle sits in finally, so the bitmap's pixels are freed even when the writer
            // throws.
            try {
                writeBitmapRows(bmp, skipRows, ww)
            } finally {
                bmp.recycle()
            }
        } catch (e: Throwable) {
            // Errors become a posted abort; if the capture id is stale, the abort does nothing.
            mainHandler.post { if (cid == captureId) abort("导出失败，请重试") }
        }
    }

    /** 把一段 Bitmap PNG 解码成 RGBA 像素行写入 StreamingPngWriter */
    @Throws(IOException::class)
    private fun writeBitmapRows(bmp: Bitmap, skipRows: Int, w: StreamingPngWriter) {
        // Copies the whole bitmap into an int array, then converts it row by row into RGBA bytes
        // for the writer.
        val bw = bmp.width
        // One int per pixel: a 1200×10000 tile needs 12,000,000 ints, about 48 MB.
        val pixels = IntArray(bw * bmp.height)
        bmp.getPixels(pixels, 0, bw, 0, 0, bw, bmp.height)
        val rowBytes = bw * 4
        val row = ByteArray(rowBytes)
        // Rows stop once the writer reaches its declared height, so a tile taller than the
        // remaining budget cannot overrun it.
        for (r in skipRows until bmp.height) {
            if (w.currentRow >= w.height) break
            var p = r * bw
            var j = 0
            for (x in 0 until bw) {
                // Pixels come packed as ARGB ints, and shifting then truncating to a byte picks
                // out each channel. Example: 0x80FF0000 becomes R 0xFF, G 0x00, B 0x00, A 0x80.
                val c = pixels[p++]
                row[j++] = (c shr 16).toByte() // R
                row[j++] = (c shr 8).toByte()  // G
                row[j++] = c.toByte()          // B
                row[j++] = (c ushr 24).toByte() // A
            }
            w.writeRow(row)
        }
    }

    private fun getExportDir(): File {
        // mkdirs runs on every lookup, so the directory exists even after the cache was cleared.
        val dir = File(context.cacheDir, "html_export")
        dir.mkdirs()
        return dir
    }

    private fun getTempFile(): File? {
        val id = captureId ?: return null
        // The single-tile file and the multi-tile stream share this name, so cleanup needs only
        // captureId.
        return File(getExportDir(), "$id.png")
    }

    /**
     * 构建截图脚本（html2canvas 库以 assets 内 base64 形式内联注入）。
     */
    fun buildCaptureScript(captureId: String, libBase64: String): String = """
        (function(){
          var CAPTURE_ID = '$captureId';
          var MAX_DPR = 3.0;
          var MAX_TILE_PX = ${maxTilePixels()};
          var MAX_TILE_COUNT = 512;
          var TILE_OVERLAP = 16;
          var CHUNK = 98304;
          // 单片 base64 字符硬上限：12M 像素 PNG 最坏 ≈64MB（RGBA 不压缩），96MB 只拦异常膨胀
          var MAX_TILE_B64 = 96 * 1024 * 1024;
          var bridge = window.DuMateBridge;
          if (!bridge) return;

          function send(method, obj) {
            try { bridge[method](JSON.stringify(obj)); } catch(e) {}
          }

          // 注入 html2canvas（assets 内联 base64，allowFileAccess=false 不能 <script src>）
          if (!window.html2canvas) {
            var s = document.createElement('script');
            s.textContent = atob('$libBase64');
            document.head.appendChild(s);
          }

          // 等 html2canvas 注入完成 + 所有图片加载 + 字体就绪 + 布局稳定
          function whenReady(cb) {
            var tries = 0;
            var started = false;
            function go() {
              if (started) return;
              started = true;
              var finish = function(){ setTimeout(cb, 60); };
              if (document.fonts && document.fonts.ready) {
                document.fonts.ready.then(finish).catch(finish);
              } else { finish(); }
            }
            function check() {
              if (!window.html2canvas) {
                if (tries++ < 100) { setTimeout(check, 50); }
                else { send('sendCaptureDone', {cid: CAPTURE_ID, ok: false, err: 'lib_timeout'}); }
                return;
              }
              // 等图片全部加载/解码完成，避免外部 <img> 空白块；失败或超 3s 不阻塞
              var imgs = document.images ? Array.prototype.slice.call(document.images) : [];
              var pending = imgs.filter(function(img){ return !img.complete || img.naturalWidth === 0; });
              if (pending.length === 0) { go(); return; }
              var remaining = pending.length;
              function oneDown() { if (--remaining <= 0) go(); }
              pending.forEach(function(img){
                try {
                  if (typeof img.decode === 'function') {
                    img.decode().then(oneDown, oneDown);
                  } else {
                    img.addEventListener('load', oneDown, {once: true});
                    img.addEventListener('error', oneDown, {once: true});
                  }
                } catch(e) { oneDown(); }
              });
              setTimeout(go, 3000); // 图片加载兜底超时
            }
            check();
          }

          whenReady(function(){
            // foreignObject 克隆不携带 canvas 位图（Chromium WebView 上图表会渲染成空白），截图前
            // 把 canvas 临时替换成带位图 + 正确尺寸的 img，所有片渲染完立即恢复；svg 图表原生渲染
            // 不受影响。对齐 iOS 截图乱码修复（html2canvas 布局缺陷）。
            var canvasRestore = [];
            var liveCanvases = document.querySelectorAll('canvas');
            for (var ci = 0; ci < liveCanvases.length; ci++) {
              var cv = liveCanvases[ci];
              if (!(cv.width > 0 && cv.height > 0)) { continue; }
              try {
                var cimg = document.createElement('img');
                cimg.src = cv.toDataURL('image/png');
                var ccs = window.getComputedStyle(cv);
                cimg.style.width = ccs.width;
                cimg.style.height = ccs.height;
                cimg.style.display = ccs.display;
                cimg.style.maxWidth = ccs.maxWidth;
                cv.parentNode.replaceChild(cimg, cv);
                canvasRestore.push({canvas: cv, parent: cimg.parentNode, img: cimg});
              } catch (e) {}
            }
            function restoreCanvases() {
              for (var ri = 0; ri < canvasRestore.length; ri++) {
                var item = canvasRestore[ri];
                try { item.parent.replaceChild(item.canvas, item.img); } catch (e) {}
              }
              canvasRestore = [];
            }
            // 彻底展开所有滚动/裁剪容器与 SVG（针对超长内容如 720×12000 时序图 svg）：
            // 1. 解除所有容器的 overflow (hidden/auto/scroll) 以及固定 maxHeight/height，设为 visible 与 auto。
            // 2. 针对 <svg viewBox="0 0 w h">，显式计算并设置像素 height 与 minHeight，防止因无父级约束导致 viewBox 无法撑开。
            function forceExpandAll(doc) {
              var els = doc.querySelectorAll('*');
              for (var i = 0; i < els.length; i++) {
                var el = els[i];
                try {
                  var scs = (doc.defaultView || window).getComputedStyle(el);
                  var isScrollable = scs.overflowY === 'auto' || scs.overflowY === 'scroll' || scs.overflowY === 'hidden' ||
                                     scs.overflowX === 'auto' || scs.overflowX === 'scroll' || scs.overflowX === 'hidden';
                  var hasHeightLimit = el.style.maxHeight || el.style.height || (el.scrollHeight > el.clientHeight + 1);
                  if (isScrollable || hasHeightLimit) {
                    el.style.maxHeight = 'none';
                    el.style.height = 'auto';
                    el.style.overflow = 'visible';
                    el.style.overflowY = 'visible';
                    el.style.overflowX = 'visible';
                  }
                } catch (e) {}
              }

              var svgs = doc.querySelectorAll('svg');
              for (var j = 0; j < svgs.length; j++) {
                var svg = svgs[j];
                try {
                  svg.style.overflow = 'visible';
                  var vb = svg.getAttribute('viewBox');
                  if (vb) {
                    var parts = vb.trim().split(/[ ,]+/);
                    if (parts.length === 4) {
                      var vbw = parseFloat(parts[2]);
                      var vbh = parseFloat(parts[3]);
                      if (vbw > 0 && vbh > 0) {
                        var actualW = svg.clientWidth || svg.getBoundingClientRect().width || vbw;
                        var calcH = (actualW / vbw) * vbh;
                        svg.style.height = calcH + 'px';
                        svg.style.minHeight = calcH + 'px';
                      }
                    }
                  }
                } catch (e) {}
              }
            }

            forceExpandAll(document);
            var W = Math.max(
              document.body ? document.body.scrollWidth : 0,
              document.documentElement ? document.documentElement.scrollWidth : 0
            );
            var H = Math.max(
              document.body ? document.body.scrollHeight : 0,
              document.documentElement ? document.documentElement.scrollHeight : 0
            );
            if (!W || !H) { restoreCanvases(); send('sendCaptureDone', {cid: CAPTURE_ID, ok: false, err: 'empty'}); return; }

            var scale = Math.min(window.devicePixelRatio || 1, MAX_DPR);
            // outW 必须与 html2canvas 取整一致（canvas.width=Math.floor）：非整数 DPR 下 round 大 1px，
            // writer 宽 > bitmap 宽会触发 writeRow 的 require 抛异常整单失败
            var outW = Math.floor(W * scale);

            // 单片高仅受像素预算约束（按设备内存动态：主流机 12M / 低端机 6M），默认整页直接渲染，超预算才分片
            var tileOutH = Math.max(64, Math.floor(MAX_TILE_PX / outW));

            // CSS 坐标分片：每片输出高 ≈ tileOutH，片间重叠 TILE_OVERLAP（输出像素）
            var tileCssH = Math.max(1, Math.floor(tileOutH / scale));
            var overlapCss = Math.ceil(TILE_OVERLAP / scale);
            // 实际重叠（输出像素）：ceil(16/scale)*scale 在 dpr≥2.5 时 > TILE_OVERLAP，
            // 与 Native 对齐（writer 高度预算 + 顶部 skip 行数都按它算），否则累计写入超高被截断
            var overlapOutPx = Math.ceil(overlapCss * scale);
            var tiles = [];
            for (var y = 0; y < H; y += tileCssH - overlapCss) {
              var h = Math.min(tileCssH, H - y);
              tiles.push({y: y, h: h});
            }
            if (tiles.length === 0) { restoreCanvases(); send('sendCaptureDone', {cid: CAPTURE_ID, ok: false, err: 'empty'}); return; }
            // 片数上限：与 Native 对齐，超长内容快速失败而非无限渲染
            if (tiles.length > MAX_TILE_COUNT) {
              restoreCanvases();
              send('sendCaptureDone', {cid: CAPTURE_ID, ok: false, err: 'too_many_tiles'});
              return;
            }

            // 元数据先行：Native 据此建 writer。高度预算 = 各片实际输出行数之和（首片全量 + 后续扣重叠），
            // 与 skipRows 对齐后累计写入 = writer 高，任何 DPR 都不产生底部透明带/截断；高度取整与
            // html2canvas 一致用 floor（ceil 多预算会致写入不足、底部被透明行补齐）
            var expectedRows = 0;
            for (var ti = 0; ti < tiles.length; ti++) {
              var tileOut = Math.floor(tiles[ti].h * scale);
              expectedRows += (ti === 0) ? tileOut : (tileOut - overlapOutPx);
            }
            send('sendCaptureMeta', {
              cid: CAPTURE_ID, w: outW, h: expectedRows, tileCount: tiles.length, overlapPx: overlapOutPx
            });

            var idx = 0;
            function renderNext() {
              if (idx >= tiles.length) {
                restoreCanvases();
                send('sendCaptureDone', {cid: CAPTURE_ID, ok: true});
                return;
              }
              var t = tiles[idx];
              var cur = idx;
              // 关键：每次渲染单片高度 t.h（安全显存），通过 onclone 内部对 body 进行 translateY(-t.y) 平移，
              // 绕过 html2canvas foreignObject 在负 Y 坐标分片时视口高度硬编码导致的深层内容截断/空白 Bug！
              html2canvas(document.body, {
                width: W,
                height: t.h,
                scale: scale,
                useCORS: true,
                allowTaint: true,
                logging: false,
                foreignObjectRendering: true,
                onclone: function(doc) {
                  forceExpandAll(doc);
                  // 视口精准平移到当前切片高度
                  doc.body.style.transform = 'translateY(' + (-t.y) + 'px)';
                  doc.body.style.transformOrigin = '0 0';

                  var els = doc.querySelectorAll('*');
                  for (var i = 0; i < els.length; i++) {
                    var pos = doc.defaultView.getComputedStyle(els[i]).position;
                    if (pos === 'fixed' || pos === 'sticky') { els[i].style.position = 'static'; }
                  }
                }
              }).then(function(c){
                var dataUrl = c.toDataURL('image/png');
                var b64 = dataUrl.indexOf(',') >= 0 ? dataUrl.substring(dataUrl.indexOf(',') + 1) : dataUrl;
                if (!b64) { restoreCanvases(); send('sendCaptureDone', {cid: CAPTURE_ID, ok: false, err: 'empty_tile'}); return; }
                if (b64.length > MAX_TILE_B64) {
                  restoreCanvases();
                  send('sendCaptureDone', {cid: CAPTURE_ID, ok: false, err: 'tile_too_large'});
                  return;
                }
                var total = Math.ceil(b64.length / CHUNK);
                for (var ci = 0; ci < total; ci++) {
                  send('sendCaptureChunk', {
                    cid: CAPTURE_ID, ti: cur, tc: tiles.length, ci: ci, cc: total,
                    p: b64.substring(ci * CHUNK, (ci + 1) * CHUNK)
                  });
                }
                try { c.width = 0; c.height = 0; } catch(e) {}
                idx++;
                setTimeout(renderNext, 0);
              }).catch(function(){
                restoreCanvases();
                send('sendCaptureDone', {cid: CAPTURE_ID, ok: false, err: 'render'});
              });
            }
            renderNext();
          });
        })();
    """.trimIndent()

    /** 取消当前导出并清理临时文件 */
    fun cancel(): Boolean {
        // Returns false when nothing is running. Unlike abort, it never invokes onError.
        if (!capturing) return false
        capturing = false
        cancelled = true
        timeout.cancel()
        pendingStart = null
        // 已保存但尚未完成回调的文件，从相册删除
        val pp = pendingPath
        pendingPath = null
        // Gallery deletion and writer cleanup run on the export executor after any tile tasks
        // already queued; those tasks see cancelled and return early.
        if (pp != null) executor().execute { deletePath(pp) }
        val w = writer
        writer = null
        // 释放 writer（关底层流）并删临时文件，交执行线程处理
        val tmp = getTempFile()
        executor().execute {
            runCatching { w?.releaseDeflater() }
            runCatching { w?.close() }
            tmp?.delete()
        }
        reset()
        return true
    }

    // 仅在主线程读写，无需 @Volatile
    private var capturing = false
    /**
     * reset never clears this flag; startExport clears it when the next run begins.
     */
    @Volatile private var cancelled = false   // 由主线程写、执行线程读，需可见
    @Volatile private var captureId: String? = null
    @Volatile private var fileName: String? = null
    /**
     * The callbacks are touched only on the main thread and are cleared by reset.
     */
    private var onSuccess: ((String) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null
    @Volatile private var overlapPx = 16
    // 当前分片已到达的 Base64 块（主线程累积）
    private var chunks: Array<String?>? = null
    // 分片顺序推进索引：JS 按 0..tc-1 顺序发送，value 为当前期望到达的分片号
    @Volatile private var nextTileIndex = 0
    // chunks 数组长度（当前分片的块数）
    private var chunkCount = 0
    // meta 给出的分片总数；0 表示元数据尚未到达
    @Volatile private var tileCount = 0

    // 流式合成
    @Volatile private var writer: StreamingPngWriter? = null
    // 导出开始回调：meta 确认需要分片时调用一次
    private var pendingStart: (() -> Unit)? = null
    // 已保存到相册、等待主线程完成回调的路径；cancel 时删除
    @Volatile private var pendingPath: String? = null

    /**
     * Bridge callbacks arrive off the main thread, and this handler puts them in order on the main
     * looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The timer's callback aborts the export with a timeout message.
     */
    private val timeout = TimeoutTimer { abort("导出超时，请重试") }

    /**
     * Ends a running export with an error. A second call, or a call after success or cancel, does
     * nothing because capturing is already false.
     */
    private fun abort(message: String) {
        if (!capturing) return
        capturing = false
        cancelled = true
        timeout.cancel()
        pendingStart = null
        // 释放 writer（原生 Deflater + 底层流）并删临时文件，交执行线程处理
        val w = writer
        writer = null
        val tmp = getTempFile()
        executor().execute {
            runCatching { w?.releaseDeflater() }
            runCatching { w?.close() }
            tmp?.delete()
        }
        // onError is saved before reset clears it and is invoked last, so a callback that starts a
        // new export finds clean state.
        val failure = onError
        reset()
        failure?.invoke(message)
    }

    /**
     * Success clears state the way abort does but needs no temp cleanup, because saveTileFile
     * already deleted the file.
     */
    private fun completeSuccess(path: String) {
        if (!capturing) return
        capturing = false
        timeout.cancel()
        pendingStart = null
        val success = onSuccess
        reset()
        success?.invoke(path)
    }

    /**
     * Delegates to the timer's pause; resetTimeout below delegates to resume.
     */
    fun stopTimeout() = timeout.pause()

    fun resetTimeout() = timeout.resume()

    /** 删除已保存的文件：content:// 走 ContentResolver，其余按文件路径删除 */
    private fun deletePath(path: String) {
        // Failures are swallowed, so removal is best effort.
        runCatching {
            if (path.startsWith("content://")) {
                context.contentResolver.delete(Uri.parse(path), null, null)
            } else {
                File(path).delete()
            }
        }
    }

    /**
     * Returns the companion's single-thread executor, so every instance queues its work on the
     * same thread.
     */
    fun executor(): ExecutorService = executor

    private fun parseJson(json: String?): JSONObject? {
        if (json == null) return null
        // Malformed JSON yields null, and the callers then drop the message.
        return runCatching { JSONObject(json) }.getOrNull()
    }

    /**
     * Clears the per-run state. capturing and cancelled are set by the callers, and overlapPx is
     * overwritten by the next meta.
     */
    private fun reset() {
        captureId = null
        fileName = null
        onSuccess = null
        onError = null
        chunks = null
        chunkCount = 0
        nextTileIndex = 0
        tileCount = 0
        writer = null
        pendingPath = null
    }

    companion object {
        // html2canvas 脚本的 base64 缓存
        private var libScript: String? = null

        // 分片解码与写文件的单线程执行器
        private val executor = Executors.newSingleThreadExecutor { r ->
            Thread(r, "html-image-export").apply { isDaemon = true }
        }

        private fun loadLibBase64(context: Context): String? {
            // Once the library has been read it is served from the cache; a failed read is not
            // cached, so the next export tries again.
            libScript?.let { return it }
            return runCatching {
                val bytes = context.assets.open("html2canvas.min.js").use { it.readBytes() }
                // NO_WRAP keeps the base64 on one line so it fits inside the single-quoted string
                // the script passes to atob.
                val encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
                libScript = encoded
                encoded
            }.getOrNull()
        }

        /**
         * html2canvas 单片像素上限，按设备内存动态：
         * totalMem ≥4GB 时 12M 像素，否则（含获取失败）6M 像素。
         */
        private fun maxTilePixels(): Int {
            // Reads the device's total memory; any failure counts as 0 and selects the smaller
            // budget.
            val totalMem = try {
                val appContext = AppContextHolder.getContext()
                val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val mi = ActivityManager.MemoryInfo()
                am.getMemoryInfo(mi)
                mi.totalMem
            } catch (e: Exception) {
                0L
            }
            // 4 GiB is 4,294,967,296 bytes. Example: a device reporting 3.8 GiB gets 6,000,000
            // pixels, and with outW 1200 the script then makes tiles of max(64, 5000) output rows.
            return if (totalMem >= 4L * 1024 * 1024 * 1024) 12_000_000 else 6_000_000
        }
    }
}
