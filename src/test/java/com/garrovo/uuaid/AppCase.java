/*
 * Base for the app tests: before each test it copies the sample data and upgrade file into a fresh
 * temporary directory, starts a BackendServer on a free port over that copy and points the app's
 * server_address preference at it. After each test it closes the app, stops the server and deletes
 * the directory. Subclasses change what the server answers by rewriting the data file with edit,
 * remove and append. They drive the app through Host with launch, login and index, each building
 * on the one before.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** A test against the server replacement, on a copy of its sample data and upgrade file, through the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * One Host per test, shared by every helper that opens screens or waits.
     */
    protected final Host host = new Host();
    protected Path dir;
    protected Path data;
    protected BackendServer server;

    @Before
    public void startServer() throws IOException {
        // A new directory per test keeps data edits out of later tests and out of the files under
        // stubs/server.
        dir = Files.createTempDirectory("server");
        for (String file : new String[] {"data.txt", "upgrade_V1.0.1.txt"}) {
            Files.copy(Paths.get("stubs/server", file), dir.resolve(file));
        }
        data = dir.resolve("data.txt");
        // Port 0 lets the server take a free port, read back with getPort.
        server = new BackendServer(0, data);
        server.start();
        // commit writes synchronously, so the address is in place before the app first reads it.
        prefs().edit().putString("server_address", "127.0.0.1:" + server.getPort()).commit();
    }

    @After
    public void stopAll() throws IOException {
        host.close();
        server.stop();
        // The directory can only be deleted once empty, so its files go first; try-with-resources
        // closes the listing stream.
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.delete(file);
            }
        }
        Files.delete(dir);
    }

    /** Restarts the server on its port: its sessions are gone. */
    protected void restartServer() throws IOException {
        // Reusing the port keeps the address stored in preferences pointing at the new server.
        int port = server.getPort();
        server.stop();
        server = new BackendServer(port, data);
        server.start();
    }

    protected String string(int id) {
        return host.app.getString(id);
    }

    /** The text of a TextView in a view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of a TextView on a screen. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    /** Replaces a text in the server's data, as when the real data changes. */
    protected void edit(String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        // replace changes every occurrence; a text that is absent leaves the file as it was
        // without error.
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Takes the records that start with the prefix out of the server's data, and returns them. */
    protected List<String> remove(String prefix) throws IOException {
        // readAllLines and this Files.write overload both use UTF-8, and the write ends every line
        // with the platform line separator.
        List<String> lines = Files.readAllLines(data);
        List<String> gone = lines.stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
        // removeAll drops every line equal to a taken one, so duplicate records all leave
        // together.
        lines.removeAll(gone);
        Files.write(data, lines);
        return gone;
    }

    /** Appends records to the server's data, as new device data arrives. */
    protected void append(String... lines) throws IOException {
        // APPEND writes after the existing content, and each appended record gets its own trailing
        // newline.
        Files.write(data, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    /**
     * Presses a button that opens a wait screen (or a screen that opens one) and asks the server at once. The server
     * holds its answers until the screens that the press opens are up, as over a network slower than a screen's start.
     */
    protected void open(int button) {
        // The click runs while this thread holds the server object's lock, so server work that
        // synchronizes on it waits until the click and the screens it starts have returned.
        synchronized (server) {
            host.click(button);
        }
    }

    /**
     * Opens the app from the launcher and lets the version check that the login screen starts be answered, as it is
     * while a user types: a newer version announced during a login holds the login back for the upgrade prompt.
     */
    protected void launch() throws Exception {
        host.launch();
        // Only data that still announces the newer version produces an upgrade broadcast to wait
        // for; otherwise launch returns right after host.launch.
        if (new String(Files.readAllBytes(data), StandardCharsets.UTF_8).contains("|V1.0.1|")) {
            assertTrue(host.waitFor(() -> shadowOf(host.app).getBroadcastIntents().stream()
                    .anyMatch(i -> MainState.UPGRADE_BROADCAST.equals(i.getAction())), 10000));
        }
    }

    /** Types the user and password on the login screen (opened first if it isn't) and presses Login. */
    protected void login(String user, String password) throws Exception {
        // The login screen is launched only when none is open, so repeated logins reuse it.
        if (host.top(MainState.class) == null) {
            launch();
        }
        MainState screen = host.top(MainState.class);
        ((EditText) screen.findViewById(R.id.user)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        host.click(R.id.btn_login);
    }

    /** Logs in as the sample user and waits for the index screen. */
    protected IndexActivity index() throws Exception {
        login("zhangsan", "123456");
        assertTrue(host.waitFor(() -> host.top() instanceof IndexActivity, 15000));
        // Safe to cast because the wait above only succeeds with IndexActivity on top.
        return (IndexActivity) host.top();
    }
}
