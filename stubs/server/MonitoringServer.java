/*
 * start binds the relay on the given port (0 picks a free one), reads the seed with ${port}
 * replaced, and copies its tables into in-memory lists keyed by lower-case name. It then starts
 * the HttpServer on a free loopback port and a daemon thread that accepts relay connections. Each
 * accepted connection gets its own thread, which rewrites only the first line and then copies
 * bytes both ways, so the HttpServer sees headers and body as sent. handle routes on the
 * lower-cased path: the fixed endpoints first, then the generic /rest/search/<name>,
 * /rest/<name>/<id>/<list> and /rest/<name>[/<id>] forms, and any RuntimeException becomes a 500
 * with {success: false, message}. One counter starting at 1000 gives ids to new rows of every
 * table and to hub connections alike, so the first new id is 1001.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A stand-in for the monitoring server (and for the provider directory at services.example), for tests and runs
 * here: a JDK HttpServer on localhost serving only the endpoints the app calls, ExtJS style ({success, total, rows},
 * filter=[{"property","value"}], start/limit/sort). It keeps what the app sends (alarm and test packets, positions,
 * uploads, geofences, pushes, mails, likes, tickets, user changes) in memory and answers queries from that and from
 * seed.json (stubs/server/seed.json, or the file named by -Dmonitoring.seed). Remote commands only acknowledge.
 * The app sends some query text raw ('{', '"', '|'), which the JDK server refuses, so a small relay in front
 * percent-encodes the request line and hands each connection to the HttpServer.
 */
public final class MonitoringServer {

    /** Search names that read another table. */
    private static final Map<String, String> ALIASES = Map.of(
            "smartpaniccuenta", "smartpanic", "cuentabydealerawcc", "cuenta", "tggeofensebydealer", "geofense",
            "geteventosmientorno", "reportehistorico", "smartmailprogramcuenta", "smartmailprogram",
            "p_encuesta_respondidassearch", "encuesta", "getchatmessages", "chat", "getchatrooms", "chatroom");
    /** Query parameters (not filters) that select rows: table -> {param, column, ...}. */
    private static final Map<String, String[]> PARAM_COLUMNS = Map.of(
            "reportehistorico", new String[]{"cuentas", "rec_iidcuenta", "onlyrec_iid", "rec_iid"},
            "awcc_imagenesdeeventos", new String[]{"cue_iid", "cue_iid"},
            "chat", new String[]{"chatid", "chatid"},
            "tgcomandos", new String[]{"id", "cue_iid", "tcm_iid", "tcm_iid"});

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    /** Uploaded files by lower-case "folder/name" (folder "" for none). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    /** Chat hub connections: the invocations queued for each, and the room each joined. */
    private final Map<String, List<JsonObject>> hubQueues = new ConcurrentHashMap<>();
    private final Map<String, String> hubRooms = new ConcurrentHashMap<>();
    private HttpServer http;
    private ServerSocket relay;

    private MonitoringServer(JsonObject seed) {
        this.seed = seed;
        for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject("tables").entrySet()) {
            List<JsonObject> rows = table(t.getKey());
            for (JsonElement row : t.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
        }
    }

    public static MonitoringServer start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Reusable at once, so a run can start the server again on the port it just closed.
        ServerSocket relay = new ServerSocket();
        relay.setReuseAddress(true);
        relay.bind(new InetSocketAddress(loopback, port), 50);
        // "${port}" in the seed (the reader's and the providers' port) is this server's port.
        String seedFile = System.getProperty("monitoring.seed", "stubs/server/seed.json");
        String seedText = Files.readString(Paths.get(seedFile)).replace("${port}", String.valueOf(relay.getLocalPort()));
        MonitoringServer server = new MonitoringServer(JsonParser.parseString(seedText).getAsJsonObject());
        server.relay = relay;
        server.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        Thread acceptor = new Thread(server::relayLoop, "monitoring-relay");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int port() {
        return relay.getLocalPort();
    }

