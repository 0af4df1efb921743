/*
 * A debug screen for choosing and saving server hosts. Built-in hosts are combined with user-saved
 * hosts, which are read as a JSON list from ConfigStore, and each host is shown as a chip in an
 * AutoLinefeedLayout, with the URL kept in the chip's tag. Tapping a chip copies its name and URL
 * into the inputs, stores it as the selected host and makes it bold. Saving validates the inputs,
 * appends the host to the stored list and adds a chip. The exit button ends every activity and the
 * process.
 */
package com.baidu.tzeditor.debug.business;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.AppManager;

import res.ColorRes;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;

import com.baidu.tzeditor.base.model.BaseActivity;
import com.baidu.tzeditor.base.utils.ToastUtils;
import com.baidu.tzeditor.base.utils.UrlUtils;
import com.baidu.tzeditor.debug.data.HostItem;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.ConfigStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DebugHostActivity extends BaseActivity {

    public MaterialToolbar toolbar;
    public EditText nameInput;
    public EditText urlInput;
    public TextView saveButton;
    public TextView exitButton;
    public AutoLinefeedLayout hostContainer;

    public HashMap<String, String> hostMap = new HashMap<>();

    /**
     * The listener casts the view to TextView and calls toString on its tag, so every chip needs a
     * non-null tag; the container's children are cast to TextView as well.
     */
    public View.OnClickListener hostItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView hostItem = (TextView) view;
            nameInput.setText(hostItem.getText());
            urlInput.setText(hostItem.getTag().toString());
            HostItem hostItemBean = new HostItem(hostItem.getText().toString(), hostItem.getTag().toString());
            // The selection is persisted first, so it is stored even if the UI changes below it
            // fail.
            ConfigStore.getInstance().put("debug_host_root", "debug_host_sub_select", hostItemBean);

            // All chips are reset before the tapped one is marked, so only one chip stays selected
            // and bold. The tapped chip keeps the hostItemText color set in the loop.
            int count = hostContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView hostTextItem = (TextView) hostContainer.getChildAt(i);
                hostTextItem.setSelected(false);
                hostTextItem.setTextColor(getColor(ColorRes.hostItemText));
                hostTextItem.setTypeface(null, Typeface.NORMAL);
            }
            hostItem.setSelected(true);
            hostItem.setTypeface(null, Typeface.BOLD);
        }
    };

    public final List<HostItem> loadHostList() {
        String orgHostStr = ConfigStore.getInstance().getString("debug_host_root", "debug_host_sub_all", "");
        List<HostItem> result = new ArrayList<>();
        // A missing or empty stored string yields a new empty ArrayList that callers can append
        // to.
        if (!TextUtils.isEmpty(orgHostStr)) {
            result = new Gson().fromJson(orgHostStr, new TypeToken<List<HostItem>>() {}.getType());
        }
        return result;
    }

    public final void storeHostList(List<HostItem> hostList) {
        // The whole list is serialized and overwrites the previous value on every save.
        String hostStr = new Gson().toJson(hostList);
        ConfigStore.getInstance().put("debug_host_root", "debug_host_sub_all", hostStr);
    }

    @Override
    public int bindLayout() {
        return LayoutIds.activityDebugHost;
    }

    @Override
    public void initView() {
        toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        nameInput = findViewById(IdRes.hostNameInput);
        urlInput = findViewById(IdRes.hostUrlInput);
        saveButton = findViewById(IdRes.saveButton);
        exitButton = findViewById(IdRes.exitButton);
        hostContainer = findViewById(IdRes.hostContainer);
        // Spacing is set in raw pixels before any chip is added.
        hostContainer.setVerticalSpacing(15);
        hostContainer.setHorizontalSpacing(15);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, name first and then URL; a failure shows a toast and
                // returns before anything is stored or added.
                if (TextUtils.isEmpty(nameInput.getText())) {
                    ToastUtils.show("备注不能为空");
                    return;
                }
                if (TextUtils.isEmpty(urlInput.getText()) || !UrlUtils.isValidUrl(urlInput.getText().toString())) {
                    ToastUtils.show("host地址不合法");
                    return;
                }
                HostItem hostItem = new HostItem(nameInput.getText().toString(), urlInput.getText().toString());
                List<HostItem> hostList = loadHostList();
                // No check for duplicates is made, so saving the same name and URL twice produces
                // two entries and two chips.
                hostList.add(hostItem);
                storeHostList(hostList);
                MYTextView hostItemView = new MYTextView(DebugHostActivity.this);
                hostItemView.setText(hostItem.getHostName());
                hostItemView.setTag(hostItem.getHostUrl());
                hostItemView.setTextColor(getColor(android.R.color.white));
                hostItemView.setBackground(getDrawable(DrawableIds.hostItemBackground));
                hostItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                hostItemView.setPadding(20, 5, 20, 5);
                hostItemView.setOnClickListener(hostItemClickListener);
                // The new chip is appended after all existing ones, which is the same order it
                // will have on the next launch: built-ins first, then stored hosts.
                hostContainer.addView(hostItemView);
                hostContainer.invalidate();
            }
        });
        // The previously selected host, if any, is restored into the two inputs.
        HostItem currentHost = ConfigStore.getInstance().getObject("debug_host_root", "debug_host_sub_select", HostItem.class);
        if (currentHost != null) {
            nameInput.setText(currentHost.getHostName());
            urlInput.setText(currentHost.getHostUrl());
        }
        // Built-in hosts are listed ahead of the stored ones and are never written to ConfigStore.
        List<HostItem> hostList = new ArrayList<>();
        hostList.add(new HostItem("线上", "https://editor.example"));
        hostList.add(new HostItem("二期测试环境", "http://203.0.113.10:8078"));
        hostList.add(new HostItem("开发者A", "http://203.0.113.11:8047"));
        hostList.add(new HostItem("开发者B", "http://203.0.113.12:8017"));
        hostList.add(new HostItem("AI玩法预览", "http://203.0.113.11:8067"));
        hostList.add(new HostItem("度加AI", "http://203.0.113.10:8088"));
        List<HostItem> localHostList = loadHostList();
        hostList.addAll(localHostList);
        for (int i = 0; i < hostList.size(); i++) {
            HostItem hostItem = hostList.get(i);
            MYTextView hostItemView = new MYTextView(this);
            hostItemView.setText(hostItem.getHostName());
            hostItemView.setTag(hostItem.getHostUrl());
            hostItemView.setTextColor(getColor(android.R.color.white));
            hostItemView.setBackground(getDrawable(DrawableIds.hostItemBackground));
            hostContainer.addView(hostItemView);
            hostItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            hostItemView.setPadding(20, 5, 20, 5);
            hostItemView.setOnClickListener(hostItemClickListener);
            // The preselected chip is matched by URL only and only gets setSelected; unlike a tap,
            // it is not made bold.
            if (currentHost != null && TextUtils.equals(currentHost.getHostUrl(), hostItem.getHostUrl())) {
                hostItemView.setSelected(true);
            }
            hostContainer.invalidate();
        }
        exitButton.setOnClickListener((v) -> {
            exitApp(v);
        });
    }

    public static void exitApp(View view) {
        // All tracked activities are finished before the process is killed.
        AppManager.getInstance().finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow behaves like the back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
