package com.installshield.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
This class holds file helpers that are needed before the rest of the installer is loaded.
*/
public class CoreFileUtils {
    /**
     * Copies every byte of the input stream to the output stream. Neither stream is closed.
     * @exception IOException a read or a write failed
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        // read returns -1 only at the end of the stream, and may fill the buffer only partly, so
        // only the first read bytes are written.
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }
}
