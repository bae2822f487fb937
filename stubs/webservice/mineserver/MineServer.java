/*
 * Stand-in for the office web service that the app talks to: a small HTTP server that keeps the
 * mines it is sent in memory and answers the app's eight endpoints from them. Sign-in is a plain
 * stand-in: one account, given when the server starts.
 * On its own: java -cp <gson jar> stubs/webservice/mineserver/MineServer.java PORT EMAIL PASSWORD
 */
package mineserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MineServer {
    static final String[] POINT_FIELDS = {"mlnumber", "mlname", "mlyear", "mlfrpname", "mladdress", "mllat", "mllng"};
    static final String[] LOCATION_FIELDS = {"plotno", "office", "distict", "area", "landtype"};
    // what the app sends in locdata, and the keys it reads back in "loc"
    static final String[][] LEG_KEYS = {{"start", "mlstart"}, {"end", "mlend"}, {"bearing", "mlbearing"}, {"distance", "mldistance"}};
    static final String[][] POINT_KEYS = {{"point", "point"}, {"latitude", "latitude"}, {"longitude", "longitude"}};

    private final String email, password, userId, userCode;
    private final Map<Integer, JsonObject> pointMines = new TreeMap<>(), locationMines = new TreeMap<>();
    private int lastId;
    private HttpServer server;

    public MineServer(String email, String password) {
        this.email = email;
        this.password = password;
        this.userId = String.valueOf(Math.abs(email.hashCode() % 1000) + 1);
        this.userCode = Integer.toHexString((email + password).hashCode());
    }

    /** Starts on the loopback address; port 0 takes a free port. Gives the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        JsonObject reply;
        synchronized (this) {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), params);
        }
        int status = reply == null ? 404 : 200;
        if (reply == null) reply = message("0", "No such service: " + path);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    JsonObject answer(String endpoint, Map<String, String> p) {
        if (endpoint.equals("minelogin.php")) {
            if (email.equalsIgnoreCase(p.getOrDefault("email", "")) && password.equals(p.get("password"))) {
                JsonObject reply = reply("1");
                reply.addProperty("user_id", userId);
                reply.addProperty("user_code", userCode);
                return reply;
            }
            return message("0", "Invalid email or password");
        }
        if (p.containsKey("usercode") && !(userCode.equals(p.get("usercode")) && userId.equals(p.get("userid")))) {
            return reply("2");
        }
        switch (endpoint) {
            case "minecreateform.php":
                return store(pointMines, ++lastId, p, POINT_FIELDS, LEG_KEYS);
            case "mineupdateform.php":
                int id = parseId(p.get("mineid"));
                if (!owned(pointMines, id, p)) return message("0", "Mine not found");
                return store(pointMines, id, p, POINT_FIELDS, LEG_KEYS);
            case "minecreatelocationform.php":
                return store(locationMines, ++lastId, p, LOCATION_FIELDS, POINT_KEYS);
            case "minepointdelete.php":
                return delete(pointMines, p);
            case "minelocationdelete.php":
                return delete(locationMines, p);
            case "minepointdata.php":
                return list(pointMines, p, "Point mines are up to date");
            case "minelocationdata.php":
                return list(locationMines, p, "Location mines are up to date");
            default:
                return null;
        }
    }

    private JsonObject store(Map<Integer, JsonObject> mines, int id, Map<String, String> p, String[] fields, String[][] keys) {
        JsonObject mine = new JsonObject();
        mine.addProperty("id", String.valueOf(id));
        mine.addProperty("userid", p.get("userid"));
        for (String field : fields) mine.addProperty(field, p.getOrDefault(field, ""));
        JsonArray loc = new JsonArray();
        for (JsonElement item : new Gson().fromJson(p.getOrDefault("locdata", "[]"), JsonArray.class)) {
            JsonObject sent = item.getAsJsonObject(), kept = new JsonObject();
            for (String[] key : keys) {
                kept.addProperty(key[1], sent.has(key[0]) ? sent.get(key[0]).getAsString() : "");
            }
            loc.add(kept);
        }
        JsonObject entry = new JsonObject();
        entry.add("mine", mine);
        entry.add("loc", loc);
        mines.put(id, entry);
        JsonObject reply = reply("1");
        reply.addProperty("lastinsertedid", String.valueOf(id));
        return reply;
    }

    private JsonObject delete(Map<Integer, JsonObject> mines, Map<String, String> p) {
        int id = parseId(p.get("mineid"));
        if (!owned(mines, id, p)) return message("0", "Mine not found");
        mines.remove(id);
        JsonObject reply = reply("1");
        reply.addProperty("mineid", String.valueOf(id));
        return reply;
    }

    private JsonObject list(Map<Integer, JsonObject> mines, Map<String, String> p, String none) {
        int after = parseId(p.get("dataid"));
        JsonArray data = new JsonArray();
        for (Map.Entry<Integer, JsonObject> mine : mines.entrySet()) {
            if (mine.getKey() > after && owned(mines, mine.getKey(), p)) data.add(mine.getValue());
        }
        if (data.size() == 0) return message("3", none);
        JsonObject reply = reply("1");
        reply.add("data", data);
        return reply;
    }

    private static boolean owned(Map<Integer, JsonObject> mines, int id, Map<String, String> p) {
        JsonObject mine = mines.get(id);
        return mine != null && mine.getAsJsonObject("mine").get("userid").getAsString().equals(p.get("userid"));
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JsonObject reply(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("replycode", code);
        return reply;
    }

    private static JsonObject message(String code, String text) {
        JsonObject reply = reply(code);
        reply.addProperty("message", text);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        MineServer server = new MineServer(args[1], args[2]);
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("Mine web service stand-in on http://127.0.0.1:" + port + "/ for " + args[1]);
    }
}
