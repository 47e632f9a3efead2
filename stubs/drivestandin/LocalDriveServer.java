// Stand-in for the Google Drive v3 server: a small working replacement, see README. It serves, on this
// machine, the Drive v3 calls the app's backup makes (files.list with its query, files.create of a folder,
// a resumable upload, files.get with alt=media) and keeps the files in a folder on disk.
package drivestandin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Run: java -cp CLASSPATH drivestandin.LocalDriveServer [port] [folder]; it prints the root URL to give the
 * app (system property driveRootUrl). Each file is kept as ID.json (metadata) and ID.bin (content).
 */
public final class LocalDriveServer {
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    /**
     * Only these clause forms are understood: equality, inequality and 'id' in parents. Drive's
     * query language also has or, not, contains, parentheses and comparisons, and any of those
     * makes parseQ throw, which handle turns into a 400 reply.
     */
    private static final Pattern CLAUSE = Pattern.compile(
            "\\s*(?:(\\w+)\\s*(=|!=)\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(true|false))|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents)\\s*");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    private final File dir;
    private final HttpServer server;
    private final Gson gson = new Gson();

    public LocalDriveServer(int port, File dir) throws IOException {
        this.dir = dir;
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot make " + dir);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "drive-standin-data");
        LocalDriveServer server = new LocalDriveServer(port, dir);
        server.start();
        System.out.println(server.getRootUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The root URL for Drive.Builder.setRootUrl, ending in "/". */
    public String getRootUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any Bearer token is accepted without being checked, whereas Drive verifies the token
            // and answers 401 when it is bad.
            if (auth == null || !auth.startsWith("Bearer ")) {
                sendError(ex, 401, "Login Required");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.equals("/drive/v3/files") && method.equals("GET")) {
                // Drive's fields, pageSize, pageToken and orderBy parameters are ignored here.
                // Every match comes back in one response, oldest first, with no nextPageToken.
                list(ex, query.get("q"));
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                JsonObject created = create(readJson(ex), null);
                sendJson(ex, 200, created);
            } else if (path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
                if (method.equals("POST")) startUpload(ex);
                else if (method.equals("PUT")) continueUpload(ex, query.get("upload_id"));
                else sendError(ex, 405, "Method not allowed");
            } else if (path.startsWith("/drive/v3/files/") && method.equals("GET")) {
                get(ex, path.substring("/drive/v3/files/".length()), "media".equals(query.get("alt")));
            } else {
                sendError(ex, 404, "Not found: " + method + " " + path);
            }
        } catch (IllegalArgumentException e) {
            sendError(ex, 400, e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void list(HttpExchange ex, String q) throws IOException {
        List<Map.Entry<String, String[]>> clauses = parseQ(q);
        List<JsonObject> files = new ArrayList<>();
        File[] metas = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (metas != null) {
            for (File meta : metas) {
                JsonObject file = JsonParser.parseString(read(meta)).getAsJsonObject();
                if (matches(file, clauses)) files.add(file);
            }
        }
        files.sort((a, b) -> a.get("createdTime").getAsString().compareTo(b.get("createdTime").getAsString()));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("kind", "drive#fileList");
        body.put("files", files);
        // Each file's full stored metadata is returned, while Drive v3 returns only a few default
        // fields unless the fields parameter asks for more.
        sendJson(ex, 200, gson.toJsonTree(body));
    }

    /** The clauses of a query joined by "and": field = 'v', field != 'v', trashed = false, 'id' in parents. */
    private static List<Map.Entry<String, String[]>> parseQ(String q) {
        List<Map.Entry<String, String[]>> clauses = new ArrayList<>();
        if (q == null || q.trim().isEmpty()) return clauses;
        for (String part : q.split("(?i)\\s+and\\s+")) {
            Matcher m = CLAUSE.matcher(part);
            if (!m.matches()) throw new IllegalArgumentException("Invalid Value in q: " + part);
            if (m.group(5) != null) {
                clauses.add(Map.entry("parents", new String[]{"in", unescape(m.group(5))}));
            } else {
                String value = m.group(3) != null ? unescape(m.group(3)) : m.group(4);
                clauses.add(Map.entry(m.group(1), new String[]{m.group(2), value}));
            }
        }
        return clauses;
    }

    private static boolean matches(JsonObject file, List<Map.Entry<String, String[]>> clauses) {
        for (Map.Entry<String, String[]> clause : clauses) {
            String op = clause.getValue()[0];
            String value = clause.getValue()[1];
            if (op.equals("in")) {
                boolean inParent = false;
                if (file.has("parents")) {
                    for (JsonElement parent : file.getAsJsonArray("parents")) {
                        inParent |= parent.getAsString().equals(value);
                    }
                }
                if (!inParent) return false;
                continue;
            }
            String actual = file.has(clause.getKey()) ? file.get(clause.getKey()).getAsString() : null;
            if (clause.getKey().equals("trashed") && actual == null) actual = "false";
            if (op.equals("=") != value.equals(actual)) return false;
        }
        return true;
    }

    private JsonObject create(JsonObject metadata, File content) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", id);
        file.addProperty("name", metadata.has("name") ? metadata.get("name").getAsString() : "Untitled");
        String mime = metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : "application/octet-stream";
        file.addProperty("mimeType", mime);
        // A file created without parents has none here, while Drive puts it in the user's root
        // folder, so a 'root' in parents query never finds it.
        if (metadata.has("parents")) file.add("parents", metadata.get("parents"));
        file.addProperty("createdTime", Instant.ofEpochMilli(System.currentTimeMillis()).toString());
        file.addProperty("trashed", false);
        if (!FOLDER_MIME.equals(mime)) {
            File bin = new File(dir, id + ".bin");
            if (content != null) Files.move(content.toPath(), bin.toPath());
            else Files.write(bin.toPath(), new byte[0]);
            file.addProperty("size", Long.toString(bin.length()));
        }
        Files.write(new File(dir, id + ".json").toPath(), file.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts a resumable upload: keeps the metadata and answers with the URL to PUT the content to. */
    private void startUpload(HttpExchange ex) throws IOException {
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        Files.write(new File(dir, uploadId + ".upload-meta").toPath(),
                readJson(ex).toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, uploadId + ".upload").toPath(), new byte[0]);
        ex.getResponseHeaders().set("Location",
                getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        ex.sendResponseHeaders(200, -1);
    }

    /** Takes a chunk of a resumable upload; once the last byte is in, the file is made. */
    private void continueUpload(HttpExchange ex, String uploadId) throws IOException {
        if (uploadId == null || !uploadId.matches("[0-9a-f]+") || !new File(dir, uploadId + ".upload").isFile()) {
            sendError(ex, 404, "No such upload");
            return;
        }
        File part = new File(dir, uploadId + ".upload");
        byte[] body = body(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long start = part.length();
        long total = -1;
        if (range != null) {
            Matcher m = CONTENT_RANGE.matcher(range);
            if (!m.matches()) throw new IllegalArgumentException("Bad Content-Range: " + range);
            if (m.group(1) != null) start = Long.parseLong(m.group(1));
            if (!m.group(3).equals("*")) total = Long.parseLong(m.group(3));
        }
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            out.seek(start);
            out.write(body);
        }
        if (total >= 0 && part.length() < total) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (part.length() - 1));
            ex.sendResponseHeaders(308, -1);
            return;
        }
        File meta = new File(dir, uploadId + ".upload-meta");
        JsonObject created = create(JsonParser.parseString(read(meta)).getAsJsonObject(), part);
        Files.delete(meta.toPath());
        sendJson(ex, 200, created);
    }

    private void get(HttpExchange ex, String id, boolean media) throws IOException {
        File meta = new File(dir, id + ".json");
        if (!id.matches("[0-9a-f]+") || !meta.isFile()) {
            sendError(ex, 404, "File not found: " + id);
            return;
        }
        if (!media) {
            sendJson(ex, 200, JsonParser.parseString(read(meta)));
            return;
        }
        byte[] content = Files.readAllBytes(new File(dir, id + ".bin").toPath());
        int from = 0;
        int to = content.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches() && content.length > 0) {
            from = (int) Math.min(Long.parseLong(m.group(1)), content.length - 1);
            if (!m.group(2).isEmpty()) to = (int) Math.min(Long.parseLong(m.group(2)), content.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int length = content.length == 0 ? 0 : to - from + 1;
        ex.sendResponseHeaders(m != null && m.matches() && content.length > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content, from, length);
        }
    }

    private JsonObject readJson(HttpExchange ex) throws IOException {
        String body = new String(body(ex), StandardCharsets.UTF_8);
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private void sendJson(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendError(HttpExchange ex, int status, String message) throws IOException {
        // Drive's error body also carries an errors array with domain and reason, which this one
        // leaves out.
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        sendJson(ex, status, body);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The request body, unzipped when the client sent it gzip-encoded. */
    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
