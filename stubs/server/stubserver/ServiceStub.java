/*
 * Stand-in for the service's server (API host and data host) and the geolocation service, in one
 * in-process HTTP server on 127.0.0.1. The activation check always refuses; card recharge answers
 * unpaid unless the caller paid the card through payCard; the channel list, the programme guide,
 * update.json and the geolocation reply are computed from the files in stubs/data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceStub {
    public static final String API_PATH = "/api/playback";
    public static final String UPDATE_DIR = "/static/ug2ydw78/20229/";
    private static final String DATA = "stubs/data/";
    private static final File APK = new File("target/update/playback.apk");

    private final HttpServer server;
    private final Set<String> paidCards = Collections.synchronizedSet(new HashSet<>());
    /** Every API request body, in order. */
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();

    public ServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(API_PATH, this::api);
        server.createContext("/dvr/mt9txb8x/epg/", this::epg);
        server.createContext(UPDATE_DIR, this::update);
        server.createContext("/geo", this::geo);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The billing side: from now on this card is paid. */
    public void payCard(String cardSn, String cardPwd) {
        paidCards.add(cardSn + "\n" + cardPwd);
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject params = req.getAsJsonObject("params");
        requests.add(req);
        JsonObject reply = new JsonObject();
        JsonObject data = new JsonObject();
        switch (req.get("method").getAsString()) {
            case "1-1-2":
            case "1-1-3":
            case "1-1-9":
                reply.addProperty("code", 10001);
                reply.addProperty("msg", "设备未授权");
                JsonObject host = new JsonObject();
                host.addProperty("type", "data");
                host.addProperty("url", base());
                JsonArray hosts = new JsonArray();
                hosts.add(host);
                JsonObject server = new JsonObject();
                server.addProperty("api", API_PATH);
                server.add("hosts", hosts);
                data.add("server", server);
                break;
            case "1-1-6":
                String card = string(params, "card_sn") + "\n" + string(params, "card_pwd");
                if (paidCards.contains(card)) {
                    reply.addProperty("code", 0);
                    reply.addProperty("msg", "成功");
                    JsonObject client = new JsonObject();
                    client.addProperty("recharge_days", "30");
                    client.addProperty("expire_time", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400L));
                    data.add("client", client);
                } else {
                    reply.addProperty("code", 10016);
                    reply.addProperty("msg", "充值卡未支付");
                }
                break;
            case "1-1-8":
                JsonArray kinds = read("channels.json").getAsJsonArray();
                for (JsonElement kind : kinds) {
                    for (JsonElement chal : kind.getAsJsonObject().getAsJsonArray("channels")) {
                        String id = chal.getAsJsonObject().get("channel_id").getAsString();
                        chal.getAsJsonObject().addProperty("icon", "/icons/" + id + ".png");
                        chal.getAsJsonObject().addProperty("url", "/dvr/mt9txb8x/" + id + "/index.m3u8");
                    }
                }
                reply.addProperty("code", 0);
                reply.addProperty("msg", "成功");
                data.add("list", kinds);
                break;
            default:
                reply.addProperty("code", 404);
                reply.addProperty("msg", "unknown method");
        }
        reply.add("data", data);
        send(ex, 200, reply.toString());
    }

    /** GET /dvr/mt9txb8x/epg/<channel>/<yyyy.MM.dd>.json with the user's headers. */
    private void epg(HttpExchange ex) throws IOException {
        if (ex.getRequestHeaders().getFirst("userid") == null || ex.getRequestHeaders().getFirst("usertoken") == null) {
            send(ex, 401, "{\"msg\":\"no user\"}");
            return;
        }
        String[] parts = ex.getRequestURI().getPath().split("/");
        String channel = parts[parts.length - 2];
        String date = parts[parts.length - 1].replace(".json", "");
        JsonArray list = new JsonArray();
        JsonElement day = read("schedule.json").getAsJsonObject().get(channel);
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            for (JsonElement e : day == null ? new JsonArray() : day.getAsJsonArray()) {
                JsonObject show = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("title", show.get("title").getAsString());
                row.addProperty("playtime", show.get("start").getAsString());
                row.addProperty("playtimes", fmt.parse(date + " " + show.get("start").getAsString()).getTime() / 1000);
                if (show.has("end")) {
                    row.addProperty("endtime", show.get("end").getAsString());
                    row.addProperty("endtimes", fmt.parse(date + " " + show.get("end").getAsString()).getTime() / 1000);
                }
                list.add(row);
            }
        } catch (Exception e) {
            send(ex, 400, "{\"msg\":\"bad date\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        send(ex, 200, reply.toString());
    }

    private void update(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().endsWith(APK.getName())) {
            send(ex, 200, Files.readAllBytes(APK.toPath()));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("url", UPDATE_DIR + APK.getName());
        send(ex, 200, reply.toString());
    }

    /** The place of the caller's address, from the table in geo.json. */
    private void geo(HttpExchange ex) throws IOException {
        String address = ex.getRemoteAddress().getAddress().getHostAddress();
        JsonElement place = read("geo.json").getAsJsonObject().get(address);
        JsonObject reply = place == null ? new JsonObject() : place.getAsJsonObject();
        reply.addProperty("status", place == null ? "fail" : "success");
        reply.addProperty("query", address);
        send(ex, 200, reply.toString());
    }

    private static String string(JsonObject obj, String name) {
        return obj == null || !obj.has(name) ? "" : obj.get(name).getAsString();
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(DATA + name).toPath()), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
