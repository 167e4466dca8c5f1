/*
 * Stand-in for the app's own server, which cannot be had here. One small JDK HttpServer on loopback
 * answers every call HttpManager makes, from what it was sent and from the data files in its data
 * dir (history.json: recovery history, products.json: products). Sign-in gives a user named after
 * the device with a token and no products; every pay request is answered unpaid. A conversion
 * upload becomes a task (NEW_TASK, then CONVERTED once its output is written: a copy of the upload,
 * or for the ".zip" abilities a zip of blank PNG pages it draws; an empty upload ends CONVERT_FAILED).
 * State lives in its work dir: users.properties (token=username) and tasks/<id>/ with task.json,
 * the upload, the output and, for a watermark upload, stamp.json as received.
 * Routes (POST forms carry HttpUtil's common params): /user/login (deviceid), /recover/history,
 * /product/list (producttypeno), /order/pay (token, productsku), /task/convert (multipart: token,
 * ability code, optional stampparam JSON, file parts), /task/status (token, ids "1,2"),
 * GET /task/download?id=&token=; any other path is a 404.
 * Answers are {"code":0 ok / 1 failed,"msg":...,"data":...}; an error inside a call is a 500.
 * Start: java -cp <gson jar> stubs/server/stubserver/AppServer.java [port [dataDir [workDir]]]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves requests on four handler threads, with handle choosing the route by path: the download
 * query, a multipart body for conversions, or a urlencoded body for everything else. Tokens live
 * in one Properties table that is loaded at start and rewritten when a new device signs in. At
 * start, task numbering resumes one past the highest task folder name. Each upload is saved and
 * gets its task.json, then runs on the single converter thread, so conversions happen one at a
 * time. saveTask and loadTask lock the server instance, so a status read never overlaps a
 * task-file write.
 */
public class AppServer {
    /** AbilityEnum names and output extensions, indexed by ability code - 1. */
    private static final String[] ABILITIES = {"WORD_TO_PDF", "EXCEL_TO_PDF", "PPT_TO_PDF", "IMAGE_TO_PDF",
            "PDF_TO_WORD", "PDF_TO_EXCEL", "PDF_TO_PPT", "PDF_TO_IMAGE", "WORD_TO_IMAGE", "EXCEL_TO_IMAGE",
            "PPT_TO_IMAGE", "PDF_ADD_WATER", "OCR_COMMON"};
    private static final String[] EXTENSIONS = {".pdf", ".pdf", ".pdf", ".pdf", ".docx", ".xlsx", ".pptx",
            ".zip", ".zip", ".zip", ".zip", ".pdf", ".docx"};
    private static final int ZIP_PAGES = 10;

    private final Gson gson = new Gson();
    private final File dataDir;
    private final File workDir;
    private final File usersFile;
    private final Properties users = new Properties();
    private final AtomicLong nextTaskId = new AtomicLong(1);
    private final ExecutorService converter = Executors.newSingleThreadExecutor();
    private final ExecutorService handlers = Executors.newFixedThreadPool(4);
    private final HttpServer server;

