/*
 * Binds the native user32 library through JNA with the default Win32 options, redeclaring User32
 * calls that find and enumerate windows, read a window's owning process id, title text and
 * visibility, and bring a window to the foreground and give it focus.
 */
package launcher;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.W32APIOptions;

public interface CustomUser32 extends User32
{
    CustomUser32 INSTANCE = Native.load("user32", CustomUser32.class, W32APIOptions.DEFAULT_OPTIONS);
    
    @Override
    HWND FindWindow(String lpType, String lpWindowName);
    
    @Override
    boolean EnumWindows(WNDENUMPROC lpEnumFunc, Pointer data);
    
    @Override
    int GetWindowThreadProcessId(HWND hwnd, IntByReference lpdwProcessId);
    
    @Override
    int GetWindowText(HWND hWnd, char[] buffer, int nMaxCount);
    
    @Override
    boolean IsWindowVisible(HWND hWnd);
    
    @Override
    boolean SetForegroundWindow(final HWND hWnd);
    
    @Override
    HWND SetFocus(HWND hWnd);
}
