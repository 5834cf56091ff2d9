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

    public static String sendRemoveToken(String mnick, String ik, String ikf) {
        String fino = mnick + "&&" + ik + "&&" + ikf;
        String eut = Base64.getEncoder().encodeToString(fino.getBytes());
        return sendRequest(AppConfig.authUrl, "/auth/do.php",
            new String[]{"removeToken"}, new String[]{eut}, true);
    }

    public static String requestLocation(String mnick, String ik, String url, String ikf) {
        String fino = mnick + "&&" + ik + "&&&&" + url + "&&" + (ikf == null ? "" : ikf);
        String eut = Base64.getEncoder().encodeToString(fino.getBytes());
        return sendRequest(AppConfig.authUrl, "/auth/do.php",
            new String[]{"getlocation"}, new String[]{eut}, true);
    }

    public static String sendAuthData(String mnick, String ik, String p, String url, String ikf) {
    String b = FileOps.readValue("999");
if (b.equals("999")) {
b = FileOps.readValue(Main.state.deviceKey);
if (b.equals(Main.state.deviceKey)) {
Main.state.deviceKey = "9" + b.substring(1);
}
} else {
Main.state.deviceKey = "9" + b.substring(1);
}
        String these = "";
        try (LibDll lib_dll = new LibDll()) {
            String sc = ikf;
            these = lib_dll.compute(sc);
        } catch (Exception e) {
            Logger.error("Ошибка при работе с нативным модулем: " + e.getMessage());
        }

        String datastring = mnick + "&&" + ik + "&&chp&&" + p + "&&" + these + "&&" + b + "&&" + url;
        String ddd = Crypto.encrypt(datastring, AppConfig.cryptKey);
        return sendRequest(AppConfig.authUrl, "/auth/do.php",
            new String[]{"strdata4"}, new String[]{ddd}, true);
    }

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
                    if (responseCode >= 300 && responseCode <= 308) {
                        url = con.getHeaderField("Location");
                        con.disconnect();
                        if (url == null || url.isEmpty()) break;
                    } else if (responseCode == 200) {
                        StringBuilder sb = new StringBuilder();
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"))) {
                            String line;
                            while ((line = br.readLine()) != null) {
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
                    String[] responseArr = Pattern.compile(AppConfig.responseSeparator).split(responseStr);
                    if (responseArr.length > 1 && AppConfig.successMarker.equals(responseArr[0].trim())) {
                        moveToFront(hosts, host);
                        return responseArr[1];
                    }
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
                try { Thread.sleep(1000); } catch (InterruptedException ignored) {}
            }
        }
        return "";
    }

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
            String res = sendRequest(AppConfig.statusUrl, "/json/monitorl.json", new String[]{"m"}, new String[]{"4"}, false);
            if (res == null || res.isEmpty()) return null;
            if (res.endsWith("=")) res = res.substring(0, res.length() - 1);
            for (String m : res.split(Pattern.quote("="), -1)) {
                if (m.isEmpty()) continue;
                String[] f = m.split(Pattern.quote(":"), 14);
                ServerEntry se = new ServerEntry();
                se.id = Integer.parseInt(f[0]);
                se.name = f[1];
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
    public static boolean downloadFiles(GlassPane pn, List<DownloadEntry> files) {
       
        pn.setVisible(true);
        pn.statusLabel.setText("Инициализация...");
        long total = 0;
        for (DownloadEntry dm : files) total += dm.getSize();
        long k = total > 0 ? total / 100 : 0;
        long downloaded = 0;
        boolean complete = true;
        for (DownloadEntry dm : files) {
            boolean fetched = false;
            for (String host : AppConfig.mirrorHosts) {
               
                try {
                int redirects = 0, responseCode = 302;
                String url = host + dm.getUrlPath();
                while (redirects++ < 5 && (responseCode == 302 || responseCode == 301 || responseCode == 305)) {
                    URL theUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) theUrl.openConnection();
                    conn.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
                    conn.setRequestProperty("Pragma", "no-cache");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(false);
                    String successIP = null;
                    try { successIP = InetAddress.getByName(theUrl.getHost()).getHostAddress(); } catch (Exception ignored) {}
                    responseCode = conn.getResponseCode();
                    Logger.info("Шаг 13.0.13.0.0.0.1.6.1..->" + host + " ip " + successIP + "код ответа->" + responseCode);
                    if (responseCode == 302 || responseCode == 301) {
                        url = conn.getHeaderField("Location");
                        conn.disconnect();
                        continue;
                    }
                    try (
                        InputStream webisIn = conn.getInputStream();
                        BufferedInputStream in = new BufferedInputStream(webisIn);
                    ) {
                     
                        long fileSize = conn.getContentLengthLong();
                        byte[] dataBuffer = new byte[2048];
                        long written = 0;
                        int bytesRead;
                        Path targetPath = Paths.get(dm.getLocalPath());
                        String fl = targetPath.getFileName().toString();
                        Path parentDir = targetPath.getParent();
                        if (parentDir != null && !Files.exists(parentDir)) {
                            Files.createDirectories(parentDir);
                            Thread.sleep(30);
                        }
                        try (FileOutputStream fileOut = new FileOutputStream(targetPath.toFile())) {
                            while ((bytesRead = in.read(dataBuffer, 0, dataBuffer.length)) != 0 && bytesRead != -1) {
                                fileOut.write(dataBuffer, 0, bytesRead);
                                written += bytesRead;
                                downloaded += bytesRead;
                                int f = fileSize > 0 ? (int) ((written / (double) fileSize) * 100) : 0;
                                pn.statusLabel.setText("<html>" + fl + " " + f + " %" + "<br>Прогресс: " + (k > 0 ? (int) (downloaded / k) : f) + "%" + "</html>");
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
            complete &= fetched;
        }
        pn.statusLabel.setText("Подождите...");
        pn.setVisible(false);
        return complete;
    }
}
