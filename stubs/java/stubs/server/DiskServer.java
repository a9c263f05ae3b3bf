/*
 * Stand-in for the disk's server: the remote end that pl.privozo.dysk.api (DyskApiClient) talks to,
 * an XML-over-HTTP service that cannot be had here. It answers every call of the client for real
 * (users, files, folders, public links, folder shares, trees, zip, thumbnails), keeping its data in
 * a folder on disk, on 127.0.0.1. Plain JDK 17 (com.sun.net.httpserver, javax.imageio).
 *
 * Start:  java stubs/java/stubs/server/DiskServer.java <port> <data folder>
 *    or:  java -cp target/classes stubs.server.DiskServer <port> <data folder>
 * Tests:  DiskServer s = DiskServer.start(0, folder); ... "127.0.0.1:" + s.port() ...; s.stop();
 *
 * Data folder:
 *   users/<e-mail>/user.properties   password (salted SHA-256), salt, quota (bytes), created, last_share,
 *                                    last_public, param.<name> (rules-accepted-www=0 until the client sets it)
 *   users/<e-mail>/files/Sky Moje Dokumenty/...   the user's files and folders, as they are
 *   tokens.properties                token=e-mail, one per login (removed on logout)
 *   links.properties                 link id=owner, path, type, created, description (tab-separated)
 *   shares.properties                owner, path, user=privileges, state, share name, message (tab-separated)
 * To block a user (every call then fails with A11): add the line  blocked=true  to his user.properties.
 * An expire_date=<unix seconds> line in the past makes login fail with A6 (account expired).
 * File MD5, size and time come from the stored files: mtime = the client's Timestamp, ctime = last operation.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DiskServer {

    static final String MY_DOCS = "/Sky Moje Dokumenty";
    static final long DEFAULT_QUOTA = 10L << 30;
    static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*@[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)+$");
    static final String LINK_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /** Thumbnail sizes: code, width, height, crop, JPEG quality (the client's ThumbnailType). */
    static final Object[][] THUMBS = { {"A", 187, 120, true, 90}, {"B", 236, 150, true, 90}, {"C", 800, 600, false, 90},
            {"D", 1024, 768, false, 80}, {"E", 1400, 1050, false, 80}, {"E60", 1400, 1050, false, 60},
            {"E70", 1400, 1050, false, 70}, {"F", 1920, 1080, false, 80} };

    private final File data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> md5Cache = new HashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: DiskServer <port> <data folder>");
            System.exit(2);
        }
        DiskServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Disk server stand-in on 127.0.0.1:" + s.port() + ", data in " + s.data.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) over the given data folder. */
    public static DiskServer start(int port, File dataDir) throws IOException {
        return new DiskServer(port, dataDir);
    }

    private DiskServer(int port, File dataDir) throws IOException {
        data = dataDir.getAbsoluteFile();
        new File(data, "users").mkdirs();
        new File(data, "tmp").mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "disk-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP plumbing

    /** An API error: HTTP status, the code of the Error header, a message, and XML after <message>. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        final String extra;

        ApiError(int status, String code, String message, String extra) {
            super(message);
            this.status = status;
            this.code = code;
            this.extra = extra;
        }
    }

    static ApiError err(int status, String code, String message) {
        return new ApiError(status, code, message, "");
    }

    static ApiError err(int status, String code, String message, String details) {
        return new ApiError(status, code, message, "<details>" + details + "</details>");
    }

    /** What goes back: a status, a content type and a body (bytes, or a file streamed after the lock is left). */
    static final class Reply {
        int status;
        String type;
        byte[] bytes;
        File file;
        boolean deleteFile;
        final Map<String, String> headers = new HashMap<>();
    }

    /** One request: section, decoded path after it, operation (first query token without '='), body. */
    final class Call {
        final HttpExchange ex;
        final String method;
        final String section;
        final String rest;
        final String op;
        final Map<String, String> query = new HashMap<>();
        byte[] body = new byte[0];
        File upload;
        long uploadSize;
        String uploadMd5;
        String user;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            int slash = raw.indexOf('/', 1);
            section = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
            rest = slash < 0 ? "" : percentDecode(raw.substring(slash));
            String op = null;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String part : q.split("&")) {
                    int eq = part.indexOf('=');
                    if (eq < 0 && op == null && part.length() > 0) {
                        op = part;
                    } else if (eq >= 0) {
                        query.put(part.substring(0, eq), percentDecode(part.substring(eq + 1)));
                    }
                }
            }
            this.op = op;
            InputStream in = ex.getRequestBody();
            if (method.equals("PUT") && (section.equals("files") || section.equals("mobile"))) {
                upload = File.createTempFile("upload", ".part", new File(data, "tmp"));
                MessageDigest md5 = md5();
                try (OutputStream out = new FileOutputStream(upload)) {
                    byte[] buf = new byte[65536];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        md5.update(buf, 0, n);
                        uploadSize += n;
                    }
                }
                uploadMd5 = hex(md5.digest());
            } else {
                body = in.readAllBytes();
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** Path of the URL after the section, or null when there is none ("/files", "/files/?mkdir"). */
        String path() {
            return rest.length() <= 1 ? null : rest;
        }

        Document xml() throws ApiError {
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                return f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            } catch (Exception e) {
                throw err(400, "R5", "Malformed request body", "<expected><parent>request</parent><item>xml</item></expected>");
            }
        }

        /** The value of a one-pair form body (name=value). */
        String form(String name) throws ApiError {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (!s.startsWith(name + "=")) {
                throw err(400, "R5", "Expected form field " + name, "<expected><parent>form</parent><item>" + name + "</item></expected>");
            }
            return URLDecoder.decode(s.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange ex) {
        Reply r;
        Call c = null;
        try {
            c = new Call(ex);
            synchronized (lock) {
                r = dispatch(c);
            }
        } catch (ApiError e) {
            r = xml(e.status, "<response><error>" + esc(e.code) + "</error><message>" + esc(e.getMessage()) + "</message>"
                    + e.extra + "</response>");
            r.headers.put("Error", e.code);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply();
            r.status = 500;
            r.type = "text/plain; charset=UTF-8";
            r.bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try {
            send(ex, r);
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
            if (c != null && c.upload != null) {
                c.upload.delete();
            }
            if (r.deleteFile) {
                r.file.delete();
            }
        }
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        if (r.type != null) {
            ex.getResponseHeaders().set("Content-Type", r.type);
        }
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (r.file != null) {
            ex.sendResponseHeaders(r.status, r.file.length() == 0 ? -1 : r.file.length());
            try (InputStream in = new FileInputStream(r.file); OutputStream out = ex.getResponseBody()) {
                in.transferTo(out);
            }
        } else if (r.bytes == null) {
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.bytes);
            }
        }
    }

    static Reply xml(int status, String response) {
        Reply r = new Reply();
        r.status = status;
        r.type = "application/xml; charset=UTF-8";
        r.bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + response).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Reply status(int status) {
        Reply r = new Reply();
        r.status = status;
        return r;
    }

    private Reply dispatch(Call c) throws Exception {
        String s = c.section;
        String m = c.method;
        String op = c.op;
        if (s.equals("mobile") && "register".equals(op)) {
            return register(c);
        }
        if (s.equals("users") && "login".equals(op)) {
            return login(c);
        }
        if (s.equals("link") && m.equals("GET")) {
            return publicPage(c);
        }
        c.user = authorize(c);
        switch (s + " " + m + " " + (op != null ? op : c.path() != null ? "path" : "")) {
            case "users POST logout": return logout(c);
            case "users GET timestamps": return timestamps(c);
            case "users GET quota": return quota(c);
            case "users GET ": return userInfo(c);
            case "files GET ": return listFiles(c);
            case "files GET path": return download(c);
            case "files PUT path": return upload(c, c.path(), c.header("Timestamp"), false);
            case "files DELETE path": return deleteOne(c);
            case "files POST mkdir": return mkdir(c);
            case "files POST move": return moveCopy(c, false);
            case "files POST copy": return moveCopy(c, true);
            case "files POST delete": return massDelete(c);
            case "files POST zip": return zip(c);
            case "public GET ": return listLinks(c);
            case "public POST ": return createLinks(c);
            case "public DELETE path": return deleteLink(c);
            case "shares PUT path": return c.body.length > 0 ? share(c) : acceptShare(c);
            case "shares DELETE path": return unshare(c);
            case "manager GET sublist": return tree(c, header(c, "X-Path", true), -1);
            case "manager GET sublistflat": return tree(c, header(c, "X-Path", false), 1);
            case "manager GET lastmodified": return lastModified(c);
            case "manager GET search": return search(c);
            case "manager GET thumbnail": return thumbnail(c);
            case "manager POST sharemessage": return shareMessage(c);
            case "params GET path": return param(c, null);
            case "params POST path": return param(c, c.form("Value"));
            case "mobile PUT path": return mobileUpload(c);
            default: throw err(400, "R1", "Unknown call " + m + " " + c.ex.getRequestURI());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    private File userDir(String email) {
        return new File(new File(data, "users"), email.toLowerCase(Locale.ROOT));
    }

    private Properties account(String email) {
        File f = new File(userDir(email), "user.properties");
        return f.isFile() ? load(f) : null;
    }

    private void saveAccount(String email, Properties p) throws IOException {
        save(p, new File(userDir(email), "user.properties"));
    }

    private void touch(String email, String stamp) throws IOException {
        Properties p = account(email);
        if (p != null) {
            p.setProperty(stamp, Long.toString(now()));
            saveAccount(email, p);
        }
    }

    /** A11 for a blocked account, A6 for an expired one. */
    private static void checkAccount(Properties p) throws ApiError {
        if ("true".equals(p.getProperty("blocked"))) {
            throw err(403, "A11", "Account blocked");
        }
        long expire = Long.parseLong(p.getProperty("expire_date", "0"));
        if (expire > 0 && expire < now()) {
            throw err(403, "A6", "Account expired", "<expire_date>" + expire + "</expire_date>");
        }
    }

    private Reply register(Call c) throws Exception {
        Element user = first(c.xml(), "user");
        String email = user == null ? "" : user.getAttribute("email");
        String password = user == null ? "" : user.getAttribute("password");
        if (!EMAIL.matcher(email).matches()) {
            throw err(400, "MOB3", "Invalid login", "<status>5</status>");
        }
        if (!password.matches("[\\x21-\\x7e]{6,32}") || !password.matches(".*[0-9].*") || !password.matches(".*[A-Za-z].*")) {
            throw err(400, "MOB3", "Weak or invalid password", "<status>2</status>");
        }
        if (account(email) != null) {
            throw err(409, "MOB2", "E-mail already registered", "<email>" + esc(email) + "</email>");
        }
        new File(userDir(email), "files" + MY_DOCS).mkdirs();
        Properties p = new Properties();
        String salt = hex(randomBytes(16));
        p.setProperty("salt", salt);
        p.setProperty("password", sha256(salt + password));
        p.setProperty("quota", Long.toString(DEFAULT_QUOTA));
        p.setProperty("created", Long.toString(now()));
        p.setProperty("last_share", "0");
        p.setProperty("last_public", "0");
        p.setProperty("param.rules-accepted-www", "0");
        saveAccount(email, p);
        return status(201);
    }

    private Reply login(Call c) throws Exception {
        String h = c.header("Authorization");
        if (h == null || !h.startsWith("ONETLOGIN ") || h.indexOf(':') < 0) {
            throw err(401, "A2", "Unknown authorization method");
        }
        String email = h.substring(10, h.indexOf(':')).trim();
        String password = h.substring(h.indexOf(':') + 1);
        Properties p = account(email);
        if (p == null || !sha256(p.getProperty("salt") + password).equals(p.getProperty("password"))) {
            throw err(401, "A4", "Wrong e-mail or password", "<code>-4</code>");
        }
        checkAccount(p);
        String token = sha256(hex(randomBytes(32)));
        Properties tokens = load(new File(data, "tokens.properties"));
        tokens.setProperty(token, email.toLowerCase(Locale.ROOT));
        save(tokens, new File(data, "tokens.properties"));
        return xml(200, "<response><message>OK</message><token>" + token + "</token></response>");
    }

    /** The account of the token in Authorization ("ONET <token>" or the bare token). */
    private String authorize(Call c) throws ApiError {
        String h = c.header("Authorization");
        if (h == null) {
            throw err(401, "A1", "Authorization required");
        }
        String token = h.startsWith("ONET ") ? h.substring(5).trim() : h.trim();
        String email = load(new File(data, "tokens.properties")).getProperty(token);
        Properties p = email == null ? null : account(email);
        if (p == null) {
            throw err(401, "A3", "Unknown or expired token");
        }
        checkAccount(p);
        return email;
    }

    private Reply logout(Call c) throws Exception {
        String h = c.header("Authorization");
        String token = h.startsWith("ONET ") ? h.substring(5).trim() : h.trim();
        Properties tokens = load(new File(data, "tokens.properties"));
        tokens.remove(token);
        save(tokens, new File(data, "tokens.properties"));
        return xml(200, "<response><message>Logged out</message><token>" + token + "</token></response>");
    }

    private Reply timestamps(Call c) throws Exception {
        Properties p = account(c.user);
        return xml(200, "<response" + attr("last_mod", lastMod(c.user)) + attr("last_notification", p.getProperty("created"))
                + attr("last_share", p.getProperty("last_share")) + attr("last_public", p.getProperty("last_public")) + "/>");
    }

    private long quotaOf(String email) {
        return Long.parseLong(account(email).getProperty("quota", Long.toString(DEFAULT_QUOTA)));
    }

    private long used(String email) {
        return size(new File(userDir(email), "files" + MY_DOCS));
    }

    private Reply quota(Call c) {
        long total = quotaOf(c.user);
        return xml(200, "<response" + attr("total_space", total) + attr("used_space", used(c.user)) + attr("base_space", total)
                + attr("bonus_space", 0) + attr("achievements_space", 0) + "/>");
    }

    private Reply userInfo(Call c) throws Exception {
        Properties p = account(c.user);
        long total = quotaOf(c.user);
        return xml(200, "<response><account" + attr("name", c.user) + "><total_space>" + total + "</total_space><used_space>"
                + used(c.user) + "</used_space><base_space>" + total + "</base_space><bonus_space>0</bonus_space>"
                + "<achievements_space>0</achievements_space><date>" + now() + "</date><last_mod>" + lastMod(c.user)
                + "</last_mod><last_notification>" + p.getProperty("created") + "</last_notification><last_public>"
                + p.getProperty("last_public") + "</last_public><last_share>" + p.getProperty("last_share")
                + "</last_share><expire_date>" + p.getProperty("expire_date", "0") + "</expire_date><mobile_expire_date>"
                + p.getProperty("expire_date", "0") + "</mobile_expire_date></account></response>");
    }

    private Reply param(Call c, String value) throws Exception {
        String name = c.path().substring(1);
        Properties p = account(c.user);
        if (value != null) {
            p.setProperty("param." + name, value);
            saveAccount(c.user, p);
        }
        String v = p.getProperty("param." + name);
        return xml(200, "<response><param>" + esc(name) + "</param>" + (v != null ? "<value>" + esc(v) + "</value>" : "") + "</response>");
    }

    // ---------------------------------------------------------------------------------------------
    // Paths: a name as the caller sees it -> the owner's account and the owner's path

    /** A located name: owner, path in the owner's tree (under MY_DOCS), the file, and what the caller may do. */
    final class Loc {
        String name;
        String owner;
        String path;
        File file;
        boolean writable = true;
        Share incoming;

        Loc child(String child) {
            Loc l = new Loc();
            l.name = name + "/" + child;
            l.owner = owner;
            l.path = path + "/" + child;
            l.file = new File(file, child);
            l.writable = writable;
            l.incoming = incoming;
            return l;
        }
    }

    /**
     * "/" and names outside My Docs that are not an accepted incoming share are taken as relative to
     * My Docs; "/<share name>/..." points into the owner's shared folder.
     */
    private Loc locate(String user, String name) throws ApiError {
        checkName(name);
        Loc l = new Loc();
        if (name.equals("/")) {
            name = MY_DOCS;
        }
        if (!name.equals(MY_DOCS) && !name.startsWith(MY_DOCS + "/")) {
            int slash = name.indexOf('/', 1);
            Share sh = incoming(user, slash < 0 ? name.substring(1) : name.substring(1, slash));
            if (sh != null && sh.state == 1) {
                l.name = name;
                l.owner = sh.owner;
                l.path = sh.path + (slash < 0 ? "" : name.substring(slash));
                l.writable = "rw".equals(sh.privileges);
                l.incoming = sh;
                l.file = new File(userDir(l.owner), "files" + l.path);
                return l;
            }
            name = MY_DOCS + name;
        }
        l.name = name;
        l.owner = user;
        l.path = name;
        l.file = new File(userDir(user), "files" + name);
        return l;
    }

    private Loc locateWritable(String user, String name) throws ApiError {
        Loc l = locate(user, name);
        if (!l.writable) {
            throw err(403, "S1", "No write permission in this share");
        }
        return l;
    }

    /** The client's name rules: absolute, at most 255 characters, no \ : * ? " < > |, no //, no trailing / or . */
    static void checkName(String name) throws ApiError {
        if (name.length() > 255) {
            throw err(400, "P2", "Path too long", "<path_length>" + name.length() + "</path_length><max_allowed_length>255</max_allowed_length>");
        }
        boolean bad = !name.startsWith("/") || name.contains("//") || name.matches("(?s).*[\\\\:*?\"<>|\\x00-\\x1f].*")
                || (name.length() > 1 && (name.endsWith("/") || name.endsWith(".")));
        for (String seg : name.split("/")) {
            bad |= seg.equals(".") || seg.equals("..");
        }
        if (bad) {
            throw err(400, "R3", "Illegal name", "<illegal_name>" + esc(name) + "</illegal_name>");
        }
    }

    static boolean isRoot(Loc l) {
        return l.incoming == null ? l.path.equals(MY_DOCS) : l.path.equals(l.incoming.path);
    }

    // ---------------------------------------------------------------------------------------------
    // Files

    private Reply listFiles(Call c) throws Exception {
        StringBuilder mine = new StringBuilder();
        Loc root = locate(c.user, MY_DOCS);
        long[] size = new long[1];
        StringBuilder dirs = new StringBuilder();
        StringBuilder files = new StringBuilder();
        listAll(root, dirs, files, size);
        mine.append("<private").append(attr("size", size[0])).append("><dirs>").append(dirs).append("</dirs><files>")
                .append(files).append("</files></private>");
        long[] sharedSize = new long[1];
        dirs.setLength(0);
        files.setLength(0);
        for (Share sh : shares()) {
            if (sh.user.equals(c.user) && sh.state == 1) {
                Loc l = locate(c.user, "/" + sh.name);
                if (l.file.isDirectory()) {
                    dirs.append("<dir").append(attr("name", l.name)).append("/>");
                    listAll(l, dirs, files, sharedSize);
                }
            }
        }
        return xml(200, "<response" + attr("last_mod", lastMod(c.user)) + attr("size", size[0] + sharedSize[0]) + ">" + mine
                + "<shared" + attr("size", sharedSize[0]) + "><dirs>" + dirs + "</dirs><files>" + files + "</files></shared></response>");
    }

    private void listAll(Loc dir, StringBuilder dirs, StringBuilder files, long[] size) throws IOException {
        for (String n : children(dir.file)) {
            Loc l = dir.child(n);
            if (l.file.isDirectory()) {
                dirs.append("<dir").append(attr("name", l.name)).append("/>");
                listAll(l, dirs, files, size);
            } else {
                files.append(fileXml(l));
                size[0] += l.file.length();
            }
        }
    }

    private String fileXml(Loc l) throws IOException {
        return "<file" + attr("name", l.name) + attr("size", l.file.length()) + attr("timestamp", mtime(l.file)) + attr("hash", md5(l.file)) + "/>";
    }

    private Reply download(Call c) throws Exception {
        Loc l = locate(c.user, c.path());
        if (l.file.isDirectory()) {
            throw err(400, "D3", "Path is a directory");
        }
        if (!l.file.isFile()) {
            throw err(404, "F2", "File not found");
        }
        Reply r = new Reply();
        r.status = 200;
        r.type = mime(l.file.getName());
        r.file = l.file;
        return r;
    }

    private Reply upload(Call c, String name, String timestamp, boolean image) throws Exception {
        Loc l = locateWritable(c.user, name);
        if (isRoot(l) || l.file.isDirectory()) {
            throw err(409, "F7", "A folder of this name exists");
        }
        if (!l.file.getParentFile().isDirectory()) {
            throw err(404, "P1", "Parent folder not found");
        }
        String length = c.header("Content-Length");
        if (length != null && Long.parseLong(length) != c.uploadSize) {
            throw err(400, "R10", "Size mismatch", "<expected_size>" + length + "</expected_size><actual_size>" + c.uploadSize + "</actual_size>");
        }
        if (image) {
            try (ImageInputStream in = ImageIO.createImageInputStream(c.upload)) {
                if (in == null || !ImageIO.getImageReaders(in).hasNext()) {
                    throw err(415, "F8", "Not an image");
                }
            }
        }
        long old = l.file.isFile() ? l.file.length() : 0;
        if (used(l.owner) - old + c.uploadSize > quotaOf(l.owner)) {
            throw err(507, "Q1", "Quota exceeded");
        }
        Files.move(c.upload.toPath(), l.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        long ts = timestamp != null && timestamp.matches("\\d+") ? Long.parseLong(timestamp) : 0;
        l.file.setLastModified((ts > 0 ? ts : now()) * 1000);
        md5Cache.put(key(l.file), c.uploadMd5);
        return xml(201, "<response><updated>" + fileXml(l) + "</updated><message>File uploaded</message></response>");
    }

    private Reply mobileUpload(Call c) throws Exception {
        String dir = percentDecode(header(c, "X-Upload-Path", true));
        return upload(c, (dir.endsWith("/") ? dir : dir + "/") + c.path().substring(1), null, true);
    }

    private Reply deleteOne(Call c) throws Exception {
        Loc l = locateWritable(c.user, c.path());
        if (isRoot(l)) {
            throw err(403, "S1", "The root cannot be deleted");
        }
        if (!l.file.exists()) {
            throw err(404, "F2", "File not found");
        }
        delete(l);
        return status(204);
    }

    private void delete(Loc l) throws IOException {
        deleteTree(l.file);
        List<Share> shares = shares();
        if (shares.removeIf(sh -> sh.owner.equals(l.owner) && within(sh.path, l.path))) {
            saveShares(shares);
        }
    }

    private Reply mkdir(Call c) throws Exception {
        StringBuilder failed = new StringBuilder();
        for (Element d : items(c.xml(), "mkdir", "dir")) {
            String name = d.getAttribute("name");
            int status = 1;
            try {
                Loc l = locate(c.user, name);
                File parent = l.file.getParentFile();
                if (!l.writable) {
                    status = -2;
                } else if (l.file.isDirectory()) {
                    continue;
                } else if (l.file.exists() || blockedByFile(l.file)) {
                    status = -4;
                } else if (parent.isDirectory() && Arrays.stream(children(parent)).anyMatch(n -> n.equalsIgnoreCase(l.file.getName()))) {
                    status = -5;
                } else if (!l.file.mkdirs()) {
                    status = 0;
                }
            } catch (ApiError e) {
                status = -1;
            }
            if (status != 1) {
                failed.append("<dir").append(attr("name", name)).append(attr("status", status)).append("/>");
            }
        }
        if (failed.length() > 0) {
            throw err(409, "D1", "Some folders were not created", "<failed>" + failed + "</failed>");
        }
        return status(201);
    }

    private static boolean blockedByFile(File f) {
        for (File p = f.getParentFile(); p != null; p = p.getParentFile()) {
            if (p.isFile()) {
                return true;
            }
        }
        return false;
    }

    private Reply moveCopy(Call c, boolean copy) throws Exception {
        List<Element> items = items(c.xml(), copy ? "copy" : "move", "file");
        StringBuilder success = new StringBuilder();
        StringBuilder failed = new StringBuilder();
        for (Element f : items) {
            String hash = f.getAttribute("src_hash");
            if (hash.length() > 0 && !hash.matches("[0-9a-z]{32}")) {
                throw err(400, "H2", "Invalid hash", "<invalid_hash>" + esc(hash) + "</invalid_hash>");
            }
            int status = 1;
            Loc src = null;
            Loc dst = null;
            try {
                src = locate(c.user, f.getAttribute("src"));
                dst = locate(c.user, f.getAttribute("dst"));
                if (!src.file.exists()) {
                    status = -1;
                } else if (src.file.isDirectory()) {
                    status = -4;
                } else if (dst.file.exists()) {
                    status = -2;
                } else if (hash.length() > 0 && !hash.equals(md5(src.file))) {
                    status = -3;
                } else if (!dst.writable || (!copy && !src.writable) || isRoot(src)) {
                    status = -5;
                } else if ((copy || !src.owner.equals(dst.owner)) && used(dst.owner) + src.file.length() > quotaOf(dst.owner)) {
                    status = -6;
                } else if (!dst.file.getParentFile().isDirectory()) {
                    status = 0;
                } else if (copy) {
                    Files.copy(src.file.toPath(), dst.file.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
                } else {
                    Files.move(src.file.toPath(), dst.file.toPath());
                }
            } catch (ApiError e) {
                status = -1;
            }
            if (status == 1) {
                success.append(fileXml(dst));
            } else {
                failed.append("<file").append(attr("src", f.getAttribute("src"))).append(attr("dst", f.getAttribute("dst")));
                failed.append(hash.length() > 0 ? attr("src_hash", hash) : "").append(attr("status", status)).append("/>");
            }
        }
        String successXml = success.length() > 0 ? "<success" + attr("timestamp", lastMod(c.user)) + ">" + success + "</success>" : "";
        if (failed.length() > 0) {
            throw new ApiError(409, "M1", (copy ? "Copy" : "Move") + " failed", "<details><failed>" + failed + "</failed></details>" + successXml);
        }
        return xml(200, "<response>" + successXml + "</response>");
    }

    private Reply massDelete(Call c) throws Exception {
        StringBuilder failed = new StringBuilder();
        for (Element e : items(c.xml(), "delete", null)) {
            String name = e.getAttribute("name");
            String code = null;
            try {
                Loc l = locateWritable(c.user, name);
                if (isRoot(l)) {
                    code = "S1";
                } else if (!l.file.exists()) {
                    code = "F2";
                } else {
                    delete(l);
                }
            } catch (ApiError ex) {
                code = ex.code;
            }
            if (code != null) {
                failed.append("<element").append(attr("name", name)).append(attr("error", code)).append("/>");
            }
        }
        if (failed.length() > 0) {
            throw err(409, "D2", "Some elements were not deleted", "<failed>" + failed + "</failed>");
        }
        return status(204);
    }

    private Reply zip(Call c) throws Exception {
        Reply r = new Reply();
        r.status = 200;
        r.type = "application/x-zip";
        r.headers.put("Content-Disposition", "attachment; filename=\"files.zip\"");
        r.file = File.createTempFile("zip", ".zip", new File(data, "tmp"));
        r.deleteFile = true;
        Set<String> done = new LinkedHashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(r.file))) {
            for (Element e : items(c.xml(), "zip", "entry")) {
                Loc l = locate(c.user, percentDecode(e.getAttribute("name")));
                if (!l.file.exists()) {
                    r.file.delete();
                    throw err(404, "F2", "Not found: " + l.name);
                }
                int slash = l.name.indexOf('/', 1);
                zipAdd(zip, l.file, slash < 0 ? "" : l.name.substring(slash + 1), done);
            }
        }
        return r;
    }

    private void zipAdd(ZipOutputStream zip, File f, String entry, Set<String> done) throws IOException {
        if (f.isDirectory()) {
            for (String n : children(f)) {
                zipAdd(zip, new File(f, n), entry.isEmpty() ? n : entry + "/" + n, done);
            }
        } else if (done.add(entry)) {
            java.util.zip.ZipEntry ze = new java.util.zip.ZipEntry(entry);
            ze.setTime(f.lastModified());
            // stored, so each entry's header gives its size (the client checks the free space with it)
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(Files.readAllBytes(f.toPath()));
            ze.setMethod(java.util.zip.ZipEntry.STORED);
            ze.setSize(f.length());
            ze.setCompressedSize(f.length());
            ze.setCrc(crc.getValue());
            zip.putNextEntry(ze);
            Files.copy(f.toPath(), zip);
            zip.closeEntry();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Trees (manager)

    /**
     * sublist (depth -1: the element with its whole subtree) and sublistflat (depth 1: with its
     * children). Without a path, or "/" for sublist: the children of My Docs plus the incoming shares.
     */
    private Reply tree(Call c, String xPath, int depth) throws Exception {
        String path = xPath == null ? null : percentDecode(xPath);
        int[] count = new int[1];
        StringBuilder sb = new StringBuilder();
        long size = 0;
        int n = 0;
        List<Share> shares = shares();
        if (path == null || path.equals("/") || (depth < 0 && path.equals(MY_DOCS))) {
            Loc root = locate(c.user, MY_DOCS);
            for (String child : children(root.file)) {
                Loc l = root.child(child);
                size += element(sb, c.user, l, depth < 0 ? -1 : 0, count, shares);
                n++;
            }
            for (Share sh : shares) {
                if (sh.user.equals(c.user) && sh.state != 2 && new File(userDir(sh.owner), "files" + sh.path).isDirectory()) {
                    size += element(sb, c.user, shareRoot(sh), depth < 0 ? -1 : 0, count, shares);
                    n++;
                }
            }
        } else {
            Loc l = locate(c.user, path);
            Share sh = path.indexOf('/', 1) < 0 ? incoming(c.user, path.substring(1)) : null;
            if (l.incoming == null && sh != null && sh.state != 2) {
                l = shareRoot(sh);
            }
            if (!l.file.exists()) {
                throw err(404, "P1", "Folder not found");
            }
            if (!l.file.isDirectory()) {
                throw err(400, "D5", "Not a folder");
            }
            size = element(sb, c.user, l, depth, count, shares);
            n = 1;
        }
        return xml(200, "<response" + attr("last_mod", lastMod(c.user)) + attr("count", count[0]) + attr("size", size) + "><elements"
                + attr("size", size) + attr("count", n) + attr("totalCount", n) + ">" + sb + "</elements></response>");
    }

    /** An incoming share's root as its recipient sees it (also when not accepted). */
    private Loc shareRoot(Share sh) {
        Loc l = new Loc();
        l.name = "/" + sh.name;
        l.owner = sh.owner;
        l.path = sh.path;
        l.file = new File(userDir(sh.owner), "files" + sh.path);
        l.writable = "rw".equals(sh.privileges);
        l.incoming = sh;
        return l;
    }

    /** Writes one <element> (depth: 0 no children, 1 direct children, -1 all); returns its size. */
    private long element(StringBuilder sb, String viewer, Loc l, int depth, int[] count, List<Share> shares) throws IOException {
        count[0]++;
        boolean dir = l.file.isDirectory();
        long size = dir ? size(l.file) : l.file.length();
        sb.append("<element").append(attr("type", dir ? "dir" : "file")).append(attr("name", l.name))
                .append(attr("displayName", l.name.substring(l.name.lastIndexOf('/') + 1)));
        List<Share> out = new ArrayList<>();
        boolean outShared = false;
        if (l.incoming == null) {
            for (Share sh : shares) {
                if (sh.owner.equals(viewer) && sh.state != 3 && within(l.path, sh.path)) {
                    outShared = true;
                    if (sh.path.equals(l.path)) {
                        out.add(sh);
                    }
                }
            }
        }
        boolean shareRoot = l.incoming != null && l.path.equals(l.incoming.path);
        if (l.incoming != null) {
            sb.append(attr("visibility", "shared")).append(attr("direction", "incoming")).append(attr("privileges", l.incoming.privileges));
            if (shareRoot) {
                sb.append(attr("state", l.incoming.state));
            }
        } else if (outShared) {
            sb.append(attr("visibility", "shared")).append(attr("direction", "outgoing"));
        } else {
            sb.append(attr("visibility", "private"));
        }
        sb.append(attr("timestamp", mtime(l.file))).append(attr("last_operation", ctime(l.file))).append(attr("size", size));
        if (!dir) {
            sb.append(attr("hash", md5(l.file))).append(attr("mime", mime(l.file.getName())));
        }
        sb.append(">");
        if (shareRoot) {
            sb.append("<owner").append(attr("name", l.incoming.owner)).append("/>");
        }
        if (!out.isEmpty()) {
            sb.append("<users>");
            for (Share sh : out) {
                sb.append("<user").append(attr("name", sh.user)).append(attr("privileges", sh.privileges)).append(attr("state", sh.state)).append("/>");
            }
            sb.append("</users>");
        }
        if (dir && depth != 0) {
            StringBuilder children = new StringBuilder();
            long childSize = 0;
            int n = 0;
            if (!shareRoot || l.incoming.state == 1) {
                for (String child : children(l.file)) {
                    childSize += element(children, viewer, l.child(child), depth < 0 ? -1 : 0, count, shares);
                    n++;
                }
            }
            sb.append("<elements").append(attr("size", childSize)).append(attr("count", n)).append(attr("totalCount", n)).append(">")
                    .append(children).append("</elements>");
        }
        sb.append("</element>");
        return size;
    }

    /** Every file and folder the user can see: his own and those of accepted incoming shares. */
    private List<Loc> everything(String user) throws IOException {
        List<Loc> all = new ArrayList<>();
        Loc root = myDocs(user);
        collect(root, all);
        for (Share sh : shares()) {
            if (sh.user.equals(user) && sh.state == 1) {
                Loc l = shareRoot(sh);
                if (l.file.isDirectory()) {
                    all.add(l);
                    collect(l, all);
                }
            }
        }
        return all;
    }

    private Loc myDocs(String user) {
        Loc l = new Loc();
        l.name = MY_DOCS;
        l.owner = user;
        l.path = MY_DOCS;
        l.file = new File(userDir(user), "files" + MY_DOCS);
        return l;
    }

    private void collect(Loc dir, List<Loc> all) {
        for (String n : children(dir.file)) {
            Loc l = dir.child(n);
            all.add(l);
            if (l.file.isDirectory()) {
                collect(l, all);
            }
        }
    }

    private Reply flat(Call c, List<Loc> list) throws IOException {
        List<Share> shares = shares();
        StringBuilder sb = new StringBuilder();
        int[] count = new int[1];
        long size = 0;
        for (Loc l : list) {
            size += element(sb, c.user, l, 0, count, shares);
        }
        return xml(200, "<response" + attr("last_mod", lastMod(c.user)) + attr("count", count[0]) + attr("size", size) + "><elements"
                + attr("size", size) + attr("count", list.size()) + attr("totalCount", list.size()) + ">" + sb + "</elements></response>");
    }

    private Reply lastModified(Call c) throws Exception {
        String n = c.header("X-Count");
        List<Loc> files = new ArrayList<>();
        for (Loc l : everything(c.user)) {
            if (l.file.isFile()) {
                files.add(l);
            }
        }
        files.sort((x, y) -> Long.compare(ctimeMillis(y.file), ctimeMillis(x.file)));
        int max = n != null && n.matches("\\d+") ? Integer.parseInt(n) : 200;
        return flat(c, files.subList(0, Math.min(max, files.size())));
    }

    private Reply search(Call c) throws Exception {
        String phrase = percentDecode(String.valueOf(c.header("X-Search"))).toLowerCase(Locale.ROOT);
        List<Loc> found = new ArrayList<>();
        for (Loc l : everything(c.user)) {
            if (l.file.getName().toLowerCase(Locale.ROOT).contains(phrase)) {
                found.add(l);
            }
        }
        return flat(c, found);
    }

    private Reply thumbnail(Call c) throws Exception {
        Object[] type = null;
        for (Object[] t : THUMBS) {
            if (t[0].equals(c.query.get("size"))) {
                type = t;
            }
        }
        if (type == null) {
            throw err(400, "N1", "Unknown thumbnail size", "<invalid_size>" + esc(String.valueOf(c.query.get("size"))) + "</invalid_size>");
        }
        String id = String.valueOf(c.query.get("id"));
        BufferedImage image = null;
        for (Loc l : everything(c.user)) {
            if (l.file.isFile() && md5(l.file).equals(id)) {
                image = ImageIO.read(l.file);
                break;
            }
        }
        if (image == null) {
            throw err(404, "N4", "No thumbnail for " + id);
        }
        int w = (Integer) type[1];
        int h = (Integer) type[2];
        boolean crop = (Boolean) type[3];
        double scale = crop ? Math.max((double) w / image.getWidth(), (double) h / image.getHeight())
                : Math.min(1, Math.min((double) w / image.getWidth(), (double) h / image.getHeight()));
        int sw = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int sh = Math.max(1, (int) Math.round(image.getHeight() * scale));
        int tw = crop ? Math.min(w, sw) : sw;
        int th = crop ? Math.min(h, sh) : sh;
        BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, (tw - sw) / 2, (th - sh) / 2, sw, sh, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality((Integer) type[4] / 100f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(thumb, null, null), param);
        }
        writer.dispose();
        Reply r = new Reply();
        r.status = 200;
        r.type = "image/jpeg";
        r.bytes = bytes.toByteArray();
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // Public links

    static final class Link {
        String id;
        String owner;
        String path;
        String type;
        long created;
        String description;
    }

    private List<Link> links() {
        List<Link> list = new ArrayList<>();
        Properties p = load(new File(data, "links.properties"));
        for (String id : p.stringPropertyNames()) {
            String[] v = p.getProperty(id).split("\t", 5);
            Link l = new Link();
            l.id = id;
            l.owner = v[0];
            l.path = v[1];
            l.type = v[2];
            l.created = Long.parseLong(v[3]);
            l.description = v[4];
            list.add(l);
        }
        list.sort((x, y) -> Long.compare(x.created, y.created));
        return list;
    }

    private void saveLinks(List<Link> links) throws IOException {
        Properties p = new Properties();
        for (Link l : links) {
            p.setProperty(l.id, l.owner + "\t" + l.path + "\t" + l.type + "\t" + l.created + "\t" + l.description);
        }
        save(p, new File(data, "links.properties"));
    }

    private String linkXml(Call c, String name, Link l) {
        return "<public" + attr("name", name) + attr("type", l.type) + (l.description.isEmpty() ? "" : attr("description", l.description))
                + attr("link", l.id) + attr("url", "http://" + c.header("Host") + "/link/" + l.id) + attr("created", l.created) + "/>";
    }

    private Reply listLinks(Call c) throws Exception {
        StringBuilder files = new StringBuilder();
        StringBuilder galleries = new StringBuilder();
        List<Link> links = links();
        boolean pruned = links.removeIf(l -> !new File(userDir(l.owner), "files" + l.path).exists());
        if (pruned) {
            saveLinks(links);
        }
        for (Link l : links) {
            if (l.owner.equals(c.user)) {
                (l.type.equals("gallery") ? galleries : files).append(linkXml(c, l.path, l));
            }
        }
        return xml(200, "<response" + attr("last_public", account(c.user).getProperty("last_public")) + "><links>" + files
                + "</links><galleries>" + galleries + "</galleries></response>");
    }

    private Reply createLinks(Call c) throws Exception {
        List<Link> links = links();
        StringBuilder success = new StringBuilder();
        StringBuilder failed = new StringBuilder();
        for (Element e : items(c.xml(), "generate", "public")) {
            String name = e.getAttribute("name");
            String type = e.getAttribute("type");
            int status = 1;
            Loc l = null;
            try {
                l = locate(c.user, name);
                if (!l.file.exists()) {
                    status = -1;
                } else if (l.incoming != null) {
                    status = -4;
                } else if (type.equals("link") && l.file.isDirectory()) {
                    status = -2;
                } else if (type.equals("gallery") && !l.file.isDirectory()) {
                    status = -3;
                } else if (!type.equals("link") && !type.equals("gallery")) {
                    status = 0;
                }
            } catch (ApiError ex) {
                status = -1;
            }
            if (status != 1) {
                failed.append("<public").append(attr("name", name)).append(attr("type", type)).append(attr("status", status)).append("/>");
                continue;
            }
            Link link = null;
            for (Link x : links) {
                if (x.owner.equals(c.user) && x.path.equals(l.path) && x.type.equals(type)) {
                    link = x;
                }
            }
            if (link == null) {
                link = new Link();
                link.id = newLinkId(links);
                link.owner = c.user;
                link.path = l.path;
                link.type = type;
                link.created = now();
                link.description = e.getAttribute("description");
                links.add(link);
            }
            success.append(linkXml(c, name, link));
        }
        saveLinks(links);
        touch(c.user, "last_public");
        if (failed.length() > 0) {
            throw new ApiError(409, "L1", "Some links were not created", "<details><failed>" + failed + "</failed></details>"
                    + "<success>" + success + "</success>");
        }
        return xml(201, "<response><success>" + success + "</success></response>");
    }

    private String newLinkId(List<Link> links) {
        while (true) {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                id.append(LINK_CHARS.charAt(random.nextInt(LINK_CHARS.length())));
            }
            if (links.stream().noneMatch(l -> l.id.contentEquals(id))) {
                return id.toString();
            }
        }
    }

    private Reply deleteLink(Call c) throws Exception {
        String id = c.path().substring(1);
        if (!id.matches("[0-9A-Za-z]{5}")) {
            throw err(400, "L4", "Illegal link id", "<illegal_link>" + esc(id) + "</illegal_link>");
        }
        List<Link> links = links();
        if (!links.removeIf(l -> l.id.equals(id) && l.owner.equals(c.user))) {
            throw err(404, "L3", "Link not found");
        }
        saveLinks(links);
        touch(c.user, "last_public");
        return status(204);
    }

    /** The public page of a link: the file itself, or the list of a gallery's files. */
    private Reply publicPage(Call c) throws Exception {
        String id = c.path() == null ? "" : c.path().substring(1);
        for (Link l : links()) {
            File f = new File(userDir(l.owner), "files" + l.path);
            if (l.id.equals(id) && f.exists()) {
                Reply r = new Reply();
                r.status = 200;
                if (f.isFile()) {
                    r.type = mime(f.getName());
                    r.file = f;
                } else {
                    r.type = "text/plain; charset=UTF-8";
                    r.bytes = String.join("\n", children(f)).getBytes(StandardCharsets.UTF_8);
                }
                return r;
            }
        }
        throw err(404, "L3", "Link not found");
    }

    // ---------------------------------------------------------------------------------------------
    // Shares: state 0 invited, 1 accepted, 2 rejected, 3 cancelled by the owner

    static final class Share {
        String owner;
        String path;
        String user;
        String privileges;
        int state;
        String name;
        String message;
    }

    private List<Share> shares() {
        List<Share> list = new ArrayList<>();
        Properties p = load(new File(data, "shares.properties"));
        for (String k : p.stringPropertyNames()) {
            String[] key = k.split("\t");
            String[] v = p.getProperty(k).split("\t", 4);
            Share s = new Share();
            s.owner = key[0];
            s.path = key[1];
            s.user = key[2];
            s.privileges = v[0];
            s.state = Integer.parseInt(v[1]);
            s.name = v[2];
            s.message = v[3];
            list.add(s);
        }
        list.sort((x, y) -> (x.owner + x.path + x.user).compareTo(y.owner + y.path + y.user));
        return list;
    }

    private void saveShares(List<Share> shares) throws IOException {
        Properties p = new Properties();
        for (Share s : shares) {
            p.setProperty(s.owner + "\t" + s.path + "\t" + s.user, s.privileges + "\t" + s.state + "\t" + s.name + "\t" + s.message);
        }
        save(p, new File(data, "shares.properties"));
    }

    /** The user's incoming share of that name that is not rejected. */
    private Share incoming(String user, String name) {
        for (Share sh : shares()) {
            if (sh.user.equals(user) && sh.name.equals(name) && sh.state != 2) {
                return sh;
            }
        }
        return null;
    }

    /** The caller's own folder in My Docs (shares are made of one's own folders only). */
    private Loc ownFolder(Call c) throws ApiError {
        Loc l = locate(c.user, c.path());
        if (l.incoming != null || isRoot(l)) {
            throw err(403, "S1", "Only your own folders can be shared");
        }
        if (!l.file.isDirectory()) {
            throw err(404, "P1", "Folder not found");
        }
        return l;
    }

    private Reply share(Call c) throws Exception {
        Loc l = ownFolder(c);
        Document doc = c.xml();
        Element msg = first(doc, "message");
        String message = msg == null ? "" : msg.getTextContent();
        List<Share> shares = shares();
        StringBuilder failed = new StringBuilder();
        for (Element u : items(doc, "share", "user")) {
            String user = u.getAttribute("name").toLowerCase(Locale.ROOT);
            String privileges = u.getAttribute("privileges");
            Properties p = account(user);
            int status = user.equals(c.user) ? -4 : p == null ? -1 : !privileges.matches("rw?") ? -2
                    : "true".equals(p.getProperty("blocked")) ? -3 : 1;
            if (status != 1) {
                failed.append("<user").append(attr("name", u.getAttribute("name"))).append(attr("status", status)).append("/>");
                continue;
            }
            Share sh = null;
            for (Share x : shares) {
                if (x.owner.equals(c.user) && x.path.equals(l.path) && x.user.equals(user)) {
                    sh = x;
                }
            }
            if (sh == null) {
                sh = new Share();
                sh.owner = c.user;
                sh.path = l.path;
                sh.user = user;
                sh.name = shareName(shares, user, l.file.getName());
                shares.add(sh);
            }
            if (sh.state >= 2) {
                sh.state = 0;
            }
            sh.privileges = privileges;
            sh.message = message;
            touch(user, "last_share");
        }
        saveShares(shares);
        touch(c.user, "last_share");
        if (failed.length() > 0) {
            throw new ApiError(409, "S2", "Folder not shared with some users", "<shared>" + esc(c.path())
                    + "</shared><details><failed>" + failed + "</failed></details>");
        }
        return xml(200, "<response><message>Folder shared</message><shared>" + esc(c.path()) + "</shared></response>");
    }

    /** A top-level name for the recipient: the folder's name, numbered when he has one already. */
    private static String shareName(List<Share> shares, String user, String base) {
        String name = base;
        for (int i = 2; ; i++) {
            String n = name;
            if (!base.equals(MY_DOCS.substring(1)) && shares.stream().noneMatch(s -> s.user.equals(user) && s.name.equals(n))) {
                return name;
            }
            name = base + " (" + i + ")";
        }
    }

    private Reply acceptShare(Call c) throws Exception {
        Share sh = incoming(c.user, c.path().substring(1));
        if (sh == null || sh.state == 3) {
            throw err(404, "P1", "No such share");
        }
        List<Share> shares = shares();
        for (Share x : shares) {
            if (x.owner.equals(sh.owner) && x.path.equals(sh.path) && x.user.equals(c.user)) {
                x.state = 1;
            }
        }
        saveShares(shares);
        touch(c.user, "last_share");
        touch(sh.owner, "last_share");
        return status(204);
    }

    /**
     * With a body: the owner removes those users. Without: the owner unshares his folder (200), or
     * the recipient rejects or leaves an incoming share (204).
     */
    private Reply unshare(Call c) throws Exception {
        String path = c.path();
        List<Share> shares = shares();
        Share in = path.indexOf('/', 1) < 0 ? incoming(c.user, path.substring(1)) : null;
        if (c.body.length == 0 && in != null) {
            for (Share x : new ArrayList<>(shares)) {
                if (x.owner.equals(in.owner) && x.path.equals(in.path) && x.user.equals(c.user)) {
                    x.state = 2;
                    if (in.state == 3) {
                        shares.remove(x);
                    }
                }
            }
            saveShares(shares);
            touch(c.user, "last_share");
            touch(in.owner, "last_share");
            return status(204);
        }
        Loc l = ownFolder(c);
        Set<String> users = null;
        if (c.body.length > 0) {
            users = new LinkedHashSet<>();
            for (Element u : items(c.xml(), "unshare", "user")) {
                users.add(u.getAttribute("name").toLowerCase(Locale.ROOT));
            }
        }
        StringBuilder failed = new StringBuilder();
        if (users != null) {
            for (String u : users) {
                if (shares.stream().noneMatch(x -> x.owner.equals(c.user) && x.path.equals(l.path) && x.user.equals(u) && x.state != 3)) {
                    failed.append("<user").append(attr("name", u)).append(attr("status", -1)).append("/>");
                }
            }
        }
        for (Share x : new ArrayList<>(shares)) {
            if (x.owner.equals(c.user) && x.path.equals(l.path) && (users == null || users.contains(x.user))) {
                if (x.state == 1) {
                    x.state = 3;
                } else {
                    shares.remove(x);
                }
                touch(x.user, "last_share");
            }
        }
        saveShares(shares);
        touch(c.user, "last_share");
        if (failed.length() > 0) {
            throw new ApiError(409, "S2", "Folder not unshared for some users", "<unshared>" + esc(path)
                    + "</unshared><details><failed>" + failed + "</failed></details>");
        }
        return xml(200, "<response><message>Folder unshared</message><unshared>" + esc(path) + "</unshared></response>");
    }

    private Reply shareMessage(Call c) throws Exception {
        String name = c.form("share");
        Share sh = name.indexOf('/', 1) < 0 && name.startsWith("/") ? incoming(c.user, name.substring(1)) : null;
        if (sh == null) {
            throw err(404, "P1", "No such share");
        }
        return xml(200, "<response>" + (sh.message.isEmpty() ? "" : "<message>" + esc(sh.message) + "</message>") + "</response>");
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private static String header(Call c, String name, boolean required) throws ApiError {
        String v = c.header(name);
        if (v == null && required) {
            throw err(400, "R5", "Header " + name + " missing", "<expected><parent>headers</parent><item>" + name + "</item></expected>");
        }
        return v;
    }

    /** The child elements (of that name, or all) of the first element named parent; 1 to 100 of them. */
    private static List<Element> items(Document doc, String parent, String item) throws ApiError {
        List<Element> list = new ArrayList<>();
        Element p = first(doc, parent);
        if (p != null) {
            for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && (item == null || n.getNodeName().equals(item))) {
                    list.add((Element) n);
                }
            }
        }
        if (list.isEmpty()) {
            throw err(400, "R5", "Empty " + parent + " list", "<expected><parent>" + parent + "</parent><item>" + item + "</item></expected>");
        }
        if (list.size() > 100) {
            throw err(400, "R7", "Too many items", "<limit>100</limit>");
        }
        return list;
    }

    private static Element first(Document doc, String tag) {
        NodeList l = doc.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    /** Whether path is base or lies below it. */
    static boolean within(String path, String base) {
        return path.equals(base) || path.startsWith(base + "/");
    }

    private static String[] children(File dir) {
        String[] names = dir.list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    private static long size(File f) {
        if (!f.isDirectory()) {
            return f.length();
        }
        long s = 0;
        for (String n : children(f)) {
            s += size(new File(f, n));
        }
        return s;
    }

    private static void deleteTree(File f) throws IOException {
        for (String n : children(f)) {
            deleteTree(new File(f, n));
        }
        Files.deleteIfExists(f.toPath());
    }

    /** The latest operation in the user's tree and in his accepted shares (seconds). */
    private long lastMod(String user) throws IOException {
        long max = ctime(myDocs(user).file);
        for (Loc l : everything(user)) {
            max = Math.max(max, ctime(l.file));
        }
        return max;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long mtime(File f) {
        return f.lastModified() / 1000;
    }

    static long ctime(File f) {
        return ctimeMillis(f) / 1000;
    }

    /** The inode's change time (set by every write, rename and time change), else the mtime. */
    static long ctimeMillis(File f) {
        try {
            return ((FileTime) Files.getAttribute(f.toPath(), "unix:ctime")).toMillis();
        } catch (Exception e) {
            return f.lastModified();
        }
    }

    private static String key(File f) {
        return f.getPath() + ":" + f.length() + ":" + f.lastModified() + ":" + ctimeMillis(f);
    }

    private String md5(File f) throws IOException {
        String k = key(f);
        String h = md5Cache.get(k);
        if (h == null) {
            MessageDigest md = md5();
            try (InputStream in = new FileInputStream(f)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            }
            h = hex(md.digest());
            md5Cache.put(k, h);
        }
        return h;
    }

    static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String mime(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t != null ? t : "application/octet-stream";
    }

    /** Percent-decoding as UTF-8 ('+' stays '+'). */
    static String percentDecode(String s) {
        if (s == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(ch).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String attr(String name, Object value) {
        return " " + name + "=\"" + esc(String.valueOf(value)) + "\"";
    }

    static Properties load(File f) {
        Properties p = new Properties();
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    static void save(Properties p, File f) throws IOException {
        File tmp = new File(f.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            p.store(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), null);
        }
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
