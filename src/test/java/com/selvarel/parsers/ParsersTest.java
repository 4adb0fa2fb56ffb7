/*
 * Feeds hand-written replies to EpgParser, ChalListParser, PayParser and IPParser and checks what
 * each keeps: guide rows, channels, the static kind tables in AppMain, the expiry in the UsrInfo
 * singleton, and the place string. ChalListParser and PayParser write to static or singleton state
 * that no test here resets. Within a test, the order of parse calls therefore matters.
 */
package com.selvarel.parsers;

import android.util.SparseArray;

import com.data.Chal;
import com.data.Epg;
import com.data.EpgObj;
import com.drarilin.android.videoplayer.AppMain;
import com.raltefen.EpgParser;
import com.rendara.data.UsrInfo;
import com.rendara.handler.IPParser;
import com.rendara.handler.PayParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the replies the app rests on: guide, channel list, update, recharge and place. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /** Parses on a thread of its own, so a parse that never ends fails instead of hanging the run. */
    private static EpgParser parseInTime(String json) throws InterruptedException {
        EpgParser parser = new EpgParser();
        // A daemon thread, so a parse that never returns doesn't keep the JVM alive after the
        // assertion below fails.
        Thread thread = new Thread(() -> parser.parse(json));
        thread.setDaemon(true);
        thread.start();
        // Waits at most 2000 ms. A thread still alive after that counts as a hung parse.
        thread.join(2000);
        assertFalse(thread.isAlive());
        return parser;
    }

    @Test
    public void guideSkipsIncompleteRows() throws Exception {
        EpgParser parser = new EpgParser();
        // The first row is complete, the second has no endtimes and is dropped, and the third has
        // its times as strings plus an unknown field and is kept, so 2 rows remain. The numeric
        // playtimes 100 is read back as the string "100".
        parser.parse("{\"code\":0,\"list\":[{\"title\":\"新闻\",\"playtime\":\"19:00\",\"endtime\":\"19:30\",\"playtimes\":100,\"endtimes\":1900},"
                + "{\"title\":\"无结束\",\"playtime\":\"20:00\",\"playtimes\":200},{\"title\":\"天气\",\"playtimes\":\"1900\",\"endtimes\":\"2000\",\"extra\":[1]}]}");
        SparseArray<EpgObj> epg = parser.getEpgArr();
        assertEquals(2, parser.getEpgNum());
        assertEquals("100", epg.get(0).getPlayTimestamp());
        assertEquals("天气", epg.get(1).getTitle());
        parser = new EpgParser();
        parser.parse("{\"list\":[]}");
        assertEquals(0, parser.getEpgNum());
        // a null row, a null field and a list that is no array are passed over
        parser = parseInTime("{\"list\":[null,{\"title\":null,\"playtimes\":\"1\",\"endtimes\":\"2\"},{\"title\":\"天气\",\"playtimes\":\"1\",\"endtimes\":\"2\"}]}");
        assertEquals(1, parser.getEpgNum());
        // Here list is a string, not an array, and is expected to give no rows without hanging.
        parser = parseInTime("{\"list\":\"none\",\"code\":0}");
        assertEquals(0, parser.getEpgNum());
        // guide rows with fields never set compare without throwing
        assertTrue(new Epg().equals(new Epg()));
    }

    @Test
    public void channelListFillsKindsInOrder() {
        ChalListParser parser = new ChalListParser();
        // Three kinds are given. "无编号" has no channel_id and is expected to be dropped, leaving 2
        // channels, with hunan at index 1. The empty kind 体育 still takes kind index 1 with an
        // empty channel list.
        parser.parse("{\"code\":0,\"msg\":\"成功\",\"data\":{\"list\":[{\"name\":\"央视\",\"channels\":[{\"id\":\"1\",\"name\":\"CCTV-1\",\"channel_id\":\"cctv1\",\"url\":\"/a\"},"
                + "{\"id\":\"2\",\"name\":\"无编号\"}]},{\"name\":\"体育\",\"channels\":[]},{\"name\":\"卫视\",\"channels\":[{\"id\":\"3\",\"name\":\"湖南\",\"channel_id\":\"hunan\"}]}]}}");
        assertEquals(2, parser.getChalNum());
        assertEquals("hunan", parser.getChalArr().get(1).getChannelId());
        assertEquals("体育", AppMain.kindKeys.get(1).getName());
        assertEquals(0, AppMain.kindVals.get("体育").size());
        Chal first = AppMain.kindVals.get("央视").get(0);
        assertEquals("/a", first.getUrl());
        // A reply with a failing code is expected to empty AppMain.kindKeys, not keep the earlier
        // list.
        new ChalListParser().parse("{\"code\":1003,\"msg\":\"无权限\"}");
        assertEquals(0, AppMain.kindKeys.size());
    }

    @Test
    public void rechargeAddsDaysAndKeepsExpireWithoutATime() {
        // Trace: the stored expire is "5", and recharge_days "30" is added to give "35".
        // expire_time is kept as the long 1800000000.
        UsrInfo.Ins().setExpire("5");
        PayParser parser = new PayParser();
        parser.parse("{\"code\":0,\"msg\":\"成功\",\"data\":{\"client\":{\"recharge_days\":\"30\",\"expire_time\":\"1800000000\"}}}");
        assertEquals("成功", parser.getMsg());
        assertEquals("35", UsrInfo.Ins().getExpire());
        assertEquals(1800000000L, UsrInfo.Ins().getExpireTimeStamp());
        // Without expire_time, the 30 days are expected not to be added again, so expire stays
        // "35".
        parser.parse("{\"code\":0,\"msg\":\"成功\",\"data\":{\"client\":{\"recharge_days\":\"30\"}}}");
        assertEquals("35", UsrInfo.Ins().getExpire());
        // A failing code is expected to pass the server's message through unchanged.
        parser.parse("{\"code\":10016,\"msg\":\"充值卡未支付\"}");
        assertEquals("充值卡未支付", parser.getMsg());
    }

    @Test
    public void placeNeedsCountryRegionAndCity() {
        IPParser parser = new IPParser();
        // The place joins country, region and city with single spaces, and the IP comes from
        // "query". If region and city are missing, the place is expected to be empty.
        parser.parse("{\"country\":\"中国\",\"regionName\":\"广东\",\"city\":\"深圳\",\"query\":\"127.0.0.1\"}");
        assertEquals("中国 广东 深圳", parser.getAddr());
        assertEquals("127.0.0.1", parser.getIp());
        parser.parse("{\"country\":\"中国\",\"query\":\"127.0.0.2\"}");
        assertEquals("", parser.getAddr());
    }
}
