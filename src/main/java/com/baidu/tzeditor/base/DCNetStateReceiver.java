/*
 * Keeps a process-wide record of whether the device has a network and passes each change to
 * registered listeners. register attaches one shared receiver, obtained through getInstance, to
 * the application context for connectivity and Wi-Fi broadcasts. onReceive acts only on the
 * connectivity action: it stores the result in the static connected flag, calls notifyListeners
 * with the current network type, and then calls NetUtils.refreshNetState. Listeners live in a
 * static list edited by addListener and removeListener, and unregister detaches the shared
 * receiver.
 */
package com.baidu.tzeditor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.baidu.tzeditor.base.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import netstate.NetStateListener;

/**
 * 网路状态监听
 */
public class DCNetStateReceiver extends BroadcastReceiver {

    /**
     * Shared across the process; notifyListeners walks a copy of this list taken at the start.
     */
    public static List<NetStateListener> listeners = new ArrayList<>();
    public static BroadcastReceiver instance;

    /**
     * Creates the receiver on the first call and returns the same object afterwards, so register
     * and unregister act on one instance.
     */
    public static BroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new DCNetStateReceiver();
        }
        return instance;
    }

    public static boolean connected;

    public static boolean isConnected() {
        return connected;
    }

    public static void register(Context context) {
        //监听网络
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registering through the application context ties the registration to the process rather
        // than to the calling screen's context.
        context.getApplicationContext().registerReceiver(getInstance(), intentFilter);
    }

    public static void addListener(NetStateListener netStateListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(netStateListener);
    }

    public static void removeListener(NetStateListener netStateListener) {
        if (listeners != null && listeners.contains(netStateListener)) {
            listeners.remove(netStateListener);
        }
    }

    public static void unregister(Context context) {
        if (instance != null) {
            try {
                // Android throws if the receiver is not currently registered, so a second
                // unregister call only prints the stack trace.
                context.getApplicationContext().unregisterReceiver(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void notifyListeners(String netType) {
        if (listeners.isEmpty()) {
            return;
        }
        // Iterating a copy stops a listener that adds or removes listeners during its callback
        // from breaking the loop with a ConcurrentModificationException.
        List<NetStateListener> snapshot = new ArrayList<>(listeners);
        for (int i = 0, size = snapshot.size(); i < size; i++) {
            NetStateListener listener = snapshot.get(i);
            if (null != listener) {
                if (isConnected()) {
                    listener.onNetConnected(netType);  //网络可用
                } else {
                    listener.onNetDisconnected();  //网络不可用
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //接收网络变化的广播
        DCNetStateReceiver.instance = this;
        if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (!NetUtils.isNetworkConnected(context)) {
                connected = false;
            } else {
                connected = true;
            }
            String netType = NetUtils.getNetworkType(context);
            notifyListeners(netType);
            NetUtils.refreshNetState(context);
        }
    }
}
