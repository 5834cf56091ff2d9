package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JButton;

import launcher.accounts.SettingsMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start(() -> {
        });
    }

    static void section(int index) {
        JButton button = SettingsMenu.buttons.get(index);
        run(button::doClick);
    }

    @Test
    void theMenusSectionsShowTheirPagesMemoryAndGraphics() {
        // The settings button is found only by its position at 11,11, so moving it breaks this
        // lookup.
        JButton settings = edt(() -> Harness.find(Main.backgroundPanel, JButton.class).stream()
                .filter(b -> b.getX() == 11 && b.getY() == 11).findFirst().orElseThrow());
        run(settings::doClick);
        assertTrue(edt(() -> Main.optionsPanel.isVisible() && Main.settingsPanel.isVisible()));
        assertFalse(edt(() -> Main.loginPanel.isVisible() || Main.accountPanel.isVisible() || Main.startPanel.isVisible()));
        // There are five sections, and section 0 is shown on opening.
        assertEquals(5, SettingsMenu.buttons.size());
        Harness.awaitPage("Общие настройки");

        section(1);
        Harness.awaitPage("Настройки памяти");
        assertTrue(edt(() -> Main.settingsPanel.memoryLabel.isVisible() && Main.settingsPanel.memoryField.isVisible()));
        // setValue alone has to update the label, the settings file and the value read at the next
        // start, with no save step.
        run(() -> Main.settingsPanel.memoryField.setValue(3072));
        assertEquals("Память для игры: 3072 МБ", edt(Main.settingsPanel.memoryLabel::getText));
        assertEquals("3072", AccountStore.loadSettings().getProperty("memory"));
        assertEquals("3072", new StatusPanel().memory, "read back at the next start");

        section(2);
        Harness.awaitPage("Настройки графики");
        // The graphics section shows menuPanel with every child component and hides the memory
        // field.
        assertTrue(edt(() -> Main.menuPanel.isVisible() && Arrays.stream(Main.menuPanel.getComponents()).allMatch(Component::isVisible)));
        assertFalse(edt(Main.settingsPanel.memoryField::isVisible));

        section(3);
        Harness.awaitPage("Новых уведомлений нет");
        // Leaving graphics must hide menuPanel again.
        assertFalse(edt(Main.menuPanel::isVisible));
        section(4);
        Harness.awaitPage("Удаление файлов клиента");
    }
}
