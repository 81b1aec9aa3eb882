/*
 * Exercises ApiClient against the rule's server. Each call takes a Result callback, and the test
 * blocks on await() for its success or failure value. The tests cover login and tokens, the
 * generic message for answers a handler cannot read, and event upload against order status. They
 * also cover invitation replies and one request overlapping another on the shared HTTP client. The
 * access token lives in AppPrefs, so it carries from one call to the next.
 */
package com.drasabex.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drasabex.app.StandIns;
import com.drasabex.app.StandIns.Result;
import com.drasabex.app.entity.Company;
import com.drasabex.app.entity.Evaluation;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.AppPrefs;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Logs in with credentials the server accepts and fails unless a User comes back. The
     * anonymous Result passes itself as the callback from its initializer.
     */
    private ApiClient loggedIn() {
        ApiClient api = ApiClient.getInstance(context);
        assertTrue(new Result() {{
            api.login("13800000001", "123456", this);
        }}.await().success instanceof User);
        return api;
    }

    @Test
    public void aRequestMadeWhileAnotherRunsDoesNotFailWhenTheOtherEnds() throws Exception {
        ApiClient api = loggedIn();
        // httpClient is private, so reflection reaches the AsyncHttpClient in order to hook its
        // DefaultHttpClient.
        Field field = ApiClient.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch released = new CountDownLatch(1);
        // holds the first request after it took its connection, until a second one has ended
        ((DefaultHttpClient) ((AsyncHttpClient) field.get(api)).getHttpClient()).addRequestInterceptor((request, httpContext) -> {
            // Only the first request through blocks, because the count is zero for every later
            // one. The 10 s limits keep a broken client from hanging the test.
            if (entered.getCount() == 1) {
                entered.countDown();
                try {
                    released.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }, 0);
        Result first = new Result();
        api.getCompanies(first);
        // The second call starts only once the first is inside the client.
        entered.await(10, TimeUnit.SECONDS);
        Result second = new Result();
        api.getCompanies(second);
        // The second must finish while the first is still held; only then is the first released
        // and checked.
        assertTrue(second.await().success instanceof List);
        released.countDown();
        assertTrue(first.await().success instanceof List);
    }

    /**
     * A minimal event: order, kind and a fixed time, with no location or files.
     */
    private static OrderEvent event(String orderId, String mold) {
        OrderEvent event = new OrderEvent();
        event.setOrderId(orderId);
        event.setMold(mold);
        event.setEventTime("2016-05-01 09:00:00");
        return event;
    }

    @Test
    public void loginStoresTheTokenAndAWrongPasswordGivesTheServersMessage() {
        ApiClient api = ApiClient.getInstance(context);
        Result wrong = new Result();
        api.login("13800000001", "000000", wrong);
        // The server's own error message reaches the caller unchanged.
        assertEquals("密码错误", wrong.await().failure);

        Result right = new Result();
        api.login("13800000001", "123456", right);
        User user = (User) right.await().success;
        assertEquals("13800000001", user.getUsername());
        // A successful login leaves a non-empty access token in AppPrefs.
        assertTrue(AppPrefs.getAccessToken(context).length() > 0);
    }

    @Test
    public void aTokenMadeStaleByAnotherLoginIsReportedAsDisconnected() {
        ApiClient api = loggedIn();
        String firstToken = AppPrefs.getAccessToken(context);
        // A second login gets a new token, which makes the first one stale.
        loggedIn();
        AppPrefs.saveLogin(context, firstToken, "13800000001", "123456");

        Result result = new Result();
        api.getCompanies(result);
        // An unknown token is renewed, as the orders test shows, but a token replaced by another
        // login is reported as "disconnected", for push registration too.
        assertEquals("disconnected", result.await().failure);
        Result push = new Result();
        api.registerPushToken("client-1", push);
        assertEquals("disconnected", push.await().failure);
    }

    @Test
    public void unknownErrorsEmptyAnswersAndPartnerlessUsersStillReachTheCaller() throws Exception {
        ApiClient api = ApiClient.getInstance(context);
        // An err type that none of these handlers recognise.
        JSONObject unknown = new JSONObject("{\"err\":{\"type\":\"field_too_long\"}}");
        Result[] results = {new Result(), new Result(), new Result(), new Result(), new Result()};
        // The handlers are called directly with status 200 and no headers, so no network is
        // involved.
        new UserUpdateHandler(api, results[0], new User()).onSuccess(200, null, unknown);
        new VersionCheckHandler(api, results[1]).onSuccess(200, null, unknown);
        new OrderHandler(api, results[2], "o1").onSuccess(200, null, unknown);
        new InvitationResponseHandler(api, results[3], "c1").onSuccess(200, null, unknown);
        // The cast selects the JSONObject overload for an empty answer.
        new TokenHandler(api, results[4]).onSuccess(200, null, (JSONObject) null);
        for (Result result : results) {
            // Every case still calls back, with the same generic server-error message.
            assertEquals("服务器出错，请稍后再试或与客服人员联系", result.failure);
        }
        Result evaluations = new Result();
        // The element's user has no partner company; its evaluation still gets the default company
        // name.
        new EventListHandler(api, evaluations, 10, null, 0).onSuccess(200, null,
                new JSONArray("[{\"order\":{\"order_details\":{\"order_number\":\"YD1\"}},\"user\":{}}]"));
        assertEquals("系统默认", ((List<Evaluation>) evaluations.success).get(0).getCompanyName());
    }

    @Test
    public void ordersArriveAsOrdersAndAnInvalidTokenIsRenewedBeforeTheRetry() {
        ApiClient api = ApiClient.getInstance(context);
        // A token the server does not know, so the client must log in again with the saved phone
        // and password, then retry.
        AppPrefs.saveLogin(context, "no-such-token", "13800000001", "123456");

        Result result = new Result();
        api.getOrders(new String[]{"unPickupSigned", "unPickuped"}, "driver", result);
        List<Order> orders = (List<Order>) result.await().success;
        // Three stored orders have one of the two requested statuses.
        assertEquals(3, orders.size());
        assertEquals("o1", orders.get(0).getOrderId());
        assertEquals("unPickupSigned", orders.get(0).getStatus());
        assertEquals("YD20160001", orders.get(0).getSerialNo());
        // pickupSignRequired is kept as the string "true", not a boolean.
        assertEquals("true", orders.get(0).getPickupSignRequired());
        assertTrue(!AppPrefs.getAccessToken(context).equals("no-such-token"));
    }

    @Test
    public void anEventMovesTheOrderAndAnEventTheStatusNoLongerAllowsIsRefused() {
        ApiClient api = loggedIn();
        Result pickup = new Result();
        api.uploadEvent("u0", event("o2", "pickup"), null, null, null, null, pickup);
        Order moved = (Order) pickup.await().success;
        // Picking up o2 moves it to unDeliverySigned and returns the updated order.
        assertEquals("unDeliverySigned", moved.getStatus());

        Result again = new Result();
        api.uploadEvent(moved.getUpdated(), event("o2", "pickupSign"), null, null, null, null, again);
        // A pickupSign no longer fits that status, so the server refuses it even with the current
        // getUpdated() value.
        assertEquals("order_status_has_changed", again.await().failure);

        Result gone = new Result();
        api.uploadEvent("u0", event("o99", "pickup"), null, null, null, null, gone);
        // An unknown order id gives its own error code.
        assertEquals("order_not_exist", gone.await().failure);
    }

    @Test
    public void invitationsAreAcceptedOrRefusedOnce() {
        ApiClient api = loggedIn();
        Result companies = new Result();
        api.getCompanies(companies);
        List<Company> list = (List<Company>) companies.await().success;
        assertEquals(2, list.size());
        assertEquals("c1", list.get(0).getCompanyId());
        assertEquals(1, list.get(0).getStatus());
        assertEquals("上海顺达物流", list.get(0).getCompanyName());

        Result accept = new Result();
        api.acceptCompany("c1", accept);
        // Acceptance succeeds with Boolean true.
        assertEquals(true, accept.await().success);
        Result refuse = new Result();
        api.refuseCompany("c1", refuse);
        // A second reply to the same invitation is refused with the server's message.
        assertEquals("您之前已经成为此公司的合作司机，如有疑问请与客服人员联系", refuse.await().failure);
        Result uninvited = new Result();
        api.acceptCompany("c3", uninvited);
        // A company that has no invitation for this user gives a different message.
        assertEquals("此公司已经取消了对您的邀请", uninvited.await().failure);
    }
}
