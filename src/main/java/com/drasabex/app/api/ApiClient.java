/*
 * Routes every request through one shared AsyncHttpClient. GET calls send their fields as query
 * parameters built by params, POST calls send a JSON body built by body, and both end with the
 * access token. Each public method builds a handler of its own kind and passes it the callback and
 * the request's arguments. parseOrder and toJson map between server JSON and entity columns
 * through EntityDbHelper, so adding a column to an entity changes what is read and sent.
 */
package com.drasabex.app.api;

import android.content.Context;
import android.text.TextUtils;

import com.drasabex.app.AppConfig;
import com.drasabex.app.db.hibernate.helper.EntityDbHelper;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.AppPrefs;
import com.drasabex.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The freight server's client. Each request builds the handler that reads its response and hands
 * the result to the caller's callback on the main thread. Authenticated requests carry the access
 * token that the last login stored. The server's address is the system property "api.base.url",
 * by default AppConfig.websiteUrl + "/api".
 */
public class ApiClient {
    /**
     * This is created on the first getInstance call and kept for the whole process; later calls
     * ignore the context they pass.
     */
    private static ApiClient instance;
    final Context context;
    private final AsyncHttpClient httpClient = new AsyncHttpClient() {
        // Each request keeps its connection in its own context over the shared one. In the shared
        // context, requests made at once (such as the main screen's start-up sync) could read
        // another request's connection after it was released, and fail as if offline.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * onSuccess gets the request's result; onFailure a message, or one of the keys
     * "disconnected", "order_not_exist" and "order_status_has_changed".
     */
    public interface ResultCallback {
        void onSuccess(Object result);

        void onFailure(Object result);
    }

    /**
     * The callback type of the background parts (push, uploads); the same two methods.
     */
    public interface Callback extends ResultCallback {
    }

    private ApiClient(Context context) {
        // Only the application context is kept, so the client holds no reference to the activity
        // that created it.
        this.context = context.getApplicationContext();
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * 101 is a timeout and 102 a login on another device ("disconnected", which the callers
     * compare with); 0 means the server could not be reached; any other code is an HTTP status.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case 0:
                return "网络连接失败，请检查网络设置";
            case 101:
                return "网络连接超时，请稍后再试";
            case 102:
                return "disconnected";
            default:
                return "服务器出错，请稍后再试或与客服人员联系";
        }
    }

    /**
     * The error path of the requests that have no token retry of their own (login, sign-up, SMS,
     * password): reports the error once, by its message when the server gives one.
     */
    void handleErrorResponse(JSONObject response, ResultCallback callback) {
        // A missing type reads as an empty string and takes the message branch.
        // "internal_system_error" always gets the fixed generic text, even when the server sends a
        // message, and so does an empty message.
        JSONObject err = response.optJSONObject("err");
        String type = err.optString("type");
        if (type.equals("account_disconnected")) {
            callback.onFailure(getErrorMessage(102));
        } else if (!type.equals("internal_system_error") && !StringUtils.isEmpty(err.optString("message"))) {
            callback.onFailure(err.optString("message"));
        } else {
            callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
        }
    }

    /**
     * An order of the server: "_id" is its id, the other keys are Order's columns.
     */
    public static Order parseOrder(JSONObject json) {
        if (json == null) {
            return null;
        }
        // The order id is set from "_id" first. After that, only String-typed columns whose key
        // appears in the JSON are filled, so columns of other types and keys the server leaves out
        // keep the new Order's defaults.
        Order order = new Order();
        order.setOrderId(json.optString("_id"));
        try {
            for (Map.Entry<String, Field> column : EntityDbHelper.columns(Order.class).entrySet()) {
                if (column.getValue().getType() == String.class && json.has(column.getKey())) {
                    column.getValue().set(order, json.optString(column.getKey()));
                }
            }
        } catch (IllegalAccessException e) {
            // An inaccessible column is turned into an unchecked exception, so callers of
            // parseOrder need no try block.
            throw new IllegalStateException(e);
        }
        return order;
    }

    public void login(String phone, String password, ResultCallback callback) {
        post("/driver/signin", body("username", phone, "password", password),
                new DriverLoginHandler(this, callback, phone, password));
    }

    public void register(String phone, String password, String smsCode, String smsToken, ResultCallback callback) {
        post("/driver/signup", body("username", phone, "password", password, "sms_code", smsCode, "sms_token", smsToken),
                new IdResponseHandler(this, callback));
    }

