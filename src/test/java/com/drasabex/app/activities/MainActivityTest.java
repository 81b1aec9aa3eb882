/*
 * Exercises a logged-in driver's main screen under Robolectric: startup order sync, tab refresh
 * and search, order confirmation, batch selection, the side menu, logout from another device and
 * sign-out. openMain logs in, launches MainActivity, advances the clock and waits until the static
 * warehouse and executing fragments show one and two orders, so every test starts from the same
 * synced state. serverOrder edits the server's JSON in place so that later requests see the
 * change, and stored reads local rows. Tabs are reached through MainActivity's static fragment
 * fields, and rows are built straight from a tab's adapter.
 */
package com.drasabex.app.activities;

import static com.drasabex.app.activities.StartTest.launch;
import static com.drasabex.app.activities.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.activities.OrderOperation.BatchOperationActivity;
import com.drasabex.app.activities.OrderOperation.SingleOperationActivity;
import com.drasabex.app.activities.UploadEvent.SingleEntranceAndMidwayEventActivity;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.fragment.UnPickupOrderFragment;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private MainActivity openMain() {
        StandIns.login("13800000001", "123456");
        MainActivity main = launch(MainActivity.class, new Intent());
        // Running 1500 ms of clock time lets delayed startup work run; the await then needs both
        // synced tabs filled before any test goes on.
        StandIns.idleFor(1500);
        StandIns.await(() -> MainActivity.warehouseFragment.displayedOrders.size() == 1
                && MainActivity.executingFragment.displayedOrders.size() == 2);
        return main;
    }

    /**
     * A linear search by _id. The returned object is live inside the server data, so a put on it
     * changes what the server answers later; if the id is absent, it throws AssertionError.
     */
    private JSONObject serverOrder(String id) throws Exception {
        JSONArray orders = standIns.server.data().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("_id").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Returns every local row for the id, so size checks catch duplicates as well as absence.
     */
    private static List<Order> stored(String orderId) {
        return DaoFactory.getOrderDao(RuntimeEnvironment.getApplication()).query(null, "order_id=?", new String[]{orderId}, null, null, null, null);
    }

    /**
     * Presses a button on the latest dialog, then idles 100 ms so the click's handlers have run.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        StandIns.idleFor(100);
    }

    @Test
    public void startupSyncStoresNewOrdersKeepsLocalFieldsAndReportsDeletedOnes() throws Exception {
        // A local o3 with a remark and state 200 is stored before the sync, and the server marks
        // o3 invaild.
        Order local = new Order();
        local.setOrderId("o3");
        local.setStatus("unPickuped");
        local.setRemark("门卫处交接");
        local.setState(200);
        DaoFactory.getOrderDao(RuntimeEnvironment.getApplication()).insert(local);
        serverOrder("o3").put("status", "invaild");

        MainActivity main = openMain();
        // After the sync, the unPickup tab shows two orders and o2 has state 100. o3 is kept
        // exactly once, with the server's status but the local remark, and a dialog names its
        // serial number.
        assertEquals(2, MainActivity.unPickupFragment.displayedOrders.size());
        assertEquals(100, stored("o2").get(0).getState());
        Order deleted = stored("o3").get(0);
        assertEquals("invaild", deleted.getStatus());
        assertEquals("门卫处交接", deleted.getRemark());
        assertEquals(1, stored("o3").size());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("YD20160003"));
        // Companies arrive after the orders; two are stored for the user.
        StandIns.await(() -> DaoFactory.getCompanyDao(main).query(null, "username=?", new String[]{"13800000001"}, null, null, null, null).size() == 2);

        // Choosing the second tab moves the pager to page 1, turns its label white and switches
        // the batch button to batch delivery.
        main.findViewById(R.id.text2).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.text2)).getCurrentTextColor());
        assertEquals(main.getString(R.string.view_tv_batch_delivery), ((TextView) main.findViewById(R.id.batch)).getText());
    }

    @Test
    public void aTabIsRefreshedByPullingAndCanBePulledAgainAfterAFailure() throws Exception {
        MainActivity main = openMain();
        // A copy of o5 with a new id and serial number is added on the server; the first pull
        // below goes to an unreachable address and must fail.
        JSONObject added = new JSONObject(serverOrder("o5").toString()).put("_id", "o10").put("serial_no", "YD20160010");
        standIns.server.data().getJSONArray("orders").put(added);
        String server = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:1/api");
        MainActivity.executingFragment.onRefresh();
        // Alternating clock idling with real sleeps for about a second lets the failed request end
        // on its thread and its callback run on the main looper.
        for (int i = 0; i < 20; i++) {
            StandIns.idleFor(50);
            Thread.sleep(50);
        }
        System.setProperty("api.base.url", server);
        // With the real URL back, a second pull must be accepted, which brings the executing tab
        // to three orders.
        MainActivity.executingFragment.onRefresh();
        StandIns.await(() -> MainActivity.executingFragment.displayedOrders.size() == 3);

        // a page whose view is rebuilt listens again, once
        FragmentManager pages = main.getSupportFragmentManager();
        // Detaching and attaching each page tears down and rebuilds its view. This EventBus throws
        // on registering a subscriber twice, so a page that registered with every new view without
        // unregistering would fail here.
        for (Fragment page : new Fragment[]{MainActivity.unPickupFragment, MainActivity.executingFragment, MainActivity.warehouseFragment}) {
            pages.beginTransaction().detach(page).commit();
            pages.executePendingTransactions();
            pages.beginTransaction().attach(page).commit();
            pages.executePendingTransactions();
        }
        assertTrue(EventBus.getDefault().isRegistered(MainActivity.executingFragment));
    }

    @Test
    public void searchFiltersTheTabAndClearingRestoresIt() {
        openMain();
        UnPickupOrderFragment tab = MainActivity.unPickupFragment;
        ((EditText) tab.getView().findViewById(R.id.etSearch)).setText("YD20160002");
        // The search filters after a short delay, hence the 200 ms idle; clearing the text brings
        // back all three orders of the tab.
        StandIns.idleFor(200);
        assertEquals(1, tab.displayedOrders.size());
        tab.getView().findViewById(R.id.ivDeleteText).performClick();
        assertEquals(3, tab.displayedOrders.size());
    }

    /**
     * Builds a fresh row view for the order with that serial number straight from the unPickup
     * adapter, with no parent.
     */
    private static View row(MainActivity main, String serialNo) {
        UnPickupOrderFragment tab = MainActivity.unPickupFragment;
        for (int i = 0; i < tab.displayedOrders.size(); i++) {
            if (tab.displayedOrders.get(i).getSerialNo().equals(serialNo)) {
                return tab.adapter.getView(i, null, null);
            }
        }
        throw new AssertionError(serialNo);
    }

    @Test
    public void confirmingANewOrderStoresItConfirmedOrReportsItCancelled() throws Exception {
        MainActivity main = openMain();
        // Confirming o1 stores it as confirmed and records a confirm event with status 1.
        row(main, "YD20160001").findViewById(R.id.is_confirm).performClick();
        StandIns.await(() -> main.getString(R.string.prompt_order_confirm_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("confirmed", stored("o1").get(0).getConfirmStatus());
        List<OrderEvent> events = DaoFactory.getOrderEventDao(main).query(null, "order_id=? and status=?", new String[]{"o1", "1"}, null, null, null, null);
        assertEquals("confirm", events.get(0).getMold());

        // With o2 invalid on the server, confirming it shows the cancelled prompt and stores the
        // invaild status locally.
        serverOrder("o2").put("status", "invaild");
        main.confirmOrder(stored("o2").get(0));
        StandIns.await(() -> main.getString(R.string.prompt_order_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("invaild", stored("o2").get(0).getStatus());

        // an unreachable server is reported and the progress dialog closes
        standIns.server.stop();
        main.confirmOrder(stored("o3").get(0));
        // With the server stopped, the toast is ApiClient's message for code 0, and the latest
        // dialog is closed.
        StandIns.await(() -> ApiClient.getErrorMessage(0).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRowOpensItsOrderAndItsEntranceEvent() {
        MainActivity main = openMain();
        UnPickupOrderFragment tab = MainActivity.unPickupFragment;
        int o2 = tab.displayedOrders.indexOf(tab.displayedOrders.stream().filter(o -> o.getOrderId().equals("o2")).findFirst().get());
        ((android.widget.ListView) tab.getView().findViewById(R.id.XListView)).performItemClick(null, o2 + 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleOperationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("o2", open.getStringExtra("order_id"));

        // The entrance button on an order in this tab opens the entrance event screen with mold
        // pickupSign.
        row(main, "YD20160001").findViewById(R.id.entrance).performClick();
        Intent entrance = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleEntranceAndMidwayEventActivity.class.getName(), entrance.getComponent().getClassName());
        assertEquals("pickupSign", entrance.getStringExtra("mold"));
    }

    @Test
    public void batchModeRefusesUnconfirmedOrdersTicksGroupsAndOpensTheBatch() throws Exception {
        MainActivity main = openMain();
        // Batch mode on the first tab is refused with a toast that ends in the unconfirmed prompt.
        main.findViewById(R.id.batch).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(main.getString(R.string.prompt_batch_un_confirm)));

        main.findViewById(R.id.text2).performClick();
        // On the executing tab, select-all followed by upload asks for confirmation, then opens
        // BatchOperationActivity with the ids of both orders.
        main.findViewById(R.id.batch).performClick();
        assertTrue(MainActivity.executingFragment.adapter.isBatchMode());
        main.findViewById(R.id.ck_select_all).performClick();
        main.findViewById(R.id.to_upload_event).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent batch = shadowOf(main).getNextStartedActivity();
        assertEquals(BatchOperationActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals(2, batch.getStringArrayListExtra("order_ids").size());
        // the batch that went takes the tab's ticks away
        assertTrue(!MainActivity.executingFragment.adapter.checkedMap.containsValue(true));

        // Selecting o2 through the static helper also ticks o3 in the unPickup adapter, keyed by
        // local row id, so a selection reaches the order's whole group.
        Order o2 = stored("o2").get(0);
        MainActivity.setOrderSelection(o2, true);
        assertTrue(MainActivity.unPickupFragment.adapter.checkedMap.get(stored("o3").get(0).getId()));
    }

    @Test
    public void theSideMenuShowsTheDriverAndOpensItsScreens() throws Exception {
        // A portrait file and the driver's photo key are seeded, so the side menu fetches the
        // portrait into a local file.
        standIns.uploads.put("portraits/d1.jpg", new byte[]{1, 2, 3});
        standIns.server.data().getJSONArray("drivers").getJSONObject(0).put("photo", "portraits/d1.jpg");
        MainActivity main = openMain();
        StandIns.await(() -> ZZQSApplication.getInstance().getUser().getPortraitPath() != null);
        assertTrue(new java.io.File(ZZQSApplication.getInstance().getUser().getPortraitPath()).exists());
        // The side menu shows the completed count and a gold medal background.
        StandIns.await(() -> ((TextView) main.findViewById(R.id.tv_count)).getText().toString().equals("已完成 1 单"));
        assertEquals(R.drawable.medal_gold, shadowOf(main.findViewById(R.id.iv_grade).getBackground()).getCreatedFromResId());

        // A pushed invite shows the partner marker; opening CompaniesActivity hides both it and
        // the tip.
        StandIns.push("{\"type\":\"new_invite_company\",\"company\":{\"_id\":\"c9\",\"name\":\"宁波港运\"}}");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_partner).getVisibility());
        launch(CompaniesActivity.class, new Intent());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_partner).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_tip).getVisibility());

        // Each side-menu entry must start the screen at the same index.
        int[] entries = {R.id.rl_user_info, R.id.ll_partner, R.id.ll_evaluation, R.id.ll_help, R.id.ll_history, R.id.ll_setting};
        Class<?>[] screens = {UserInfoActivity.class, CompaniesActivity.class, EvaluationActivity.class, HelpCenterActivity.class,
                DeliveryOrderActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aLoginOnAnotherDeviceLogsThisOneOut() throws Exception {
        StandIns.login("13800000001", "123456");
        MainActivity main = launch(MainActivity.class, new Intent());
        // A second sign-in to the same account from outside the app ends this session on the
        // server.
        HttpURLConnection other = (HttpURLConnection) new URL(standIns.server.url() + "/driver/signin").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write("{\"username\":\"13800000001\",\"password\":\"123456\"}".getBytes("UTF-8"));
        }
        assertEquals(200, other.getResponseCode());
        // After the clock runs on, both the order sync and the version check get the disconnected
        // answer and each shows the other-device prompt, so the test waits for exactly two such
        // dialogs.
        StandIns.idleFor(1500);
        String prompt = main.getString(R.string.prompt_dl_other_equipment_login_msg);
        // the order sync and the version check are both answered "disconnected"
        StandIns.await(() -> ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && prompt.equals(shadowOf((AlertDialog) dialog).getMessage().toString())).count() == 2);
        // Accepting the prompt clears the user and starts LoginActivity.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(ZZQSApplication.getInstance().getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingOutClearsTheSessionAndTheDriversOrders() {
        MainActivity main = openMain();
        // Signing out after confirming clears the user and deletes o2 locally; LaunchActivity then
        // shows either its login view or its pager.
        main.findViewById(R.id.ll_sign_out).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(ZZQSApplication.getInstance().getUser());
        assertTrue(stored("o2").isEmpty());
        LaunchActivity launch = next(main, LaunchActivity.class);
        assertTrue(launch.findViewById(R.id.login) != null || launch.findViewById(R.id.viewPager) != null);
    }
}
