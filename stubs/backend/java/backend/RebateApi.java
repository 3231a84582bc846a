/*
 * Part of the stand-in for the app's backend, which cannot be had (see BackendServer).
 * The rebate side (api.php/<Controller>/<method> on the rebate hosts, including Coupon/change, the
 * link conversion the clip library's stand-in asks for), the update check
 * (update.service.example) and the red-packet service (code.service.example): plain form requests,
 * plain JSON replies {state, msg, data}. Users, their codes and orders start from
 * backend-data.json; committed orders, bound superiors, red-packet codes and torch shares are kept
 * in memory. A call names its user (account or clientweixinnumber); an unknown one is added.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RebateApi {

    private static final int PAGE = 20;
    private static final long DAY = 24L * 3600 * 1000;
    /** Own-order status and the status a superior sees the same order under. */
    private static final Map<String, String> PROMOTED = new HashMap<String, String>();

    static {
        PROMOTED.put("1", "2");
        PROMOTED.put("11", "22");
        PROMOTED.put("3", "44");
    }

    private static final class User {
        String account;
        String nickname;
        String code;
        String superiorcode = "";
        String channel = "";
        int userlevel;
        int txmoney;
    }

    private static final class Order {
        String orderid;
        String account;
        String item = "";
        int money;
        /** "-1" until matched against the affiliate feed; then "1", "11", "3" or "0". */
        String status = "-1";
        /** Time of the last change, milliseconds, the clock of add_time. */
        long mtime;
        long ctime;
    }

    private final JsonObject data;
    private final BackendFiles files;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, User> byCode = new HashMap<String, User>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, JsonObject> feed = new HashMap<String, JsonObject>();
    private final Map<String, String> redCodes = new HashMap<String, String>();
    private final Map<String, Integer> torchShares = new HashMap<String, Integer>();
    private int nextCode = 1;

    RebateApi(JsonObject data, BackendFiles files) {
        this.data = data;
        this.files = files;
        long now = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject seed = element.getAsJsonObject();
            User user = new User();
            user.account = seed.get("account").getAsString();
            user.nickname = seed.get("nickname").getAsString();
            user.code = seed.get("code").getAsString();
            user.superiorcode = seed.has("superiorcode") ? seed.get("superiorcode").getAsString() : "";
            user.userlevel = seed.get("userlevel").getAsInt();
            user.txmoney = seed.get("txmoney").getAsInt();
            addUser(user);
            for (JsonElement o : seed.getAsJsonArray("orders")) {
                JsonObject seedOrder = o.getAsJsonObject();
                Order order = new Order();
                order.orderid = seedOrder.get("orderid").getAsString();
                order.account = user.account;
                order.item = seedOrder.get("item").getAsString();
                order.money = seedOrder.get("money").getAsInt();
                order.status = seedOrder.get("status").getAsString();
                order.mtime = now - seedOrder.get("daysAgo").getAsLong() * DAY;
                order.ctime = order.mtime;
                orders.put(order.orderid, order);
            }
        }
        for (JsonElement element : data.getAsJsonArray("affiliateOrders")) {
            feed.put(element.getAsJsonObject().get("orderid").getAsString(), element.getAsJsonObject());
        }
    }

    private void addUser(User user) {
        users.put(user.account, user);
        byCode.put(user.code, user);
    }

    synchronized Object handle(String part, Call call) {
        String path = call.path;
        if ("update".equals(part)) {
            return "/api.php/Software/index".equals(path) ? updateCheck(call) : null;
        }
        if ("code".equals(part)) {
            if ("/api.php/red/getcode".equals(path)) {
                return redCode(call);
            }
            return "/api.php/red/torchshare".equals(path) ? torchShare(call) : null;
        }
        if ("/api.php/Order/getImportRule".equals(path)) {
            return ok(data.getAsJsonObject("importRule").deepCopy());
        } else if ("/api.php/Config/info".equals(path)) {
            return ok(data.getAsJsonObject("goldConfig").deepCopy());
        } else if ("/api.php/Wx/getwx".equals(path)) {
            return ok(data.getAsJsonObject("customerService").deepCopy());
        } else if ("/api.php/Order/addall".equals(path)) {
            return commitOrders(call);
        } else if ("/api.php/Order/checkorder".equals(path)) {
            return checkOrders(call);
        } else if ("/api.php/Order/getuserorder".equals(path)) {
            return userOrders(call);
        } else if ("/api.php/User/getuser".equals(path)) {
            return userInfo(call);
        } else if ("/api.php/User/bindsuperior".equals(path)) {
            return bindSuperior(call);
        } else if ("/api.php/User/daymoney".equals(path)) {
            return incomeRank();
        } else if ("/api.php/Coupon/change".equals(path)) {
            return couponLink(call);
        }
        return null;
    }

    /** The clip library's link conversion: the coupon's Taobao link, carrying the caller's channel. */
    private JsonObject couponLink(Call call) {
        for (JsonElement element : data.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (call.text("id").equals(coupon.get("id").getAsString())) {
                JsonObject payload = new JsonObject();
                payload.addProperty("longurl", "https://uland.taobao.com/coupon/edetail?itemId="
                        + coupon.get("itemid").getAsString()
                        + (coupon.has("activityId") ? "&activityId=" + coupon.get("activityId").getAsString() : "")
                        + "&pid=" + call.text("channel"));
                return ok(payload);
            }
        }
        return fail("优惠券不存在");
    }

    // ---- users ----

    /** The user the call names (account, clientweixinnumber); null if none. */
    private User caller(Call call) {
        String account = call.text("account");
        if (account.isEmpty()) {
            account = call.text("clientweixinnumber");
        }
        if (account.isEmpty()) {
            return null;
        }
        User user = users.get(account);
        if (user == null) {
            JsonObject defaults = data.getAsJsonObject("newUser");
            user = new User();
            user.account = account;
            user.nickname = account;
            do {
                user.code = defaults.get("codePrefix").getAsString() + (2000 + nextCode++);
            } while (byCode.containsKey(user.code));
            user.userlevel = defaults.get("userlevel").getAsInt();
            user.txmoney = defaults.get("txmoney").getAsInt();
            user.channel = call.text("channel");
            addUser(user);
        }
        return user;
    }

    private JsonObject userInfo(Call call) {
        User user = caller(call);
        if (user == null) {
            return fail("请先登录");
        }
        User superior = byCode.get(user.superiorcode);
        int ordernum = 0;
        for (Order order : orders.values()) {
            if (order.account.equals(user.account)) {
                ordernum++;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("code", user.code);
        info.addProperty("codeimg", files.qrUrl(user.code));
        info.addProperty("channel", user.channel);
        info.addProperty("superiorcode", user.superiorcode);
        info.addProperty("superior", superior == null ? "" : superior.nickname);
        info.addProperty("generalprice", earnings(user, 0));
        info.addProperty("ordernum", ordernum);
        info.addProperty("userlevel", user.userlevel);
        info.addProperty("txmoney", user.txmoney);
        return ok(info);
    }

    private JsonObject bindSuperior(Call call) {
        User user = caller(call);
        String code = call.text("code");
        if (user == null) {
            return fail("请先登录");
        }
        User superior = byCode.get(code);
        if (superior == null) {
            return fail("激活码不存在");
        }
        if (superior == user) {
            return fail("不能绑定自己的激活码");
        }
        if (!user.superiorcode.isEmpty()) {
            return fail("已绑定过激活码");
        }
        user.superiorcode = code;
        JsonObject reply = ok(null);
        reply.addProperty("msg", "已绑定" + superior.nickname + "的激活码");
        return reply;
    }

    /**
     * The user's credited money in cents (own orders "1"/"11", plus the superior's share of the
     * orders of the users bound to this user), counting orders changed since the given time.
     */
    private int earnings(User user, long since) {
        double share = data.get("superiorShare").getAsDouble();
        double total = 0;
        for (Order order : orders.values()) {
            if (order.mtime < since || !("1".equals(order.status) || "11".equals(order.status))) {
                continue;
            }
            if (order.account.equals(user.account)) {
                total += order.money;
            } else if (user.code.equals(users.get(order.account).superiorcode)) {
                total += Math.round(order.money * share);
            }
        }
        return (int) total;
    }

    private JsonObject incomeRank() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -1);
        final Map<User, Integer> money = new HashMap<User, Integer>();
        for (User user : users.values()) {
            int yesterday = earnings(user, day.getTimeInMillis()) - earnings(user, today);
            if (yesterday > 0) {
                money.put(user, yesterday);
            }
        }
        List<User> ranked = new ArrayList<User>(money.keySet());
        Collections.sort(ranked, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return money.get(b) - money.get(a);
            }
        });
        JsonArray rows = new JsonArray();
        for (User user : ranked) {
            JsonObject row = new JsonObject();
            row.addProperty("nickname", user.nickname);
            row.addProperty("avatar", files.avatarUrl(user.account));
            row.addProperty("money", money.get(user));
            rows.add(row);
        }
        return ok(rows);
    }

    // ---- orders ----

    private JsonObject commitOrders(Call call) {
        User user = caller(call);
        if (user == null) {
            return fail("请先登录");
        }
        List<String> ids = call.list("orderid");
        if (ids.isEmpty()) {
            return fail("没有订单号");
        }
        long addTime = System.currentTimeMillis();
        JsonArray results = new JsonArray();
        for (String id : ids) {
            JsonObject result = new JsonObject();
            result.addProperty("orderid", id);
            if (!id.matches("[0-9]{15,24}")) {
                result.addProperty("code", 400);
                result.addProperty("msg", "订单号格式不对");
            } else if (orders.containsKey(id)) {
                result.addProperty("code", 201);
                result.addProperty("msg", "订单已导入过");
            } else {
                Order order = new Order();
                order.orderid = id;
                order.account = user.account;
                order.mtime = addTime;
                order.ctime = addTime;
                orders.put(id, order);
                result.addProperty("code", 200);
                result.addProperty("msg", "导入成功");
            }
            results.add(result);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("add_time", addTime);
        payload.add("orderlist", results);
        return ok(payload);
    }

    /**
     * Orders waiting ("-1") are matched against the affiliate feed when they are next read: found
     * ones take the feed's goods, money and status, others get "0" (no rebate); mtime moves on.
     */
    private void matchWaitingOrders() {
        for (Order order : orders.values()) {
            if (!"-1".equals(order.status)) {
                continue;
            }
            JsonObject entry = feed.get(order.orderid);
            order.status = entry == null ? "0" : entry.get("status").getAsString();
            order.item = entry == null ? "" : entry.get("item").getAsString();
            order.money = entry == null ? 0 : entry.get("money").getAsInt();
            order.mtime = Math.max(System.currentTimeMillis(), order.mtime + 1);
        }
    }

    private JsonObject checkOrders(Call call) {
        matchWaitingOrders();
        JsonArray rows = new JsonArray();
        for (String id : call.list("orderid")) {
            Order order = orders.get(id);
            JsonObject row = new JsonObject();
            row.addProperty("orderid", id);
            row.addProperty("moneytype", order == null ? "-1" : order.status);
            rows.add(row);
        }
        return ok(rows);
    }

    /** ordertype 0: the user's own orders with status moneytype; 1: the bound users' orders as promoted. */
    private JsonObject userOrders(Call call) {
        User user = caller(call);
        if (user == null) {
            return fail("请先登录");
        }
        matchWaitingOrders();
        boolean promoted = call.integer("ordertype", 0) == 1;
        String moneytype = call.text("moneytype");
        double share = data.get("superiorShare").getAsDouble();
        List<Order> found = new ArrayList<Order>();
        for (Order order : orders.values()) {
            if (promoted ? user.code.equals(users.get(order.account).superiorcode)
                    && moneytype.equals(PROMOTED.get(order.status))
                    : order.account.equals(user.account) && moneytype.equals(order.status)) {
                found.add(order);
            }
        }
        Collections.sort(found, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return Long.compare(b.mtime, a.mtime);
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray list = new JsonArray();
        int from = (Math.max(call.integer("page", 1), 1) - 1) * PAGE;
        for (int i = from; i < found.size() && i < from + PAGE; i++) {
            Order order = found.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("orderid", order.orderid);
            row.addProperty("ctime", format.format(new Date(order.ctime)));
            row.addProperty("money", String.valueOf(promoted ? Math.round(order.money * share) : order.money));
            row.addProperty("item", order.item);
            row.addProperty("mtime", String.valueOf(order.mtime));
            list.add(row);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("total", found.size());
        payload.add("orderlist", list);
        return ok(payload);
    }

    // ---- update check, red-packet code, torch share ----

    private JsonObject updateCheck(Call call) {
        String version = call.text("version");
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            return fail("缺少版本号");
        }
        JsonObject software = data.getAsJsonObject("software");
        String latest = software.get("version_code").getAsString();
        JsonObject model = new JsonObject();
        model.addProperty("version_code", latest);
        if (compareVersions(latest, version) > 0) {
            model.addProperty("code", 10000);
            model.addProperty("detail", software.get("detail").getAsString());
            model.addProperty("md5", files.apkMd5());
            model.addProperty("force_update", software.get("force_update").getAsInt());
            model.addProperty("path", files.apkUrl());
        } else {
            model.addProperty("code", 10001);
            model.addProperty("detail", "当前已是最新版本");
        }
        return ok(model);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** One code per device (WeChat number, else IMEI, else MAC) and code type; asking again gives the same. */
    private JsonObject redCode(Call call) {
        String device = call.text("weixinnumber");
        if (device.isEmpty()) {
            device = call.text("imei");
        }
        if (device.isEmpty()) {
            device = call.text("mac");
        }
        if (device.isEmpty()) {
            return fail("无法识别设备");
        }
        String key = device + "#" + call.integer("codetype", 0);
        String code = redCodes.get(key);
        if (code == null) {
            code = data.get("redCodePrefix").getAsString() + call.integer("codetype", 0)
                    + String.format("%05d", redCodes.size() + 1);
            redCodes.put(key, code);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("code", code);
        return ok(payload);
    }

    private JsonObject torchShare(Call call) {
        String uwx = call.text("uwx");
        if (uwx.isEmpty()) {
            return fail("缺少uwx");
        }
        Integer count = torchShares.get(uwx);
        torchShares.put(uwx, count == null ? 1 : count + 1);
        JsonObject payload = new JsonObject();
        payload.addProperty("uwx", uwx);
        payload.addProperty("shares", torchShares.get(uwx));
        JsonObject reply = ok(payload);
        reply.addProperty("msg", "分享已记录，第" + torchShares.get(uwx) + "次");
        return reply;
    }

    // ---- the envelope of the rebate replies (RbCommonResponse) ----

    private static JsonObject ok(JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", true);
        reply.addProperty("msg", "");
        if (payload != null) {
            reply.add("data", payload);
        }
        return reply;
    }

    private static JsonObject fail(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", false);
        reply.addProperty("msg", msg);
        return reply;
    }
}
