/*
 * Keeps app settings in the default SharedPreferences behind a lazily created singleton. The
 * preferences object and one shared editor are held in static fields. init must run with a Context
 * before anything is stored. Until then, or after release clears the fields, the typed getters
 * return their defaults and the typed setters return without writing. Each save removes the key,
 * writes the new value and applies the change. Objects are stored as Base64 text of Java
 * serialization. A list of image URLs is stored as one newline-joined string under a key taken
 * from string resources.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.rendara.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppAdapter {
    private final String TAG = getClass().getSimpleName();

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static AppAdapter appAdapter;

    private AppAdapter() {
    }

    public static AppAdapter getInstance() {
        // A new instance is also created when preferences is null, as after release, but init must
        // still be called before it stores anything.
        if (appAdapter == null || preferences == null) {
            synchronized (AppAdapter.class) {
                if (appAdapter == null || preferences == null)
                    appAdapter = new AppAdapter();
            }
        }

        return appAdapter;
    }

    /**
     * Sets the static preferences and the single editor shared by every later save. Calling init
     * again replaces both.
     */
    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    public void saveStr(String key, String value) {
        if (TextUtils.isEmpty(key) || editor == null) return;
        // Removing first means an empty or null value deletes the key instead of storing an empty
        // string.
        editor.remove(key);
        if (!TextUtils.isEmpty(value))
            editor.putString(key, value);
        editor.apply();
    }

    public String getStr(String key) {
        if (TextUtils.isEmpty(key) || preferences == null)
            return "";
        // An empty key or a missing store gives "". A key absent from a ready store gives null, so
        // callers must handle both.
        return preferences.getString(key, null);
    }

    public void saveInt(String key, int value) {
        if (TextUtils.isEmpty(key) || editor == null) return;
        editor.remove(key);
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key) {
        // -1 is also the value for a missing key, so a stored -1 looks the same as an absent key.
        // keyExists tells them apart.
        if (TextUtils.isEmpty(key) || preferences == null) return -1;
        return preferences.getInt(key, -1);
    }

    public void saveLong(String key, long value) {
        if (TextUtils.isEmpty(key) || editor == null) return;
        editor.remove(key);
        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(String key) {
        if (TextUtils.isEmpty(key) || preferences == null) return -1L;
        return preferences.getLong(key, -1L);
    }

    public void saveB(String key, boolean value) {
        if (TextUtils.isEmpty(key) || editor == null) return;
        editor.remove(key);
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getB(String key) {
        if (TextUtils.isEmpty(key) || preferences == null)
            return false;
        return preferences.getBoolean(key, false);
    }

    /**
     * Stores obj as Base64 text of its Java serialization. obj and everything it references must
     * be Serializable, or writeObject throws and the method returns false. If init has not run,
     * the null editor also ends in the catch and returns false.
     */
    public boolean saveObj(String key, Object obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            String appListData = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

            editor.remove(key);
            editor.putString(key, appListData);
            editor.apply();
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "Save Fav list err " + ex);
            return false;
        }
    }

    public Object getObj(String key) {
        Object ret = null;
        try {
            // A missing key decodes to an empty array, so ObjectInputStream fails and null is
            // returned. The same null comes back when preferences is null or the stored bytes
            // cannot be read back into an object.
            byte[] mobileBytes = Base64.decode(preferences.getString(key, ""), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            ret = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean keyExists(String key) {
        if (TextUtils.isEmpty(key) || preferences == null)
            return false;

        return preferences.contains(key);
    }

    public void remove(String key) {
        if (TextUtils.isEmpty(key) || editor == null)
            return;
        editor.remove(key);
        editor.apply();
    }

    public List<String> getSysImgUrls(Context context) {
        if (context == null) return null;
        String allUrls = getStr(context.getString(R.string.cache_img_urls));
        List<String> imgUrlList = null;
        if (!TextUtils.isEmpty(allUrls)) {
            // Splitting on newline reverses cacheSysImgUrls. For example, "a\n\nb\n" gives ["a",
            // "", "b"], because split drops only trailing empty strings. The empty middle entry is
            // then skipped below, leaving [a, b].
            String[] arrUrls = allUrls.split("\n");
            int nLength = arrUrls.length;
            if (nLength > 0) {
                imgUrlList = new ArrayList<>();
                for (int i = 0; i < nLength; i++) {
                    String eacUrl = arrUrls[i];
                    if (!TextUtils.isEmpty(eacUrl)) {
                        imgUrlList.add(eacUrl);
                    }
                }
            }
        }
        return imgUrlList;
    }

    public void cacheSysImgUrls(Context context, List<String> urlList) {
        if (context == null) return;
        int nLength = urlList == null ? 0 : urlList.size();
        String key = context.getString(R.string.cache_img_urls);
        // The old value is removed before the length check, so passing null or an empty list
        // clears the cache.
        remove(key);
        if (nLength == 0) return;

        StringBuilder sb = new StringBuilder();
        int idx = 0;
        while (idx < nLength) {
            sb.append(urlList.get(idx));
            sb.append("\n");
            ++idx;
        }

        saveStr(key, sb.toString());
    }

    /**
     * Clears all three static references. Later getters return defaults until getInstance and init
     * run again.
     */
    public void release() {
        editor = null;
        preferences = null;
        appAdapter = null;
    }
}
