/*
 * Covers the password change reached from the settings, the OrdersActivity list of a batch and the
 * tab-based MainTabActivity, under Robolectric, against the drivers and orders held by
 * standIns.server. The password test finds the SMS code in standIns.serverOutput with a regular
 * expression and types it back, so the code checked is the one actually sent. The tab test uses
 * static fields of MainTabActivity and OrderFragment that hold the current tab, the tab widget and
 * the fragments. It sets currentTab before launch so the orders tab opens first.
 */
package com.drasabex.app.activities;

import static com.drasabex.app.activities.StartTest.launch;
import static com.drasabex.app.activities.StartTest.next;
import static com.drasabex.app.activities.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.Order;
import com.drasabex.app.fragment.OrderFragment;
import com.drasabex.app.utils.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void theSettingsChangeThePasswordOfTheDriverWithAnSmsCode() throws Exception {
        // The driver logs in first, so the retrieve screen fills in the phone number from the
        // logged-in user.
        StandIns.login("13800000001", "123456");
        SettingActivity settings = launch(SettingActivity.class, new Intent());
        settings.findViewById(R.id.update_password).performClick();
        RetrievePwdActivity retrieve = next(settings, RetrievePwdActivity.class);
        assertEquals("13800000001", ((TextView) retrieve.findViewById(R.id.mobilePhone)).getText().toString());
        retrieve.findViewById(R.id.sendAuthCode).performClick();
        // The output is searched only after pendingCode is set, so the send request has finished
        // first.
        StandIns.await(() -> retrieve.pendingCode != null);
        // find() takes the first six digits after the fixed prefix; it returns false when no
        // message was written, and the assertion fails.
        Matcher sms = Pattern.compile("您的验证码是(\\d{6})").matcher(standIns.serverOutput.toString("UTF-8"));
        assertTrue(sms.find());
        type(retrieve, R.id.AuthCode, sms.group(1));
        type(retrieve, R.id.password, "changed");
        // A mismatched confirmation must be refused with the prompt_pwd_is_different toast before
        // the matching one is typed.
        type(retrieve, R.id.passwordAgain, "changes");
        retrieve.findViewById(R.id.retrieveBtn).performClick();
        assertEquals(retrieve.getString(R.string.prompt_pwd_is_different), ShadowToast.getTextOfLatestToast());
        type(retrieve, R.id.passwordAgain, "changed");
        retrieve.findViewById(R.id.retrieveBtn).performClick();
        // peekNextStartedActivity leaves the intent in place, so next() below can still consume it
        // and check that it targets LoginActivity.
        StandIns.await(() -> shadowOf(retrieve).peekNextStartedActivity() != null);
        next(retrieve, LoginActivity.class);
        // The server's first driver now has the new password, proving the change was sent and not
        // only shown.
        assertEquals("changed", standIns.server.data().getJSONArray("drivers").getJSONObject(0).getString("password"));
    }

    @Test
    public void theBatchListShowsItsOrdersAndARowOpensItsDetails() {
        StandIns.storeOrders("unPickuped");
        // Sorted by order_id, so index 1 is o3 and the second row below.
        ArrayList<Order> orders = new ArrayList<>(DaoFactory.getOrderDao(RuntimeEnvironment.getApplication())
                .query(null, null, null, null, null, "order_id", null));
        // the second order lists its goods, the last one without a weight
        orders.get(1).setGoodsDetail("true");
        // Changed only on the passed object. The expected row text uses " | " between items, where
        // the details screen uses a comma.
        orders.get(1).setWeights("200/zzqs/");
        OrdersActivity list = launch(OrdersActivity.class, new Intent().putParcelableArrayListExtra("orders", orders));
        ListView rows = (ListView) list.findViewById(R.id.orders);
        // The looper is idled so the list has laid out its rows before getChildAt(1) is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("洗衣液 20箱 200公斤 1立方  |  纸巾 50箱  2立方", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_new_goods)).getText().toString());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        OrderDetailsActivity details = next(list, OrderDetailsActivity.class);
        assertEquals("o3", details.order.getOrderId());
    }

    private static boolean dotShown(int tab) {
        // Reads the second child of the tab's layout at index tab and reports whether it is
        // VISIBLE.
        return ((LinearLayout) MainTabActivity.tabWidget.getChildAt(tab)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theTabScreenSyncsTheOrdersBatchesThemAndOpensTheDriverEntries() throws Exception {
        // The portrait bytes are registered under the key set as the driver's photo, so the user
        // tab can later fetch them into imageDir as d1.jpg.
        standIns.uploads.put("portraits/d1.jpg", new byte[]{1, 2, 3});
        standIns.server.data().getJSONArray("drivers").getJSONObject(0).put("photo", "portraits/d1.jpg");
        StandIns.login("13800000001", "123456");
        AppPrefs.putBoolean("company", false, RuntimeEnvironment.getApplication()); // the companies were seen
        // Static, so it must be set before launch to decide the tab the screen opens on.
        MainTabActivity.currentTab = MainTabActivity.TAB_ORDERS;
        MainTabActivity tabs = launch(MainTabActivity.class, new Intent());
        // The clock advances 1000 ms before the wait, which needs three unpicked orders, one
        // warehouse order and the user tab's dot shown together.
        StandIns.idleFor(1000);
        StandIns.await(() -> OrderFragment.unPickupFragment.displayedOrders.size() == 3
                && OrderFragment.warehouseFragment.displayedOrders.size() == 1 && dotShown(MainTabActivity.TAB_USER_CONFIG));
        assertTrue(dotShown(MainTabActivity.TAB_ORDERS));

        tabs.batchText.performClick();
        // The first tap turns batch mode on, and the label becomes the cancel text.
        assertEquals("取消", tabs.batchText.getText().toString());
        ListView list = (ListView) OrderFragment.unPickupFragment.getView().findViewById(R.id.XListView);
        // The looper is idled so the list has laid out its children before getChildAt(2) is read.
        shadowOf(Looper.getMainLooper()).idle();
        // ticking a group's box ticks both of its orders
        ((android.widget.CheckBox) list.getChildAt(2).findViewById(R.id.group_checkbox)).setChecked(true);
        tabs.uploadEventButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent batch = shadowOf(tabs).getNextStartedActivity();
        assertEquals(OrdersOperationActivity.class.getName(), batch.getComponent().getClassName());
        // Ticking the group's box at row 2 selects two orders, and both travel in the started
        // OrdersOperationActivity intent.
        assertEquals(2, batch.getParcelableArrayListExtra("orders").size());
        // Starting the batch still leaves the tab widget visible.
        assertEquals(View.VISIBLE, MainTabActivity.tabWidget.getVisibility());

        ((LinearLayout) MainTabActivity.tabWidget.getChildAt(MainTabActivity.TAB_USER_CONFIG)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("个人信息", ((TextView) tabs.findViewById(R.id.fragment_name)).getText().toString());
        StandIns.await(() -> new java.io.File(AppConfig.imageDir, "d1.jpg").exists());
        // The company count stays hidden until a new_invite_company push arrives; the push makes
        // it visible.
        assertEquals(View.GONE, tabs.findViewById(R.id.company_num).getVisibility());
        StandIns.push("{\"type\":\"new_invite_company\",\"company\":{\"_id\":\"c9\",\"name\":\"宁波港运\"}}");
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.company_num).getVisibility());
        tabs.findViewById(R.id.company_icon).performClick();
        assertEquals(CompaniesActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        tabs.findViewById(R.id.delivery_order_icon).performClick();
        assertEquals(DeliveryOrderActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000001", ((TextView) tabs.findViewById(R.id.username)).getText().toString());
    }
}
