/*
 * Answers queries through a content provider. query reads the uri's "cmd" and "conf" parameters,
 * asks UsrInfo for data matching the command, and wraps the result in a one-row MatrixCursor.
 * insert, update, delete and getType do nothing and return 0 or null. Any exception during a query
 * is logged and gives a null cursor.
 */
package com.rendara.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

public class CContentProvider extends ContentProvider {
    private static final String TAG = CContentProvider.class.getSimpleName();

    public CContentProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // MLog is set up here because the platform calls onCreate before any query reaches this
        // provider.
        MLog.init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query " + uri.toString());
        MatrixCursor ret = null;
        try {
            String conf = uri.getQueryParameter("conf");
            // valueOf throws on a null or unrecognised cmd. The catch below turns that into a null
            // return.
            switch (ProviderCmdType.valueOf(uri.getQueryParameter("cmd"))) {
                case USR_INFO:
                    String[] arrData = UsrInfo.Ins().readUserInfoForCmd(getContext(), conf);
                    // Only an array of exactly five values produces a row. Anything else leaves
                    // ret null, so the caller gets no cursor at all rather than an empty one.
                    if (arrData != null && arrData.length == 5) {
                        // Columns are named by their index
                        String[] keys = new String[5];
                        for (int i = 0; i < 5; i++)
                            keys[i] = String.valueOf(i);
                        ret = new MatrixCursor(keys, 1);
                        ret.addRow(arrData);
                    }
                    break;
                case CACHE_LOGIN_HEART:
                    UsrInfo usrInfo = UsrInfo.Ins();
                    String login_conf = Utils.getFileContentForPath(usrInfo.getCacheLoginPath(getContext(), conf));
                    String heart_conf = Utils.getFileContentForPath(usrInfo.getCacheHeartPath(getContext(), conf));
                    // A row is returned when at least one of the two cache files has content, so
                    // one of the two columns may still be empty.
                    if ((!TextUtils.isEmpty(login_conf)) || (!TextUtils.isEmpty(heart_conf))) {
                        // Column "0" always carries the login cache content and column "1" the
                        // heart cache content.
                        ret = new MatrixCursor(new String[]{"0", "1"}, 1);
                        ret.addRow(new String[]{login_conf, heart_conf});
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "query err:" + e.getMessage());
        }

        return ret;
    }

    private Cursor populateCursor(int length) {
        MatrixCursor cursor = null;
        String[] abc = {""};
        cursor = new MatrixCursor(abc);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
