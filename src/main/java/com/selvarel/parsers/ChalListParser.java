/*
 * Streams the channel list JSON with Gson's JsonReader into AppMain's shared kind tables and into
 * one flat list of every accepted channel. parse clears the tables, walks to data.list and hands
 * each kind object to parseKindObj. parseKindObj reads the kind's channels through parseChalObj,
 * then records the kind, its channel list and those channels in the flat list. After release,
 * getChalArr returns null and getChalNum returns 0.
 */
package com.selvarel.parsers;

import android.text.TextUtils;

import com.data.Chal;
import com.drarilin.android.videoplayer.AppMain;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Parses the reply to method 1-1-8: {"code","msg","data":{"list":[{"name":kind,"channels":[
 * {"id","name","channel_id","icon","url"}]}]}}. Fills AppMain.kindKeys and kindVals in the
 * reply's order and keeps every channel in order.
 */
public class ChalListParser {
    private ArrayList<Chal> chalArr = new ArrayList<>();

    public void release() {
        chalArr = null;
    }

    public void parse(String chalListJson) {
        // The tables are cleared even for empty or malformed input, so a failed parse leaves no
        // stale kinds from an earlier reply.
        AppMain.kindKeys.clear();
        AppMain.kindVals.clear();
        if (TextUtils.isEmpty(chalListJson)) return;
        StringReader sr = new StringReader(chalListJson);
        JsonReader jr = new JsonReader(sr);
        // Malformed JSON stops parsing at the first error. Kinds added before the error stay in
        // the tables and in the flat list.
        try {
            jr.beginObject();
            while (jr.hasNext()) {
                if (JsonToken.NAME.equals(jr.peek())) {
                    if (jr.nextName().equals("data")) parseDataObj(jr);
                    else jr.skipValue();
                }
            }
            jr.endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Both readers are closed after parsing ends or fails, and a close error is ignored.
            jr.close();
        } catch (Exception e) {
        }
        sr.close();
    }

    private void parseDataObj(JsonReader jr) throws Exception {
        // A data value that isn't an object, such as null, is skipped and leaves the tables empty.
        if (!JsonToken.BEGIN_OBJECT.equals(jr.peek())) {
            jr.skipValue();
            return;
        }
        jr.beginObject();
        while (jr.hasNext()) {
            // Only list is read, and it has to be an array; anything else makes beginArray throw,
            // which ends the parse.
            if (jr.nextName().equals("list")) {
                jr.beginArray();
                while (jr.hasNext()) parseKindObj(jr);
                jr.endArray();
            } else jr.skipValue();
        }
        jr.endObject();
    }

    private void parseKindObj(JsonReader jr) throws Exception {
        // A kind is a Chal with only its name set.
        Chal kind = new Chal();
        ArrayList<Chal> chals = new ArrayList<>();
        jr.beginObject();
        while (jr.hasNext()) {
            String key = jr.nextName();
            if (key.equals("name")) kind.setName(jr.nextString());
            else if (key.equals("channels")) {
                jr.beginArray();
                while (jr.hasNext()) parseChalObj(jr, chals);
                jr.endArray();
            } else jr.skipValue();
        }
        jr.endObject();
        // A kind without a name is dropped together with its channels. A named kind with no valid
        // channels is still listed, with an empty channel list.
        if (TextUtils.isEmpty(kind.getName())) return;
        AppMain.kindKeys.add(kind);
        AppMain.kindVals.put(kind.getName(), chals);
        // When two kinds share a name, the flat list keeps the channels of both, even though
        // kindVals keeps only the later set.
        chalArr.addAll(chals);
    }

    private void parseChalObj(JsonReader jr, ArrayList<Chal> chals) throws Exception {
        Chal chal = new Chal();
        jr.beginObject();
        while (jr.hasNext()) {
            String key = jr.nextName();
            // nextString also accepts numbers, so a numeric id is read as its text; a JSON null
            // here throws and ends the parse.
            if (key.equals("id")) chal.setId(jr.nextString());
            else if (key.equals("name")) chal.setName(jr.nextString());
            else if (key.equals("channel_id")) chal.setChannelId(jr.nextString());
            else if (key.equals("icon")) chal.setIcon(jr.nextString());
            else if (key.equals("url")) chal.setUrl(jr.nextString());
            else jr.skipValue();
        }
        jr.endObject();
        // Channels missing a name or a channel_id are dropped; id, icon and url may be absent.
        if (!TextUtils.isEmpty(chal.getName()) && !TextUtils.isEmpty(chal.getChannelId())) chals.add(chal);
    }

    public ArrayList<Chal> getChalArr() {
        // Returns the parser's own list rather than a copy.
        return chalArr;
    }

    public int getChalNum() {
        return chalArr == null ? 0 : chalArr.size();
    }
}
