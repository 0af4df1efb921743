// Stand-in for the markdown view library's streaming markdown view
// (com.gallaren.afm.markdown.widget.PrinterMarkDownTextView), with the members the app's chat renderer calls. The
// markdown work is MarkdownRenderer's (commonmark-java, jlatexmath). The real view types streamed text out
// gradually ("printer" mode); this one shows each streamed state at once, and keeps the streaming state the callers
// query and hand back.
package com.gallaren.afm.markdown.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.gallaren.afm.MaxWidthTextView;
import com.gallaren.afm.markdown.MarkdownRenderer;
import com.gallaren.afm.styles.f_2;
import com.gallaren.afm.styles.h_2;

import java.util.concurrent.Executor;

public class PrinterMarkDownTextView extends MaxWidthTextView {

    /** Streaming state handed out by u() and back through c0(); j is set while the stream was unfinished. */
    public static class c {
        public boolean j;
        public String markdown;
    }

    public interface BeforeTextChangeListener {
        void onBeforeTextChange();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private f_2 style = f_2.j();
    private BeforeTextChangeListener beforeTextChangeListener;
    /** Bumped by every new text or cancel, so a render finished for an older one is dropped. */
    private int generation;
    private String source = "";
    private boolean streaming;

    public PrinterMarkDownTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public PrinterMarkDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Sets the style (and the host's preview handler for images, which this stand-in does not open). */
    public void G(f_2 style, Object previewCallback) {
        this.style = style != null ? style : f_2.j();
        h_2 text = this.style.v();
        if (text != null) {
            if (text.textSize > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, text.textSize);
            }
            setTextColor(text.textColor);
        }
    }

    public void N(f_2 style, Object previewCallback) {
        G(style, previewCallback);
    }

    public void setBeforeTextChangeListener(BeforeTextChangeListener listener) {
        this.beforeTextChangeListener = listener;
    }

    /** Fade-in of whole blocks while streaming; the stand-in shows text at once, so there is nothing to fade. */
    public void setAtomicBlockFadeEnabled(boolean enabled) {
    }

    /** Renders the whole markdown now, ending any stream. */
    public void setMarkdownText(String markdown) {
        generation++;
        streaming = false;
        show(markdown);
    }

    /** Renders on the executor, applies on the main thread, then runs done; a newer text or cancel drops it. */
    public void e0(final String markdown, Executor executor, final Runnable done) {
        final int gen = ++generation;
        final float size = getTextSize();
        final int color = getCurrentTextColor();
        executor.execute(() -> {
            final CharSequence rendered = MarkdownRenderer.render(markdown, style, getResources(), size, color);
            mainHandler.post(() -> {
                if (gen != generation) {
                    return;
                }
                source = markdown == null ? "" : markdown;
                apply(rendered);
                if (done != null) {
                    done.run();
                }
            });
        });
    }

    public void j0(String markdown, Executor executor, Runnable done) {
        e0(markdown, executor, done);
    }

    /** Executor for streamed renders; the stand-in renders streamed text on the caller's thread. */
    public void j0(Executor executor) {
    }

    /** Streams: shows the markdown received so far; more is true while further text will follow. */
    public void z(String markdown, boolean more) {
        generation++;
        streaming = more;
        show(markdown);
    }

    /** Resets the streaming state and drops pending renders. */
    public void z() {
        generation++;
        streaming = false;
        source = "";
    }

    /** Starts a stream with its first text. */
    public void h0(String markdown) {
        z(markdown, true);
    }

    /** Streams a chunk: appended to the text so far, or replacing it. */
    public void p(String chunk, boolean append) {
        z(append ? source + chunk : chunk, true);
    }

    /** Whether the view holds streamed text. */
    public boolean I() {
        return !source.isEmpty();
    }

    /** Whether a stream is unfinished. */
    public boolean J() {
        return streaming;
    }

    public boolean P() {
        return streaming;
    }

    /** Ends the stream: what was received is final. */
    public void k0(Runnable done) {
        streaming = false;
        if (done != null) {
            done.run();
        }
    }

    public void w() {
        k0(null);
    }

    /** Printing pace (characters per step, step interval); the stand-in shows text at once. */
    public void f0(int charsPerStep, int intervalMs) {
    }

    /** Stops the stream where it is and drops pending renders. */
    public void t() {
        generation++;
        streaming = false;
    }

    /** Drops pending renders. */
    public void v() {
        generation++;
    }

    /** Takes the streaming state out of the view (to be handed back through c0) and stops it. */
    public c u() {
        c state = new c();
        state.j = streaming;
        state.markdown = source;
        t();
        return state;
    }

    /** Resumes a stream from the state u() returned. */
    public void c0(c state, Executor executor) {
        if (state == null) {
            return;
        }
        z(state.markdown, state.j);
    }

    public void onDestroy() {
        generation++;
        streaming = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void show(String markdown) {
        source = markdown == null ? "" : markdown;
        apply(MarkdownRenderer.render(source, style, getResources(), getTextSize(), getCurrentTextColor()));
    }

    private void apply(CharSequence rendered) {
        if (beforeTextChangeListener != null) {
            beforeTextChangeListener.onBeforeTextChange();
        }
        setText(rendered);
    }
}
