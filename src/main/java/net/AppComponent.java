package net;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * Holds the app-wide OkHttpClient. Request classes derive their own clients from it with
 * newBuilder, so they share its connection pool and dispatcher.
 */
public class AppComponent {

    private static final AppComponent INSTANCE = new AppComponent();

    private volatile OkHttpClient okHttpClient = new OkHttpClient();

    public static AppComponent getInstance() {
        return INSTANCE;
    }

    public static AppComponent component() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpClient okHttpClient() {
        return okHttpClient;
    }

    public OkHttpClient httpClient() {
        return okHttpClient;
    }

    public void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }

    public void setDns(Dns dns) {
        okHttpClient = okHttpClient.newBuilder().dns(dns).build();
    }
}
