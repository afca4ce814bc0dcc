// Stand-in for the news service the app talks to (it cannot be had here): a small HTTP server on
// 127.0.0.1 that answers the app's endpoints from the data files in stubs/data, and keeps what the
// app sends (posts, uploads) in memory for as long as it runs.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** One request: its path, its query and form fields, and the files of a multipart body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            return params.get(key);
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    interface Route {
        Object answer(Request request) throws Exception;
    }

    private final File dataDir;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> stored = new HashMap<>();
    private HttpServer server;
    private String address;

    /** The head photo of each user that uploaded one, by uid. */
    public final Map<Integer, String> avatars = new HashMap<>();

    /** What the app posted, newest last, by the action that took it. */
    public final Map<String, List<Map<String, String>>> posts = new HashMap<>();

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        routes.put("xml|login", this::login);
        routes.put("xml|contribute", r -> post("contribute", r, true));
        routes.put("xml|userpost", r -> post("userpost", r, false));
        routes.put("uploadfile|app", this::upload);
        routes.put("json|uploadavatar", this::avatar);
        routes.put("jsonpost|bottominteraction", r -> counts(r, null, "获取成功"));
        routes.put("jsonpost|comment", r -> r.get("content") == null || r.get("content").trim().isEmpty()
                ? new JSONObject().put("success", 0).put("message", "评论不能为空").toString() : counts(r, "comment", "评论成功"));
        routes.put("jsonpost|interaction", r -> counts(r, r.getInt("type", -1) == 2 ? "share" : "star", r.getInt("type", -1) == 2 ? "分享成功" : "点赞成功"));
        routes.put("json|channellist", r -> page(r, select(media().getJSONArray("channels"), "catid", r.get("catid"), null)));
        routes.put("json|tvnews", r -> page(r, select(data("content"), "catalog", r.get("catid"), "kind=news")));
        routes.put("json|vodlist", r -> page(r, select(media().getJSONArray("vod"), "workmarkid", r.get("catid"), null))
                .put("categories", media().getJSONArray("categories")).toString());
        routes.put("json|tvvodlist", r -> page(r, select(media().getJSONArray("vod"), "workmarkid", r.get("catid"), "tv=true")));
        routes.put("json|playlist", r -> playlist(r));
        routes.put("vod|detial", r -> {
            JSONArray details = select(media().getJSONArray("voddetail"), "id", r.get("id"), null);
            return details.length() == 0 ? new JSONObject().put("success", 0).put("message", "节目不存在")
                    : new JSONObject(details.getJSONObject(0).toString()).put("success", 1);
        });
        routes.put("eventphotograph|getmatch", r -> matchPage(r, works(r, "matchid", "id")));
        routes.put("eventphotograph|search", r -> {
            JSONArray found = new JSONArray();
            JSONArray works = works(r, "matchid", "id");
            for (int i = 0; i < works.length(); i++) {
                if (works.getJSONObject(i).getString("title").contains(String.valueOf(r.get("keywords")))) {
                    found.put(works.getJSONObject(i));
                }
            }
            return matchPage(r, found);
        });
        routes.put("eventphotograph|gettypes", r -> page(r, select(photomatch().getJSONArray("types"), "matchid", r.get("id"), null)));
        routes.put("eventphotograph|getimages", r -> {
            JSONArray works = works(r, "matchid", "id");
            for (String field : new String[]{"eventtypeid", "authorid", "recommendid"}) {
                works = r.get(field) == null ? works : select(works, field, r.get(field), null);
            }
            return page(r, works);
        });
        routes.put("eventphotograph|getorderbycatlike", r -> page(r, byLikes(works(r, "matchid", "id"))));
        routes.put("eventphotograph|geteditorlike", r -> page(r, byLikes(select(works(r, "matchid", "id"), "editor", "true", null))));
        routes.put("eventphotograph|getrecommends", r -> page(r, select(photomatch().getJSONArray("recommends"), "matchid", r.get("id"), null)));
        routes.put("eventphotograph|getcomments", r -> page(r, select(photomatch().getJSONArray("comments"), "photoid", r.get("photoid"), null)));
        routes.put("eventphotograph|addcomment", this::addComment);
        routes.put("eventphotograph|deletecomment", this::deleteComment);
        routes.put("eventphotograph|uploadimages", this::uploadImages);
        routes.put("eventphotograph|adddescription", this::addDescription);
        routes.put("json|newsdetail", r -> content(r, "news"));
        routes.put("json|videodetail", r -> content(r, "video"));
        routes.put("json|special", r -> content(r, "special"));
        routes.put("json|picturegroup", r -> content(r, "pictures"));
    }

    /** Starts on a free port of 127.0.0.1 (or the given one) and answers its host:port. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        address = "127.0.0.1:" + server.getAddress().getPort();
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new StandInServer(new File(args.length > 1 ? args[1] : "stubs/data"))
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "text/plain; charset=utf-8";
        try {
            Request request = read(exchange);
            if (request.path.startsWith("/files/") && stored.containsKey(request.path)) {
                body = stored.get(request.path);
                type = "application/octet-stream";
            } else if (request.path.equals("/picture") || request.path.equals("/show.do") || request.path.startsWith("/img/")) {
                body = picture(request.get("qrcode"));
                type = "image/png";
            } else if (request.path.startsWith("/download/")) {
                File file = new File(dataDir, "download/" + new File(request.path).getName());
                if (!file.isFile()) {
                    throw new IllegalArgumentException("没有这个文件: " + request.path);
                }
                body = Files.readAllBytes(file.toPath());
                type = "application/octet-stream";
            } else {
                String key = (request.get("c") + "|" + request.get("a")).toLowerCase();
                Route route = routes.get(key);
                if (route == null) {
                    throw new IllegalArgumentException("没有这个接口: " + key);
                }
                Object answer = route.answer(request);
                answer = answer instanceof JSONObject ? answer.toString() : answer;
                body = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? 404 : 500;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + name + "=\"");
        }
        return at < 0 ? null : head.substring(at + name.length() + 3, head.indexOf('"', at + name.length() + 3));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---- data ----

    JSONArray data(String name) throws Exception {
        return new JSONArray(text(name));
    }

    /** A data file, its pictures' hosts (img.*.example) turned into this server's /img/. */
    String text(String name) throws Exception {
        String text = new String(Files.readAllBytes(new File(dataDir, name + ".json").toPath()), StandardCharsets.UTF_8);
        return text.replaceAll("http://img\\.[\\w.-]+\\.example/", "http://" + address + "/img/");
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }

    /** The user whose account and password (plain, or its MD5 when hashed) match, or null. */
    JSONObject user(String account, String password, boolean hashed) throws Exception {
        JSONArray users = data("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String expected = user.getString("password");
            if (user.getString("account").equals(account) && (hashed ? md5(expected) : expected).equals(password)) {
                return user;
            }
        }
        return null;
    }

    static String xml(String root, Map<String, Object> fields) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(root).append('>');
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String value = String.valueOf(e.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            out.append('<').append(e.getKey()).append('>').append(value).append("</").append(e.getKey()).append('>');
        }
        return out.append("</").append(root).append('>').toString();
    }

    static String confirm(boolean success, String message) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("success", success ? 1 : 0);
        fields.put("message", message);
        return xml("confirm", fields);
    }

    // ---- routes ----

    private Object login(Request r) throws Exception {
        JSONObject user = user(r.get("account"), r.get("password"), true);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("success", user == null ? 0 : 1);
        fields.put("message", user == null ? "账号或密码错误" : "登录成功");
        if (user != null) {
            for (String key : new String[]{"uid", "account", "realname", "roleid", "telephone"}) {
                fields.put(key, user.get(key));
            }
            fields.put("avatar", avatars.getOrDefault(user.getInt("uid"), user.getString("avatar")));
        }
        return xml("user", fields);
    }

    /** Keeps a post; a reporter's post needs the poster's account and password. */
    private Object post(String kind, Request r, boolean needsUser) throws Exception {
        if (needsUser && user(r.get("account"), r.get("password"), false) == null) {
            return confirm(false, "用户验证失败，请重新登录");
        }
        if (r.get("content") == null || r.get("content").trim().isEmpty()) {
            return confirm(false, "内容不能为空");
        }
        posts.computeIfAbsent(kind, k -> new ArrayList<>()).add(new LinkedHashMap<>(r.params));
        return confirm(true, "发送成功");
    }

    JSONObject media() throws Exception {
        return new JSONObject(text("media"));
    }

    /** The items whose field has the value (as text), and that also match "field=value" when given. */
    static JSONArray select(JSONArray items, String field, String value, String also) {
        JSONArray selected = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            boolean more = also == null || item.opt(also.split("=")[0]) != null && String.valueOf(item.opt(also.split("=")[0])).equals(also.split("=")[1]);
            if (String.valueOf(item.opt(field)).equals(value) && more) {
                selected.put(item);
            }
        }
        return selected;
    }

    /** A channel's play list, each programme carrying its channel. */
    private Object playlist(Request r) throws Exception {
        JSONObject channel = select(media().getJSONArray("channels"), "id", r.get("catid"), null).optJSONObject(0);
        JSONArray items = media().getJSONObject("playlists").optJSONArray(r.get("catid"));
        if (channel == null || items == null) {
            return new JSONObject().put("success", 0).put("message", "没有节目单").toString();
        }
        for (int i = 0; i < items.length(); i++) {
            items.getJSONObject(i).put("cid", channel.getInt("id")).put("channelname", channel.getString("title")).put("liveurl", channel.getString("url"));
        }
        return page(r, items);
    }

    // ---- the photo contest: its data is read once and then changed by the requests ----

    private JSONObject photomatch;

    public synchronized JSONObject photomatch() throws Exception {
        if (photomatch == null) {
            photomatch = new JSONObject(text("photomatch"));
        }
        return photomatch;
    }

    /** The works whose field equals the request's parameter. */
    private JSONArray works(Request r, String field, String param) throws Exception {
        return select(photomatch().getJSONArray("works"), field, r.get(param), null);
    }

    static JSONArray byLikes(JSONArray works) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < works.length(); i++) {
            list.add(works.getJSONObject(i));
        }
        list.sort((a, b) -> b.optInt("likes") - a.optInt("likes"));
        return new JSONArray(list);
    }

    /** A page of a contest's works with the contest itself. */
    private Object matchPage(Request r, JSONArray works) throws Exception {
        JSONObject match = select(photomatch().getJSONArray("matches"), "id", r.get("id"), null).optJSONObject(0);
        if (match == null) {
            return new JSONObject().put("success", 0).put("message", "赛事不存在").toString();
        }
        return page(r, works).put("match", match).toString();
    }

    private static JSONObject answer(boolean success, String message) throws Exception {
        return new JSONObject().put("success", success ? 1 : 0).put("message", message);
    }

    /** The user a write request names by uid and password, or null. */
    private JSONObject writer(Request r) throws Exception {
        JSONArray users = select(data("users"), "uid", r.get("uid"), null);
        return users.length() == 0 ? null : user(users.getJSONObject(0).getString("account"), r.get("password"), false);
    }

    private synchronized Object addComment(Request r) throws Exception {
        JSONObject user = writer(r);
        if (user == null) {
            return answer(false, "请先登录");
        }
        if (r.get("content") == null || r.get("content").trim().isEmpty()) {
            return answer(false, "评论不能为空");
        }
        JSONArray comments = photomatch().getJSONArray("comments");
        comments.put(new JSONObject().put("id", 1000 + comments.length()).put("photoid", r.getInt("photoid", 0))
                .put("userid", user.getInt("uid")).put("username", user.getString("realname")).put("content", r.get("content")));
        return answer(true, "评论成功");
    }

    private synchronized Object deleteComment(Request r) throws Exception {
        JSONObject user = writer(r);
        JSONArray comments = photomatch().getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            if (comment.getInt("id") == r.getInt("id", -1)) {
                if (user == null || comment.getInt("userid") != user.getInt("uid")) {
                    return answer(false, "只能删除自己的评论");
                }
                comments.remove(i);
                return answer(true, "已删除");
            }
        }
        return answer(false, "评论不存在");
    }

    private synchronized Object uploadImages(Request r) throws Exception {
        if (writer(r) == null) {
            return answer(false, "请先登录");
        }
        JSONArray images = new JSONArray();
        for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
            String name = new File(r.fileNames.get(e.getKey())).getName();
            String path = "/files/photo_" + stored.size() + "_" + name;
            boolean received = e.getValue().length > 0; // an empty file is no picture
            if (received) {
                stored.put(path, e.getValue());
            }
            images.put(new JSONObject().put("name", name).put("url", "http://" + address + path).put("success", received ? 1 : 0));
        }
        return answer(images.length() > 0, images.length() > 0 ? "" : "没有收到图片").put("data", images);
    }

    /** Files the uploaded pictures as works of the contest, in the order given. */
    private synchronized Object addDescription(Request r) throws Exception {
        JSONObject user = writer(r);
        if (user == null) {
            return answer(false, "请先登录");
        }
        JSONObject content = new JSONObject(r.get("content"));
        JSONArray works = photomatch().getJSONArray("works");
        JSONArray images = content.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            works.put(new JSONObject().put("id", 1000 + works.length()).put("matchid", content.getInt("matchid")).put("eventtypeid", 1)
                    .put("authorid", user.getInt("uid")).put("author", user.getString("realname"))
                    .put("title", images.getJSONObject(i).getString("name")).put("url", images.getJSONObject(i).getString("url"))
                    .put("likes", 0).put("editor", false).put("recommendid", 0));
        }
        return answer(true, "已提交，请等待审核");
    }

    /** The asked page of the items: {"success":1,"data":[...],"total":n}. */
    static JSONObject page(Request r, JSONArray items) throws Exception {
        int size = r.getInt("pagesize", 20);
        int from = r.getInt("page", 0) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(items.length(), from + size); i++) {
            page.put(items.get(i));
        }
        return new JSONObject().put("success", 1).put("data", page).put("total", items.length());
    }

    /** The content item of that id and kind, as {"success":1,"data":[item]}. */
    private Object content(Request r, String kind) throws Exception {
        JSONArray items = data("content");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getInt("id") == r.getInt("id", 0) && item.getString("kind").equals(kind)) {
                return new JSONObject().put("success", 1).put("data", new JSONArray().put(item)).toString();
            }
        }
        return new JSONObject().put("success", 0).put("message", "内容不存在").toString();
    }

    /** The counts of an item, each the data file's plus what readers added while the server runs. */
    private final Map<String, int[]> interactions = new HashMap<>();

    /** Adds one to the count named (if any) and answers the item's counts. */
    private synchronized Object counts(Request r, String add, String message) throws Exception {
        String key = r.get("namespace") + "/" + r.get("id");
        int[] counts = interactions.get(key);
        if (counts == null) {
            counts = new int[3];
            JSONArray known = data("interactions");
            for (int i = 0; i < known.length(); i++) {
                JSONObject item = known.getJSONObject(i);
                if ((item.getString("namespace") + "/" + item.getString("id")).equals(key)) {
                    counts = new int[]{item.getInt("comment"), item.getInt("star"), item.getInt("share")};
                }
            }
            interactions.put(key, counts);
        }
        if (add != null) {
            counts[add.equals("comment") ? 0 : add.equals("star") ? 1 : 2]++;
        }
        return new JSONObject().put("success", 1).put("message", message).put("commentcount", counts[0])
                .put("starcount", counts[1]).put("sharecount", counts[2]).toString();
    }

    /** A 200-pixel PNG: the QR code of the given text, or plain grey without one. */
    static byte[] picture(String qrcode) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        com.google.zxing.common.BitMatrix matrix = qrcode == null ? null
                : new com.google.zxing.qrcode.QRCodeWriter().encode(qrcode, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200,
                        Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix == null ? 0xBDBDBD : matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Stores the user's new head photo; the login answers it from then on. */
    private Object avatar(Request r) throws Exception {
        JSONObject user = null;
        JSONArray users = data("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("uid") == r.getInt("uid", -1)) {
                user = user(users.getJSONObject(i).getString("account"), r.get("password"), false);
            }
        }
        if (user == null || !r.files.containsKey("avatar")) {
            return new JSONObject().put("success", 0).put("message", user == null ? "用户验证失败" : "没有收到头像").toString();
        }
        String path = "/files/avatar_" + user.getInt("uid") + ".jpg";
        stored.put(path, r.files.get("avatar"));
        avatars.put(user.getInt("uid"), "http://" + address + path);
        return new JSONObject().put("success", 1).put("message", "头像已更新").toString();
    }

    /** Stores each file of the body and answers where it is served. */
    private Object upload(Request r) throws Exception {
        JSONArray files = new JSONArray();
        for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
            String name = new File(r.fileNames.get(e.getKey())).getName();
            String path = "/files/" + stored.size() + "_" + name;
            stored.put(path, e.getValue());
            files.put(new JSONObject().put("filename", name).put("url", "http://" + address + path));
        }
        return new JSONObject().put("success", files.length() > 0 ? 1 : 0)
                .put("message", files.length() > 0 ? "" : "没有收到文件").put("data", files).toString();
    }
}
