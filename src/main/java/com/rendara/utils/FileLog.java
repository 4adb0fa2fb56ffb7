/*
 * Opens one file in the app's private files directory, chosen once in the constructor. Flag 0
 * opens it for writing and replaces any old file; flag 1 opens it for reading. writeLog adds a
 * line and flushes it, readLog returns the rest of the file, and release closes the write stream.
 * Any other flag leaves both streams null, so writeLog and readLog do nothing.
 */
package com.rendara.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileLog {
    /**
     * Read
     */
    private FileInputStream fis = null;
    /**
     * Write
     */
    private FileOutputStream fos = null;

    private Context mCtx;

    public FileLog(Context ctx, String path, int flag) throws FileNotFoundException {
        mCtx = ctx;
        File dir = mCtx.getFilesDir();
        String fPath = dir.getAbsolutePath();
        File fFile = new File(fPath, path);
        switch (flag) {
            case 0:
                if (fFile.exists()) {
                    // Deleting first means each writer starts from an empty file rather than
                    // appending to old content.
                    fFile.delete();
                }
                fos = new FileOutputStream(fFile);
                break;
            case 1:
                fis = new FileInputStream(fFile);
                break;
        }
    }

    public void writeLog(String log) throws IOException {
        if (fos != null) {
            fos.write(log.getBytes());
            fos.write("\n".getBytes());
            fos.flush();
        }
    }

    public String readLog() throws IOException {
        if (fis != null) {
            int len = -1;
            byte[] buf = new byte[1024];
            StringBuilder out = new StringBuilder();
            // read returns -1 at end of file, which ends the loop. Each chunk of up to 1024 bytes
            // is decoded with the default charset.
            while ((len = fis.read(buf)) > 0) {
                out.append(new String(buf, 0, len));
            }
            return out.toString();
        }
        return "";
    }

    public void release() throws IOException {
        if (fos != null) {
            fos.flush();
            fos.close();
            fos = null;
        }
    }
}
