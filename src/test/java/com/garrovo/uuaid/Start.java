package com.garrovo.uuaid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity in Robolectric, with the server address from -Dserver.address, prints the
 * screen's texts and writes target/start.png. Run: mvn -B -q test -Dtest=Start -Dserver.address=127.0.0.1:18080
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        String address = System.getProperty("server.address");
        if (address != null) {
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("server_address", address).commit();
        }
        Activity screen = host.launch();
        View root = screen.getWindow().getDecorView();
        System.out.println(screen.getClass().getSimpleName() + ": " + Host.texts(root));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.close();
    }
}
