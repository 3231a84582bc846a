/*
 * Part of the stand-in for the app's backend, which cannot be had (see BackendServer).
 * The coupon side: the encrypted api.php actions (defaultCat, getCouponCat, getCouponLabel,
 * searchKeywords, couponLog, getAdwords, notifyAdwords) and the plain qiangGou list on the coupon
 * hosts, the coupon lists of open.example (index/Index/indexNew, index/index/search) and the
 * category list of open.catalog.example. Replies are computed from backend-data.json and from
 * what earlier calls stored (searches, coupon logs, ad impressions and clicks).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CouponApi {

    /** Items a page of the coupon lists, as the app's paging rule (total/20 + 1) counts. */
    private static final int PAGE = 20;
    /** Items a page of the recommended feed (defaultCat), as FunctionFragment's rule counts. */
    private static final int FEED_PAGE = 40;

    private final JsonObject data;
    private final BackendFiles files;
    private final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
    private final List<JsonObject> couponLog = new ArrayList<JsonObject>();
    private final Map<String, int[]> adCounts = new LinkedHashMap<String, int[]>();

    CouponApi(JsonObject data, BackendFiles files) {
        this.data = data;
        this.files = files;
        for (JsonElement keyword : data.getAsJsonArray("keywords")) {
            searches.put(keyword.getAsString(), 0);
        }
    }

    Object handle(String part, Call call) {
        if ("open".equals(part)) {
            if ("/api.php/index/Index/indexNew".equals(call.path)) {
                return couponList(call, call.text("keyword"), false);
            }
            if ("/api.php/index/index/search".equals(call.path)) {
                countSearch(call.text("keyword"));
                return couponList(call, call.text("keyword"), false);
            }
            return null;
        }
        if ("catalog".equals(part)) {
            return "/api.php".equals(call.path) ? couponList(call, "", "couponcount".equals(call.text("order"))) : null;
        }
        if (!"/api.php".equals(call.path)) {
            return null;
        }
        String action = call.text("action");
        if ("defaultCat".equals(action)) {
            return recommendedFeed(call);
        } else if ("getCouponCat".equals(action)) {
            return success(data.getAsJsonArray("categories").deepCopy());
        } else if ("getCouponLabel".equals(action)) {
            return labels();
        } else if ("searchKeywords".equals(action)) {
            return hotKeywords();
        } else if ("couponLog".equals(action)) {
            return logCoupon(call);
        } else if ("getAdwords".equals(action)) {
            return ads(call);
        } else if ("notifyAdwords".equals(action)) {
            return countAd(call);
        } else if ("qiangGou".equals(action)) {
            return flashSales(call);
        }
        return null;
    }

    // ---- coupon lists ----

    private JsonObject couponList(Call call, String keyword, boolean byCouponValue) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : data.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (inCategory(coupon, call.text("cat"))
                    && (call.text("label").isEmpty() || matchesLabel(coupon, call.text("label")))
                    && (call.text("act").isEmpty() || matchesAct(coupon, call.text("act")))
                    && (call.text("dstate").isEmpty() || call.integer("dstate", 1) == dstate(coupon))
                    && (keyword.isEmpty() || matchesKeyword(coupon, keyword))) {
                found.add(coupon);
            }
        }
        sort(found, byCouponValue ? "couponcount" : "sales");
        JsonObject reply = new JsonObject();
        reply.addProperty("state", true);
        reply.addProperty("total", found.size());
        reply.add("data", page(found, call.integer("page", 1), PAGE));
        return reply;
    }

    private JsonObject recommendedFeed(Call call) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : data.getAsJsonArray("coupons")) {
            found.add(element.getAsJsonObject());
        }
        sort(found, "sales");
        JsonObject reply = success(page(found, call.integer("page", 1), FEED_PAGE));
        reply.addProperty("total", found.size());
        JsonArray cat = new JsonArray();
        JsonObject recommend = new JsonObject();
        recommend.addProperty("catName", data.get("recommendName").getAsString());
        recommend.addProperty("catID", data.get("recommendCat").getAsString());
        cat.add(recommend);
        reply.add("cat", cat);
        return reply;
    }

    private boolean inCategory(JsonObject coupon, String cat) {
        return cat.isEmpty() || "0".equals(cat) || cat.equals(data.get("recommendCat").getAsString())
                || cat.equals(coupon.get("cat").getAsString());
    }

    private static int dstate(JsonObject coupon) {
        return coupon.has("dstate") ? coupon.get("dstate").getAsInt() : 1;
    }

    private boolean matchesLabel(JsonObject coupon, String label) {
        for (JsonElement element : data.getAsJsonArray("labels")) {
            JsonObject rule = element.getAsJsonObject();
            if (!label.equals(rule.get("data").getAsString())) {
                continue;
            }
            double price = price(coupon);
            if (rule.has("maxPrice")) {
                return price <= rule.get("maxPrice").getAsDouble() + 0.001;
            }
            if (rule.has("maxPriceRatio")) {
                return price <= coupon.get("oldprice").getAsDouble() * rule.get("maxPriceRatio").getAsDouble() + 0.001;
            }
            return coupon.get("couponcount").getAsDouble() >= rule.get("minCoupon").getAsDouble();
        }
        return false;
    }

    /** An activity code is a label's value, or the activity id a coupon belongs to. */
    private boolean matchesAct(JsonObject coupon, String act) {
        for (JsonElement element : data.getAsJsonArray("labels")) {
            if (act.equals(element.getAsJsonObject().get("data").getAsString())) {
                return matchesLabel(coupon, act);
            }
        }
        return coupon.has("activityId") && act.equals(coupon.get("activityId").getAsString());
    }

    private boolean matchesKeyword(JsonObject coupon, String keyword) {
        String title = coupon.get("title").getAsString().toLowerCase();
        if (title.contains(keyword.toLowerCase())) {
            return true;
        }
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (keyword.equals(category.get("catName").getAsString())
                    && category.get("catID").getAsString().equals(coupon.get("cat").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static double price(JsonObject coupon) {
        return Math.round((coupon.get("oldprice").getAsDouble() - coupon.get("couponcount").getAsDouble()) * 100) / 100.0;
    }

    private static void sort(List<JsonObject> coupons, final String key) {
        Collections.sort(coupons, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(b.get(key).getAsDouble(), a.get(key).getAsDouble());
            }
        });
    }

    private JsonArray page(List<JsonObject> coupons, int page, int size) {
        JsonArray array = new JsonArray();
        int from = (Math.max(page, 1) - 1) * size;
        for (int i = from; i < coupons.size() && i < from + size; i++) {
            array.add(toModel(coupons.get(i)));
        }
        return array;
    }

    /** A coupon as CouponModel reads it. */
    private JsonObject toModel(JsonObject coupon) {
        String id = coupon.get("id").getAsString();
        JsonObject model = new JsonObject();
        model.addProperty("id", id);
        model.addProperty("itemid", coupon.get("itemid").getAsString());
        model.addProperty("title", coupon.get("title").getAsString());
        model.addProperty("pic", files.picUrl(id));
        model.addProperty("price", price(coupon));
        model.addProperty("oldprice", coupon.get("oldprice").getAsDouble());
        model.addProperty("couponcount", coupon.get("couponcount").getAsDouble());
        model.addProperty("longurl", coupon.has("activityId")
                ? "https://uland.taobao.com/coupon/edetail?itemId=" + coupon.get("itemid").getAsString()
                + "&activityId=" + coupon.get("activityId").getAsString()
                : "");
        model.addProperty("h5", files.detailUrl(id));
        return model;
    }

    // ---- labels, keywords, coupon log ----

    private JsonObject labels() {
        JsonArray labels = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("labels")) {
            String value = element.getAsJsonObject().get("data").getAsString();
            for (JsonElement coupon : data.getAsJsonArray("coupons")) {
                if (matchesLabel(coupon.getAsJsonObject(), value)) {
                    JsonObject label = new JsonObject();
                    label.addProperty("title", element.getAsJsonObject().get("title").getAsString());
                    label.addProperty("data", value);
                    labels.add(label);
                    break;
                }
            }
        }
        return success(labels);
    }

    private synchronized void countSearch(String keyword) {
        if (!keyword.isEmpty()) {
            Integer count = searches.get(keyword);
            searches.put(keyword, count == null ? 1 : count + 1);
        }
    }

    /** The ten words searched most through this stand-in, the data's keywords first among equals. */
    private synchronized JsonObject hotKeywords() {
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(searches.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        JsonArray words = new JsonArray();
        for (int i = 0; i < entries.size() && i < 10; i++) {
            words.add(entries.get(i).getKey());
        }
        return success(words);
    }

    private synchronized JsonObject logCoupon(Call call) {
        if (call.text("itemid").isEmpty()) {
            return failure("缺少商品id");
        }
        JsonObject entry = call.params.deepCopy();
        entry.addProperty("time", System.currentTimeMillis());
        couponLog.add(entry);
        int mine = 0;
        for (JsonObject logged : couponLog) {
            if (call.text("accid").equals(logged.has("accid") ? logged.get("accid").getAsString() : "")) {
                mine++;
            }
        }
        JsonObject reply = success(null);
        reply.addProperty("msg", "领券记录已保存，共" + mine + "条");
        return reply;
    }

    // ---- ads ----

    private JsonObject ads(Call call) {
        int position = call.integer("adid", 0);
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject();
            if (position == 0 || position == ad.get("position").getAsInt()) {
                JsonObject model = new JsonObject();
                model.addProperty("id", ad.get("id").getAsString());
                model.addProperty("image", files.adUrl(ad.get("id").getAsString()));
                list.add(model);
            }
        }
        return success(list);
    }

    /** motion 1 = shown, 2 = clicked. */
    private synchronized JsonObject countAd(Call call) {
        String id = call.text("id");
        int motion = call.integer("motion", 0);
        boolean known = false;
        for (JsonElement element : data.getAsJsonArray("ads")) {
            known |= id.equals(element.getAsJsonObject().get("id").getAsString());
        }
        if (!known) {
            return failure("广告不存在");
        }
        if (motion != 1 && motion != 2) {
            return failure("motion只能是1或2");
        }
        int[] counts = adCounts.get(id);
        if (counts == null) {
            counts = new int[2];
            adCounts.put(id, counts);
        }
        counts[motion - 1]++;
        JsonObject reply = success(null);
        reply.addProperty("msg", id + " 展示" + counts[0] + "次，点击" + counts[1] + "次");
        return reply;
    }

    // ---- flash sales ----

    /** The items by start time; each starts today at its hour, or tomorrow once today's run is over. */
    private JsonObject flashSales(Call call) {
        long now = System.currentTimeMillis();
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement element : data.getAsJsonArray("flashSales")) {
            JsonObject sale = element.getAsJsonObject();
            String[] hm = sale.get("start").getAsString().split(":");
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            start.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            long length = sale.get("minutes").getAsLong() * 60000L;
            if (start.getTimeInMillis() + length <= now) {
                start.add(Calendar.DAY_OF_MONTH, 1);
            }
            JsonObject model = new JsonObject();
            model.addProperty("id", sale.get("id").getAsString());
            model.addProperty("title", sale.get("title").getAsString());
            model.addProperty("pic", files.picUrl(sale.get("id").getAsString()));
            model.addProperty("price", sale.get("price").getAsDouble());
            model.addProperty("oldprice", sale.get("oldprice").getAsDouble());
            model.addProperty("starttime", start.getTimeInMillis());
            model.addProperty("endtime", start.getTimeInMillis() + length);
            items.add(model);
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("starttime").getAsLong(), b.get("starttime").getAsLong());
            }
        });
        JsonArray page = new JsonArray();
        int from = (Math.max(call.integer("page", 1), 1) - 1) * PAGE;
        for (int i = from; i < items.size() && i < from + PAGE; i++) {
            page.add(items.get(i));
        }
        JsonObject reply = success(page);
        reply.addProperty("total", items.size());
        return reply;
    }

    // ---- the envelope the encrypted replies (EncryptCommonResponse) share ----

    private static JsonObject success(JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("msg", "");
        if (payload != null) {
            reply.add("data", payload);
        }
        return reply;
    }

    private static JsonObject failure(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("msg", msg);
        return reply;
    }
}
