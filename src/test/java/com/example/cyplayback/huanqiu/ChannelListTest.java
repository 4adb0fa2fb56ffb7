/*
 * Enters the UI with the stub server running and checks the state the first screen settles into.
 * The start and loading views are gone, and there are three kinds with four channels in total. The
 * first kind's two channels are listed, the week strip runs from today back six days, and today's
 * guide has four entries.
 */
package com.example.cyplayback.huanqiu;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.Chal;
import com.data.EpgObj;
import com.selvarel.ExActCls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertEquals;

/** The channel list after login, then the UI that message 13 opens. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    @Test
    public void uiShowsKindsChannelsWeekAndTodaysGuide() throws Exception {
        ServiceStub stub = AppStart.startServer();
        MainActivity activity = UiHarness.enterUi();

        assertEquals(View.GONE, activity.findViewById(R.id.bg_start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.load_frame).getVisibility());
        ListView kinds = activity.findViewById(R.id.kind_list);
        assertEquals(3, kinds.getAdapter().getCount());
        // Four channels in all: kind 1 holds two and kind 2 none, so kind 0 holds the other two.
        assertEquals(4, ExActCls.Ins().getChalArr().size());
        // the kind list selects its first kind once laid out, and the channel list follows it
        ListView chals = activity.findViewById(R.id.tv_back_list);
        // The first kind is selected only after layout, so the check polls until both the
        // selection and the two-channel list are in place.
        AppStart.waitFor(() -> kinds.getSelectedItemPosition() == 0 && chals.getAdapter().getCount() == 2);
        assertEquals("CCTV-1 综合", ((Chal) chals.getAdapter().getItem(0)).getName());

        RecyclerView week = activity.findViewById(R.id.week_root_v);
        AppStart.waitFor(() -> week.getChildCount() > 0);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd");
        Calendar day = Calendar.getInstance();
        // Position 0 of the week strip shows today's date in the yyyy.MM.dd form.
        assertEquals(fmt.format(day.getTime()), ((Button) week.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        day.add(Calendar.DATE, -6);
        assertEquals(7, week.getAdapter().getItemCount());
        // Index 6 of the date list is six days back, so the strip runs newest first.
        assertEquals(fmt.format(day.getTime()), ExActCls.Ins().getDateArr().get(6).getDate());

        ListView epg = activity.findViewById(R.id.tv_back_videos);
        // This is asserted without waiting, so today's guide has to be loaded once the week strip
        // has children.
        assertEquals(4, epg.getAdapter().getCount());
        assertEquals("朝闻天下", ((EpgObj) epg.getAdapter().getItem(0)).getTitle());
        stub.stop();
    }
}
