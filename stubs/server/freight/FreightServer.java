package freight;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * STAND-IN for the freight company's server, which can't be had here: a small HTTP server on
 * loopback that answers the app's requests (ApiClient) from data it holds in memory, seeded from
 * seed.json. Accounts are made by sign-up and checked at login, each login issues a new token
 * (an older one is answered with account_disconnected), SMS codes are generated per phone and
 * written to the server's output, orders move through their statuses by the events submitted,
 * invitations are accepted or refused, and evaluation statistics are counted from the stored
 * evaluations. Errors are answered as {"err":{"type":…,"message":…}} with HTTP 200.
 * Start: java freight.FreightServer [port] [seed file]; the upload host starts on the next port.
 */
public class FreightServer {
    private static final String[] FLOW = {"unPickupSigned", "unPickuped", "unDeliverySigned", "unDeliveried", "completed"};
    private static final String[] STEPS = {"pickupSign", "pickup", "deliverySign", "delivery"};

    private final JSONObject data;
    private final PrintStream out;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, JSONObject> smsTickets = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;
    private int stamp;

    public FreightServer(JSONObject seed, PrintStream out) {
        this.data = seed;
        this.out = out;
    }

    public static JSONObject readSeed(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FreightServer server = new FreightServer(readSeed(args.length > 1 ? args[1] : "stubs/server/seed.json"), System.out);
        server.start(port);
        UploadHost uploads = new UploadHost();
        uploads.start(port + 1);
        System.out.println("Freight server stand-in at " + server.url() + ", upload host stand-in at " + uploads.url());
    }

