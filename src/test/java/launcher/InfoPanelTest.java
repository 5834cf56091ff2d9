package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InfoPanelTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start(() -> {
        });
    }

    @Test
    void messagesShowTheInfoPanelWhoseButtonOpensTheBanListAndExits() throws Exception {
        // showMessage is called on the event thread, so the panel shows at once. showMessageLater
        // is queued, so the text further down has to be awaited.
        run(() -> Main.showMessage("Текст"));
        assertTrue(edt(Main.infoPanel::isVisible));
        assertFalse(edt(() -> Main.loginPanel.isVisible() || Main.accountPanel.isVisible()));
        assertEquals("Текст", edt(Main.infoPanel.reasonLabel::getText));
        // The first message gets the ban title. A later one gets the info title and an empty
        // detail.
        assertEquals("Бан Аккаунта", edt(Main.infoPanel.titleLabel::getText));

        Main.showMessageLater("Другой текст");
        Harness.awaitText(Main.infoPanel.reasonLabel, "Другой текст");
        assertEquals("Информация", edt(Main.infoPanel.titleLabel::getText));
        assertEquals("", edt(Main.infoPanel.detailLabel::getText));

        JButton support = edt(() -> Harness.find(Main.infoPanel, JButton.class).get(0));
        // The panel's first button opens the ban list and then exits with status 0.
        run(support::doClick);
        assertEquals(Main.infoPanel.banlistUrl, Harness.browserLog().trim());
        assertEquals(0, Harness.exitStatus);
    }
}