    /**
     * The result is the id of the SMS ticket, which retrievePassword sends back with the code.
     */
    public void sendAuthCode(String phone, ResultCallback callback) {
        post("/sms/code", body("phone", phone), new ObjectIdHandler(this, callback));
    }

    public void retrievePassword(String phone, String password, String smsCode, String smsToken, ResultCallback callback) {
        post("/driver/password/reset", body("username", phone, "password", password, "sms_code", smsCode, "sms_token", smsToken),
                new ErrorCheckHandler(this, callback));
    }

    /**
     * Registers the push client id of this device for the driver.
     */
    public void registerPushToken(String deviceId, ResultCallback callback) {
        post("/driver/device_id", body("device_id", deviceId), new SuccessFlagHandler(this, callback, deviceId));
    }

    /**
     * The driver's orders in the given statuses, as role "driver" or "warehouse".
     */
    public void getOrders(String[] statuses, String role, ResultCallback callback) {
        get("/driver/orders", params("status", TextUtils.join(",", statuses), "role", role),
                new OrderListHandler(this, callback, statuses, role));
    }

    public void getOrderDetail(String orderId, ResultCallback callback) {
        get("/order/detail", params("order_id", orderId), new OrderHandler(this, callback, orderId));
    }

    /**
     * Submits one event on the order event.getOrderId(). lastUpdated is the order's "updated"
     * stamp as the driver saw it; the callback gets the changed Order, or true when it is
     * unchanged. note is the voice note's file key, photos the photo file keys.
     */
    public void uploadEvent(String lastUpdated, OrderEvent event, String note, List photos, String remark,
                            List orderIds, ResultCallback callback) {
        // No goods are passed, so the four quantity and weight values are null and drop out of the
        // body.
        uploadEvent(lastUpdated, event, note, photos, remark, orderIds, null, callback);
    }

    /**
     * The same, also sending the actual and planned quantities and weights that goods (the order)
     * holds, when given.
     */
    public void uploadEvent(String lastUpdated, OrderEvent event, String note, List photos, String remark,
                            List orderIds, Order goods, ResultCallback callback) {
        // The event goes as a JSON object of its columns. photos and orderIds become JSON arrays:
        // String items are sent as they are, and other items go through toJson.
        post("/order/event", body("last_updated", lastUpdated, "event", toJson(event), "note", note,
                "photos", photos, "remark", remark, "order_ids", orderIds,
                "actual_quantity", goods == null ? null : goods.getActualQuantity(),
                "set_quantity", goods == null ? null : goods.getSetQuantity(),
                "actual_weight", goods == null ? null : goods.getActualWeight(),
                "set_weight", goods == null ? null : goods.getSetWeight()),
                new OrderUpdateHandler(this, callback, lastUpdated, event, note, photos, remark, orderIds, goods));
    }

    /**
     * Submits one event for each of the orders whose server ids are in orderIds.
     */
    public void submitBatchOrderEvent(String lastUpdated, OrderEvent event, String note, List orderIds, String remark,
                                      ResultCallback callback) {
        // The body follows uploadEvent's, but without photos or quantities.
        post("/order/event/batch", body("last_updated", lastUpdated, "event", toJson(event), "note", note,
                "order_ids", orderIds, "remark", remark),
                new OrderStatusHandler(this, callback, lastUpdated, event, note, orderIds, remark));
    }

    public void getCompanies(ResultCallback callback) {
        get("/driver/companies", params(), new CompanyListHandler(this, callback));
    }

    public void acceptCompany(String companyId, ResultCallback callback) {
        post("/driver/company/accept", body("company_id", companyId), new InvitationResponseHandler(this, callback, companyId));
    }

    public void refuseCompany(String companyId, ResultCallback callback) {
        post("/driver/company/refuse", body("company_id", companyId), new PartnerHandler(this, callback, companyId));
    }

    /**
     * The finished order count and the good, general and bad evaluation counts, as a JSONObject.
     */
    public void getEvaluationStatistics(ResultCallback callback) {
        get("/driver/statistics", params(), new TokenRetryHandler(this, callback));
    }

    /**
     * Up to limit evaluations older than lastCreateTime (the newest when null), of level 0 all,
     * 1 good, 2 general or 3 bad.
     */
    public void getEvaluations(int limit, String lastCreateTime, int level, ResultCallback callback) {
        get("/driver/evaluations", params("limit", String.valueOf(limit), "last_created", lastCreateTime,
                "level", String.valueOf(level)), new EventListHandler(this, callback, limit, lastCreateTime, level));
    }

