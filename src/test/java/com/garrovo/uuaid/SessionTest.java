package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** After the server forgets its sessions, a screen's request is answered after an automatic re-login. */
public class SessionTest extends AppCase {

    private String mileage() {
        return text(host.top(), R.id.trip_day_mileage);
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
        assertTrue(host.waitFor(() -> string(R.string.login_dialog_fail_connect).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(host.top() instanceof TripActivity);
        assertEquals("", mileage());
    }
}
