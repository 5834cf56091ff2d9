package launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

/**
 * Starts the stand-in site and the launcher (each test class runs in its own JVM, see the pom) and
 * drives the launcher's real components on the event thread.
 */
final class Harness {
    static final Path DATA = Paths.get(System.getProperty("user.home"), ".gamefiles");
    static final Path SITE_LOG = Paths.get("target", "site.log");
    /**
     * XDG_OPEN_LOG must be set. Without it Paths.get gets null and class loading fails.
     */
    static final Path BROWSER_LOG = Paths.get(System.getenv("XDG_OPEN_LOG"));
    static final int PORT = 18765;
    static Process site;
    /**
     * Written on the launcher's thread in checkExit and read by the test thread, hence volatile.
     * It stays null until the launcher exits.
     */
    static volatile Integer exitStatus;

    private Harness() {
    }

    /** An empty data folder, before anything loads AppConfig. */
    static void freshData() throws IOException {
        if (Files.exists(DATA)) {
            try (Stream<Path> paths = Files.walk(DATA)) {
                // Reverse order deletes children before their folders, because Files.delete only
                // removes an empty directory.
                for (Path p : paths.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) {
                    Files.delete(p);
                }
            }
        }
        // The browser log is cleared too, so each run counts only its own URLs.
        Files.deleteIfExists(BROWSER_LOG);
    }

    static void startSite() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Runs the site's source file with the same java as the tests. Its output goes to
        // SITE_LOG, where siteLog() reads the requests.
        site = new ProcessBuilder(java, "stubs/StandInSite.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(SITE_LOG.toFile()).start();
        // Ends the site process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(site::destroy));
        // Waits until the port accepts a connection, so nothing talks to the site before it
        // listens.
        await(() -> {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }, "the stand-in site");
    }

    interface Seed {
        void run() throws Exception;
    }

    /** A fresh data folder, the stand-in site, what the test saves before the start, then the launcher. */
    static void start(Seed seed) throws Exception {
        // The data is wiped before seeding. The site must be up before the seed, because saveToken
        // logs in through it. The launcher starts last so it reads what was saved.
        freshData();
        startSite();
        seed.run();
        startLauncher();
    }

    static String siteLog() throws IOException {
        return Files.readString(SITE_LOG);
    }

    static String browserLog() throws IOException {
        return Files.exists(BROWSER_LOG) ? Files.readString(BROWSER_LOG) : "";
    }

    /** Logs in through ServerApi as the launcher does and saves the token it gets, as a remembered login does. */
    static String saveToken(String nick, String password, String code) {
        String reply = ServerApi.requestLocation(nick, password, DeviceIdProvider.getDeviceId(), code);
        // The token is the seventh colon-separated field of the reply.
        String token = reply.split(":")[6];
        AccountStore.saveAccount(nick, token);
        return token;
    }

    /**
     * Starts the launcher as its main does; then the launcher's System.exit is recorded instead of
     * done (the test runner's own, on the main thread, still exits).
     */
    static void startLauncher() {
        Main.main(new String[0]);
        await(() -> Main.mainFrame.isShowing() && Main.loginPanel.isShowing(), "the first screen");
        // Installed only once the window shows. checkPermission does nothing, so exiting is the
        // only thing it changes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Exits on the "main" thread still go through. Any other exit is recorded and
                // stopped with an exception.
                if (!Thread.currentThread().getName().equals("main")) {
                    exitStatus = status;
                    throw new SecurityException("exit " + status);
                }
            }
        });
    }

    static <T> T edt(Callable<T> task) {
        // invokeAndWait cannot be called from the event thread itself, so the task runs directly
        // there.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (SecurityException e) {
                    // the launcher called System.exit, which is recorded in exitStatus
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // When the task ended in an exit, the result stays null.
        return result.get();
    }

    static void run(Runnable task) {
        edt(() -> {
            task.run();
            return null;
        });
    }

    /** Waits up to 20 s for the condition, checked on the event thread. */
    static void await(BooleanSupplier condition, String what) {
        // Checks every 100 ms for 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (edt(condition::getAsBoolean)) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the deadline, so a condition that turns true at the end still
        // passes. Otherwise this fails with the given description.
        assertTrue(edt(condition::getAsBoolean), "waited for " + what);
    }

    static void awaitText(javax.swing.JLabel label, String text) {
        await(() -> label.getText().contains(text), "\"" + text + "\", shown: \"" + label.getText() + "\"");
    }

    static void mouse(Component c, int id, int x, int y) {
        // Press and drag carry the button-1 down mask, and release and click do not. A drag
        // reports NOBUTTON, as real drag events do.
        int down = id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        run(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), down, x, y, 1, false, button)));
    }

    /** A left click as the listeners see it: press, release, click. */
    static void click(Component c) {
        mouse(c, MouseEvent.MOUSE_PRESSED, 5, 5);
        mouse(c, MouseEvent.MOUSE_RELEASED, 5, 5);
        mouse(c, MouseEvent.MOUSE_CLICKED, 5, 5);
    }

    /** The components of a type below root, in order. */
    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first, so a component comes before the ones inside it. get(0) on the result picks
        // the first one in that order.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /** Presses the login form's button. */
    static void logIn() {
        // The form's first button is the login button.
        JButton login = edt(() -> find(Main.loginPanel, JButton.class).get(0));
        run(login::doClick);
    }

    /** Waits for the settings panel to show a page with this text. */
    static void awaitPage(String text) {
        JEditorPane page = edt(() -> find(Main.settingsPanel, JEditorPane.class).get(0));
        await(() -> {
            try {
                // A BadLocationException counts as the page not being there yet.
                return Main.settingsPanel.isVisible() && page.getDocument().getText(0, page.getDocument().getLength()).contains(text);
            } catch (javax.swing.text.BadLocationException e) {
                return false;
            }
        }, "the page with \"" + text + "\"");
    }

    static File data(String path) {
        return DATA.resolve(path).toFile();
    }
}