    public void updateUser(User user, ResultCallback callback) {
        // The whole user is sent as one JSON object of its columns under "driver".
        post("/driver/profile", body("driver", toJson(user)), new UserUpdateHandler(this, callback, user));
    }

    /**
     * An upload token for the file host (a String).
     */
    public void prepareUpload(ResultCallback callback) {
        get("/upload/token", params(), new TokenHandler(this, callback));
    }

    public void getUploadToken(String scope, ResultCallback callback) {
        get("/upload/token", params("scope", scope), new ScopedTokenHandler(this, callback, scope));
    }

    public void checkVersion(ResultCallback callback) {
        get("/app/version", params("platform", "android"), new VersionCheckHandler(this, callback));
    }

    /**
     * Sends the driver's located positions (DriverTrace).
     */
    public void uploadList(String phone, List traces, ResultCallback callback) {
        // Each trace is sent as a JSON object of its columns, because toJsonArray passes every
        // non-String item through toJson.
        post("/driver/traces", body("username", phone, "traces", traces), new TokenRefreshHandler(this, callback, phone, traces));
    }

    /**
     * Sends the flow log rows (LogEntity).
     */
    public void uploadFlowEvents(java.util.ArrayList items, ResultCallback callback) {
        // Each row goes into the "items" array as a JSON object of its columns.
        post("/log/flow_events", body("items", items), new FlowLogHandler(this, callback, items));
    }

    /**
     * The uploader of the file host: Qiniu's own, or the host that the system property
     * "upload.host.url" names.
     */
    public static UploadManager newUploadManager() {
        // The property is read on every call, so changing it affects the next uploader; the one
        // host serves both addresses of the zone.
        String host = System.getProperty("upload.host.url");
        if (host == null) {
            return new UploadManager();
        }
        return new UploadManager(new Configuration.Builder()
                .zone(new Zone(new ServiceAddress(host), new ServiceAddress(host))).build());
    }

    static String baseUrl() {
        // This is read on every request, so a property set while the app runs redirects the very
        // next request.
        return System.getProperty("api.base.url", AppConfig.websiteUrl + "/api");
    }

    private RequestParams params(String... pairs) {
        RequestParams params = new RequestParams();
        // Takes name/value pairs in order and skips any pair whose value is null. For example,
        // ("status", "a,b", "role", null) sends only status. The arguments must come in pairs, or
        // pairs[i + 1] runs past the end of the array.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                params.put(pairs[i], pairs[i + 1]);
            }
        }
        params.put("access_token", AppPrefs.getAccessToken(context));
        return params;
    }

    private void get(String path, RequestParams params, JsonHttpResponseHandler handler) {
        httpClient.get(context, baseUrl() + path, params, handler);
    }

    private JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                Object value = pairs[i + 1];
                // Collections become JSON arrays. A null value stores no key, because
                // JSONObject.put with null removes the mapping, so optional fields are simply
                // absent from the body.
                body.put((String) pairs[i], value instanceof Collection ? toJsonArray((Collection) value) : value);
            }
            // The token is put after the pairs, so it replaces any pair named access_token; a null
            // token leaves the key out.
            body.put("access_token", AppPrefs.getAccessToken(context));
        } catch (JSONException e) {
            // JSONObject.put throws for values it cannot hold, such as a NaN or infinite number,
            // and that failure is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    private void post(String path, JSONObject body, JsonHttpResponseHandler handler) {
        httpClient.post(context, baseUrl() + path, new StringEntity(body.toString(), "UTF-8"),
                "application/json", handler);
    }

    private static JSONArray toJsonArray(Collection values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            // Strings go into the array as they are; every other element is mapped through toJson
            // as an entity.
            array.put(value instanceof String ? value : toJson(value));
        }
        return array;
    }

    /**
     * An entity as JSON, its columns by column name.
     */
    private static JSONObject toJson(Object entity) {
        // A null entity gives null, which body then leaves out of the request.
        if (entity == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Field> column : EntityDbHelper.columns(entity.getClass()).entrySet()) {
                // Each column's current value is put under its column name; a column holding null
                // leaves that key out of the object.
                json.put(column.getKey(), column.getValue().get(entity));
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
