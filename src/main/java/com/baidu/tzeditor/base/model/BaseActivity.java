package com.baidu.tzeditor.base.model;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity base: sets the layout from {@link #bindLayout}, then calls {@link #initView} and
 * {@link #initData}.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindLayout());
        initView();
        initData(savedInstanceState);
    }

    public abstract int bindLayout();

    public abstract void initView();

    public abstract void initData(Bundle savedInstanceState);
}
