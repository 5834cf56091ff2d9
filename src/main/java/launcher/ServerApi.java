package launcher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import launcher.accounts.GlassPane;

public class ServerApi {

    public static String sendRemoveToken(String nick, String token, String deviceId) {
        String data = nick + "&&" + token + "&&" + deviceId;
        // getBytes() without a charset uses the platform's default charset.
        String encoded = Base64.getEncoder().encodeToString(data.getBytes());
        return sendRequest(AppConfig.authUrl, AppConfig.authPath,
            new String[]{"removeToken"}, new String[]{encoded}, true);
    }

    public static String requestLocation(String nick, String password, String deviceId, String code) {
        // The empty field between password and device id is part of the format: ("n", "p", "d",
        // null) gives "n&&p&&&&d&&".
        String data = nick + "&&" + password + "&&&&" + deviceId + "&&" + (code == null ? "" : code);
        String encoded = Base64.getEncoder().encodeToString(data.getBytes());
        return sendRequest(AppConfig.authUrl, AppConfig.authPath,
            new String[]{"getlocation"}, new String[]{encoded}, true);
    }

    public static String sendAuthData(String nick, String authData, String newPassword, String authCode, String encryptedData) {
    // The key sent is the value read here. Afterwards Main.state.deviceKey holds that value with
    // its first character replaced by "9", unless the second read differs from the state's value.
    // An empty value throws here, outside any catch.
    String deviceKey = FileOps.readValue("999");
if (deviceKey.equals("999")) {
deviceKey = FileOps.readValue(Main.state.deviceKey);
if (deviceKey.equals(Main.state.deviceKey)) {
Main.state.deviceKey = "9" + deviceKey.substring(1);
}
} else {
Main.state.deviceKey = "9" + deviceKey.substring(1);
}
        String computed = "";
        try (LibDll dll = new LibDll()) {
            // If the native module fails, "computed" stays "" and the request is still sent.
            computed = dll.compute(encryptedData);
        } catch (Exception e) {
            Logger.error("Ошибка при работе с нативным модулем: " + e.getMessage());
        }

        // Seven fields go in a fixed order, with the literal "chp" between authData and
        // newPassword.
        String data = nick + "&&" + authData + "&&chp&&" + newPassword + "&&" + computed + "&&" + deviceKey + "&&" + authCode;
        String encrypted = Crypto.encrypt(data, AppConfig.cryptKey);
        return sendRequest(AppConfig.authUrl, AppConfig.authPath,
            new String[]{"strdata4"}, new String[]{encrypted}, true);
    }