    public void stop() {
        try {
            relay.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MonitoringServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Monitoring server on 127.0.0.1:" + server.port());
    }

    // ─── Relay: fixes the request line, then pipes one exchange to the HttpServer ─────────────

    private void relayLoop() {
        while (!relay.isClosed()) {
            try {
                Socket client = relay.accept();
                Thread conn = new Thread(() -> pipe(client), "monitoring-conn");
                conn.setDaemon(true);
                conn.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void pipe(Socket client) {
        try (Socket c = client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) line.write(b);
            StringBuilder fixed = new StringBuilder();
            for (byte b : line.toByteArray()) {
                int ch = b & 0xff;
                boolean plain = ch > 32 && ch < 127 && "\"{}|\\^`<>[]".indexOf(ch) < 0 || ch == ' ' || ch == '\r';
                fixed.append(plain ? String.valueOf((char) ch) : String.format("%%%02X", ch));
            }
            backend.getOutputStream().write((fixed + "\n").getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(backend.getOutputStream());
                } catch (IOException ignored) {
                }
            });
            up.setDaemon(true);
            up.start();
            backend.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    // ─── Routing ─────────────────────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String p = path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] seg = p.substring(Math.min(1, p.length())).split("/");
            String last = seg[seg.length - 1];
            if (p.endsWith("/spservices/aplicaciones/search/findbyid")) {
                JsonObject app = first(seed.getAsJsonArray("aplicaciones"), "id", q.get("idaplicacion"));
                send(ex, app != null ? 200 : 404, app != null ? app : error("no application"));
            } else if (p.endsWith("/spservices/proveedores/search/findbypaisidandappid")) {
                send(ex, 200, providers(q.get("idpais"), q.get("idaplicacion")));
            } else if (p.equals("/handler/smartpanicsloginhandler") || last.equals("login")) {
                send(ex, 200, login(json(body, q)));
            } else if (p.equals("/handler/smartpanicsalarmhandler")) {
                send(ex, 200, alarm(json(body, q)));
            } else if (p.equals("/rest/p_posicionessp") && method.equals("POST")) {
                send(ex, 200, position(json(body, q)));
            } else if (p.equals("/rest/upload/new")) {
                send(ex, 200, upload(ex.getRequestHeaders().getFirst("Content-Type"), body, q.getOrDefault("path", "")));
            } else if (p.equals("/rest/upload/get")) {
                sendFile(ex, folderKey(q.getOrDefault("path", "")) + "/" + q.getOrDefault("filename", "").toLowerCase(Locale.ROOT));
            } else if (p.equals("/rest/upload/list") || last.equals("buttons") || last.equals("icontabs")) {
                send(ex, 200, listFolder(p.equals("/rest/upload/list") ? q.getOrDefault("path", "") : path));
            } else if (p.equals("/gallery/wesafe/banners/config.json")) {
                send(ex, 200, seed.get("banners"));
            } else if (p.equals("/handler/getimage") && q.getOrDefault("u", "").toLowerCase(Locale.ROOT).startsWith("/images/codala/")) {
                sendIcon(ex);
            } else if (p.startsWith("/gallery/") || p.equals("/handler/getimage")) {
                sendFile(ex, p.equals("/handler/getimage") ? q.getOrDefault("u", "") : path);
            } else if (p.equals("/rest/security/modules")) {
                send(ex, 200, seed.get("modules"));
            } else if (p.startsWith("/rest/security/modules/")) {
                send(ex, 200, seed.get("accountModules"));
            } else if (p.equals("/handler/encuestahtml")) {
                survey(ex, q, json(body, q), method);
            } else if (p.equals("/rest/search/serteccreadesdesp")) {
                send(ex, 200, ticket(q));
            } else if (p.equals("/rest/search/smartpanicupdimei")) {
                JsonObject row = null;
                for (JsonObject device : table("smartpanic")) {
                    String id = q.getOrDefault("id", "");
                    if (id.equals(str(device, "Id")) || id.equals(str(device, "usu_iidkey"))) {
                        device.addProperty("Imei", q.getOrDefault("imei", ""));
                        row = device;
                    }
                }
                send(ex, row != null ? 200 : 404, row != null ? row : error("no device " + q.get("id")));
            } else if (p.startsWith("/rest/address/")) {
                send(ex, 200, address(last, q));
            } else if (p.equals("/rest/search/savesms") || p.equals("/handler/irs_sendcommand_handler")) {
                send(ex, 200, ok());
            } else if (p.startsWith("/sgchat/")) {
                JsonElement answer = hub(last, q.getOrDefault("id", ""), json(body, q));
                send(ex, answer != null ? 200 : 404, answer != null ? answer : error("no hub connection " + q.get("id")));
            } else if (seg.length == 3 && seg[0].equals("rest") && seg[1].equals("search")) {
                String name = ALIASES.getOrDefault(seg[2], seg[2]);
                send(ex, 200, seg[2].equals("geteventosmientorno") ? nearEvents(search(name, q)) : search(name, q));
            } else if (seg.length == 4 && seg[0].equals("rest")) {
                subResource(ex, seg[1] + "/" + seg[3], seg[2], method, body, q);
            } else if (seg.length >= 2 && seg[0].equals("rest")) {
                rest(ex, method, seg[1], seg.length > 2 ? seg[2] : null, body, q);
            } else {
                send(ex, 404, error("no such endpoint: " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e)));
        }
    }

    /** REST resource: GET lists (wrapped) or returns one row; POST adds; PUT merges; DELETE removes. */
    private void rest(HttpExchange ex, String method, String name, String id, byte[] body, Map<String, String> q)
            throws IOException {
        switch (method) {
            case "GET":
                if (id == null) {
                    send(ex, 200, search(name, q));
                } else {
                    JsonObject row = find(name, id);
                    send(ex, row != null ? 200 : 404, row != null ? row : error("no " + name + " " + id));
                }
                break;
            case "POST":
                JsonObject posted = json(body, q);
                if (id != null && find(name, id) != null) {
                    send(ex, 200, merge(name, id, posted));
                } else {
                    if (id != null) posted.addProperty("Id", id);
                    send(ex, 200, insert(name, posted));
                }
                break;
            case "PUT":
                JsonObject row = merge(name, id, json(body, q));
                send(ex, row != null ? 200 : 404, row != null ? row : error("no " + name + " " + id));
                break;
            case "DELETE":
                boolean removed = table(name).removeIf(r -> id != null && id.equals(str(r, "Id")));
                send(ex, removed ? 200 : 404, removed ? ok() : error("no " + name + " " + id));
                break;
            default:
                send(ex, 405, error(method));
        }
    }

    /** An account's list (Telefono, MedicalInfo, Horario, ...): a plain array of the rows whose cue_iid is the id. */
    private void subResource(HttpExchange ex, String name, String id, String method, byte[] body, Map<String, String> q)
            throws IOException {
        if (method.equals("GET")) {
            JsonArray rows = new JsonArray();
            for (JsonObject r : table(name)) if (id.equals(str(r, "cue_iid"))) rows.add(r);
            send(ex, 200, rows);
        } else {
            JsonObject row = json(body, q);
            row.addProperty("cue_iid", id);
            send(ex, 200, insert(name, row));
        }
    }

    // ─── Jobs ────────────────────────────────────────────────────────────────────────────────

    /** The login: the seed's response with the user whose phone (or name) the credentials carry. */
    private JsonObject login(JsonObject credentials) {
        JsonObject response = seed.getAsJsonObject("login").deepCopy();
        String phone = str(credentials, "telefono");
        String name = str(credentials, "nombre");
        if (phone.isEmpty() && name.isEmpty()) {
            boolean landing = !str(response.getAsJsonObject("config"), "landingMobileUrl").isEmpty();
            response.addProperty("status", landing ? "OK" : "NO_USER");
            if (landing) response.addProperty("nextStep", "LANDING");
            return response;
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (!phone.isEmpty() ? phone.equals(str(user, "telefono")) : name.equalsIgnoreCase(str(user, "nombre"))) {
                response.add("user", user.deepCopy());
                response.addProperty("token", str(user, "token"));
                response.addProperty("status", "OK");
                // A user's "login" entries ({"features": {...}, "settings": {...}}) override the seed's values.
                JsonObject over = user.has("login") ? user.getAsJsonObject("login") : new JsonObject();
                for (String part : over.keySet()) for (String key : over.getAsJsonObject(part).keySet()) response.getAsJsonObject(part).add(key, over.getAsJsonObject(part).get(key));
                return response;
            }
        }
        response.addProperty("status", "NO_USER");
        return response;
    }

    /** An alarm or test packet: kept as sent, and as an event of the account's history. */
    private JsonObject alarm(JsonObject packet) {
        insert("alarms", packet.deepCopy());
        JsonObject event = packet.deepCopy();
        String now = now();
        event.addProperty("rec_tfechahora", now);
        event.addProperty("rec_iidcuenta", str(packet, "account"));
        event.addProperty("rec_calarma", str(packet, "alarm"));
        event.addProperty("cod_cdescripcion", str(packet, "alarm"));
        event.addProperty("rxt_cevento", str(packet, "code"));
        event.addProperty("Imei", str(packet, "deviceId"));
        event.addProperty("rec_rlatitud", str(packet, "latitude"));
        event.addProperty("rec_rlongitud", str(packet, "longitude"));
        event.addProperty("rec_cmensaje", str(packet, "message"));
        event.addProperty("rec_rprecision", str(packet, "accuracy"));
        for (JsonObject account : table("smartpanic")) {
            if (str(account, "Imei").equals(str(packet, "deviceId"))) event.addProperty("usu_cnombre", str(account, "tel_cnombre"));
        }
        insert("reportehistorico", event);
        event.addProperty("rec_iid", str(event, "Id"));
        // The media named by the packet ("a/b" per slot) were uploaded to sharedimages\postimages as
        // <device>_<name> (photos with .jpg): they become the event's files (p_rximgByFilter).
        for (String slot : new String[]{"photo", "audio", "video"}) {
            for (String name : str(packet, slot).split("/")) {
                if (name.isEmpty()) continue;
                JsonObject file = new JsonObject();
                file.addProperty("rec_iid", str(event, "Id"));
                file.addProperty("Carpeta", "sharedimages\\postimages");
                file.addProperty("Archivo", str(packet, "deviceId") + "_" + name + (slot.equals("photo") && !name.contains(".") ? ".jpg" : ""));
                insert("p_rximgByFilter", file);
            }
        }
        lastSeen(str(packet, "deviceId"), str(packet, "latitude"), str(packet, "longitude"), now);
        return event;
    }

    /**
     * Address search and route estimate (in place of a maps service), from the seed's "addresses":
     * autocomplete?input= gives the addresses whose text contains the input, details?place_id= one
     * address's position, route?origin=lat,lng&destination=lat,lng the straight-line distance and
     * the time at 30 km/h.
     */
    private JsonObject address(String job, Map<String, String> q) {
        JsonObject result = new JsonObject();
        JsonArray addresses = seed.getAsJsonArray("addresses");
        if (job.equals("autocomplete")) {
            JsonArray predictions = new JsonArray();
            String input = q.getOrDefault("input", "").toLowerCase(Locale.ROOT);
            for (JsonElement a : addresses) {
                if (!str(a.getAsJsonObject(), "description").toLowerCase(Locale.ROOT).contains(input)) continue;
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", str(a.getAsJsonObject(), "description"));
                prediction.addProperty("place_id", str(a.getAsJsonObject(), "id"));
                predictions.add(prediction);
            }
            result.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
            result.add("predictions", predictions);
        } else if (job.equals("details")) {
            JsonObject a = first(addresses, "id", q.getOrDefault("place_id", ""));
            if (a == null) return error("no address " + q.get("place_id"));
            JsonObject location = new JsonObject();
            location.add("lat", a.get("lat"));
            location.add("lng", a.get("lng"));
            result.addProperty("address", str(a, "description"));
            result.add("location", location);
        } else if (job.equals("route")) {
            String[] from = q.getOrDefault("origin", "0,0").split(",");
            String[] to = q.getOrDefault("destination", "0,0").split(",");
            double lat1 = Math.toRadians(Double.parseDouble(from[0])), lat2 = Math.toRadians(Double.parseDouble(to[0]));
            double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(to[1]) - Double.parseDouble(from[1]));
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            long meters = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
            long seconds = Math.round(meters / (30 / 3.6));
            result.addProperty("status", 0);
            result.addProperty("distance", meters);
            result.addProperty("distanceText", meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000.0));
            result.addProperty("duration", seconds);
            result.addProperty("durationText", seconds < 3600 ? Math.max(1, seconds / 60) + " min" : seconds / 3600 + " h " + seconds % 3600 / 60 + " min");
        } else {
            return error("no address job " + job);
        }
        return result;
    }

    /** A tracking position: kept, and shown as the device's last position in its account rows. */
    private JsonObject position(JsonObject packet) {
        packet.addProperty("sp_cIMEI", str(packet, "deviceId"));
        packet.addProperty("sp_tFechahora", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        lastSeen(str(packet, "deviceId"), str(packet, "latitude"), str(packet, "longitude"), null);
        return insert("p_posicionesSP", packet);
    }

    private void lastSeen(String imei, String lat, String lng, String eventTime) {
        if (imei.isEmpty()) return;
        for (JsonObject account : table("smartpanic")) {
            if (!imei.equals(str(account, "Imei"))) continue;
            if (!lat.isEmpty() && !lat.equals("0")) {
                account.addProperty("gps_rLatitud", lat);
                account.addProperty("gps_rLongitud", lng);
            }
            if (eventTime != null) account.addProperty("rec_tfechahora", eventTime);
        }
    }

    /** Events near the device (getEventosMiEntorno): copies of the history rows, their time as "dd/MM/yyyy HH:mm:ss". */
    private JsonObject nearEvents(JsonObject result) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : result.getAsJsonArray("rows")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String t = str(row, "rec_tfechahora");
            if (t.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.*")) {
                row.addProperty("rec_tfechahora", t.substring(8, 10) + "/" + t.substring(5, 7) + "/" + t.substring(0, 4) + " " + t.substring(11, 19));
            }
            rows.add(row);
        }
        result.add("rows", rows);
        return result;
    }

    /** Multipart upload: each file part is kept under its name in the given folder; answers the list of files. */
    private JsonArray upload(String contentType, byte[] body, String folder) {
        JsonArray saved = new JsonArray();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return saved;
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) continue;
            String name = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            files.put(folderKey(folder) + "/" + name.toLowerCase(Locale.ROOT), bytes);
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            file.addProperty("path", folder);
            file.addProperty("size", bytes.length);
            saved.add(file);
        }
        return saved;
    }

    /** A folder listing: {rows: [{Name}]} from the seed's folders and the files uploaded there. */
    private JsonObject listFolder(String folder) {
        JsonArray rows = new JsonArray();
        String key = folderKey(folder);
        List<String> names = seededFiles(key);
        for (String f : files.keySet()) if (f.startsWith(key + "/")) names.add(f.substring(key.length() + 1));
        for (String n : names) {
            JsonObject row = new JsonObject();
            row.addProperty("Name", n);
            rows.add(row);
        }
        return wrap(rows, rows.size());
    }

    /** The file names the seed lists for a folder (by its last segment); none for a folder it does not list. */
    private List<String> seededFiles(String key) {
        JsonArray seeded = seed.getAsJsonObject("folders").getAsJsonArray(key.substring(key.lastIndexOf('/') + 1).toUpperCase(Locale.ROOT));
        List<String> names = new ArrayList<>();
        if (seeded != null) for (JsonElement n : seeded) names.add(n.getAsString());
        return names;
    }

    /** A service ticket made from the request's fields; it then shows in the ServTec search. */
    private JsonObject ticket(Map<String, String> q) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"tel_iid", "stc_iid_cuenta", "tip_idkey", "stc_ccontacto", "stc_mobservaciones"}) {
            row.addProperty(k.equals("tip_idkey") ? "tip_idKey" : k, q.getOrDefault(k, ""));
        }
        for (JsonObject type : table("t_tiposervicio")) {
            if (str(type, "tip_idKey").equals(q.getOrDefault("tip_idkey", ""))) {
                row.addProperty("tip_cdescripcion", str(type, "tip_cdescripcion"));
            }
        }
        row.addProperty("stc_dfecha_modificacion", now());
        row.addProperty("stc_cestado", "1");
        insert("ServTec", row);
        row.addProperty("stc_iid", str(row, "Id"));
        JsonArray rows = new JsonArray();
        rows.add(row);
        return wrap(rows, 1);
    }

    /** The survey page named by Id; a POST of its form marks the survey answered and keeps the answers. */
    private void survey(HttpExchange ex, Map<String, String> q, JsonObject answers, String method) throws IOException {
        JsonObject survey = null;
        for (JsonObject r : table("encuesta")) if (str(r, "enr_encidkey").equals(q.getOrDefault("id", ""))) survey = r;
        String html;
        if (survey == null) {
            html = "<html><body><p>No survey " + q.getOrDefault("id", "") + "</p></body></html>";
        } else if (method.equals("POST")) {
            survey.addProperty("enr_estado", "1");
            answers.addProperty("enr_encidkey", str(survey, "enr_encidkey"));
            insert("encuesta_respuesta", answers);
            html = "<html><body><p>" + str(survey, "enr_encname") + ": OK</p></body></html>";
        } else {
            html = "<html><body><h3>" + str(survey, "enr_encname") + "</h3><p>" + str(survey, "enc_descripcion")
                    + "</p><form method=\"post\"><textarea name=\"respuesta\"></textarea>"
                    + "<input type=\"submit\" value=\"OK\"></form></body></html>";
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(survey == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The chat hub (/sgChat/ChatHub/...): negotiate opens a connection, poll hands over the invocations queued for it,
     * close ends it, send runs SendMessage(userId, room or sender name, text or room, token, join). A join puts the
     * connection in the room and tells the room "<sender> se unió a <room>"; a message goes into the room's history
     * (getChatMessages) and to every connection in the room as ReceiveMessage(userId, text).
     */
    private JsonElement hub(String action, String id, JsonObject invocation) {
        if (action.equals("negotiate")) {
            JsonObject o = ok();
            String newId = "hub" + ids.incrementAndGet();
            hubQueues.put(newId, new CopyOnWriteArrayList<>());
            o.addProperty("connectionId", newId);
            return o;
        }
        List<JsonObject> queue = hubQueues.get(id);
        if (queue == null) return null;
        if (action.equals("poll")) {
            JsonArray pending = new JsonArray();
            for (JsonObject m : queue) pending.add(m);
            queue.clear();
            return pending;
        }
        if (action.equals("close")) {
            hubQueues.remove(id);
            hubRooms.remove(id);
            return ok();
        }
        JsonArray args = invocation.getAsJsonArray("arguments");
        String user = args.get(0).getAsString();
        boolean join = args.size() > 4 && args.get(4).getAsBoolean();
        String room = args.get(join ? 2 : 1).getAsString();
        String text = join ? args.get(1).getAsString() + " se unió a " + room : args.get(2).getAsString();
        if (join) {
            hubRooms.put(id, room);
        } else {
            JsonObject row = new JsonObject();
            row.addProperty("chatid", room);
            row.addProperty("cms_fromObjectId", user);
            row.addProperty("cms_message", text);
            row.addProperty("cms_dateCreated", now());
            insert("chat", row);
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("target", "ReceiveMessage");
        JsonArray received = new JsonArray();
        received.add(user);
        received.add(text);
        message.add("arguments", received);
        hubRooms.forEach((conn, r) -> {
            if (r.equals(room) && hubQueues.containsKey(conn)) hubQueues.get(conn).add(message);
        });
        return ok();
    }

    private JsonArray providers(String country, String app) {
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("providers")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "idPais").equals(country) && str(p, "idAplicacion").equals(app)) result.add(p);
        }
        return result;
    }

    // ─── Tables ──────────────────────────────────────────────────────────────────────────────

    private List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new CopyOnWriteArrayList<>());
    }

    private JsonObject insert(String name, JsonObject row) {
        if (unset(str(row, "Id"))) row.addProperty("Id", ids.incrementAndGet());
        // A request body whose own "id" is unset (0 or -1) gets the new id there too.
        if (row.has("id") && unset(str(row, "id"))) row.add("id", row.get("Id"));
        table(name).add(row);
        return row;
    }

    private static boolean unset(String id) {
        return id.isEmpty() || id.equals("0") || id.equals("-1");
    }

    private JsonObject find(String name, String id) {
        for (JsonObject r : table(name)) if (id.equals(str(r, "Id"))) return r;
        return null;
    }

    /** Changes a row; a user's change also shows in the account rows of that user (the columns they share). */
    private JsonObject merge(String name, String id, JsonObject change) {
        JsonObject row = find(name, id);
        if (row != null) for (Map.Entry<String, JsonElement> e : change.entrySet()) if (!e.getKey().equals("Id")) row.add(e.getKey(), e.getValue());
        if (row != null && name.equalsIgnoreCase("usuario")) {
            for (JsonObject account : table("smartpanic")) {
                if (!id.equals(str(account, "usu_iidkey"))) continue;
                for (Map.Entry<String, JsonElement> e : change.entrySet()) if (account.has(e.getKey()) && !e.getKey().equals("Id")) account.add(e.getKey(), e.getValue());
            }
        }
        return row;
    }

    /**
     * {success, total, rows}: the rows that pass filter and query parameters (and an event history's
     * FechaDesde/FechaHasta range), sorted, then paged by start/limit.
     */
    private JsonObject search(String name, Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        String[] params = PARAM_COLUMNS.getOrDefault(name.toLowerCase(Locale.ROOT), new String[0]);
        JsonArray filters = parseArray(q.get("filter"));
        String from = q.getOrDefault("fechadesde", ""), to = q.getOrDefault("fechahasta", "");
        for (JsonObject r : table(name)) {
            boolean keep = from.isEmpty() || to.isEmpty() || inRange(str(r, "rec_tfechahora"), from, to);
            for (JsonElement f : filters) {
                JsonObject filter = f.getAsJsonObject();
                keep &= passes(r, str(filter, "property"), filter.get("value"));
            }
            for (int i = 0; i < params.length; i += 2) {
                String value = q.getOrDefault(params[i], "");
                keep &= value.isEmpty() || value.equals(str(r, params[i + 1]));
            }
            if (keep) rows.add(r);
        }
        JsonArray sort = parseArray(q.get("sort"));
        if (sort.size() > 0) {
            String prop = str(sort.get(0).getAsJsonObject(), "property");
            Comparator<JsonObject> byProp = Comparator.comparing(r -> str(r, prop));
            rows.sort("DESC".equalsIgnoreCase(str(sort.get(0).getAsJsonObject(), "direction")) ? byProp.reversed() : byProp);
        }
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "1000"));
        JsonArray page = new JsonArray();
        for (int i = start; i < rows.size() && i < start + limit; i++) page.add(rows.get(i));
        return wrap(page, rows.size());
    }

    /** An event time (yyyy-MM-ddTHH:mm:ss) from the start of FechaDesde (MM-dd-yyyy) to FechaHasta (MM-dd-yyyy HH:mm:ss). */
    private static boolean inRange(String time, String from, String to) {
        String t = time.replace('T', ' ');
        return t.compareTo(ymd(from)) >= 0 && t.compareTo(ymd(to)) <= 0;
    }

    /** "MM-dd-yyyy[ HH:mm:ss]" as "yyyy-MM-dd[ HH:mm:ss]", which orders as text. */
    private static String ymd(String mdy) {
        return mdy.substring(6, 10) + "-" + mdy.substring(0, 5) + mdy.substring(10);
    }

    /**
     * One ExtJS filter: "column" equals; "column:NOT" / ":NOTININT" not one of a comma list; ":IN" one of it;
     * ":LIKENOT" does not contain; ":ISNOTNULLOREMPTYTRIM" not blank. A column the rows lack does not filter.
     */
    private static boolean passes(JsonObject row, String property, JsonElement value) {
        String[] parts = property.split(":");
        String column = null;
        for (String k : row.keySet()) if (k.equalsIgnoreCase(parts[0])) column = k;
        if (column == null) return true;
        String actual = str(row, column).trim();
        String wanted = value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        List<String> list = new ArrayList<>();
        for (String w : wanted.split(",")) list.add(w.trim().toLowerCase(Locale.ROOT));
        switch (parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "") {
            case "": return actual.equalsIgnoreCase(wanted.trim());
            case "NOT": case "NOTININT": return !list.contains(actual.toLowerCase(Locale.ROOT));
            case "IN": return list.contains(actual.toLowerCase(Locale.ROOT));
            case "LIKENOT": return !actual.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
            case "ISNOTNULLOREMPTYTRIM": return !actual.isEmpty();
            default: return true;
        }
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────────────────────

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject first(JsonArray rows, String key, String value) {
        for (JsonElement r : rows) if (str(r.getAsJsonObject(), key).equals(value)) return r.getAsJsonObject();
        return null;
    }

    private static JsonObject wrap(JsonArray rows, int total) {
        JsonObject o = ok();
        o.addProperty("total", total);
        o.add("rows", rows);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    private static JsonArray parseArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** Query parameters, names in lower case, values decoded. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(name).toLowerCase(Locale.ROOT), decode(value));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The body as a JSON object: JSON text, or form fields (a field holding a JSON object is merged in). */
    private static JsonObject json(byte[] body, Map<String, String> q) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) e = JsonParser.parseString(e.getAsString());
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        JsonObject o = new JsonObject();
        if (text.isEmpty() || text.startsWith("[")) return o;
        for (Map.Entry<String, String> field : query(text).entrySet()) {
            JsonElement value = null;
            try {
                value = JsonParser.parseString(field.getValue());
            } catch (RuntimeException ignored) {
            }
            if (value != null && value.isJsonObject()) value.getAsJsonObject().entrySet().forEach(v -> o.add(v.getKey(), v.getValue()));
            else o.addProperty(field.getKey(), field.getValue());
        }
        return o;
    }

    /** "video\abc" or "/panel/BUTTONS/" become "video/abc" and "panel/buttons". */
    private static String folderKey(String folder) {
        return folder.replace('\\', '/').replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
    }

    /** An alarm code's map icon (/images/codala/<code>.png): the same one-pixel image for every code. */
    private void sendIcon(HttpExchange ex) throws IOException {
        byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        String key = folderKey(path);
        byte[] bytes = files.get(key);
        String name = key.substring(key.lastIndexOf('/') + 1);
        if (bytes == null) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) if (f.getKey().endsWith("/" + name)) bytes = f.getValue();
        }
        if (bytes == null && key.contains("/")
                && seededFiles(key.substring(0, key.lastIndexOf('/'))).stream().anyMatch(name::equalsIgnoreCase)) {
            // A file the seed lists in a folder: a plain 64-pixel square that shows.
            java.awt.image.BufferedImage square = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) square.setRGB(x, y, 0x37474F);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(square, "png", png);
            bytes = png.toByteArray();
        }
        if (bytes == null) {
            send(ex, 404, error("no file " + path));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".3gp") ? "audio/3gpp" : "image/jpeg";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
