package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Each reply the login handles, in the order a player meets them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginTest {

    @BeforeAll
    static void start() throws Exception {
        // The saved password is 64 characters long, the length of a saved token, but the site does
        // not know it.
        Harness.start(() -> AccountStore.saveAccount("player", "f".repeat(64)));
    }

    static void fill(String login, String password) {
        run(() -> Main.loginPanel.getLoginField().setText(login));
        run(() -> Main.loginPanel.getPasswordField().setText(password));
    }

    @Test
    @Order(1)
    void aTokenTheSiteNoLongerKnowsPutsTheNameBackForThePassword() {
        Harness.logIn();
        // The unknown token is dropped. The name stays, the password field opens for typing and
        // the saved password becomes empty.
        Harness.awaitText(Main.loginPanel.getMessageLabel(), "Сессия устарела");
        assertEquals("player", edt(() -> Main.loginPanel.getLoginField().getText()));
        assertTrue(edt(() -> Main.loginPanel.getPasswordField().isEnabled() && Main.loginPanel.getPasswordField().isEditable()));
        assertEquals(List.of("player"), AccountStore.getUserList());
        assertEquals("", AccountStore.getPassword("player"));
    }

    @Test
    @Order(2)
    void aWrongPasswordIsRefused() {
        fill("player", "nope1");
        Harness.logIn();
        Harness.awaitText(Main.loginPanel.getMessageLabel(), "Неверный логин или пароль!");
    }

    @Test
    @Order(3)
    void anUnreachableSiteEndsInTheEmptyReplyMessage() {
        String site = AppConfig.authUrl.get(0);
        // Points the login at an address that gives no reply. The finally block puts the real
        // address back for the later tests.
        AppConfig.authUrl.set(0, "http://127.0.0.1:9");
        try {
            Harness.logIn();
            Harness.awaitText(Main.infoPanel.reasonLabel, "Фатальная ошибка!");
            Harness.await(() -> !Main.glassPane.isVisible(), "the glass pane to go");
        } finally {
            AppConfig.authUrl.set(0, site);
        }
    }

    @Test
    @Order(4)
    void aBannedUserSeesTheBansEndInLocalTime() {
        fill("banned", "secret3");
        Harness.logIn();
        // The site gives the ban end at UTC+3. The message shows it in this machine's zone.
        String end = OffsetDateTime.of(2030, 12, 25, 18, 30, 0, 0, ZoneOffset.ofHours(3))
                .atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Harness.awaitText(Main.infoPanel.reasonLabel, "ДО " + end);
        assertTrue(edt(Main.infoPanel::isVisible));
    }

    @Test
    @Order(5)
    void theRightPasswordRemembersTheAccountAndOpensTheServers() {
        fill("player", "secret1");
        Harness.logIn();
        Harness.await(() -> Main.serverListPanel.isVisible() && Main.newsPanel.isVisible(), "the server list");
        Harness.awaitPage("Выживание на первом сервере");
        assertEquals("player", AccountStore.getUserList().get(0));
        // After a successful login the account is saved first, with a 64-character token in place
        // of the typed password.
        assertEquals(64, AccountStore.getPassword("player").length());
        // the device key starts with 9 and is kept under 999 for the next login
        assertTrue(Main.state.deviceKey.startsWith("9"));
        assertEquals(Main.state.deviceKey, FileOps.readValue("999"));
    }

    @Test
    @Order(6)
    void aSavedServerTheSiteNoLongerListsStillEndsTheLogin() {
        // Server 9 is missing from the site's list. The login still has to finish and take the
        // glass pane away.
        Main.state.selectedServer = 9;
        run(() -> {
            // Hides every panel and starts a new launch flow on the event thread before logging in
            // again.
            Main.hideAllPanels();
            new GameLauncher(Main.mainFrame).run();
        });
        Harness.logIn();
        Harness.await(() -> Main.serverListPanel.isVisible() && Main.settingsPanel.isVisible() && !Main.glassPane.isVisible(), "the server list without the glass pane");
    }
}