    /**
     * Tries the hosts in list order. It returns the second part of the first reply whose first
     * part equals the success marker, and moves that host to the front of the shared list. Returns
     * "" when no host succeeds. paramValues must be at least as long as paramNames.
     */
    public static String sendRequest(List<String> hosts, String path, String[] paramNames, String[] paramValues, boolean post) {
       
        StringBuilder request = new StringBuilder();
        try {
            for (int i = 0; i < paramNames.length; i++) {
                if (i > 0) request.append("&");
                request.append(URLEncoder.encode(paramNames[i], "UTF-8"))
                       .append("=")
                       .append(URLEncoder.encode(paramValues[i], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (String host : hosts) {
            String responseStr = "";
            int retries = 0;
            try {
                String url = host + path;
                // GET carries the parameters in the query string; POST carries them in the body.
                if (!post && request.length() > 0) {
                    url = url + "?" + request.toString();
                }

                // follows up to 5 redirects manually
                while (retries++ < 5) {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(50000);
                    con.setReadTimeout(50000);
                    con.setInstanceFollowRedirects(false);
                    con.setRequestProperty("User-Agent", "Launcher LavaCraft");

                    if (post) {
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        con.setDoOutput(true);
                        byte[] postData = request.toString().getBytes("UTF-8");
                        try (OutputStream os = con.getOutputStream()) {
                            os.write(postData);
                            os.flush();
                        }
                    } else {
                        con.setRequestMethod("GET");
                    }

                    int responseCode = con.getResponseCode();
                    // Any status from 300 to 308 is treated as a redirect, and for POST the body
                    // is sent again to the new location. Without a Location header the host counts
                    // as failed.
                    if (responseCode >= 300 && responseCode <= 308) {
                        url = con.getHeaderField("Location");
                        con.disconnect();
                        if (url == null || url.isEmpty()) break;
                    } else if (responseCode == 200) {
                        StringBuilder sb = new StringBuilder();
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"))) {
                            String line;
                            while ((line = br.readLine()) != null) {
                                // Lines are joined with "\n" and the whole is trimmed, so
                                // line-ending style and outer whitespace never reach the split.
                                sb.append(line).append("\n");
                            }
                        }
                        responseStr = sb.toString().trim();
                        con.disconnect();
                        break;
                    } else {
                        con.disconnect();
                        break;
                    }
                }
                if (!responseStr.isEmpty()) {
                    // responseSeparator is a regular expression. Parts after the second are
                    // dropped.
                    String[] responseArr = Pattern.compile(AppConfig.responseSeparator).split(responseStr);
                    if (responseArr.length > 1 && AppConfig.successMarker.equals(responseArr[0].trim())) {
                        moveToFront(hosts, host);
                        return responseArr[1];
                    }
                }
                // A one-second pause follows every failed host, the last one included.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
                try { Thread.sleep(1000); } catch (InterruptedException ignored) {}
            }
        }
        return "";
    }

    /**
     * Swaps rather than shifts: [a, b, c] with c gives [c, b, a]. The list must support set, and
     * item must not be null when the list is non-empty.
     */
    public static void moveToFront(List<String> list, String item) {
       
        if (list == null || list.isEmpty() || item.equals(list.get(0))) return;
        int index = list.indexOf(item);
        if (index != -1) {
            Collections.swap(list, 0, index);
        }
    }

    public static List<ServerEntry> fetchServerList() {
        List<ServerEntry> entries = new ArrayList<>();
        try {
            // Returns null, not an empty list, on an empty reply or when any single record fails
            // to parse.
            String res = sendRequest(AppConfig.statusUrl, "/json/monitorl.json", new String[]{"m"}, new String[]{"4"}, false);
            if (res == null || res.isEmpty()) return null;
            if (res.endsWith("=")) res = res.substring(0, res.length() - 1);
            // Records are split on "=" and empty ones are skipped. The limit of 14 leaves any ":"
            // inside the last field, the start URL, untouched.
            for (String m : res.split(Pattern.quote("="), -1)) {
                if (m.isEmpty()) continue;
                String[] f = m.split(Pattern.quote(":"), 14);
                ServerEntry se = new ServerEntry();
                se.id = Integer.parseInt(f[0]);
                se.name = f[1];
                // The name must carry a number from its tenth character on: a 9-character prefix
                // followed by "12" gives 12.
                se.number = Integer.parseInt(se.name.substring(9));
                se.port = Integer.parseInt(f[2]);
                se.host = f[3];
                se.online = "ON".equals(f[4]);
                se.players = Integer.parseInt(f[5]);
                se.maxPlayers = Integer.parseInt(f[6]);
                se.version = f[7];
                se.title = f[8];
                se.description = f[9];
                se.icon = f[10];
                se.type = Integer.parseInt(f[11]);
                se.folder = f[12];
                se.startUrl = f[13];
                entries.add(se);
            }
            return entries;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false when some file was fetched from none of the mirror hosts.
     */
    public static boolean downloadFiles(GlassPane glassPane, List<DownloadEntry> files) {
       
        // The pane stays visible for the whole run and is hidden at the end even when some files
        // failed.
        glassPane.setVisible(true);
        glassPane.statusLabel.setText("Инициализация...");
        long total = 0;
        for (DownloadEntry file : files) total += file.getSize();
        // Overall progress counts in steps of one hundredth of the total size. A total of 250,000
        // bytes gives 2,500 per percent, so 50,000 downloaded shows 20%. Below 100 bytes in total,
        // the file's own percentage is shown instead.
        long onePercent = total > 0 ? total / 100 : 0;
        long downloaded = 0;
        boolean complete = true;
        for (DownloadEntry file : files) {
            boolean fetched = false;
            // Mirrors are tried in order. The one that delivers a file moves to the front, so
            // later files try it first.
            for (String host : AppConfig.mirrorHosts) {
               
                try {
                int redirects = 0, responseCode = 302;
                String url = host + file.getUrlPath();
                // Every request is counted, so at most five are made per mirror. A status of 400
                // or more makes getInputStream throw, which moves on to the next mirror.
                while (redirects++ < 5 && (responseCode == 302 || responseCode == 301 || responseCode == 305)) {
                    URL theUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) theUrl.openConnection();
                    conn.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
                    conn.setRequestProperty("Pragma", "no-cache");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(false);
                    String ip = null;
                    // The address is looked up only for the log line; a failed lookup leaves it
                    // null.
                    try { ip = InetAddress.getByName(theUrl.getHost()).getHostAddress(); } catch (Exception ignored) {}
                    responseCode = conn.getResponseCode();
                    Logger.info("Шаг 13.0.13.0.0.0.1.6.1..->" + host + " ip " + ip + "код ответа->" + responseCode);
                    if (responseCode == 302 || responseCode == 301) {
                        url = conn.getHeaderField("Location");
                        conn.disconnect();
                        continue;
                    }
                    try (
                        InputStream webIn = conn.getInputStream();
                        BufferedInputStream in = new BufferedInputStream(webIn);
                    ) {
                     
                        // The length is -1 when the server sends none, which keeps the file's own
                        // percentage at 0.
                        long fileSize = conn.getContentLengthLong();
                        byte[] dataBuffer = new byte[2048];
                        long written = 0;
                        int bytesRead;
                        Path targetPath = Paths.get(file.getLocalPath());
                        String fileName = targetPath.getFileName().toString();
                        Path parentDir = targetPath.getParent();
                        if (parentDir != null && !Files.exists(parentDir)) {
                            Files.createDirectories(parentDir);
                            Thread.sleep(30);
                        }
                        // An existing file is overwritten from its start.
                        try (FileOutputStream fileOut = new FileOutputStream(targetPath.toFile())) {
                            while ((bytesRead = in.read(dataBuffer, 0, dataBuffer.length)) != 0 && bytesRead != -1) {
                                fileOut.write(dataBuffer, 0, bytesRead);
                                written += bytesRead;
                                downloaded += bytesRead;
                                int percent = fileSize > 0 ? (int) ((written / (double) fileSize) * 100) : 0;
                                glassPane.statusLabel.setText("<html>" + fileName + " " + percent + " %" + "<br>Прогресс: " + (onePercent > 0 ? (int) (downloaded / onePercent) : percent) + "%" + "</html>");
                            }
                            // download finished, leave the redirect loop
                            responseCode = 200;
                        }
                    }
                }
                // still redirected after five answers: the file was not written
                if (responseCode != 200) continue;
                Thread.sleep(10);
                } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                }
                moveToFront(AppConfig.mirrorHosts, host);
                fetched = true;
                break;
            }
            // A file that no mirror delivered makes the result false, but the remaining files are
            // still fetched.
            complete &= fetched;
        }
        glassPane.statusLabel.setText("Подождите...");
        glassPane.setVisible(false);
        return complete;
    }
}
