/*
 * Gives activities a back-press exit that first runs normal back handling, then plays a
 * hold-and-shrink-to-corner transition, then calls the onShrinkBack hook, which subclasses may
 * override.
 */
package com.baidu.tzeditor.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.model.BaseActivity;

public abstract class BaseShrinkActivity extends BaseActivity {
    public void onShrinkBack() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.shrink_to_corner);
        onShrinkBack();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }
}
