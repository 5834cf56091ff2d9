package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerListTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start(() -> Harness.saveToken("player", "secret1", ""));
    }

    @Test
    void listsTheOnlineServersAndAClickSelectsOneForGood() {
        Harness.logIn();
        Harness.await(() -> Main.serverListPanel.isVisible(), "the server list");
        List<JButton> servers = edt(() -> Harness.find(Main.serverListPanel, JButton.class).stream()
                .filter(b -> b.getClientProperty("index") != null).toList());
        // Only 2 of the 4 entries count, because just those are online and of type 2.
        assertEquals(2, servers.size(), "the online servers of type 2");
        // The regex strips the HTML around the label up to "'>" and from "</div", leaving
        // name<br>players/max.
        assertEquals("Classic #1<br>12/100", edt(() -> servers.get(0).getText()).replaceAll(".*'>|</div.*", ""));
        assertEquals("Classic #2<br>3/50", edt(() -> servers.get(1).getText()).replaceAll(".*'>|</div.*", ""));
        Harness.awaitPage("Выживание на первом сервере");

        run(servers.get(1)::doClick);
        assertEquals(1, Main.state.selectedServer);
        assertFalse(edt(servers.get(1)::isEnabled), "the selected server is drawn disabled");
        Harness.awaitPage("Творческий режим на втором сервере");
        // A fresh StatusPanel reads the saved selection, so the click was stored at once.
        assertEquals(1, new StatusPanel().selectedServer, "the selection read back at the next start");
    }
}
