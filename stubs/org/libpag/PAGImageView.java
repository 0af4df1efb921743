// Stand-in for the PAG animation library's view (org.libpag.PAGImageView). The stand-in draws nothing; it keeps the
// composition, repeat count and playing state its callers set and query.
package org.libpag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PAGImageView extends View {
    private PAGFile composition;
    private int repeatCount = 1;
    private boolean playing;

    public PAGImageView(Context context) {
        super(context);
    }

    public PAGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComposition(PAGFile file) {
        composition = file;
    }

    public PAGFile getComposition() {
        return composition;
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public void play() {
        playing = composition != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
