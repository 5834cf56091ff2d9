/*
 * Stand-in for the game's site, which cannot be had here. It answers what the launcher sends:
 * login (getlocation), token removal, password change and launch (strdata4), the launch report
 * (strdata5), the server monitor, the signed file list, the files on its mirror path and the
 * pages the launcher shows. Users come from users.txt, servers from servers.txt, files from
 * mirror/ and client/, pages from pages/; tokens, logins and launches are kept while it runs.
 * Given a state file, it also keeps there the tokens it issues and the passwords that were
 * changed, and reads them back when it starts; without one it starts from users.txt alone.
 *
 * Run from the project folder: java stubs/StandInSite.java [port] [data folder] [state file]
 * It listens on 127.0.0.1 only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInSite {
    // Shared with the launcher (AppConfig): the AES key, the file-list salt and the reply prefix.
    static final String KEY = "k7Qm2Lx9Vp4Rt8Wz";
    static final String SALT = "s4lt-f1les-l1st";
    static final String OK = "OK<:>";

    static final SecureRandom RANDOM = new SecureRandom();
    static Path data;
    static String site;
    static Path state;
    static final Map<String, String[]> users = new LinkedHashMap<>();
    static final List<String[]> servers = new ArrayList<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, String> passwords = new HashMap<>(); // changed ones, by nick
    static final Map<String, String> locations = new HashMap<>();
    static final Set<String> launched = new HashSet<>();
    static final Map<String, byte[]> javaZips = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        data = Paths.get(args.length > 1 ? args[1] : "stubs");
        site = "http://127.0.0.1:" + port;
        state = args.length > 2 ? Paths.get(args[2]) : null;
        for (String line : Files.readAllLines(data.resolve("users.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] u = line.split(":", 5); // name, password, uuid, code, ban end
                users.put(u[0], u);
            }
        }
        if (state != null && Files.exists(state)) {
            Properties saved = new Properties();
            try (Reader in = Files.newBufferedReader(state)) {
                saved.load(in);
            }
            for (String key : saved.stringPropertyNames()) {
                String[] kv = key.split("\\.", 2); // token.nick|device or password.nick
                if ("token".equals(kv[0])) {
                    tokens.put(kv[1], saved.getProperty(key));
                } else if (users.containsKey(kv[1])) {
                    passwords.put(kv[1], saved.getProperty(key));
                    users.get(kv[1])[1] = saved.getProperty(key);
                }
            }
        }
        for (String line : Files.readAllLines(data.resolve("servers.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                servers.add(line.replace("{site}", site).split(":", 14));
            }
        }
        byte[] zip = clientZip();
        javaZips.put("java64.zip", zip);
        javaZips.put("java32.zip", zip);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/auth/do.php", StandInSite::auth);
        server.createContext("/json/monitorl.json", e -> reply(e, 200, "4".equals(query(e).get("m")) ? OK + monitor() : "bad request"));
        server.createContext("/launcher/files.php", StandInSite::fileList);
        server.createContext("/mirror/", StandInSite::mirror);
        server.createContext("/pages/", e -> file(e, data.resolve("pages"), e.getRequestURI().getPath().substring("/pages/".length())));
        server.start();
        System.out.println("stand-in site on " + site);
    }

    // ---- /auth/do.php ----

    static void auth(HttpExchange e) throws IOException {
        Map<String, String> form = parse(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String remote = e.getRemoteAddress().getAddress().getHostAddress();
        String answer;
        if (form.containsKey("getlocation")) {
            answer = login(fields(unbase64(form.get("getlocation")), "&&"), remote);
        } else if (form.containsKey("removeToken")) {
            String[] f = fields(unbase64(form.get("removeToken")), "&&"); // nick, token, device
            answer = f.length == 3 && f[1].equals(tokens.get(f[0] + "|" + f[2])) && tokens.remove(f[0] + "|" + f[2]) != null ? "ok" : "fail";
            save();
        } else if (form.containsKey("strdata4")) {
            String[] f = fields(decrypt(form.get("strdata4")), "&&");
            answer = f.length >= 7 && "chp".equals(f[2]) ? changePassword(f) : launch(f, remote);
        } else if (form.containsKey("strdata5")) {
            String[] f = fields(decrypt(form.get("strdata5")), "&"); // nick, pid, size, "", server
            answer = f.length == 5 && launched.contains(f[0]) && f[1].matches("\\d+") ? "ok" : "fail";
            System.out.println("launch report: " + String.join(" ", f) + " -> " + answer);
        } else {
            answer = "fail";
        }
        System.out.println("auth " + form.keySet() + " -> " + answer);
        reply(e, 200, OK + answer);
    }

    /** nick, password or 64-character token, "", device id, confirmation code */
    static String login(String[] f, String remote) {
        String[] u = f.length == 5 ? users.get(f[0]) : null;
        if (u == null) {
            return "Bad login";
        }
        String nick = f[0], pass = f[1], device = f[3], code = f[4];
        boolean byToken = pass.length() == 64;
        if (byToken ? !pass.equals(tokens.get(nick + "|" + device)) : !pass.equals(u[1])) {
            return byToken ? "novalid" : "Bad login";
        }
        if (!u[4].isEmpty()) {
            return "*Ban*" + u[4] + " GMT+03:00";
        }
        if (!byToken && !u[3].isEmpty()) {
            if (code.isEmpty()) {
                return "auth";
            }
            if (!code.equals(u[3])) {
                return "noauth";
            }
        }
        locations.put(nick, remote);
        String token = device.isEmpty() ? "" : byToken ? pass : issueToken(nick, device);
        String enc = encrypt(hex(16) + sha256(nick + device));
        return enc + ":" + nick + ":" + hex(16) + ":" + u[2] + ":0:" + (device.isEmpty() ? "0" : "1") + ":" + token + ":" + (u[3].isEmpty() ? "0" : "1");
    }

    /** nick, token---device---code, "chp", new password, native part, device key, strong-auth flag */
    static String changePassword(String[] f) {
        String[] u = users.get(f[0]);
        String[] auth = f[1].split("---", -1);
        if (u == null || auth.length != 3 || !auth[0].equals(tokens.get(f[0] + "|" + auth[1]))) {
            return "faillocation";
        }
        if (!u[3].isEmpty() && !auth[2].equals(u[3])) {
            return "noauth";
        }
        if (!f[3].matches("[a-zA-Z0-9_-]{4,16}")) {
            return "fail";
        }
        u[1] = f[3];
        passwords.put(f[0], f[3]);
        tokens.keySet().removeIf(k -> k.startsWith(f[0] + "|"));
        return "chp:ok:" + issueToken(f[0], auth[1]);
    }

    /** nick, password or token---device---code, unknown files, "1", native part, memory, host, port */
    static String launch(String[] f, String remote) {
        String[] u = f.length == 8 ? users.get(f[0]) : null;
        if (u == null || !remote.equals(locations.get(f[0]))) {
            return "faillocation";
        }
        if (!u[4].isEmpty()) {
            return "*Ban*" + u[4] + " GMT+03:00";
        }
        String[] auth = f[1].split("---", -1);
        boolean credentials = f[1].isEmpty()
                || (auth.length == 3 ? auth[0].equals(tokens.get(f[0] + "|" + auth[1])) : f[1].equals(u[1]));
        if (!credentials) {
            return "faillocation";
        }
        boolean online = servers.stream().anyMatch(s -> s[3].equals(f[6]) && s[2].equals(f[7]) && "ON".equals(s[4]));
        if (!online || !f[5].matches("\\d+")) {
            return "failsend";
        }
        launched.add(f[0]);
        System.out.println("launch " + f[0] + " unknown files: " + f[2]);
        String options = "-Xmx" + f[5] + "M -Dgame.user=" + f[0] + " -Dgame.uuid=" + u[2] + " -Dgame.server=" + f[6] + ":" + f[7] + " game.Client";
        String reply = encrypt(options + "$" + hex(16));
        // the transport form: URL-safe Base64 without padding
        return reply.replace('+', '-').replace('/', '_').replace("=", "");
    }

    static String issueToken(String nick, String device) {
        String token = hex(32);
        tokens.put(nick + "|" + device, token);
        save();
        return token;
    }

    /** Writes the tokens and the changed passwords to the state file, when there is one. */
    static void save() {
        if (state == null) {
            return;
        }
        Properties saved = new Properties();
        tokens.forEach((key, token) -> saved.setProperty("token." + key, token));
        passwords.forEach((nick, password) -> saved.setProperty("password." + nick, password));
        try (Writer out = Files.newBufferedWriter(state)) {
            saved.store(out, "stand-in site state");
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ---- monitor, file list, mirror, pages ----

    static String monitor() {
        StringBuilder out = new StringBuilder();
        for (String[] s : servers) {
            out.append(String.join(":", s)).append("=");
        }
        return out.toString();
    }

    static void fileList(HttpExchange e) throws IOException {
        Map<String, String> q = query(e);
        String folder = q.getOrDefault("folder1", "");
        String java = q.getOrDefault("java", "");
        if (servers.stream().noneMatch(s -> s[12].equals(folder)) || !java.matches("32|64")) {
            reply(e, 200, "bad request");
            return;
        }
        List<String> entries = new ArrayList<>();
        Path mirror = data.resolve("mirror");
        try (Stream<Path> files = Files.walk(mirror.resolve(folder))) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                entries.add(entry(mirror.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p)));
            }
        }
        entries.add(entry("java" + java + ".zip", javaZips.get("java" + java + ".zip")));
        entries.add(entry("nrt.dll", Files.readAllBytes(mirror.resolve("nrt.dll"))));
        String list = String.join("|", entries);
        String nonce = hex(4);
        reply(e, 200, OK + list + "!SIGN:" + nonce + sha256(sha256(SALT) + list + nonce));
    }

    static String entry(String name, byte[] content) {
        return name + "=" + sha256(content) + "=" + content.length;
    }

    static void mirror(HttpExchange e) throws IOException {
        String name = e.getRequestURI().getPath().substring("/mirror/".length());
        System.out.println("mirror " + name);
        if (javaZips.containsKey(name)) {
            send(e, 200, javaZips.get(name));
        } else {
            file(e, data.resolve("mirror"), name);
        }
    }

    static void file(HttpExchange e, Path root, String name) throws IOException {
        Path p = root.resolve(name).normalize();
        if (p.startsWith(root) && Files.isRegularFile(p)) {
            send(e, 200, Files.readAllBytes(p));
        } else {
            reply(e, 404, "not found");
        }
    }

    /** The bundled Java: client/ zipped, with fixed times so its hash stays the same. */
    static byte[] clientZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Path client = data.resolve("client");
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(client)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                ZipEntry entry = new ZipEntry(client.relativize(p).toString().replace('\\', '/'));
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---- helpers ----

    static void reply(HttpExchange e, int code, String text) throws IOException {
        send(e, code, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange e, int code, byte[] body) throws IOException {
        e.sendResponseHeaders(code, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(HttpExchange e) {
        String q = e.getRequestURI().getRawQuery();
        return parse(q == null ? "" : q);
    }

    static Map<String, String> parse(String form) {
        Map<String, String> out = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    static String[] fields(String text, String separator) {
        return text.split(java.util.regex.Pattern.quote(separator), -1);
    }

    static String unbase64(String text) {
        try {
            return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return "";
        }
    }

    static String encrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static String decrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return "";
        }
    }

    static String sha256(String text) {
        return sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(content));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
