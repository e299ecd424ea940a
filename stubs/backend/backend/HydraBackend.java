// Stand-in for the publisher's backend, which cannot be had here: the Hydra api.php, the static file host of the
// issues, the SSO endpoints and the web pages. Every answer is computed from the data folder beside this file
// (stubs/backend/data): newsstand, archive and timone from the folders of the newspapers, editions and issues, page
// PDFs and images drawn from each issue's page sizes, each issue's sqlite.db built from data/issue.sql. The SSO
// endpoints stand for the entitlement server: they always refuse (no authorisation, no subscription, transaction
// refused) while keeping the device bindings they are told. It listens on the loopback address the app's config names.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class HydraBackend {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8181;
    /** Devices one account may bind before the SSO answers "555" (too many devices). */
    static final int MAX_BOUND_DEVICES = 2;

    private final File data;
    private final String base;
    private final Gson gson = new Gson();
    private final Map<String, Set<String>> bindings = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private HttpServer server;

    public HydraBackend(File data, int port) {
        this.data = data;
        this.base = "http://" + HOST + ":" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        HydraBackend backend = new HydraBackend(dataFolder(), args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Backend stand-in on " + backend.base + " serving " + backend.data);
    }

    /** The data folder: stubs/backend/data from the project root. */
    public static File dataFolder() {
        return new File(System.getProperty("backend.data", "stubs/backend/data"));
    }

    private static HydraBackend running;

    /** Starts the backend once per process on the configured port; false when another process already serves it. */
    public static synchronized HydraBackend ensureRunning() throws IOException {
        if (running == null) {
            HydraBackend backend = new HydraBackend(dataFolder(), PORT);
            try {
                backend.start(PORT);
            } catch (BindException e) {
                return null;
            }
            running = backend;
        }
        return running;
    }

    /** Stops the backend started by ensureRunning (the backend is down until the next ensureRunning). */
    public static synchronized void stopRunning() {
        if (running != null) running.stop();
        running = null;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths (with the act of api.php calls) that were asked, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                calls.add(path + (query.containsKey("act") ? "?act=" + query.get("act") : ""));
            }
            if (path.endsWith("/api.php")) {
                send(exchange, 200, "application/json", api(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/static/")) {
                staticFile(exchange, path.substring("/static/".length()));
            } else if (path.endsWith("_all_cookies")) {
                // the hidden login pages: they set the session cookies, then go back to the app's link
                String back = query.getOrDefault("backurl", "");
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><script>document.cookie='edicola_session="
                        + query.getOrDefault("uid", "") + "';location.href='" + back + "';</script></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/sso/")) {
                send(exchange, 200, "application/json", sso(path.substring(5), new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/web/") && file("web/" + path.substring(5)).isFile()) {
                send(exchange, 200, "text/html; charset=utf-8", page(file("web/" + path.substring(5))));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- Hydra api.php

    private String api(Map<String, String> q) throws IOException {
        String act = q.getOrDefault("act", "");
        switch (act) {
            case "service": return gson.toJson(Map.of("service", services()));
            case "newsstand": return gson.toJson(Map.of("newsstand", newsstand(false), "status", "200"));
            case "newsstand-today": return gson.toJson(Map.of("newsstand", newsstand(true), "status", "200"));
            case "menu": return text(file("menu.json"));
            case "app_newsstand": return gson.toJson(Map.of("app_newsstand", Map.of(
                    "guiversion", text(file("appnewsstand/version")).trim(), "url", base + "static/appnewsstand.zip")));
            case "archive": return gson.toJson(Map.of("archive", archive(q.get("newspaper"), q.get("edition"))));
            case "timone": return gson.toJson(timone(q.get("newspaper"), q.get("edition"), q.get("issue")));
            case "enrichment": {
                File f = new File(issueFolder(q.get("newspaper"), q.get("edition"), q.get("issue")), "enrichments.json");
                return f.isFile() ? text(f) : "{\"enrichments\":[]}";
            }
            default: return "{\"status\":\"404\",\"error\":\"unknown act\"}";
        }
    }

    private List<Map<String, Object>> services() throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        Properties vars = props(file("services.properties"));
        for (String name : new TreeSet<>(vars.stringPropertyNames())) {
            String value = vars.getProperty(name);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", name);
            item.put(value.startsWith("http") ? "url" : "value", value);
            item.put("type", value.startsWith("http") ? "url" : "string");
            item.put("environment", "prod");
            list.add(item);
        }
        return list;
    }

    private File[] folders(File parent) {
        File[] dirs = parent.listFiles(File::isDirectory);
        if (dirs == null) return new File[0];
        Arrays.sort(dirs);
        return dirs;
    }

    /** Each newspaper with its editions; only the latest issue of each edition, and with today=true only those of the newest date. */
    private List<Map<String, Object>> newsstand(boolean today) throws IOException {
        String newest = "";
        for (File np : folders(file("newspapers")))
            for (File ed : folders(np))
                for (File is : folders(ed)) if (is.getName().compareTo(newest) > 0) newest = is.getName();
        List<Map<String, Object>> list = new ArrayList<>();
        for (File np : folders(file("newspapers"))) {
            Properties npProps = props(new File(np, "newspaper.properties"));
            List<Map<String, Object>> editions = new ArrayList<>();
            for (File ed : folders(np)) {
                File[] issues = folders(ed);
                if (issues.length == 0) continue;
                File latest = issues[issues.length - 1];
                if (today && !latest.getName().equals(newest)) continue;
                editions.add(edition(np, ed, List.of(latest)));
            }
            if (editions.isEmpty()) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("newsstand_id", Integer.parseInt(npProps.getProperty("id")));
            item.put("name", npProps.getProperty("description"));
            item.put("code_name", np.getName());
            item.put("type_id", "MULTI".equals(npProps.getProperty("type")) ? 2 : 1);
            item.put("type_name", npProps.getProperty("type"));
            item.put("editions", editions);
            list.add(item);
        }
        return list;
    }

    private List<Map<String, Object>> archive(String newspaper, String edition) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (File np : folders(file("newspapers"))) {
            if (newspaper != null && !np.getName().equals(newspaper)) continue;
            List<Map<String, Object>> editions = new ArrayList<>();
            for (File ed : folders(np)) {
                if (edition != null && !ed.getName().equals(edition)) continue;
                List<File> issues = new ArrayList<>(Arrays.asList(folders(ed)));
                java.util.Collections.reverse(issues);
                editions.add(edition(np, ed, issues));
            }
            list.add(Map.of("name", props(new File(np, "newspaper.properties")).getProperty("description"), "editions", editions));
        }
        return list;
    }

    private Map<String, Object> edition(File np, File ed, List<File> issues) throws IOException {
        Properties edProps = props(new File(ed, "edition.properties"));
        Map<String, Object> edition = new LinkedHashMap<>();
        edition.put("newspaper", np.getName());
        edition.put("newspaper_description", props(new File(np, "newspaper.properties")).getProperty("description"));
        edition.put("edition", ed.getName());
        edition.put("edition_description", edProps.getProperty("description"));
        edition.put("order", Integer.parseInt(edProps.getProperty("order", "0")));
        List<Map<String, Object>> list = new ArrayList<>();
        int position = 0;
        for (File is : issues) {
            Properties isProps = props(new File(is, "issue.properties"));
            String dir = relative(is);
            Map<String, Object> issue = new LinkedHashMap<>();
            issue.put("issue", is.getName());
            issue.put("issue_description", isProps.getProperty("description"));
            issue.put("version", isProps.getProperty("version"));
            issue.put("cover_low", dir + "cover_low.jpg");
            issue.put("cover_low_2x", dir + "cover_low_2x.jpg");
            issue.put("cover_high", dir + "cover_high.jpg");
            issue.put("cover_high_2x", dir + "cover_high_2x.jpg");
            issue.put("cover_width", Double.parseDouble(isProps.getProperty("width")));
            issue.put("cover_height", Double.parseDouble(isProps.getProperty("height")));
            issue.put("dttm", is.getName().replaceFirst("(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3"));
            issue.put("position", position++);
            list.add(issue);
        }
        edition.put("issues", list);
        return edition;
    }

    private Map<String, Object> timone(String newspaper, String edition, String issue) throws IOException {
        File is = issueFolder(newspaper, edition, issue);
        if (!is.isDirectory()) return Map.of("status", "404");
        File ed = is.getParentFile(), np = ed.getParentFile();
        Properties p = props(new File(is, "issue.properties"));
        String dir = relative(is);
        List<Map<String, Object>> pages = new ArrayList<>();
        for (int n = 1; n <= Integer.parseInt(p.getProperty("pages")); n++) {
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("page", String.valueOf(n));
            page.put("secret", secret(is, n));
            page.put("section", p.getProperty("page." + n + ".section"));
            page.put("section_description", p.getProperty("page." + n + ".section_description"));
            page.put("width", Double.parseDouble(p.getProperty("width")));
            page.put("height", Double.parseDouble(p.getProperty("height")));
            page.put("pdf", dir + n + ".pdf");
            page.put("thumb", dir + n + ".jpg");
            page.put("thumb_2x", dir + n + "_2x.jpg");
            pages.add(page);
        }
        Map<String, Object> timone = new LinkedHashMap<>();
        timone.put("newspaper", Map.of("code", np.getName(), "description", props(new File(np, "newspaper.properties")).getProperty("description")));
        timone.put("issue", Map.of("code", is.getName(), "description", p.getProperty("description")));
        timone.put("edition", Map.of("code", ed.getName(), "description", props(new File(ed, "edition.properties")).getProperty("description"), "id", ed.getName()));
        timone.put("version", p.getProperty("version"));
        timone.put("sqLite", dir + "sqlite.db");
        timone.put("cover", Map.of("cover_low", dir + "cover_low.jpg", "cover_low_2x", dir + "cover_low_2x.jpg",
                "cover_high", dir + "cover_high.jpg", "cover_high_2x", dir + "cover_high_2x.jpg"));
        timone.put("pages", pages);
        return Map.of("timone", timone);
    }

    /** A page's file name on the device: stable for the issue and page, not guessable from the page number alone. */
    private static String secret(File issue, int page) {
        return "p" + page + "_" + Integer.toHexString((issue.getPath() + "#" + page).hashCode());
    }

    private File issueFolder(String newspaper, String edition, String issue) {
        return file("newspapers/" + newspaper + "/" + edition + "/" + issue);
    }

    private String relative(File issueFolder) {
        return data.toPath().relativize(issueFolder.toPath()).toString().replace(File.separatorChar, '/') + "/";
    }

    // ---- static files: page PDFs and images drawn from the issue's sizes, the issue database, the app newsstand zip

    private void staticFile(HttpExchange exchange, String path) throws Exception {
        File f = file(path);
        File folder = f.getParentFile();
        String name = f.getName();
        if (path.equals("appnewsstand.zip")) {
            send(exchange, 200, "application/zip", zip(file("appnewsstand/bundle")));
        } else if (new File(folder, "issue.properties").isFile()) {
            Properties p = props(new File(folder, "issue.properties"));
            int w = (int) Double.parseDouble(p.getProperty("width")), h = (int) Double.parseDouble(p.getProperty("height"));
            String label = p.getProperty("description");
            if (name.equals("sqlite.db")) {
                send(exchange, 200, "application/octet-stream", database(folder));
            } else if (name.matches("\\d+\\.pdf")) {
                send(exchange, 200, "application/pdf", pdf(w, h));
            } else if (name.matches("(\\d+|cover)(_low|_high)?(_2x)?\\.jpg")) {
                String page = name.startsWith("cover") ? "1" : name.replaceAll("\\D.*", "");
                int scale = name.contains("_2x") ? 4 : 8;
                send(exchange, 200, "image/jpeg", jpeg(w / scale, h / scale, label + " - " + page));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else if (f.isFile()) {
            send(exchange, 200, path.endsWith(".json") ? "application/json" : "application/octet-stream", page(f));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** One blank page of the issue's size, a valid PDF. */
    static byte[] pdf(int width, int height) {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << >> >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] jpeg(int width, int height, String label) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(height / 16, 8)));
        g.drawString(label, width / 10, height / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The issue's database: data/issue.sql run in a new SQLite file, with the issue's name in its texts. */
    private byte[] database(File issue) throws Exception {
        File db = File.createTempFile("issue", ".db");
        db.delete();
        String description = props(new File(issue, "issue.properties")).getProperty("description");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath()); Statement s = c.createStatement()) {
            for (String sql : text(file("issue.sql")).replace("{issue}", description).split(";\\s*\n")) {
                if (!sql.isBlank()) s.execute(sql);
            }
        }
        byte[] bytes = Files.readAllBytes(db.toPath());
        db.delete();
        return bytes;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File f : folder.listFiles(File::isFile)) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---- SSO: the entitlement server, which refuses

    private synchronized String sso(String name, String body) {
        JsonObject params = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String device = params.has("dev_id") ? params.get("dev_id").getAsString() : "";
        String account = params.has("gigyaId") && !params.get("gigyaId").isJsonNull() ? params.get("gigyaId").getAsString() : "";
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (name) {
            case "login":
                answer.put("status", "200");
                answer.put("authorization", false);
                answer.put("is_subscriber", false);
                break;
            case "bind": {
                Set<String> devices = bindings.computeIfAbsent(account, a -> new HashSet<>());
                if (!devices.contains(device) && devices.size() >= MAX_BOUND_DEVICES) {
                    answer.put("status", "555");
                } else {
                    devices.add(device);
                    answer.put("status", "200");
                    answer.put("profile", Map.of("gigyaId", account));
                }
                answer.put("is_subscriber", false);
                answer.put("type", "");
                break;
            }
            case "check_bind": {
                String bound = bindings.entrySet().stream().filter(e -> e.getValue().contains(device)).map(Map.Entry::getKey).findFirst().orElse(null);
                answer.put("status", bound != null ? "200" : "404");
                answer.put("is_subscriber", false);
                answer.put("type", "");
                if (bound != null) answer.put("profile", Map.of("gigyaId", bound));
                break;
            }
            case "unbind":
                bindings.values().forEach(devices -> devices.remove(device));
                answer.put("status", "200");
                answer.put("is_subscriber", false);
                break;
            case "transaction":
                answer.put("status", "403");
                answer.put("message", "transaction refused");
                break;
            default:
                answer.put("status", "404");
        }
        return gson.toJson(answer);
    }

    // ---- helpers

    private File file(String path) {
        return new File(data, path);
    }

    /** A data file, with {base} standing for this server's address. */
    private byte[] page(File f) throws IOException {
        return text(f).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
    }

    private String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
    }

    private Properties props(File f) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        for (String key : p.stringPropertyNames()) p.setProperty(key, p.getProperty(key).replace("{base}", base));
        return p;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
