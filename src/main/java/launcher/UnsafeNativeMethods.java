package launcher;

import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.ptr.IntByReference;

/**
 * Finds and activates the game client's window through user32; Windows only.
 */
public class UnsafeNativeMethods
{
    private static CustomUser32 user32;

    /**
     * Must run before any lookup; on systems other than Windows user32 stays null, so the lookups
     * must not be called there.
     */
    public static void initialize()
    {
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            user32 = CustomUser32.INSTANCE;
        }
    }

    private static HWND findWindow(long pid)
    {
        HWND[] found = new HWND[1];
        // Returning false stops the enumeration at the first visible window owned by the process.
        user32.EnumWindows((hwnd, data) -> {
            IntByReference owner = new IntByReference();
            user32.GetWindowThreadProcessId(hwnd, owner);
            if (owner.getValue() == pid && user32.IsWindowVisible(hwnd)) {
                found[0] = hwnd;
                return false;
            }
            return true;
        }, null);
        return found[0];
    }

    /**
     * The title of the process's visible window, "" while it has none.
     */
    public static String getWindowTitle(long pid)
    {
        HWND window = findWindow(pid);
        if (window == null) {
            return "";
        }
        char[] buffer = new char[512];
        int length = user32.GetWindowText(window, buffer, buffer.length);
        // GetWindowText returns the number of characters copied, at most 511 here; 0 gives "".
        return new String(buffer, 0, length);
    }

    public static void activateWindow(long pid)
    {
        HWND window = findWindow(pid);
        // Nothing happens while the process has no visible window.
        if (window != null) {
            user32.SetForegroundWindow(window);
            user32.SetFocus(window);
        }
    }
}
