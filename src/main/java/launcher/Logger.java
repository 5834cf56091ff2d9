package launcher;

import java.time.LocalTime;

public class Logger {
    public static void info(String message) {
        // Info goes to stdout and errors to stderr, each stamped with the local time of day.
        System.out.println("[" + LocalTime.now() + "] " + message);
    }

    public static void error(String message) {
        System.err.println("[" + LocalTime.now() + "] ОШИБКА " + message);
    }
}
