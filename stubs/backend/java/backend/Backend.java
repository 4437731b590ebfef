// Stand-in for the site's server (the PHP pages under https://<host>/json/, /apps/, ...): a plain HTTPS server
// that answers every page from the data files in stubs/backend/data/*.json:
//   {"tables": {"<name>": [row, ...]}, "pages": {"<path>": [{"when": {field: value}, "answer": template}, ...]}}
// First case whose "when" matches answers ("*" = present and not empty, "" = absent or empty); no match = empty line.
// Templates: "${field}" in strings; {"$rows"|"$row"|"$count": table, "match": {rowKey: field}, "search": {rowKey: field},
// "page": field, "size": n}; keys starting with "_" are dropped; a string answer is sent as plain text.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every HTTPS path on port 443 from JSON data files. Each request is decoded into a field
 * map and recorded. It is then answered by a test override for its path, or else by the first
 * matching case, whose template is expanded against the fields and the loaded tables.
 */
public class Backend {

    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> fields;

        Request(String host, String path, Map<String, String> fields) {
            this.host = host;
            this.path = path;
            this.fields = Collections.unmodifiableMap(fields);
        }

        @Override
        public String toString() {
            return host + path + " " + fields;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]*)\\}");

    private static HttpsServer server;
    private static final Map<String, JsonArray> tables = new LinkedHashMap<>();
    private static final Map<String, JsonArray> pages = new LinkedHashMap<>();
    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, JsonElement> overrides = new ConcurrentHashMap<>();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            load(new File("stubs/backend/data"));
            char[] pass = "evraro".toCharArray();
            KeyStore ks = KeyStore.getInstance(new File("stubs/backend/backend.jks"), pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread so that the server's dispatcher thread is a daemon too
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot start", e);
        }
    }

    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clear() {
        requests.clear();
        overrides.clear();
    }

    public static void answer(String path, String jsonAnswer) {
        overrides.put(path, JsonParser.parseString(jsonAnswer));
    }

    public static Request last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    private static void load(File dir) throws Exception {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no data folder " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File f : files) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
                merge(tables, data.getAsJsonObject("tables"));
                merge(pages, data.getAsJsonObject("pages"));
            } catch (Exception e) {
                throw new IllegalStateException("bad data file " + f, e);
            }
        }
    }

    private static void merge(Map<String, JsonArray> into, JsonObject from) {
        if (from != null) {
            for (Map.Entry<String, JsonElement> e : from.entrySet()) {
                into.computeIfAbsent(e.getKey(), k -> new JsonArray()).addAll(e.getValue().getAsJsonArray());
            }
        }
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            Charset charset = type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
            Map<String, String> fields = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), charset, fields);
            parse(new String(ex.getRequestBody().readAllBytes(), charset), charset, fields);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) {
                host = host.substring(0, host.indexOf(':'));
            }
            Request request = new Request(host, ex.getRequestURI().getPath(), fields);
            requests.add(request);

            // An override set by answer takes precedence over the data-file cases for that path
            // until clear removes it.
            JsonElement template = overrides.get(request.path);
            if (template == null) {
                template = choose(pages.get(request.path), request);
            }
            String text = "";
            String contentType = "text/html; charset=utf-8";
            if (template != null) {
                JsonElement answer = expand(template, request);
                if (answer.isJsonPrimitive() && answer.getAsJsonPrimitive().isString()) {
                    text = answer.getAsString();
                } else {
                    text = GSON.toJson(answer);
                    contentType = "application/json; charset=utf-8";
                }
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", contentType);
            // Every request gets status 200, even when no case matches; an empty text is sent with
            // length -1, which means no body.
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parse(String s, Charset charset, Map<String, String> fields) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                fields.put(decode(key, charset), decode(value, charset));
            }
        }
    }

    private static String decode(String s, Charset charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static JsonElement choose(JsonArray cases, Request request) {
        if (cases == null) {
            return null;
        }
        for (JsonElement c : cases) {
            JsonObject when = c.getAsJsonObject().getAsJsonObject("when");
            boolean ok = true;
            if (when != null) {
                for (Map.Entry<String, JsonElement> w : when.entrySet()) {
                    String want = w.getValue().getAsString();
                    String have = request.fields.getOrDefault(w.getKey(), "");
                    // A "*" wants the field present and non-empty; any other value must equal the
                    // field, and a missing field counts as an empty string.
                    ok &= want.equals("*") ? !have.isEmpty() : want.equals(have);
                }
            }
            if (ok) {
                return c.getAsJsonObject().get("answer");
            }
        }
        return null;
    }

    private static JsonElement expand(JsonElement t, Request request) {
        if (t.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : t.getAsJsonArray()) {
                out.add(expand(e, request));
            }
            return out;
        }
        if (t.isJsonPrimitive() && t.getAsJsonPrimitive().isString()) {
            Matcher m = VAR.matcher(t.getAsString());
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(request.fields.getOrDefault(m.group(1), "")));
            }
            m.appendTail(sb);
            return new JsonPrimitive(sb.toString());
        }
        if (!t.isJsonObject()) {
            return t;
        }
        JsonObject o = t.getAsJsonObject();
        if (o.has("$rows") || o.has("$row") || o.has("$count")) {
            return query(o, request);
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.add(e.getKey(), expand(e.getValue(), request));
            }
        }
        return out;
    }

    private static JsonElement query(JsonObject q, Request request) {
        String name = q.has("$rows") ? q.get("$rows").getAsString() : q.has("$row") ? q.get("$row").getAsString() : q.get("$count").getAsString();
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement row : tables.getOrDefault(name, new JsonArray())) {
            if (passes(row, q.getAsJsonObject("match"), request, false) && passes(row, q.getAsJsonObject("search"), request, true)) {
                rows.add(row);
            }
        }
        if (q.has("$count")) {
            return new JsonPrimitive(rows.size());
        }
        if (q.has("$row")) {
            return rows.isEmpty() ? JsonNull.INSTANCE : expand(rows.get(0), request);
        }
        if (q.has("size")) {
            int size = q.get("size").getAsInt();
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(request.fields.getOrDefault(q.has("page") ? q.get("page").getAsString() : "", "1")));
            } catch (NumberFormatException e) {
                // not a number: the first page
            }
            // Example: size 10 and page field "3" keep rows 20 to 29. A page past the end gives an
            // empty list, and a page below 1 or one that is not a number gives the first page.
            rows = rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
        }
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            out.add(expand(row, request));
        }
        return out;
    }

    private static boolean passes(JsonElement row, JsonObject filters, Request request, boolean search) {
        if (filters == null) {
            return true;
        }
        for (Map.Entry<String, JsonElement> f : filters.entrySet()) {
            String want = request.fields.getOrDefault(f.getValue().getAsString(), "");
            if (want.isEmpty()) {
                continue;
            }
            JsonElement v = row;
            for (String part : f.getKey().split("\\.")) {
                v = v != null && v.isJsonObject() ? v.getAsJsonObject().get(part) : null;
            }
            if (v == null || v.isJsonNull()) {
                return false;
            }
            String have = v.isJsonPrimitive() ? v.getAsString() : v.toString();
            // Search ignores case and accents by comparing NFD-normalized text with combining
            // marks removed, and tests containment; match needs exact equality.
            if (search ? !plain(have).contains(plain(want)) : !have.equals(want)) {
                return false;
            }
        }
        return true;
    }

    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
