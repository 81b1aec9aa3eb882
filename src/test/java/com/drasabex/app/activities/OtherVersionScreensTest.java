package com.drasabex.app.activities;

import static com.drasabex.app.activities.StartTest.launch;
import static com.drasabex.app.activities.StartTest.next;
import static com.drasabex.app.activities.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.Order;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void theSettingsChangeThePasswordOfTheDriverWithAnSmsCode() throws Exception {
        StandIns.login("13800000001", "123456");
        SettingActivity settings = launch(SettingActivity.class, new Intent());
        settings.findViewById(R.id.update_password).performClick();
        RetrievePwdActivity retrieve = next(settings, RetrievePwdActivity.class);
        assertEquals("13800000001", ((TextView) retrieve.findViewById(R.id.mobilePhone)).getText().toString());
        retrieve.findViewById(R.id.sendAuthCode).performClick();
        StandIns.await(() -> retrieve.pendingCode != null);
        Matcher sms = Pattern.compile("您的验证码是(\\d{6})").matcher(standIns.serverOutput.toString("UTF-8"));
        assertTrue(sms.find());
        type(retrieve, R.id.AuthCode, sms.group(1));
        type(retrieve, R.id.password, "changed");
        type(retrieve, R.id.passwordAgain, "changed");
        retrieve.findViewById(R.id.retrieveBtn).performClick();
        StandIns.await(() -> shadowOf(retrieve).peekNextStartedActivity() != null);
        next(retrieve, LoginActivity.class);
        assertEquals("changed", standIns.server.data().getJSONArray("drivers").getJSONObject(0).getString("password"));
    }

    @Test
    public void theBatchListShowsItsOrdersAndARowOpensItsDetails() {
        StandIns.storeOrders("unPickuped");
        ArrayList<Order> orders = new ArrayList<>(DaoFactory.getOrderDao(RuntimeEnvironment.getApplication())
                .query(null, null, null, null, null, "order_id", null));
        OrdersActivity list = launch(OrdersActivity.class, new Intent().putParcelableArrayListExtra("orders", orders));
        ListView rows = (ListView) list.findViewById(R.id.orders);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        OrderDetailsActivity details = next(list, OrderDetailsActivity.class);
        assertEquals("o3", details.order.getOrderId());
    }
}
