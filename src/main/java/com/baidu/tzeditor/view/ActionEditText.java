/*
 * An EditText that rewrites the options handed to the soft keyboard so its action key reports Done
 * and the Enter key triggers that action.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ActionEditText extends EditText {
    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Clear the existing action
        int action = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // Any action sharing a bit with Done is swapped for it: Search (3) & Done (6) is 2, so the
        // XOR clears the action bits and Done is set; None (1) & 6 is 0 and stays.
        if ((action & EditorInfo.IME_ACTION_DONE) != 0) {
            outAttrs.imeOptions ^= action;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Dropping this flag lets Enter run the action even in multi-line fields.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }
}
