package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** After the server forgets its sessions, a screen's request is answered after an automatic re-login. */
public class SessionTest extends AppCase {

    private String mileage() {
        return ((TextView) host.top().findViewById(R.id.trip_day_mileage)).getText().toString();
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestAnswered() throws Exception {
        index();
        restartServer();
        open(R.id.btn_in_report);
        assertTrue(host.waitFor(() -> host.top() instanceof TripActivity && "80.30 Km".equals(mileage()), 15000));
    }

    @Test
    public void failedReloginReportsTheConnectionFailure() throws Exception {
        index();
        edit("user|zhangsan|123456|", "user|zhangsan|654321|");
        restartServer();
        open(R.id.btn_in_report);
        assertTrue(host.waitFor(() -> host.app.getString(R.string.login_dialog_fail_connect).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(host.top() instanceof TripActivity);
        assertEquals("", mileage());
    }
}
