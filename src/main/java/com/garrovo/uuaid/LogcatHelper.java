/*
 * start launches a logcat child process and a daemon thread that appends its output to a file;
 * stop kills the process, which ends the thread's read loop. Both methods lock the one shared
 * instance, so a start and a stop never interleave.
 */
package com.garrovo.uuaid;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.garrovo.uuaid.Application.VersionControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes this app's log (logcat of this process) to UUAID/uuaid_log.txt on the external storage while
 * started. Where no logcat can run it does nothing.
 */
public class LogcatHelper {
    private static LogcatHelper instance;
    private java.lang.Process logcat;

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper();
        }
        return instance;
    }

    public synchronized void start() {
        // A repeat start while running returns early, keeping one logcat and one copy thread.
        if (logcat != null) {
            return;
        }
        try {
            logcat = Runtime.getRuntime().exec(new String[] {"logcat", "--pid=" + Process.myPid(), "-v", "time"});
            File dir = new File(Environment.getExternalStorageDirectory() + VersionControl.Download_Path);
            dir.mkdirs();
            // Opened in append mode, so each run adds to the file.
            final OutputStream out = new FileOutputStream(new File(dir, "uuaid_log.txt"), true);
            final InputStream in = logcat.getInputStream();
            Thread copy = new Thread() {
                public void run() {
                    byte[] buf = new byte[4096];
                    try {
                        // read gives -1 once logcat exits, for example after stop destroys it; the
                        // finally then closes the file.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    } catch (Exception e) {
                    } finally {
                        try {
                            out.close();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            copy.setDaemon(true);
            copy.start();
        } catch (Exception e) {
            // Clears a logcat that did start, so a later start can try again.
            stop();
        }
    }

    public synchronized void stop() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
    }
}
