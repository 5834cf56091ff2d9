package launcher;

import java.io.IOException;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * A session with the native module nrt; close it when done.
 */
public class LibDll implements AutoCloseable
{
    /**
     * JNA binding to nrt: each call writes a zero-terminated answer into out.
     */
    public interface Nrt extends Library
    {
        /**
         * Loads the library on first use of Nrt; a missing library surfaces as a LinkageError,
         * which the constructor turns into IOException.
         */
        Nrt INSTANCE = Native.load("nrt", Nrt.class);

        Pointer nrt_open();

        int nrt_compute(Pointer session, String input, byte[] out, int size);

        int nrt_query(Pointer session, String input, byte[] out, int size);

        void nrt_close(Pointer session);
    }

    private final Pointer session;

    public LibDll() throws IOException
    {
        try {
            session = Nrt.INSTANCE.nrt_open();
        } catch (LinkageError e) {
            throw new IOException("модуль nrt не загружен: " + e.getMessage());
        }
    }

    public String compute(String input)
    {
        // At most 255 bytes of answer fit before the terminator; Native.toString stops at the
        // first zero byte.
        byte[] out = new byte[256];
        Nrt.INSTANCE.nrt_compute(session, input, out, out.length);
        return Native.toString(out);
    }

    public String query(String input)
    {
        byte[] out = new byte[256];
        Nrt.INSTANCE.nrt_query(session, input, out, out.length);
        return Native.toString(out);
    }

    @Override
    public void close()
    {
        // Close each session once; try-with-resources does this.
        Nrt.INSTANCE.nrt_close(session);
    }
}
