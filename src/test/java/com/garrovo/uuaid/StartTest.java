package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void launcherShowsLoginWithStoredUser() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("suc_user", "zhangsan").commit();
        MainState login = (MainState) host.launch();
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.user)).getText().toString());
        assertTrue(Host.texts(login.getWindow().getDecorView()).contains("登录"));
    }
}
