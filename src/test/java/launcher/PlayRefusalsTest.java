package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The replies that stop a play, each from a host that gives it. */
class PlayRefusalsTest {
    /**
     * Loopback only, on a free port picked by the system.
     */
    static HttpServer host;
    /**
     * This is volatile because the server's handler thread reads it while the test thread sets it.
     */
    static volatile String reply;

    @BeforeAll
    static void start() throws Exception {
        Harness.start(() -> Harness.saveToken("player", "secret1", ""));
        Harness.logIn();
        Harness.await(() -> Main.newsPanel.isVisible(), "the server preview");
        host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", e -> {
            // A null reply gives a 404 with no body (length -1).
            if (reply == null) {
                e.sendResponseHeaders(404, -1);
                e.close();
                return;
            }
            // The success marker and separator make the launcher take the rest as a real reply.
            // Without them the reply counts as empty.
            byte[] body = (AppConfig.successMarker + AppConfig.responseSeparator + reply).getBytes(StandardCharsets.UTF_8);
            e.sendResponseHeaders(200, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        host.start();
    }

    /** Plays with the file list, the launch or the mirror answered by the host (null: not found); waits for the message. */
    static void play(java.util.List<String> hosts, String answer, String message) {
        String site = hosts.get(0);
        reply = answer;
        // Only the first host is pointed at this server. The lists are shared AppConfig lists, so
        // the finally block puts the real host back for the next call and test.
        hosts.set(0, "http://127.0.0.1:" + host.getAddress().getPort());
        try {
            run(() -> Main.infoPanel.reasonLabel.setText(""));
            JButton play = edt(() -> Harness.find(Main.newsPanel, JButton.class).get(0));
            run(play::doClick);
            Harness.awaitText(Main.infoPanel.reasonLabel, message);
        } finally {
            hosts.set(0, site);
        }
    }

    @Test
    void aFileListWithAWrongSignatureEndsInNoConnection() {
        // The signature has the site's layout, an 8-character nonce plus a 64-character hash. The
        // zeros cannot match the salted hash, so the list is refused.
        play(AppConfig.filesUrl, "classic1/mods/core-mod.jar=00=1!SIGN:12345678" + "0".repeat(64), "Нет соеденения с сайтом...");
    }

    @Test
    void theLaunchRepliesShowTheirMessages() {
        play(AppConfig.authUrl, "faillocation", "Вы зашли не с того места... Усиленная авторизация");
        play(AppConfig.authUrl, "failsend", "Игровой сервер не доступен...");
        // The ban end is given at GMT+03:00 and shown in the local zone. 18:30 at +03:00 is 15:30
        // UTC, then shifted to the system zone.
        String end = OffsetDateTime.of(2030, 12, 25, 18, 30, 0, 0, ZoneOffset.ofHours(3))
                .atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        play(AppConfig.authUrl, "*Ban*18:30 25-12-2030 GMT+03:00", "ДО " + end);
        Harness.await(() -> Main.infoPanel.isVisible() && !Main.glassPane.isVisible(), "the ban notice without the glass pane");
        // A ban shows a notice but must not close the launcher.
        assertFalse(Harness.exitStatus != null);
    }

    @Test
    void aFileThatNoMirrorServesEndsInAMessage() throws Exception {
        // Deleting the jar forces a download. With the host answering 404 for every file, that
        // download fails.
        Files.deleteIfExists(Harness.DATA.resolve("classic1/mods/core-mod.jar"));
        play(AppConfig.mirrorHosts, null, "Не удалось скачать файлы игры...");
        Harness.await(() -> !Main.glassPane.isVisible(), "the glass pane to go");
    }
}
