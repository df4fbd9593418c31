/*
 * Stand-in for the app's REST server, which can't be had here (not part of the app): a small
 * working replacement of every endpoint that br.com.ralvilia.api.services declares (Retrofit 1.9,
 * `auth_token` query, JSON in snake_case, dates yyyy-MM-dd'T'HH:mm:ssZ). Its data starts from a
 * seed file (stubs/server/seed.json) and every call reads or changes it in memory. The S3 bucket
 * of the picture uploads is served on the same port by S3Bucket.
 *
 * Start: mvn -q test-compile exec:java  (127.0.0.1, the port of the manifest's api_endpoint;
 * -Dexec.args="<seed> <port>" to change them).
 * In-process (tests): int port = server.start(0, seed); ... server.stop();
 * data() is the live store, job(id) one job, object(path) the bytes of an upload.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final Gson GSON = new Gson();

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final S3Bucket s3 = new S3Bucket();
    private JsonObject data;
    private int lastId;
    private HttpServer http;
    private ExecutorService executor;
    boolean log;

    public ApiServer() {
        // Sign-in and the device calls carry no auth_token (see AuthService, DeviceService,
        // PositionsService): they are the only open routes.
        open("POST", "/api/users/sign_in", c -> {
            Map<String, String> f = c.form();
            return signIn(f.get("email"), f.get("password"));
        });
        open("POST", "/api/devices", c -> {
            Map<String, String> f = c.form();
            JsonObject device = device(f.get("uuid"));
            f.forEach(device::addProperty);
            device.addProperty("registered_at", now());
            return new JsonPrimitive(f.get("uuid"));
        });
        open("POST", "/api/devices/{}/locations", c -> {
            JsonElement body = c.json();
            arr(device(c.arg(1)), "positions").addAll(body.isJsonArray() ? body.getAsJsonArray() : one(body));
            return new JsonPrimitive("ok");
        });
        open("POST", "/api/devices/{}/tracks", c -> {
            arr(device(c.arg(1)), "tracks").add(c.json());
            return new JsonPrimitive("ok");
        });
        open("POST", "/api/devices/{}/status", c -> {
            JsonObject device = device(c.arg(1));
            device.add("status", c.json());
            device.addProperty("status_at", now());
            return new JsonPrimitive("ok");
        });

        on("GET", "/api/accounts", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : all("accounts")) {
                if (member(c.user, str(a, "name"))) out.add(a);
            }
            return out;
        });
        on("GET", "/api/{}/users", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : all("users")) {
                if (member(u, str(c.account, "name"))) out.add(publicUser(u));
            }
            return out;
        });
        on("GET", "/api/{}/jobs", c -> jobs(c, false));
        on("GET", "/api/{}/history", c -> jobs(c, true));
        on("POST", "/api/{}/events", this::events);
        on("POST", "/api/{}/tasks", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.json().getAsJsonArray()) {
                JsonObject task = e.getAsJsonObject();
                task.addProperty("dirty", false);
                JsonArray tasks = arr(job(c, str(task, "job_id")), "tasks");
                JsonObject old = find(tasks, "uuid", str(task, "uuid"));
                if (old == null) old = find(tasks, "id", str(task, "id"));
                if (old != null) tasks.set(tasks.asList().indexOf(old), task);
                else tasks.add(task);
                out.add(task);
            }
            return out;
        });
        on("GET", "/api/{}/lists/{}", c -> {
            JsonObject lists = obj(obj(data, "lists"), str(c.account, "name"));
            return lists.has(c.arg(2)) ? lists.get(c.arg(2)) : new JsonArray();
        });
        on("GET", "/api/{}/routes", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : all("routes")) {
                if (mine(c, r)) out.add(route(c, r));
            }
            return out;
        });
        on("POST", "/api/{}/routes/{}/start", c -> moveRoute(c, "waiting", "started", "started_at"));
        on("POST", "/api/{}/routes/{}/finish", c -> {
            // A paused route may finish too; its open pause ends with it.
            JsonObject r = routeOf(c, c.arg(2));
            boolean paused = r != null && "paused".equals(str(r, "state"));
            if (paused) closePause(r);
            return moveRoute(c, paused ? "paused" : "started", "finished", "finished_at");
        });
        on("POST", "/api/{}/routes/{}/pause", c -> {
            // A pause is a time record left open until the route restarts or finishes.
            moveRoute(c, "started", "paused", null);
            JsonObject options = c.json().getAsJsonObject();
            JsonObject record = new JsonObject();
            record.addProperty("id", newId());
            record.addProperty("title", reasonTitle(c, str(options, "reason")));
            record.addProperty("starts_at", now());
            record.add("form_data", options);
            JsonObject r = routeOf(c, c.arg(2));
            arr(r, "time_records").add(record);
            r.add("pause_id", record.get("id"));
            return route(c, r);
        });
        on("POST", "/api/{}/routes/{}/restart", c -> {
            JsonObject r = routeOf(c, c.arg(2));
            if (r != null && "paused".equals(str(r, "state"))) closePause(r);
            return moveRoute(c, "paused", "started", null);
        });
        on("POST", "/api/{}/time_records", c -> {
            JsonObject body = c.json().getAsJsonObject();
            JsonObject r = routeOf(c, str(body, "route_id"));
            if (r == null) throw new ApiError(422, "Jornada não encontrada.");
            JsonObject record = new JsonObject();
            record.addProperty("id", newId());
            fillTimeRecord(c, r, record, body);
            arr(r, "time_records").add(record);
            return record;
        });
        on("PUT", "/api/{}/time_records/{}", c -> {
            JsonObject r = routeOfRecord(c, c.arg(2));
            JsonObject record = find(arr(r, "time_records"), "id", c.arg(2));
            JsonObject body = record.getAsJsonObject("form_data").deepCopy();
            c.json().getAsJsonObject().entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
            fillTimeRecord(c, r, record, body);
            return record;
        });
        on("DELETE", "/api/{}/time_records/{}", c -> {
            JsonObject r = routeOfRecord(c, c.arg(2));
            arr(r, "time_records").remove(find(arr(r, "time_records"), "id", c.arg(2)));
            return new JsonObject();
        });
        on("GET", "/api/{}/reimbursements", c -> search(c, mineOf(c, all("reimbursements"))));
        on("POST", "/api/{}/jobs/{}/pictures", c -> {
            JsonObject job = job(c, c.arg(2));
            JsonObject picture = new JsonObject();
            int id = newId();
            picture.addProperty("id", id);
            picture.addProperty("account", str(c.account, "name"));
            picture.add("job_id", job.get("id"));
            picture.addProperty("event_uuid", c.query("event_uuid"));
            picture.add("user_id", c.user.get("id"));
            for (Multipart part : Multipart.parse(c.header("Content-Type"), c.body)) {
                if (part.filename == null) {
                    picture.add(part.name, JsonParser.parseString(part.text()));
                } else {
                    String path = "pictures/" + id + "/" + part.filename;
                    s3.put(path, part.bytes, part.contentType);
                    picture.addProperty(part.name, path);
                }
            }
            arr(data, "pictures").add(picture);
            return new JsonPrimitive(String.valueOf(id));
        });
        on("POST", "/api/{}/jobs/{}/seals/check", c -> {
            String seal = c.form().get("seal");
            for (JsonElement s : arr(job(c, c.arg(2)), "seals")) {
                if (s.getAsString().equals(seal)) return new JsonPrimitive("ok");
            }
            throw new ApiError(422, "Lacre inválido.");
        });
        on("POST", "/api/{}/jobs/{}/tracks", c -> {
            JsonObject track = c.json().getAsJsonObject();
            track.add("job_id", job(c, c.arg(2)).get("id"));
            track.addProperty("account", str(c.account, "name"));
            arr(data, "tracks").add(track);
            return new JsonPrimitive("ok");
        });
        on("GET", "/api/{}/tickets/current", c -> {
            JsonObject current = null;
            for (JsonObject t : mineOf(c, all("tickets"))) {
                if ("open".equals(str(t, "state"))) current = t;
            }
            if (current == null) throw new ApiError(404, "Nenhum chamado aberto.");
            return current;
        });
        on("GET", "/api/{}/tickets/{}", c -> ticket(c, c.arg(2)));
        on("POST", "/api/{}/tickets/{}/comment", c -> {
            JsonObject ticket = ticket(c, c.arg(2));
            JsonObject comment = new JsonObject();
            comment.add("comment", c.json());
            comment.add("user", publicUser(c.user));
            comment.addProperty("created_at", now());
            arr(ticket, "comments").add(comment);
            return ticket;
        });
        on("POST", "/api/{}/tickets", c -> {
            JsonObject ticket = c.json().getAsJsonObject();
            ticket.addProperty("id", newId());
            ticket.addProperty("account", str(c.account, "name"));
            ticket.add("user_id", c.user.get("id"));
            ticket.addProperty("state", "open");
            ticket.addProperty("created_at", now());
            arr(data, "tickets").add(ticket);
            return ticket;
        });
    }

    // ------------------------------------------------------------------ in-process API

    /** Loads the seed and listens on 127.0.0.1:port (0 picks a free port); returns the port. */
    public int start(int port, Path seed) throws IOException {
        data = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        lastId = maxId(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live store: the seed plus everything the calls added ("events", "pictures", "devices"...). */
    public synchronized JsonObject data() {
        return data;
    }

    public synchronized JsonObject job(int id) {
        return find(arr(data, "jobs"), "id", String.valueOf(id));
    }

    /** Bytes of an upload: an S3 object as "bucket/key", a multipart picture as "pictures/id/file". */
    public byte[] object(String path) {
        return s3.get(path);
    }

    /** Checks the password and hands out a new token, as POST /api/users/sign_in does. */
    public synchronized JsonObject signIn(String email, String password) {
        for (JsonObject u : all("users")) {
            if (str(u, "email").equalsIgnoreCase(String.valueOf(email)) && str(u, "password").equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                JsonObject info = publicUser(u);
                info.addProperty("auth_token", token);
                return info;
            }
        }
        throw new ApiError(401, "E-mail ou senha inválidos.");
    }

    public static void main(String[] args) throws Exception {
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/server/seed.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : manifestPort();
        ApiServer server = new ApiServer();
        server.log = true;
        port = server.start(port, seed);
        System.out.println("Server stand-in (REST API + S3) on http://127.0.0.1:" + port + ", seed " + seed + "; Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    private static int manifestPort() throws IOException {
        Matcher m = Pattern.compile("\"api_endpoint\"\\s+android:value=\"[^\"]*:(\\d+)")
                .matcher(Files.readString(Paths.get("src/main/AndroidManifest.xml")));
        if (!m.find()) throw new IllegalStateException("No port in the manifest's api_endpoint meta-data");
        return Integer.parseInt(m.group(1));
    }

    // ------------------------------------------------------------------ jobs, events, routes

    private JsonArray jobs(Call c, boolean history) {
        JsonArray out = new JsonArray();
        for (JsonObject j : all("jobs")) {
            if (str(c.account, "name").equals(str(j, "account")) && assignedToMe(c, j)
                    && terminal(c.account, str(j, "state")) == history) out.add(j);
        }
        return history ? search(c, out) : out;
    }

    private boolean assignedToMe(Call c, JsonObject job) {
        JsonElement to = job.get("assigned_to");
        return to == null || to.isJsonNull() || to.getAsJsonObject().get("id").equals(c.user.get("id"));
    }

    /** A state the account's workflow has no moves from ends the job (it goes to the history). */
    private static boolean terminal(JsonObject account, String state) {
        JsonElement moves = obj(account, "workflow").get(state);
        return moves == null || !moves.isJsonObject() || moves.getAsJsonObject().size() == 0;
    }

    /** Stores the events; each one with a job moves it along the account's workflow. */
    private JsonElement events(Call c) {
        JsonElement last = new JsonObject();
        JsonArray events = c.json().getAsJsonArray();
        // Every job is looked up first, so a batch with an unknown job changes nothing.
        for (JsonElement e : events) {
            if (str(e.getAsJsonObject(), "job_id") != null) job(c, str(e.getAsJsonObject(), "job_id"));
        }
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            // A batch sent again (the app deletes its events only after the whole sync) is not
            // applied twice.
            String jobId = str(event, "job_id");
            if (jobId != null) last = job(c, jobId);
            if (str(event, "uuid") != null && received(event)) continue;
            event.addProperty("account", str(c.account, "name"));
            event.add("user_id", c.user.get("id"));
            event.addProperty("received_at", now());
            arr(data, "events").add(event);
            if (jobId != null) {
                JsonObject job = (JsonObject) last;
                JsonElement moves = obj(c.account, "workflow").get(str(job, "state"));
                String type = str(event, "type");
                if (moves != null && moves.isJsonObject() && moves.getAsJsonObject().has(type)) {
                    String state = moves.getAsJsonObject().get(type).getAsString();
                    job.addProperty("state", state);
                    if (terminal(c.account, state)) job.addProperty("finished_at", now());
                }
            }
            if ("reimbursement".equals(str(event, "type"))) reimbursement(c, event);
        }
        return last;
    }

    private boolean received(JsonObject event) {
        for (JsonObject old : all("events")) {
            if (str(event, "uuid").equals(str(old, "uuid")) && Objects.equals(str(event, "type"), str(old, "type"))
                    && Objects.equals(str(event, "job_id"), str(old, "job_id"))) return true;
        }
        return false;
    }

    /** A reimbursement form sent as an event becomes a pending reimbursement. */
    private void reimbursement(Call c, JsonObject event) {
        JsonObject r = event.has("form_data") ? event.getAsJsonObject("form_data").deepCopy() : new JsonObject();
        r.addProperty("id", newId());
        r.addProperty("account", str(c.account, "name"));
        r.add("user_id", c.user.get("id"));
        r.addProperty("status", "pending");
        if (r.has("amount")) {
            String amount = r.get("amount").getAsString().replaceAll("[^0-9,.-]", "");
            if (amount.contains(",")) amount = amount.replace(".", "").replace(',', '.');
            double value = amount.isEmpty() ? 0 : Double.parseDouble(amount);
            r.addProperty("amount", value);
            r.addProperty("remaining_amount", value);
        }
        r.addProperty("has_partial_payments", false);
        r.add("payments", new JsonArray());
        r.addProperty("created_at", now());
        arr(data, "reimbursements").add(r);
    }

    /** A route as the app reads it: with its open jobs, waypoints and time records. */
    private JsonObject route(Call c, JsonObject r) {
        JsonObject out = r.deepCopy();
        JsonArray jobs = new JsonArray();
        for (JsonObject j : all("jobs")) {
            if (r.get("id").equals(j.get("route_id")) && !terminal(c.account, str(j, "state"))) jobs.add(j);
        }
        out.add("jobs", jobs);
        arr(out, "waypoints");
        arr(out, "time_records");
        return out;
    }

    private JsonObject moveRoute(Call c, String from, String to, String stamp) {
        JsonObject r = routeOf(c, c.arg(2));
        if (r == null) throw new ApiError(404, "Jornada não encontrada.");
        if (!from.equals(str(r, "state"))) {
            throw new ApiError(422, "A jornada está " + str(r, "state") + " e não pode passar a " + to + ".");
        }
        r.addProperty("state", to);
        if (stamp != null) r.addProperty(stamp, now());
        JsonElement options = c.json();
        if (options.isJsonObject() && options.getAsJsonObject().size() > 0) r.add(to + "_data", options);
        return route(c, r);
    }

    private void closePause(JsonObject r) {
        JsonObject pause = find(arr(r, "time_records"), "id", str(r, "pause_id"));
        if (pause != null) pause.addProperty("ends_at", now());
        r.remove("pause_id");
    }

    private JsonObject routeOf(Call c, String id) {
        JsonObject r = find(arr(data, "routes"), "id", id);
        return r != null && mine(c, r) ? r : null;
    }

    private JsonObject routeOfRecord(Call c, String recordId) {
        for (JsonObject r : all("routes")) {
            if (mine(c, r) && find(arr(r, "time_records"), "id", recordId) != null) return r;
        }
        throw new ApiError(404, "Registro não encontrado.");
    }

    /** Checks a pause form (reason, start_hour, end_hour as HH:mm) and writes it into the record. */
    private void fillTimeRecord(Call c, JsonObject route, JsonObject record, JsonObject form) {
        if (!"started".equals(str(route, "state"))) throw new ApiError(422, "A jornada não está em andamento.");
        String reason = str(form, "reason");
        if (reason == null || reason.isBlank() || reason.startsWith("<")) throw new ApiError(422, "Informe o motivo.");
        LocalTime start = hour(str(form, "start_hour"));
        if (start == null) throw new ApiError(422, "Informe a hora de início.");
        String endText = str(form, "end_hour");
        LocalTime end = hour(endText);
        if (endText != null && !endText.isEmpty() && (end == null || end.isBefore(start))) {
            throw new ApiError(422, "A hora fim deve ser depois da hora início.");
        }
        form.remove("route_id");
        record.addProperty("title", reasonTitle(c, reason));
        record.addProperty("starts_at", today(start));
        record.remove("ends_at");
        if (end != null) record.addProperty("ends_at", today(end));
        record.add("form_data", form);
    }

    /** The label of a pause reason, from the account's "pause_reasons" list. */
    private String reasonTitle(Call c, String reason) {
        JsonElement list = obj(obj(data, "lists"), str(c.account, "name")).get("pause_reasons");
        if (list != null) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (String.valueOf(reason).equals(str(item, "code"))) return str(item, "value");
            }
        }
        return reason == null ? "Pausa" : reason;
    }

    private JsonObject job(Call c, String id) {
        JsonObject j = find(arr(data, "jobs"), "id", id);
        if (j == null || !str(c.account, "name").equals(str(j, "account")) || !assignedToMe(c, j)) {
            throw new ApiError(404, "Ordem " + id + " não encontrada.");
        }
        return j;
    }

    private JsonObject ticket(Call c, String id) {
        JsonObject t = find(arr(data, "tickets"), "id", id);
        if (t == null || !mine(c, t)) throw new ApiError(404, "Chamado " + id + " não encontrado.");
        return t;
    }

    private JsonObject device(String uuid) {
        if (uuid == null) throw new ApiError(400, "Dispositivo sem uuid.");
        JsonObject devices = obj(data, "devices");
        if (!devices.has(uuid)) devices.add(uuid, new JsonObject());
        return devices.getAsJsonObject(uuid);
    }

    // ------------------------------------------------------------------ users and search

    private static boolean member(JsonObject user, String account) {
        for (JsonElement a : arr(user, "accounts")) {
            if (a.getAsString().equals(account)) return true;
        }
        return false;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.remove("password");
        out.remove("accounts");
        return out;
    }

    /** The account's objects that belong to the caller (no user_id: everyone's). */
    private static boolean mine(Call c, JsonObject o) {
        JsonElement user = o.get("user_id");
        return str(c.account, "name").equals(str(o, "account")) && (user == null || user.equals(c.user.get("id")));
    }

    private List<JsonObject> mineOf(Call c, List<JsonObject> list) {
        list.removeIf(o -> !mine(c, o));
        return list;
    }

    /** Keeps what has the `q` query in any of its texts or numbers (case-insensitive). */
    private static JsonArray search(Call c, Iterable<?> items) {
        String q = c.query("q");
        JsonArray out = new JsonArray();
        for (Object o : items) {
            if (q == null || q.isBlank() || contains((JsonElement) o, q.toLowerCase())) out.add((JsonElement) o);
        }
        return out;
    }

    private static boolean contains(JsonElement e, String q) {
        if (e.isJsonPrimitive()) return e.getAsString().toLowerCase().contains(q);
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (contains(x, q)) return true;
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                if (!x.getKey().equals("password") && contains(x.getValue(), q)) return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ JSON helpers

    private List<JsonObject> all(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(data, key)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        // Ids arrive as 101 or 101.0 or "101": all read as "101".
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) ? String.valueOf((long) d) : e.getAsString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : a) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) max = Math.max(max, maxId(x));
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                JsonElement v = x.getValue();
                if (x.getKey().equals("id") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, v.getAsInt());
                }
                max = Math.max(max, maxId(v));
            }
        }
        return max;
    }

    private int newId() {
        return ++lastId;
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    private static LocalTime hour(String text) {
        try {
            return text == null ? null : LocalTime.parse(text.trim(), DateTimeFormatter.ofPattern("H:mm"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String today(LocalTime time) {
        return new SimpleDateFormat(DATE_FORMAT).format(
                Date.from(LocalDate.now().atTime(time).atZone(ZoneId.systemDefault()).toInstant()));
    }

    // ------------------------------------------------------------------ HTTP

    private interface Handler {
        JsonElement handle(Call c) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean authed;
        final boolean accountScoped;
        final Handler handler;

        Route(String method, String path, boolean authed, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.authed = authed;
            this.accountScoped = path.startsWith("/api/{}/");
            this.handler = handler;
        }
    }

    private void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    private void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Call {
        final HttpExchange ex;
        final Matcher m;
        final byte[] body;
        final Map<String, String> query;
        JsonObject user;
        JsonObject account;

        Call(HttpExchange ex, Matcher m, byte[] body) {
            this.ex = ex;
            this.m = m;
            this.body = body;
            this.query = decode(ex.getRequestURI().getRawQuery());
        }

        String arg(int i) {
            return m.group(i);
        }

        String query(String name) {
            return query.get(name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonElement json() {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonNull()) return new JsonObject();
            return e;
        }

        Map<String, String> form() {
            return decode(new String(body, StandardCharsets.UTF_8));
        }

        static Map<String, String> decode(String s) {
            Map<String, String> out = new HashMap<>();
            if (s == null || s.isEmpty()) return out;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return out;
        }
    }

    /** Reads the multipart/form-data body of the picture upload (PicturesService.save). */
    static final class Multipart {
        String name;
        String filename;
        String contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        static List<Multipart> parse(String contentType, byte[] body) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
            if (!b.find()) throw new ApiError(400, "Multipart sem boundary.");
            // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + b.group(1);
            List<Multipart> parts = new ArrayList<>();
            int at = all.indexOf(delimiter);
            while (at >= 0 && !all.startsWith("--", at + delimiter.length())) {
                int start = at + delimiter.length();
                int headersEnd = all.indexOf("\r\n\r\n", start);
                int next = headersEnd < 0 ? -1 : all.indexOf("\r\n" + delimiter, headersEnd);
                if (next < 0) throw new ApiError(400, "Multipart incompleto.");
                String headers = all.substring(start, headersEnd);
                Multipart part = new Multipart();
                part.name = attribute(headers, "[; ]name=\"([^\"]*)\"");
                part.filename = attribute(headers, "filename=\"([^\"]*)\"");
                part.contentType = attribute(headers, "(?i)content-type:\\s*([^\r\n]+)");
                part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next);
                parts.add(part);
                at = next + 2;
            }
            return parts;
        }

        private static String attribute(String headers, String regex) {
            Matcher m = Pattern.compile(regex).matcher(headers);
            return m.find() ? m.group(1).trim() : null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status = 200;
        JsonElement out = null;
        try {
            if (!path.startsWith("/api/")) {
                status = s3.handle(ex);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (!r.method.equals(method) || !m.matches()) continue;
                Call c = new Call(ex, m, body);
                synchronized (this) {
                    if (r.authed) {
                        c.user = tokens.get(c.query("auth_token"));
                        if (c.user == null) throw new ApiError(401, "Sessão inválida, entre novamente.");
                    }
                    if (r.accountScoped) {
                        c.account = find(arr(data, "accounts"), "name", c.arg(1));
                        if (c.account == null || !member(c.user, c.arg(1))) {
                            throw new ApiError(404, "Conta " + c.arg(1) + " não encontrada.");
                        }
                    }
                    out = r.handler.handle(c);
                }
                break;
            }
            if (out == null) throw new ApiError(404, "Recurso não encontrado: " + method + " " + path);
        } catch (ApiError e) {
            status = e.status;
            out = message(e.getMessage());
        } catch (JsonParseException | IllegalStateException e) {
            status = 400;
            out = message("Requisição inválida: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = message("Erro no servidor: " + e);
        } finally {
            if (out != null) reply(ex, status, out);
            if (log) System.out.println(method + " " + path + " -> " + status);
        }
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static void reply(HttpExchange ex, int status, JsonElement out) throws IOException {
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