    private AppServer(int port, File dataDir, File workDir) throws IOException {
        this.dataDir = dataDir;
        this.workDir = workDir;
        usersFile = new File(workDir, "users.properties");
        new File(workDir, "tasks").mkdirs();
        if (usersFile.exists()) {
            try (InputStream in = new FileInputStream(usersFile)) {
                users.load(in);
            }
        }
        for (File f : new File(workDir, "tasks").listFiles()) {
            nextTaskId.set(Math.max(nextTaskId.get(), Long.parseLong(f.getName()) + 1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(handlers);
        server.start();
    }

    /** Listens on 127.0.0.1:port, reading data files from dataDir and keeping its state in workDir. */
    public static AppServer start(int port, File dataDir, File workDir) throws IOException {
        return new AppServer(port, dataDir, workDir);
    }

    public void stop() {
        server.stop(0);
        handlers.shutdownNow();
        converter.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18321;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File work = new File(args.length > 2 ? args[2] : System.getProperty("java.io.tmpdir") + "/appserver-work");
        start(port, data, work);
        System.out.println("AppServer (stand-in) on http://127.0.0.1:" + port + "/  data " + data.getAbsolutePath()
                + "  work " + work.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            JsonObject answer;
            if (path.equals("/task/download")) {
                download(ex, parseForm(ex.getRequestURI().getRawQuery()));
                return;
            } else if (path.equals("/task/convert")) {
                answer = convert(ex);
            } else {
                Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                switch (path) {
                    case "/user/login": answer = login(form); break;
                    case "/recover/history": answer = history(); break;
                    case "/product/list": answer = products(form); break;
                    case "/order/pay": answer = pay(form); break;
                    case "/task/status": answer = taskStatus(form); break;
                    default: send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return;
                }
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject login(Map<String, String> form) throws IOException {
        String deviceId = form.get("deviceid");
        if (deviceId == null || deviceId.isEmpty()) {
            return answer(1, "缺少设备号", null);
        }
        String username = "user_" + deviceId;
        String token = null;
        synchronized (users) {
            for (String t : users.stringPropertyNames()) {
                if (username.equals(users.getProperty(t))) token = t;
            }
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                users.setProperty(token, username);
                try (OutputStream out = new FileOutputStream(usersFile)) {
                    users.store(out, "token=username");
                }
            }
        }
        JsonObject vip = new JsonObject();
        vip.addProperty("vip", false);
        vip.addProperty("vipname", "普通用户");
        JsonObject data = new JsonObject();
        data.addProperty("username", username);
        data.addProperty("token", token);
        data.addProperty("kefuqq", "");
        data.add("vipinfo", vip);
        data.addProperty("maxFileSize", 50);
        data.addProperty("noVipMaxFileSize", 5);
        data.addProperty("noVipMaxPageCount", 5);
        data.add("userProducts", new JsonArray());
        return answer(0, "登录成功", data);
    }

    /** Each entry's "minutesAgo" becomes its "time" in milliseconds, counted back from now. */
    private JsonObject history() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : readData("history.json")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("time", System.currentTimeMillis() - item.remove("minutesAgo").getAsLong() * 60000);
            list.add(item);
        }
        return answer(0, "", list);
    }

    private JsonObject products(Map<String, String> form) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : readData("products.json")) {
            if (e.getAsJsonObject().get("productTypeNo").getAsString().equals(form.get("producttypeno"))) {
                list.add(e);
            }
        }
        return answer(0, "", list);
    }

    private JsonObject pay(Map<String, String> form) throws IOException {
        if (users.getProperty(String.valueOf(form.get("token"))) == null) {
            return answer(1, "未登录", null);
        }
        for (JsonElement e : readData("products.json")) {
            if (e.getAsJsonObject().get("productSku").getAsString().equals(form.get("productsku"))) {
                String orderNo = "NO" + System.currentTimeMillis();
                return answer(1, "订单未支付：" + e.getAsJsonObject().get("name").getAsString(), new JsonPrimitive(orderNo));
            }
        }
        return answer(1, "商品不存在", null);
    }

    private JsonObject convert(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] upload = null;
        for (Part p : parseMultipart(readAll(ex.getRequestBody()), boundary)) {
            if (p.fileName == null) {
                fields.put(p.name, new String(p.content, StandardCharsets.UTF_8));
            } else if (upload == null) {
                fileName = p.fileName;
                upload = p.content;
            }
        }
        String username = users.getProperty(String.valueOf(fields.get("token")));
        if (username == null) {
            return answer(1, "未登录", null);
        }
        int code = Integer.parseInt(fields.get("ability"));
        if (code < 1 || code > ABILITIES.length) {
            return answer(1, "不支持的转换类型", null);
        }
        if (upload == null) {
            return answer(1, "没有上传文件", null);
        }
        long id = nextTaskId.getAndIncrement();
        File dir = new File(workDir, "tasks/" + id);
        dir.mkdirs();
        File src = new File(dir, "upload");
        Files.write(src.toPath(), upload);
        if (fields.containsKey("stampparam")) {
            Files.write(new File(dir, "stamp.json").toPath(), fields.get("stampparam").getBytes(StandardCharsets.UTF_8));
        }
        int dot = fileName.lastIndexOf('.');
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("username", username);
        task.addProperty("filename", fileName);
        task.addProperty("targetPath", (dot < 0 ? fileName : fileName.substring(0, dot)) + EXTENSIONS[code - 1]);
        task.addProperty("ability", ABILITIES[code - 1]);
        task.addProperty("status", "NEW_TASK");
        task.addProperty("createTime", System.currentTimeMillis());
        task.addProperty("fileSize", upload.length);
        saveTask(dir, task);
        converter.execute(() -> runConversion(dir, src, task.deepCopy()));
        return answer(0, "任务已提交", task);
    }

