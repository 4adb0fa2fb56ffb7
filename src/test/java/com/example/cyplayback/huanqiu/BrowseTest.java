/*
 * Enters the channel UI through UiHarness with the stub server running, then drives the kind list,
 * the channel list and the week strip. For each selection it waits until the adapters show the
 * stub's data for it, then stops the server.
 */
package com.example.cyplayback.huanqiu;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.Chal;
import com.data.EpgObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertEquals;

/** Browse by kind, then by channel and date. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void kindsChannelsAndDatesShowTheirGuide() throws Exception {
        ServiceStub stub = AppStart.startServer();
        MainActivity activity = UiHarness.enterUi();
        ListView kinds = activity.findViewById(R.id.kind_list);
        ListView chals = activity.findViewById(R.id.tv_back_list);
        ListView epg = activity.findViewById(R.id.tv_back_videos);

        // selecting a kind shows its channels, clicking one with none empties the list
        kinds.setSelection(1);
        // Selecting a kind without clicking it switches the channel list. waitFor polls because
        // the update arrives through the main looper.
        AppStart.waitFor(() -> "湖南卫视".equals(((Chal) chals.getAdapter().getItem(0)).getName()));
        assertEquals(2, chals.getAdapter().getCount());
        // Kind index 2 has no channels in the stub data, so clicking it empties the list at once,
        // without a wait.
        kinds.performItemClick(kinds.getAdapter().getView(2, null, kinds), 2, 2);
        assertEquals(0, chals.getAdapter().getCount());
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        // Clicking kind 0 switches back synchronously, so its first channel is read at once.
        assertEquals("CCTV-1 综合", ((Chal) chals.getAdapter().getItem(0)).getName());

        // selecting a channel loads its guide for today
        chals.requestFocus();
        // Focus moves to the channel list before its second entry is selected; that channel's
        // guide for today has two entries.
        chals.setSelection(1);
        AppStart.waitFor(() -> epg.getAdapter().getCount() == 2);
        assertEquals("第一时间", ((EpgObj) epg.getAdapter().getItem(0)).getTitle());

        // clicking a date loads that day's guide of the channel
        RecyclerView week = activity.findViewById(R.id.week_root_v);
        // Position 1 of the week strip is yesterday, since position 0 is today.
        week.findViewHolderForAdapterPosition(1).itemView.performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The expected first programme of that day starts at 07:00 yesterday local time, in epoch
        // seconds. Formatting only the date and then appending 07:00 drops the current clock time.
        String start = String.valueOf(new SimpleDateFormat("yyyy.MM.dd HH:mm")
                .parse(new SimpleDateFormat("yyyy.MM.dd").format(yesterday.getTime()) + " 07:00").getTime() / 1000);
        AppStart.waitFor(() -> start.equals(((EpgObj) epg.getAdapter().getItem(0)).getPlayTimestamp()));
        stub.stop();
    }
}
