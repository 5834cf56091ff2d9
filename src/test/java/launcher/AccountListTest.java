package launcher;

import static launcher.Harness.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * All tests share one launcher and build on each other's state, so the order matters. For example,
 * test 3 relies on beta having been selected in test 2.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountListTest {

    @BeforeAll
    static void start() throws Exception {
        // saveAccount puts each new account first, so the list starts as player, beta, alpha. Only
        // player holds a token.
        Harness.start(() -> {
            AccountStore.saveAccount("alpha", "pw34");
            AccountStore.saveAccount("beta", "pw12");
            Harness.saveToken("player", "secret1", "");
        });
    }

    static JButton account(String name) {
        // Looks the entry up on the event thread. orElseThrow fails the test when no entry has
        // that name.
        return edt(() -> Main.accountPanel.buttons.stream().filter(b -> b.getText().equals(name)).findFirst().orElseThrow());
    }

    /** Presses the entry, drags it through these heights (relative to where it started) and lets go. */
    static void drag(JButton entry, int... ys) {
        Harness.mouse(entry, MouseEvent.MOUSE_PRESSED, 10, 10);
        for (int y : ys) {
            // Each height is measured from the press point, so 40 means 30 pixels below where the
            // entry was grabbed.
            Harness.mouse(entry, MouseEvent.MOUSE_DRAGGED, 10, y);
        }
        // The release happens at the last height, so the drop lands where the drag ended.
        Harness.mouse(entry, MouseEvent.MOUSE_RELEASED, 10, ys[ys.length - 1]);
    }

    @Test
    @Order(1)
    void theFirstSavedAccountFillsTheFormAndATokenLocksIt() {
        // The token account is first, so it fills the form. Its fields are locked and the token is
        // never put in the password field.
        assertEquals("player", edt(() -> Main.loginPanel.getLoginField().getText()));
        assertFalse(edt(() -> Main.loginPanel.getLoginField().isEnabled() || Main.loginPanel.getPasswordField().isEnabled()));
        assertEquals(0, edt(() -> Main.loginPanel.getPasswordField().getPassword().length));
    }

    @Test
    @Order(2)
    void aClickSelectsAnotherAndShowsItsPassword() {
        Harness.click(account("beta"));
        assertEquals("beta", edt(() -> Main.loginPanel.getLoginField().getText()));
        assertEquals("pw12", edt(() -> new String(Main.loginPanel.getPasswordField().getPassword())));
        assertEquals("beta", Main.selectedItem);
        assertFalse(edt(() -> account("beta").isEnabled()), "the selected entry is drawn disabled");
    }

    @Test
    @Order(3)
    void draggingAnAccountReordersTheListAndSavesTheOrder() {
        // the selected entry (beta) is drawn disabled and stays put; player is dragged below it
        drag(account("player"), 40);
        // The list in memory keeps the new-player entry last. The saved list leaves it out.
        assertEquals(List.of("beta", "player", "alpha", "Новый Игрок"), Main.recentItems);
        assertEquals(List.of("beta", "player", "alpha"), AccountStore.getUserList());
    }

    @Test
    @Order(4)
    void theCloseMarkRemovesTheAccountAndItsTokenAndSelectsTheFirst() throws Exception {
        // The first button inside an entry is its close mark.
        JButton close = edt(() -> Harness.find(account("player"), JButton.class).get(0));
        Harness.run(close::doClick);
        assertEquals(List.of("beta", "alpha"), AccountStore.getUserList());
        assertNull(AccountStore.loadSettings().getProperty("password.player"));
        // Removing an account with a token also tells the site to drop that token.
        assertTrue(Harness.siteLog().contains("auth [removeToken] -> ok"));
        assertEquals(List.of("beta", "alpha", "Новый Игрок"), edt(() -> Main.accountPanel.buttons.stream().map(JButton::getText).toList()));
        assertEquals("beta", edt(() -> Main.loginPanel.getLoginField().getText()));
        assertFalse(edt(() -> account("beta").isEnabled()), "the first entry is selected");
    }

    @Test
    @Order(5)
    void aReorderAfterARemovalKeepsOnlyTheAccountsLeft() {
        // Two drag steps carry alpha up past beta. The saved order must not bring back the removed
        // player.
        drag(account("alpha"), -10, -40);
        assertEquals(List.of("alpha", "beta"), AccountStore.getUserList());
    }
}
