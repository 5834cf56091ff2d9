package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlayTest {
    /**
     * This path is relative to the working directory, so the tests must run from the project
     * folder.
     */
    static final Path MIRROR = Paths.get("stubs", "mirror", "classic1", "mods");
    static final Path MODS = Harness.DATA.resolve("classic1").resolve("mods");

    @BeforeAll
    static void start() throws Exception {
        Harness.start(() -> {
            Harness.saveToken("player", "secret1", "");
            // the client of this version is installed: one mod as served, one changed
            Properties settings = AccountStore.loadSettings();
            settings.setProperty("client.versions", "1.7.10-a");
            try (BufferedWriter writer = Files.newBufferedWriter(AppConfig.settingsPath)) {
                settings.store(writer, null);
            }
            Files.createDirectories(MODS);
            // One mod is an exact copy and one is altered. Only the altered one may be fetched, as
            // checked below.
            Files.copy(MIRROR.resolve("core-mod.jar"), MODS.resolve("core-mod.jar"));
            Files.writeString(MODS.resolve("extra-mod.jar"), "changed");
        });
    }

    @Test
    void playFetchesWhatIsMissingOrChangedStartsTheClientReportsAndCloses() throws Exception {
        Harness.logIn();
        Harness.await(() -> Main.newsPanel.isVisible(), "the server preview");
        JButton play = edt(() -> Harness.find(Main.newsPanel, JButton.class).get(0));
        run(play::doClick);
        // A successful play ends with the launcher exiting, and the test waits for exitStatus to
        // be set.
        Harness.await(() -> Harness.exitStatus != null, "the launcher to close");
        assertEquals(0, Harness.exitStatus);

        List<String> args = Files.readAllLines(Harness.DATA.resolve("classic1").resolve("client-args.txt"));
        // The server part must match the entry for Classic #1, localhost:25565.
        assertTrue(args.containsAll(List.of("-Xmx" + Main.state.defaultMemory + "M", "-Dgame.user=player", "-Dgame.server=localhost:25565")), args.toString());
        // The native module's argument has to stay last.
        assertTrue(args.get(args.size() - 1).startsWith("-Dnrt.machine="), "the native module's part: " + args);

        String log = Harness.siteLog();
        assertTrue(log.contains("mirror classic1/mods/extra-mod.jar"));
        assertFalse(log.contains("mirror classic1/mods/core-mod.jar"), "an unchanged file is not fetched");
        // bitness() picks which of the two Java archives is fetched.
        assertTrue(log.contains("mirror java" + AppConfig.bitness() + ".zip") && log.contains("mirror nrt.dll"));
        assertTrue(log.contains("launch report: player ") && log.contains("auth [strdata5] -> ok"));
        assertEquals(Files.readString(MIRROR.resolve("extra-mod.jar")), Files.readString(MODS.resolve("extra-mod.jar")));
        // The execute bit must survive unpacking, or the bundled Java cannot start the client.
        assertTrue(Harness.data("java/bin/java").canExecute(), "the bundled Java is unpacked and runs");
        assertTrue(Harness.data("launcher/java" + AppConfig.bitness() + "/bin/nrt.dll").isFile());
    }
}
