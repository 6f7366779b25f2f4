package com.privovik.glitchstarsdk.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovik.glitchstarsdk.updateapp.UpdateVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Counters kept in preferences and the remote config (update entries, more apps). The config is
 * read from configBaseUrl + "/config/…json"; while configBaseUrl is empty nothing is requested.
 */
public class ConfigFlurry {

    /**
     * Base URL of the config server, e.g. "http://127.0.0.1:8080". Empty: no config traffic.
     */
    public static String configBaseUrl = "";

    /**
     * Update entries, empty until the config has been read. Only changed on the main thread.
     */
    public static final List<UpdateVersion> mListUpdateVersion = new ArrayList<>();

    private static final String PREF_NAME = "config_flurry";
    private static final String KEY_BACK_APP = "number_back_app";
    private static final String KEY_BACK_FILE = "number_back_file";

    public static int getNumberBackApp(Context context) {
        return prefs(context).getInt(KEY_BACK_APP, 0);
    }

    public static void setNumberBackApp(Context context, int number) {
        prefs(context).edit().putInt(KEY_BACK_APP, number).apply();
    }

    public static void setNumberBackFile(Context context, int number) {
        prefs(context).edit().putInt(KEY_BACK_FILE, number).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the update entries on a worker thread and puts them in mListUpdateVersion on the main
     * thread. Any failure leaves the list as it is.
     */
    public static void funcQueryFlurry(Context context) {
        if (configBaseUrl == null || configBaseUrl.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<UpdateVersion> list = readConfig("update.json", UpdateVersion.class);
                if (list == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListUpdateVersion.clear();
                        mListUpdateVersion.addAll(list);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking read of configBaseUrl/config/&lt;name&gt; as a JSON array; null on any failure or
     * when no base URL is set.
     */
    public static <T> List<T> readConfig(String name, Class<T> type) {
        String base = configBaseUrl;
        if (base == null || base.isEmpty()) {
            return null;
        }
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(base + "/config/" + name).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                List<T> list = new Gson().fromJson(response.body().string(),
                        TypeToken.getParameterized(List.class, type).getType());
                return list != null ? list : new ArrayList<T>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
