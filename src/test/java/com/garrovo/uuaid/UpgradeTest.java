package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpgradeTest extends AppCase {

    private Dialog prompt() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof UpgradePromptDialog && d.isShowing() ? d : null;
    }

    /** The prompt waits while the user box has the focus, until a touch on the screen's background. */
    private void touchBackground() {
        android.app.Activity screen = host.top();
        int y = screen.getWindow().getDecorView().getHeight() - 5;
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        host.pump();
    }

    @Test
    public void newerVersionIsPromptedDownloadedAndInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.launch();
        host.later(1000);
        touchBackground();
        assertTrue(host.waitFor(() -> prompt() != null, 5000));
        String text = ((TextView) prompt().findViewById(R.id.upgrade_prompt_message)).getText().toString();
        assertTrue(text, text.contains("V1.0.1"));

        prompt().findViewById(R.id.upgrade_prompt_upgrade_button).performClick();
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(host.waitFor(() -> host.top() instanceof UpgradingDialog, 10000));
        assertEquals(1, shadowOf(nm).size());
        host.click(R.id.upgrade_prompt_upgrade_button);
        assertTrue(host.waitFor(() -> !host.outside.isEmpty(), 5000));
        Intent install = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("upgrade_V1.0.1.txt", install.getData().getLastPathSegment());
    }

    @Test
    public void cancelGoesOnToTheLogin() throws Exception {
        host.launch();
        host.later(1000);
        touchBackground();
        assertTrue(host.waitFor(() -> prompt() != null, 5000));
        prompt().findViewById(R.id.upgrade_prompt_cancel_button).performClick();
        index();
    }

    @Test
    public void sameVersionIsNotPrompted() throws Exception {
        edit("|V1.0.1|", "|V1.0.0|");
        host.launch();
        host.later(1000);
        touchBackground();
        assertFalse(host.waitFor(() -> prompt() != null, 2000));
    }
}
