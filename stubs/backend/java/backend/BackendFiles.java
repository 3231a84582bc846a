/*
 * Part of the stand-in for the app's backend, which cannot be had (see BackendServer).
 * What the data's URLs point at, made in memory: goods, ad and avatar pictures (also the picture
 * at avatar.example that the sign-in stand-in gives its test user) and the QR picture of a user's
 * code (plain PNGs drawn from the name; the QR picture is a QR-like pattern of the code, not a
 * readable QR code), the coupon detail H5 page, and the update's package file.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class BackendFiles {

    static final String FILE_HOST = "img.backend.example";
    /** The host of the avatar the sign-in stand-in (Umeng) gives its test user. */
    static final String AVATAR_HOST = "avatar.example";
    static final String H5_HOST = "h5.shopassist.example";
    private static final String UPDATE_HOST = "update.service.example";
    private static final Pattern SIZE = Pattern.compile("(\\d{2,4})x(\\d{2,4})");

    private final JsonObject data;
    private final byte[] apk;

    BackendFiles(JsonObject data) {
        this.data = data;
        JsonObject software = data.getAsJsonObject("software");
        StringBuilder content = new StringBuilder();
        while (content.length() < 4096) {
            content.append("backend stand-in package ").append(software.get("apk").getAsString())
                    .append(" version ").append(software.get("version_code").getAsString()).append('\n');
        }
        apk = content.toString().getBytes(StandardCharsets.UTF_8);
    }

    String picUrl(String id) {
        return "http://" + FILE_HOST + "/pic/" + id + "_75x75.png";
    }

    String adUrl(String id) {
        return "http://" + FILE_HOST + "/ad/" + id + "_720x240.png";
    }

    String qrUrl(String code) {
        return "http://" + FILE_HOST + "/qr/" + code + ".png";
    }

    String avatarUrl(String account) {
        return "http://" + FILE_HOST + "/avatar/" + account + "_96x96.png";
    }

    String detailUrl(String id) {
        return "http://" + H5_HOST + "/detail/index.html?id=" + id;
    }

    String apkUrl() {
        return "http://" + UPDATE_HOST + "/download/" + data.getAsJsonObject("software").get("apk").getAsString();
    }

    String apkMd5() {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Object handle(String part, Call call) throws IOException {
        String path = call.path;
        if ("update".equals(part)) {
            return apkUrl().endsWith(path) && path.startsWith("/download/")
                    ? new Reply(200, "application/vnd.android.package-archive", apk) : null;
        }
        if ("h5".equals(part)) {
            return path.startsWith("/detail/") ? detailPage(call) : null;
        }
        if (path.startsWith("/qr/")) {
            return png(qrPicture(path.substring(4)));
        }
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            int width = 200;
            int height = 200;
            Matcher size = SIZE.matcher(path);
            while (size.find()) {
                width = Math.min(Integer.parseInt(size.group(1)), 1080);
                height = Math.min(Integer.parseInt(size.group(2)), 1080);
            }
            return png(plainPicture(path, width, height));
        }
        return null;
    }

    private static Reply png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** A picture in a colour of its name, with a lighter middle. */
    private static BufferedImage plainPicture(String name, int width, int height) {
        String key = name.replaceAll("_\\d+x\\d+.*$", "");
        Color colour = Color.getHSBColor((key.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.setColor(colour.brighter());
        g.fillRect(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        return image;
    }

    /** 25 x 25 modules of 8 px: three corner squares and a pattern from the code's digest. */
    private static BufferedImage qrPicture(String name) {
        byte[] bits;
        try {
            bits = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int modules = 25;
        int px = 8;
        BufferedImage image = new BufferedImage(modules * px, modules * px, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, modules * px, modules * px);
        g.setColor(Color.BLACK);
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                int i = y * modules + x;
                boolean finder = (x < 8 && y < 8) || (x >= modules - 8 && y < 8) || (x < 8 && y >= modules - 8);
                if (!finder && (bits[(i / 8) % bits.length] >> (i % 8) & 1) == 1) {
                    g.fillRect(x * px, y * px, px, px);
                }
            }
        }
        int[][] corners = {{0, 0}, {modules - 7, 0}, {0, modules - 7}};
        for (int[] c : corners) {
            g.fillRect(c[0] * px, c[1] * px, 7 * px, 7 * px);
            g.setColor(Color.WHITE);
            g.fillRect((c[0] + 1) * px, (c[1] + 1) * px, 5 * px, 5 * px);
            g.setColor(Color.BLACK);
            g.fillRect((c[0] + 2) * px, (c[1] + 2) * px, 3 * px, 3 * px);
        }
        g.dispose();
        return image;
    }

    /** The detail page of a coupon; its buttons call the app's JS bridge TorvovexHelperCouponsDetail. */
    private Reply detailPage(Call call) {
        String id = call.text("id");
        String sent = call.text("data");
        if (id.isEmpty() && sent.startsWith("{") && sent.contains("}")) {
            // index2.html?data=<the coupon as JSON>&level=N, all of it encoded as the one value
            JsonElement model = JsonParser.parseString(sent.substring(0, sent.lastIndexOf('}') + 1));
            id = model.getAsJsonObject().has("id") ? model.getAsJsonObject().get("id").getAsString() : "";
        }
        JsonObject coupon = null;
        for (JsonElement element : data.getAsJsonArray("coupons")) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                coupon = element.getAsJsonObject();
            }
        }
        if (coupon == null) {
            return Reply.text(404, "no coupon " + id);
        }
        double old = coupon.get("oldprice").getAsDouble();
        double value = coupon.get("couponcount").getAsDouble();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(coupon.get("title").getAsString())
                + "</title></head><body>"
                + "<img src=\"http://" + FILE_HOST + "/pic/" + coupon.get("id").getAsString() + "_260x260.png\" width=\"100%\">"
                + "<h3>" + escape(coupon.get("title").getAsString()) + "</h3>"
                + "<p>券后价 ￥" + String.format("%.2f", old - value) + "　原价 ￥" + String.format("%.2f", old)
                + "　优惠券 " + (int) value + "元</p>"
                + (call.text("level").isEmpty() ? "" : "<p>会员等级 " + escape(call.text("level")) + "</p>")
                + "<button onclick=\"window.TorvovexHelperCouponsDetail.startFunction()\">领券</button> "
                + "<button onclick=\"window.TorvovexHelperCouponsDetail.startGoTaobao()\">去淘宝</button> "
                + "<button onclick=\"window.TorvovexHelperCouponsDetail.startFunctionRebate()\">返现</button>"
                + "</body></html>";
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
