/*
 * Backend stand-in for local runs and tests: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's signed form POSTs and multipart uploads with
 * JSON, serves uploaded files and the HTML pages the app's WebView opens, and keeps its state in
 * memory (seeded from seed.json beside this class).
 */
package com.bradano.backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    static final String API_KEY = "YOUR_API_KEY_VALUE";
    static final String SECRET = "YOUR_SECRET_VALUE";

    interface Handler {
        void handle(Req r, Reply out) throws IOException;
    }

    /** 一个接口：出错时也要返回的 data 骨架，以及处理方法 */
    static class Route {
        final Skeleton skeleton;
        final Handler handler;

        Route(Skeleton skeleton, Handler handler) {
            this.skeleton = skeleton;
            this.handler = handler;
        }
    }

    interface Skeleton {
        JsonElement make();
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private final File fileRoot;
    private final Map<String, Route> routes = new HashMap<>();
    private final Pages pages;
    /** 最近校验通过的签名：Volley 超时重试时新签名包含了旧的 api_sign */
    private final Deque<String> recentSigns = new ArrayDeque<>();

    private BackendServer(int port) throws IOException {
        state = State.seeded();
        fileRoot = Files.createTempDirectory("lovesound-backend").toFile();
        new UserApi(this).register(routes);
        new ActivityApi(this).register(routes);
        new MemberApi(this).register(routes);
        new ArticleApi(this).register(routes);
        pages = new Pages(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** 在 127.0.0.1 上启动；port 为 0 时取一个空闲端口 */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** "http://127.0.0.1:PORT/"，与 Contact.HOST 一样以 "/" 结尾 */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public State state() {
        return state;
    }

    /** 最近一次发到该手机号的短信验证码 */
    public String lastCode(String phone) {
        return state.smsCodes.get(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println(s.host());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            String method = ex.getRequestMethod();
            byte[] body = State.readAll(ex.getRequestBody());

            if ("GET".equals(method)) {
                String html = pages.page(path);
                if (html != null) {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    log(method, path, "page");
                    return;
                }
                File f = new File(fileRoot, path);
                if (!path.isEmpty() && !path.contains("..") && f.isFile()) {
                    send(ex, 200, mimeOf(path), Files.readAllBytes(f.toPath()));
                    log(method, path, "file");
                    return;
                }
                if (path.startsWith("Public/seed/") && path.endsWith(".png")) {
                    send(ex, 200, "image/png", png(path));
                    log(method, path, "image");
                    return;
                }
            }

            String[] seg = path.split("/");
            String action = seg.length >= 2 ? seg[0] + "/" + seg[1] : path;
            Route route = routes.get(action);
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                log(method, path, "404");
                return;
            }

            Req req = new Req();
            req.action = action;
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, req);
            }
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundaryOf(contentType), req);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), req);
            }

            Reply reply = new Reply(route.skeleton.make());
            String signError = checkSign(req);
            if (signError != null) {
                reply.fail("401", signError);
            } else {
                synchronized (state) {
                    if (!req.session().isEmpty()) {
                        state.sessions.putIfAbsent(req.session(), 0);
                    }
                    route.handler.handle(req, reply);
                }
            }
            send(ex, 200, "application/json; charset=utf-8",
                    reply.toJson().toString().getBytes(StandardCharsets.UTF_8));
            log(method, path, reply.status + " " + reply.message);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void log(String method, String path, String result) {
        System.out.println("[backend] " + method + " " + path + " -> " + result);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String mimeOf(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- 参数与签名

    private static void parseForm(String form, Req req) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String boundaryOf(String contentType) {
        Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        return m.find() ? m.group(2) : "";
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** multipart/form-data：文本字段进 params，文件部分进 files */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start < body.length && body[start] == '\r') {
                start++;
            }
            if (start < body.length && body[start] == '\n') {
                start++;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end - 1 >= start && body[end - 1] == '\n') {
                end -= 1;
            }
            int h = indexOf(body, headEnd, start);
            if (h >= 0 && h < end) {
                String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
                byte[] content = new byte[end - (h + 4)];
                System.arraycopy(body, h + 4, content, 0, content.length);
                String name = null;
                String fileName = null;
                String type = null;
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        String value = line.substring(line.indexOf(':') + 1);
                        Matcher m = NAME.matcher(value);
                        if (m.find()) {
                            name = m.group(1);
                        }
                        Matcher f = FILENAME.matcher(value);
                        if (f.find()) {
                            fileName = f.group(1);
                        }
                    } else if (lower.startsWith("content-type:")) {
                        type = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (name != null) {
                    boolean isFile = fileName != null
                            || (type != null && !type.toLowerCase().startsWith("text/"));
                    if (isFile) {
                        Req.Upload u = new Req.Upload();
                        u.field = name;
                        u.fileName = fileName == null ? "" : fileName;
                        u.contentType = type == null ? "" : type;
                        u.bytes = content;
                        req.files.put(name, u);
                    } else {
                        req.params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** api_sign = 大写十六进制 MD5(Secret + Σ(key+value) 按键排序 + Secret)，api_sign 本身不计入 */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder(SECRET);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        sb.append(SECRET);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /** 返回错误提示，通过时返回 null */
    private String checkSign(Req req) {
        if (!API_KEY.equals(req.param("api_key"))) {
            return "api_key错误";
        }
        String given = req.param("api_sign");
        TreeMap<String, String> m = new TreeMap<>(req.params);
        m.remove("api_sign");
        synchronized (recentSigns) {
            boolean ok = given.equals(sign(m));
            if (!ok) {
                // Volley 的重试把上一次的 api_sign 也算进了新签名
                for (String old : recentSigns) {
                    m.put("api_sign", old);
                    if (given.equals(sign(m))) {
                        ok = true;
                        break;
                    }
                }
            }
            if (!ok) {
                return "签名错误";
            }
            recentSigns.addFirst(given);
            while (recentSigns.size() > 500) {
                recentSigns.removeLast();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 文件

    /** 保存上传的文件，返回相对 HOST 的路径（无前导 "/"），如 "Uploads/20240101/xxx.jpg" */
    String store(Req.Upload u) throws IOException {
        String ext = "";
        int dot = u.fileName.lastIndexOf('.');
        if (dot >= 0 && dot < u.fileName.length() - 1) {
            ext = u.fileName.substring(dot + 1).toLowerCase();
        } else if (u.contentType.contains("png")) {
            ext = "png";
        } else if (u.contentType.contains("jpeg") || u.contentType.contains("jpg")) {
            ext = "jpg";
        } else if (u.contentType.contains("mp4")) {
            ext = "mp4";
        } else {
            ext = "bin";
        }
        String rel = "Uploads/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
                + UUID.randomUUID().toString().replace("-", "") + "." + ext;
        File f = new File(fileRoot, rel);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(u.bytes);
        out.close();
        return rel;
    }

    /** 种子数据的图片：按文件名取一个颜色的小 PNG */
    private static byte[] png(String name) throws IOException {
        int[] palette = {0xF4A261, 0x2A9D8F, 0xE9C46A, 0x8AB17D, 0xE76F51, 0x6D9DC5, 0xB5838D};
        int rgb = palette[(name.hashCode() & 0x7fffffff) % palette.length];
        int w = 168;
        int h = 76;
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
