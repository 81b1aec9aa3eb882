/*
 * Checks the evaluation list, the help centre, the guide pager and the log screen under
 * Robolectric, with the StandIns rule supplying the server and the database. The evaluation test
 * logs in and polls the list while it loads over the network, then drives refresh, tab and
 * load-more calls in turn. The other tests build a screen, click its views and read back started
 * intents, pager state or DAO rows.
 */
package com.drasabex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.LogEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void evaluationsAreCountedListedAndPagedPerTab() throws Exception {
        StandIns.login("13800000001", "123456");
        // The tenth evaluation loses its content, so that rebinding a row to it can be checked.
        standIns.server.data().getJSONArray("evaluations").getJSONObject(9).remove("content");
        EvaluationActivity screen = Robolectric.buildActivity(EvaluationActivity.class).setup().get();
        // The first page holds ten evaluations, and canLoadMore turning true marks that the load
        // has ended.
        StandIns.await(() -> screen.evaluations.size() == 10 && screen.canLoadMore);
        // a row view bound again to an evaluation without a text shows none
        View row = screen.adapter.getView(9, screen.adapter.getView(1, null, screen.listView), screen.listView);
        assertEquals("", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // The 83% rate and the total of 12 come from the server's evaluations, while the user's
        // stored rate stays -1.
        assertEquals("83%", screen.rateText.getText().toString());
        assertEquals(screen.getString(R.string.view_tv_all_evaluates) + 12, screen.allCountView.getText().toString());
        assertEquals(-1, ZZQSApplication.getInstance().getUser().getRate());

        // a tab chosen while the list reloads is ignored, and keeps the shown tab's target
        screen.onRefresh();
        screen.badCountView.performClick();
        StandIns.await(() -> screen.canLoadMore);
        screen.onLoadMore();
        StandIns.await(() -> screen.evaluations.size() == 12 && screen.canLoadMore);
        screen.onLoadMore();
        assertEquals(screen.getString(R.string.prompt_no_more_evaluation), ShadowToast.getTextOfLatestToast());

        // Once the list is idle, the bad tab loads a single evaluation, of level 3.
        screen.badCountView.performClick();
        StandIns.await(() -> screen.evaluations.size() == 1 && screen.canLoadMore);
        assertEquals(3, screen.evaluations.get(0).getLevel());

        // with nothing loaded yet, more brings the newest of the tab
        screen.evaluations.clear();
        // The cleared list has no last item to page from, yet one evaluation still arrives.
        screen.onLoadMore();
        StandIns.await(() -> screen.evaluations.size() == 1 && screen.canLoadMore);
    }

    @Test
    public void theHelpCentreCallsTheServiceLineOpensTheGuidebookAndHidesTheLogs() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        // The call entry starts ACTION_CALL with a tel URI, and the guidebook entry starts
        // GuideActivity.
        help.findViewById(R.id.call_service_tel).performClick();
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        help.findViewById(R.id.guidebook).performClick();
        assertEquals(GuideActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        // Five taps on the log entry start nothing; the sixth opens LogInfoActivity, so only the
        // count of taps opens it.
        for (int i = 0; i < 5; i++) {
            help.findViewById(R.id.logEntry).performClick();
        }
        assertEquals(null, shadowOf(help).getNextStartedActivity());
        help.findViewById(R.id.logEntry).performClick();
        assertEquals(LogInfoActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGuidebookTurnsItsNumberedPages() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        // Eight pages, each labelled with its 1-based number over the total; the left arrow is
        // gone on the first page and shows after turning right.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals("1/8", ((TextView) guide.pageViews.get(0).findViewById(R.id.page_number)).getText().toString());
        guide.findViewById(R.id.turn_right).performClick();
        // Page turns are posted to the main looper, so it is drained before the current item is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/8", ((TextView) guide.pageViews.get(1).findViewById(R.id.page_number)).getText().toString());
        assertEquals(View.VISIBLE, guide.turnLeftView.getVisibility());
        guide.findViewById(R.id.turn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, guide.turnLeftView.getVisibility());
    }

    @Test
    public void theLogScreenListsTheLogAndClearsIt() {
        // Two log rows are inserted straight into the table. The screen lists them in insertion
        // order, and deleteLog empties both the list and the table.
        for (String content : new String[]{"文件上传线程开始运行", "向七牛传输文件成功"}) {
            LogEntity log = new LogEntity();
            log.setType("流程事件");
            log.setContent(content);
            log.setTime(System.currentTimeMillis());
            DaoFactory.getLogDao(RuntimeEnvironment.getApplication()).insert(log);
        }
        LogInfoActivity logs = Robolectric.buildActivity(LogInfoActivity.class).setup().get();
        assertEquals(2, logs.logs.size());
        assertEquals("文件上传线程开始运行", logs.logs.get(0).getContent());
        logs.findViewById(R.id.deleteLog).performClick();
        assertTrue(logs.logs.isEmpty());
        assertTrue(DaoFactory.getLogDao(RuntimeEnvironment.getApplication()).query(null, null, null, null, null, null, null).isEmpty());
    }
}
