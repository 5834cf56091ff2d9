package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FirstScreenTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start(() -> AccountStore.saveAccount("player", "pw12"));
    }

    /** The button the first screen has at that place. */
    static JButton button(int x, int y) {
        // Only direct children of the background at exactly that spot count. Buttons nested in
        // other panels are skipped even when their coordinates match.
        return edt(() -> Harness.find(Main.backgroundPanel, JButton.class).stream()
                .filter(b -> b.getParent() == Main.backgroundPanel && b.getX() == x && b.getY() == y)
                .findFirst().orElseThrow());
    }

    @Test
    void showsTheWindowWithAccountsFormAndNews() {
        assertEquals(854, edt(() -> Main.mainFrame.getWidth()));
        assertEquals(480, edt(() -> Main.mainFrame.getHeight()));
        assertTrue(edt(() -> Main.mainFrame.isUndecorated()));
        assertTrue(edt(() -> Main.accountPanel.isShowing() && Main.loginPanel.isShowing() && Main.startPanel.isShowing()));
        assertEquals(List.of("player", "Новый Игрок"), edt(() -> Main.accountPanel.buttons.stream().map(JButton::getText).collect(Collectors.toList())));
        assertEquals("player", edt(() -> Main.loginPanel.getLoginField().getText()));
        // The motto is the background's first child label. It is chosen from four texts, so any of
        // them passes.
        String motto = edt(() -> ((JLabel) Main.backgroundPanel.getComponent(0)).getText());
        assertTrue(List.of("Приключения только начинаются!", "Твой мир. Твои правила. Твой Сервер!",
                "Магия и технологии на одном сервере!", "Автоматизируй всё. Покори этот мир!").contains(motto), motto);
    }

    @Test
    void draggingTheBackgroundMovesTheWindow() {
        Point before = edt(() -> Main.mainFrame.getLocation());
        // Moving the pointer by (50, 40) with the button held must move the window by the same
        // amount.
        Harness.mouse(Main.backgroundPanel, MouseEvent.MOUSE_PRESSED, 100, 20);
        Harness.mouse(Main.backgroundPanel, MouseEvent.MOUSE_DRAGGED, 150, 60);
        assertEquals(new Point(before.x + 50, before.y + 40), edt(() -> Main.mainFrame.getLocation()));
    }

    @Test
    void linkButtonsOpenTheBrowserAndTheTopButtonsMinimiseAndClose() throws Exception {
        // The three link buttons sit in a row at y 46, 66 pixels apart.
        for (int x : new int[] {774, 708, 642}) {
            JButton link = button(x, 46);
            run(link::doClick);
        }
        // The log is polled until it has three lines. A missing or unreadable file counts as not
        // yet.
        Harness.await(() -> {
            try {
                return Harness.browserLog().lines().count() == 3;
            } catch (Exception e) {
                return false;
            }
        }, "three URLs in the browser");
        assertEquals(List.of("https://project-site.example/", "https://discord.com/invite/projectinvite", "https://vk.com/projectpage"),
                Harness.browserLog().lines().collect(Collectors.toList()));

        // The button at 786 minimises and the one at 820 closes. The close is recorded as exit
        // status 0 instead of ending the JVM.
        run(button(786, 11)::doClick);
        assertEquals(Frame.ICONIFIED, edt(() -> Main.mainFrame.getState()));
        run(button(820, 11)::doClick);
        assertEquals(0, Harness.exitStatus);
    }
}
