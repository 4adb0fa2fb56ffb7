/*
 * Reads EPG JSON text with a streaming JsonReader and collects each usable entry of its top-level
 * "list" array into a SparseArray keyed by arrival order. parse walks the outer object and hands
 * the "list" value to parseListArr, which passes each object element to parseListItemObj. That
 * method fills one EpgObj and stores it only when isDataOk passes. epgArr and epgNum are shared
 * across calls, so a second parse appends after the first run's keys. Read errors are printed and
 * not rethrown.
 */
package com.raltefen;

import android.text.TextUtils;
import android.util.SparseArray;

import com.data.EpgObj;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

public class EpgParser {
    private SparseArray<EpgObj> epgArr = new SparseArray<>();
    /**
     * Next key to use in epgArr and also the count of stored entries; keys run 0, 1, 2 without
     * gaps because only accepted entries take one.
     */
    private int epgNum = 0;

    public void release() {
        epgArr = null;
    }

    public void parse(String itv_epgJson) {
        // Null or empty input returns at once and adds nothing.
        if (TextUtils.isEmpty(itv_epgJson)) return;
        StringReader sr = new StringReader(itv_epgJson);
        JsonReader jr = new JsonReader(sr);
        try {
            jr.beginObject();
            while (jr.hasNext()) {
                JsonToken jt = jr.peek();
                if (JsonToken.NAME.equals(jt)) {
                    // Any other top-level name has its whole value skipped, so data outside "list"
                    // is ignored.
                    if (jr.nextName().equals("list")) parseListArr(jr);
                    else jr.skipValue();
                } else jr.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If reading stopped part-way, this close fails and the error is swallowed.
                jr.endObject();
            } catch (Exception e) {
            }
        }
        try {
            jr.close();
        } catch (Exception e) {
        }
        try {
            sr.close();
        } catch (Exception e) {
        }
    }

    private void parseListArr(JsonReader jr) {
        try {
            jr.beginArray();
            while (jr.hasNext()) {
                if (JsonToken.BEGIN_OBJECT.equals(jr.peek())) parseListItemObj(jr);
                else jr.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                jr.endArray();
            } catch (Exception e1) {
            }
        }
    }

    private void parseListItemObj(JsonReader jr) {
        EpgObj eo = new EpgObj();
        try {
            jr.beginObject();
            while (jr.hasNext()) {
                JsonToken jt = jr.peek();
                if (JsonToken.NAME.equals(jt)) {
                    String key = jr.nextName();
                    // A JSON null is skipped for every key, so that field keeps whatever EpgObj
                    // holds by default.
                    if (JsonToken.NULL.equals(jr.peek())) jr.skipValue();
                    else if (key.equals("title")) eo.setTitle(jr.nextString());
                    else if (key.equals("playtimes")) eo.setPlayTimestamp(jr.nextString());
                    else if (key.equals("endtime")) eo.setShowEndTime(jr.nextString());
                    else if (key.equals("playtime")) eo.setShowPlayTime(jr.nextString());
                    else if (key.equals("endtimes")) eo.setEndTimestamp(jr.nextString());
                    else jr.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                jr.endObject();
            } catch (Exception e) {
            }
        }
        // Example: of three list objects, if the second fails isDataOk, the others are stored
        // under keys 0 and 1 and epgNum ends at 2.
        if (eo.isDataOk()) epgArr.put(epgNum++, eo);
    }

    public SparseArray<EpgObj> getEpgArr() {
        // Returns the live array rather than a copy; after release it is null.
        return epgArr;
    }

    public int getEpgNum() {
        return epgNum;
    }
}