    /**
     * The data the server holds: drivers, companies, invitations, orders, evaluations, version,
     * and what it received (events, traces, flow_logs).
     */
    public JSONObject data() {
        return data;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The base address to give the app as the system property "api.base.url".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject request = new JSONObject();
        Object response;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (!body.isEmpty()) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.put(key, json.get(key));
                }
            }
            synchronized (this) {
                response = route(exchange.getRequestURI().getPath().substring("/api".length()), request);
            }
        } catch (ApiError e) {
            response = error(e.type, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace(out);
            response = error("internal_system_error", e.toString());
        }
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object route(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/driver/signin":
                return signIn(request);
            case "/driver/signup":
                return signUp(request);
            case "/sms/code":
                return smsCode(request);
            case "/driver/password/reset":
                return resetPassword(request);
            default:
                return authorized(path, request, driver(request));
        }
    }

    private Object authorized(String path, JSONObject request, JSONObject driver) throws JSONException {
        switch (path) {
            case "/driver/device_id":
                driver.put("device_id", request.getString("device_id"));
                return new JSONObject().put("success", true);
            case "/driver/orders":
                return orders(driver, request);
            case "/order/detail":
                return order(driver, request.getString("order_id"));
            case "/order/event":
                JSONObject submitted = submit(driver, request.getJSONObject("event"), request.getJSONObject("event").getString("order_id"));
                for (String goods : new String[]{"actual_quantity", "set_quantity", "actual_weight", "set_weight"}) {
                    if (request.has(goods)) {
                        submitted.put(goods, request.get(goods));
                    }
                }
                return new JSONObject().put("order", submitted);
            case "/order/event/batch":
                return batch(driver, request);
            case "/driver/companies":
                return companies(driver);
            case "/driver/company/accept":
                return answerInvitation(driver, request.getString("company_id"), "accepted");
            case "/driver/company/refuse":
                return answerInvitation(driver, request.getString("company_id"), "refused");
            case "/driver/statistics":
                return statistics(driver);
            case "/driver/evaluations":
                return evaluations(driver, request);
            case "/driver/profile":
                return profile(driver, request.getJSONObject("driver"));
            case "/upload/token":
                return new JSONObject().put("token", UploadHost.token(request.optString("scope", "freight")));
            case "/app/version":
                return data.getJSONObject("version");
            case "/driver/traces":
                return store("traces", driver, request.getJSONArray("traces"));
            case "/log/flow_events":
                return store("flow_logs", driver, request.getJSONArray("items"));
            default:
                throw new ApiError("internal_system_error", "no such request: " + path);
        }
    }

    private JSONObject signIn(JSONObject request) throws JSONException {
        JSONObject driver = find("drivers", "username", request.optString("username"));
        if (driver == null) {
            throw new ApiError("account_not_exist", "该手机号尚未注册");
        }
        if (!driver.getString("password").equals(request.optString("password"))) {
            throw new ApiError("invalid_password", "密码错误");
        }
        String token = UUID.randomUUID().toString();
        driver.put("token", token);
        tokens.put(token, driver);
        JSONObject view = new JSONObject().put("_id", driver.getString("_id")).put("username", driver.getString("username"))
                .put("phone", driver.optString("phone")).put("device_id", driver.optString("device_id"))
                .put("photo", driver.optString("photo"));
        return new JSONObject().put("access_token", token).put("driver", view);
    }

    private JSONObject signUp(JSONObject request) throws JSONException {
        String phone = request.optString("username");
        if (find("drivers", "username", phone) != null) {
            throw new ApiError("account_exist", "该手机号已注册");
        }
        if (request.optString("password").length() < 6) {
            throw new ApiError("invalid_password", "密码至少6位");
        }
        JSONObject driver = new JSONObject().put("_id", "d" + (data.getJSONArray("drivers").length() + 1))
                .put("username", phone).put("phone", phone).put("password", request.getString("password"));
        data.getJSONArray("drivers").put(driver);
        return new JSONObject().put("_id", driver.getString("_id"));
    }

    private JSONObject smsCode(JSONObject request) throws JSONException {
        String phone = request.optString("phone");
        String code = String.format("%06d", random.nextInt(1000000));
        String ticket = UUID.randomUUID().toString();
        smsTickets.put(ticket, new JSONObject().put("phone", phone).put("code", code));
        out.println("SMS to " + phone + ": 您的验证码是" + code);
        return new JSONObject().put("_id", ticket);
    }

    private JSONObject resetPassword(JSONObject request) throws JSONException {
        JSONObject ticket = smsTickets.get(request.optString("sms_token"));
        String phone = request.optString("username");
        if (ticket == null || !ticket.getString("phone").equals(phone) || !ticket.getString("code").equals(request.optString("sms_code"))) {
            throw new ApiError("invalid_sms_code", "验证码错误");
        }
        JSONObject driver = find("drivers", "username", phone);
        if (driver == null) {
            throw new ApiError("account_not_exist", "该手机号尚未注册");
        }
        smsTickets.remove(request.optString("sms_token"));
        driver.put("password", request.getString("password"));
        return new JSONObject();
    }

    private JSONObject driver(JSONObject request) {
        String token = request.optString("access_token");
        if (token.isEmpty()) {
            throw new ApiError("undefined_access_token", null);
        }
        JSONObject driver = tokens.get(token);
        if (driver == null) {
            throw new ApiError("invalid_access_token", null);
        }
        if (!token.equals(driver.optString("token"))) {
            throw new ApiError("account_disconnected", "您的账号已在其他设备登录");
        }
        return driver;
    }

    private JSONObject orders(JSONObject driver, JSONObject request) throws JSONException {
        List<String> statuses = java.util.Arrays.asList(request.optString("status").split(","));
        JSONArray result = new JSONArray();
        for (JSONObject order : list("orders")) {
            if (order.getString("driver").equals(driver.getString("username"))
                    && order.optString("order_type").equals(request.optString("role"))
                    && (statuses.contains(order.getString("status")) || order.getString("status").equals("invaild"))) {
                result.put(order);
            }
        }
        return new JSONObject().put("orders", result);
    }

    private JSONObject order(JSONObject driver, String orderId) throws JSONException {
        JSONObject order = find("orders", "_id", orderId);
        if (order == null) {
            throw new ApiError("order_not_exist", null);
        }
        if (!order.getString("driver").equals(driver.getString("username"))) {
            throw new ApiError("order_not_visible", null);
        }
        return order;
    }

    /**
     * Applies an event to an order: confirm and the four steps move it on, halfway only records.
     */
    private JSONObject submit(JSONObject driver, JSONObject event, String orderId) throws JSONException {
        JSONObject order = find("orders", "_id", orderId);
        if (order == null) {
            throw new ApiError("order_not_exist", null);
        }
        if (!order.getString("driver").equals(driver.getString("username"))) {
            throw new ApiError("order_driver_not_match", null);
        }
        String status = order.getString("status");
        if (status.equals("invaild")) {
            throw new ApiError("order_is_deleted", null);
        }
        if (status.equals("completed")) {
            throw new ApiError("order_has_been_complete", null);
        }
        String mold = event.optString("mold");
        String key = event.optString("event_key");
        for (JSONObject stored : list("events")) {
            if (!key.isEmpty() && stored.optString("event_key").equals(key) && stored.optString("order_id").equals(orderId)) {
                throw new ApiError("event_exist", null);
            }
        }
        int step = java.util.Arrays.asList(STEPS).indexOf(mold);
        if (mold.equals("confirm")) {
            order.put("confirm_status", "confirmed");
        } else if (step >= 0) {
            int at = java.util.Arrays.asList(FLOW).indexOf(status);
            // A step may skip the entrance before it when the order does not require one.
            boolean skipsEntrance = (step == 1 || step == 3) && at == step - 1
                    && !"true".equals(order.optString(step == 1 ? "pickup_sign_required" : "delivery_sign_required"));
            if (at != step && !skipsEntrance) {
                throw new ApiError("can_not_execute_" + mold, null);
            }
            order.put("status", FLOW[step + 1]);
            order.put(STEPS[step].replace("S", "_s") + "_time", event.optString("event_time"));
        } else if (!mold.equals("halfway")) {
            throw new ApiError("internal_system_error", "unknown event " + mold);
        }
        data.getJSONArray("events").put(new JSONObject(event.toString()).put("order_id", orderId));
        if (!mold.equals("halfway")) {
            order.put("updated", "u" + (++stamp));
        }
        return order;
    }

    private JSONObject batch(JSONObject driver, JSONObject request) throws JSONException {
        JSONObject results = new JSONObject();
        JSONArray ids = request.getJSONArray("order_ids");
        for (int i = 0; i < ids.length(); i++) {
            try {
                JSONObject event = new JSONObject(request.getJSONObject("event").toString()).put("order_id", ids.getString(i));
                submit(driver, event, ids.getString(i));
                results.put(ids.getString(i), "true");
            } catch (ApiError e) {
                results.put(ids.getString(i), e.type);
            }
        }
        return new JSONObject().put("results", results);
    }

    private JSONArray companies(JSONObject driver) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject invitation : list("invitations")) {
            if (invitation.getString("driver").equals(driver.getString("username"))) {
                result.put(new JSONObject().put("status", invitation.getString("status"))
                        .put("company", find("companies", "_id", invitation.getString("company_id"))));
            }
        }
        return result;
    }

    private JSONObject answerInvitation(JSONObject driver, String companyId, String answer) throws JSONException {
        for (JSONObject invitation : list("invitations")) {
            if (invitation.getString("driver").equals(driver.getString("username"))
                    && invitation.getString("company_id").equals(companyId)) {
                if (invitation.getString("status").equals("accepted")) {
                    throw new ApiError("driver_has_accepted_partner", null);
                }
                if (!invitation.getString("status").equals("inviting")) {
                    break;
                }
                invitation.put("status", answer);
                return new JSONObject();
            }
        }
        throw new ApiError("uninvited_partner", null);
    }

    private JSONObject statistics(JSONObject driver) throws JSONException {
        int completed = 0;
        for (JSONObject order : list("orders")) {
            if (order.getString("driver").equals(driver.getString("username")) && order.getString("status").equals("completed")) {
                completed++;
            }
        }
        int[] counts = new int[4];
        for (JSONObject evaluation : list("evaluations")) {
            if (evaluation.getString("driver").equals(driver.getString("username"))) {
                counts[evaluation.getInt("level")]++;
            }
        }
        return new JSONObject().put("orderCount", completed).put("evaluationCount",
                new JSONObject().put("good", counts[1]).put("general", counts[2]).put("bad", counts[3]));
    }

    /**
     * The driver's evaluations of a level (0 all), newest first, older than last_created.
     */
    private JSONArray evaluations(JSONObject driver, JSONObject request) throws JSONException {
        List<JSONObject> matching = new ArrayList<>();
        int level = Integer.parseInt(request.optString("level", "0"));
        String before = request.optString("last_created");
        for (JSONObject evaluation : list("evaluations")) {
            if (evaluation.getString("driver").equals(driver.getString("username"))
                    && (level == 0 || evaluation.getInt("level") == level)
                    && (before.isEmpty() || evaluation.getString("created").compareTo(before) < 0)) {
                matching.add(evaluation);
            }
        }
        matching.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
        JSONArray result = new JSONArray();
        for (JSONObject evaluation : matching.subList(0, Math.min(matching.size(), Integer.parseInt(request.optString("limit", "10"))))) {
            JSONObject item = new JSONObject().put("created", evaluation.getString("created"))
                    .put("create_time_format", evaluation.getString("created").replace('T', ' ').substring(0, 16))
                    .put("level", evaluation.getInt("level")).put("content_text", evaluation.optString("content"))
                    .put("order", new JSONObject().put("order_details", new JSONObject().put("order_number", evaluation.optString("order_number"))));
            JSONObject company = find("companies", "_id", evaluation.optString("company_id"));
            if (company != null) {
                item.put("user", new JSONObject().put("company", new JSONObject().put("name", company.getString("name"))));
            }
            result.put(item);
        }
        return result;
    }

    private JSONObject profile(JSONObject driver, JSONObject profile) throws JSONException {
        for (String key : new String[]{"nickname", "phone", "driving_date", "portrait", "plate_number", "plate_photo",
                "id_card_photo", "driving_id_photo", "travel_id_photo", "trading_id_photo"}) {
            if (profile.has(key)) {
                driver.put(key.equals("portrait") ? "photo" : key, profile.get(key));
            }
        }
        return new JSONObject();
    }

    private JSONObject store(String name, JSONObject driver, JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            data.getJSONArray(name).put(new JSONObject(items.get(i).toString()).put("driver", driver.getString("username")));
        }
        return new JSONObject();
    }

    private List<JSONObject> list(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private JSONObject find(String name, String key, String value) throws JSONException {
        for (JSONObject item : list(name)) {
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject error(String type, String message) {
        try {
            JSONObject err = new JSONObject().put("type", type);
            if (message != null) {
                err.put("message", message);
            }
            return new JSONObject().put("err", err);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static class ApiError extends RuntimeException {
        final String type;

        ApiError(String type, String message) {
            super(message);
            this.type = type;
        }
    }
}