    private void runConversion(File dir, File src, JsonObject task) {
        try {
            if (src.length() == 0) {
                task.addProperty("status", "CONVERT_FAILED");
            } else {
                File out = new File(dir, task.get("targetPath").getAsString());
                if (out.getName().endsWith(".zip")) {
                    writePageZip(out);
                } else {
                    Files.copy(src.toPath(), out.toPath());
                }
                task.addProperty("status", "CONVERTED");
                task.addProperty("convertTime", System.currentTimeMillis());
                task.addProperty("fileSize", out.length());
            }
            saveTask(dir, task);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Blank pages 1.png .. 10.png; page n carries n small marks so the pages tell apart. */
    private static void writePageZip(File out) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (int i = 1; i <= ZIP_PAGES; i++) {
                BufferedImage page = new BufferedImage(210, 297, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = page.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 210, 297);
                g.setColor(Color.LIGHT_GRAY);
                g.drawRect(8, 8, 193, 280);
                for (int k = 0; k < i; k++) {
                    g.fillRect(16 + k * 12, 16, 8, 8);
                }
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(page, "png", png);
                zip.putNextEntry(new ZipEntry(i + ".png"));
                zip.write(png.toByteArray());
                zip.closeEntry();
            }
        }
    }

    /** The tasks with the ids given ("1,2,3") that belong to the token's user. */
    private JsonObject taskStatus(Map<String, String> form) throws IOException {
        String username = users.getProperty(String.valueOf(form.get("token")));
        if (username == null) {
            return answer(1, "未登录", null);
        }
        JsonArray list = new JsonArray();
        for (String id : String.valueOf(form.get("ids")).split(",")) {
            JsonObject task = loadTask(id.trim());
            if (task != null && username.equals(task.get("username").getAsString())) {
                list.add(task);
            }
        }
        return answer(0, "", list);
    }

    private void download(HttpExchange ex, Map<String, String> query) throws IOException {
        String username = users.getProperty(String.valueOf(query.get("token")));
        JsonObject task = loadTask(String.valueOf(query.get("id")));
        if (username == null || task == null || !username.equals(task.get("username").getAsString())
                || !"CONVERTED".equals(task.get("status").getAsString())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File out = new File(workDir, "tasks/" + task.get("id").getAsLong() + "/" + task.get("targetPath").getAsString());
        send(ex, 200, "application/octet-stream", Files.readAllBytes(out.toPath()));
    }

    private JsonObject loadTask(String id) throws IOException {
        if (!id.matches("\\d+")) return null;
        File f = new File(workDir, "tasks/" + id + "/task.json");
        synchronized (this) {
            return f.exists() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject() : null;
        }
    }

    private synchronized void saveTask(File dir, JsonObject task) throws IOException {
        Files.write(new File(dir, "task.json").toPath(), gson.toJson(task).getBytes(StandardCharsets.UTF_8));
    }

    /** A data file read on every call, so it can be edited while the server runs. */
    private JsonArray readData(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static class Part {
        String name;
        String fileName;
        byte[] content;
    }

    /** multipart/form-data: parts between "--boundary" lines, each headers, a blank line, content. */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0) + boundary.length() + 2;
        while (pos + 2 <= body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
            int start = pos + 2;
            int headerEnd = indexOf(body, blankLine, start);
            int end = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || end < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = headerParam(headers, "name");
            p.fileName = headerParam(headers, "filename");
            p.content = Arrays.copyOfRange(body, headerEnd + 4, end);
            parts.add(p);
            pos = end + delimiter.length;
        }
        return parts;
    }

    /** A quoted parameter of Content-Disposition; OkHttp writes '"', CR and LF in names as %22 %0D %0A. */
    private static String headerParam(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start))
                .replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
