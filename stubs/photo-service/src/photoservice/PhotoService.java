// Stand-in for the photo web service that the app calls, which can't be had here: a small HTTP
// server on 127.0.0.1 that answers every request from the catalogue in catalogue.json beside this
// folder. Set it as the JVM's HTTP proxy (http.proxyHost / http.proxyPort) and the app's own
// addresses reach it unchanged; images are drawn on request, one solid colour each.
package photoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PhotoService {
    private static final String IMAGE_HOST = "http://img.photo-service.example";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] LISTS = { "CategoryList", "StyleList", "ColorList" };
    private static final Pattern LIST = Pattern.compile("/photos/list/(\\d+)-(\\d+)-(\\d+)-(\\d+)-(\\d+)-(\\d+)\\.html");
    private static final Pattern DETAIL = Pattern.compile("/photos/detail/(\\d+)\\.html");
    private static final Pattern IMAGE = Pattern.compile("/(photo|item)/(\\d+)_(\\d+)x(\\d+)\\.jpg");

    private final JsonObject catalogue;
    private final Map<Integer, JsonObject> rooms = new HashMap<>();
    private final Map<Integer, JsonObject> photos = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    private final HttpServer server;

    /** Starts the service on a free port of 127.0.0.1, answering from the given catalogue. */
    public PhotoService(File catalogueFile) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (String list : LISTS) {
            for (JsonElement entry : catalogue.getAsJsonArray(list)) {
                names.put(num(entry, "Id"), str(entry, "Name"));
                if (list.equals("CategoryList")) {
                    rooms.put(num(entry, "Id"), entry.getAsJsonObject());
                }
            }
        }
        for (JsonElement photo : catalogue.getAsJsonArray("Photos")) {
            photos.put(num(photo, "Id"), photo.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher m;
        try {
            if (path.equals("/photos/category.html")) {
                JsonObject reply = put(new JsonObject(), "ReturnCode", 10000);
                for (String list : LISTS) {
                    reply.add(list, catalogue.get(list));
                }
                send(exchange, 200, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = LIST.matcher(path)).matches()) {
                send(exchange, 200, JSON, list(m).toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = DETAIL.matcher(path)).matches()) {
                JsonObject photo = photos.get(Integer.parseInt(m.group(1)));
                JsonObject reply = photo == null ? put(put(new JsonObject(), "ReturnCode", 10004), "Message", "没有这张图片")
                        : put(put(new JsonObject(), "ReturnCode", 10000), "PhotoInfo", detail(photo));
                send(exchange, 200, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = IMAGE.matcher(path)).matches()) {
                image(exchange, m);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // {categoryid}-{styleid}-{colorid}-{pagesize}-{pagenum}-{sort}; 0 matches any, a room matches
    // the photos in it or below it.
    private JsonObject list(Matcher m) {
        int category = Integer.parseInt(m.group(1)), style = Integer.parseInt(m.group(2));
        int color = Integer.parseInt(m.group(3)), pageSize = Integer.parseInt(m.group(4));
        int pageNum = Integer.parseInt(m.group(5)), sort = Integer.parseInt(m.group(6));
        if (pageSize < 1 || pageNum < 1 || sort > 1) {
            return put(put(new JsonObject(), "ReturnCode", 10002), "Message", "参数错误");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject photo : photos.values()) {
            if ((category == 0 || chain(num(photo, "CategoryId")).contains(rooms.get(category)))
                    && (style == 0 || num(photo, "StyleId") == style)
                    && (color == 0 || num(photo, "ColorId") == color)) {
                found.add(photo);
            }
        }
        if (sort == 0) {
            found.sort((a, b) -> str(b, "CreateTime").compareTo(str(a, "CreateTime")));
        } else {
            found.sort((a, b) -> Integer.compare(num(b, "ViewCount"), num(a, "ViewCount")));
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(pageNum * pageSize, found.size()); i++) {
            JsonObject photo = found.get(i);
            JsonObject item = put(common(photo), "CategoryId", num(photo, "CategoryId"));
            put(item, "CategoryName", names.get(num(photo, "CategoryId")));
            page.add(put(item, "ImageUrl0x0", photoUrl(photo, 0, 0)));
        }
        return put(put(new JsonObject(), "ReturnCode", 10000), "PhotoList", page);
    }

    // A room category and its parents, the top level first.
    private List<JsonObject> chain(int categoryId) {
        List<JsonObject> chain = new ArrayList<>();
        for (JsonObject c = rooms.get(categoryId); c != null; c = rooms.get(num(c, "ParentId"))) {
            chain.add(0, c);
        }
        return chain;
    }

    private JsonObject detail(JsonObject photo) {
        JsonObject info = put(common(photo), "PhotoSummary", str(photo, "PhotoSummary"));
        put(info, "UpdateTime", str(photo, "UpdateTime"));
        put(info, "ImageUrl300x300", photoUrl(photo, 300, 300));
        List<JsonObject> chain = chain(num(photo, "CategoryId"));
        String[] levels = { "First", "Second", "Third" };
        for (int i = 0; i < levels.length; i++) {
            put(info, levels[i] + "CategoryId", i < chain.size() ? num(chain.get(i), "Id") : 0);
            put(info, levels[i] + "CategoryName", i < chain.size() ? str(chain.get(i), "Name") : "");
        }
        return info;
    }

    // The fields that the list and the detail share.
    private JsonObject common(JsonObject photo) {
        JsonObject info = new JsonObject();
        for (String key : new String[] { "Id", "Title", "UserId", "UserName", "StyleId", "ColorId", "ImageWidth",
                "ImageHeight", "CreateTime", "ViewCount", "CollectCount" }) {
            info.add(key, photo.get(key));
        }
        put(info, "StyleName", names.get(num(photo, "StyleId")));
        put(info, "ColorName", names.get(num(photo, "ColorId")));
        put(info, "ImageUrl", photoUrl(photo, num(photo, "ImageWidth"), num(photo, "ImageHeight")));
        JsonArray hotShots = new JsonArray();
        for (JsonElement shot : photo.getAsJsonArray("HotShot")) {
            JsonObject out = new JsonObject();
            for (String key : new String[] { "Title", "Price", "X", "Y" }) {
                out.add(key, shot.getAsJsonObject().get(key));
            }
            put(out, "ImageUrl", IMAGE_HOST + "/item/" + num(shot, "ItemId") + "_120x120.jpg");
            hotShots.add(put(out, "BuyUrl", "http://item.shop.example/item/" + num(shot, "ItemId") + ".html"));
        }
        return put(info, "HotShot", hotShots);
    }

    private static String photoUrl(JsonObject photo, int width, int height) {
        return IMAGE_HOST + "/photo/" + num(photo, "Id") + "_" + width + "x" + height + ".jpg";
    }

    // /photo/{Id}_{w}x{h}.jpg (0x0: the photo's own size) or /item/{ItemId}_{w}x{h}.jpg
    private void image(HttpExchange exchange, Matcher m) throws IOException {
        int id = Integer.parseInt(m.group(2));
        int width = Integer.parseInt(m.group(3)), height = Integer.parseInt(m.group(4));
        JsonObject photo = m.group(1).equals("photo") ? photos.get(id) : null;
        if (m.group(1).equals("photo") && photo == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (photo != null && width == 0 && height == 0) {
            width = num(photo, "ImageWidth");
            height = num(photo, "ImageHeight");
        }
        if (width < 1 || height < 1 || width > 4096 || height > 4096) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id * 0.618034f) % 1f, 0.45f, 0.9f)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        send(exchange, 200, "image/jpeg", out.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject put(JsonObject object, String key, Object value) {
        if (value instanceof JsonElement) {
            object.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else {
            object.addProperty(key, (String) value);
        }
        return object;
    }

    private static int num(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsInt();
    }

    private static String str(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsString();
    }
}
