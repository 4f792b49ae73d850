/*
 * Drives the login, logout, car-list and server-address screens through the app against the
 * BackendServer that AppCase starts for each test. It asserts on the top activity, the dialog or
 * toast shown, and the default shared preferences the app writes. Most tests reach the index
 * screen through the inherited login and index helpers, and some first rewrite the server's data
 * file with edit so the server answers differently. Waits go through host.waitFor because login,
 * car loading and polling finish on background work.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppCase {

    /**
     * Reads the label only while the latest dialog is still showing, so a dismissed dialog from an
     * earlier step gives null and a waitFor on it keeps polling instead of matching stale text.
     */
    private String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.TextView_LoginDialog_Label)).getText().toString() : null;
    }

    @Test
    public void loginOpensIndexWithUserFirstCarAndReminder() throws Exception {
        // on a Wi-Fi-only device, which has no mobile network info
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile entry is removed and Wi-Fi is marked connected, so login has to accept a
        // missing mobile NetworkInfo when another network is up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        IndexActivity index = index();
        assertEquals("zhangsan", text(host.top(), R.id.txt_user));
        // The saved-users list holds the sample user followed by a comma.
        assertEquals("zhangsan,", prefs().getString("SaveUsers", ""));
        // The plate and car id arrive after the index screen opens, so both are polled for; they
        // belong to the first car in the server data.
        assertTrue(host.waitFor(() -> "京A12345".equals(text(host.top(), R.id.btn_in_car_list)), 5000));
        assertEquals("7", prefs().getString("car_id", ""));
        // car 7 is due for maintenance: the reminder toast shows
        assertTrue(host.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        // The reminder is recognised by its custom layout's root id, not by toast text.
        assertEquals(R.id.toast_layout_root, ShadowToast.getLatestToast().getView().getId());
        // the service's poll keeps the newest trip's time
        assertTrue(host.waitFor(() -> "2026-12-03 10:58:00".equals(prefs().getString("last_drivertime", "")), 5000));
    }

    @Test
    public void aPlateHoldingABracketLoadsAsItIs() throws Exception {
        // The plate is replaced in the data file before login, so the server sends the bracketed
        // plate and the button must show it unchanged.
        edit("京A12345", "京A(临)12345");
        index();
        assertTrue(host.waitFor(() -> "京A(临)12345".equals(text(host.top(), R.id.btn_in_car_list)), 5000));
    }

    @Test
    public void refusedLoginsShowTheirDialogs() throws Exception {
        login("zhangsan", "wrong");
        // The mismatch dialog appears only after the server refuses, hence the long wait; the
        // second wait shows the password field is cleared for re-entry.
        assertTrue(host.waitFor(() -> string(R.string.login_dialog_mismatch).equals(dialogText()), 10000));
        assertTrue(host.waitFor(() -> ((EditText) MainState.getMainState().findViewById(R.id.password)).getText().length() == 0, 5000));
        // Re-enter dismisses the dialog, and pump runs the queued UI work so the next login starts
        // from the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_re_enter).performClick();
        host.pump();

        // An unknown user gets the same mismatch dialog as a wrong password.
        login("nobody", "123456");
        assertTrue(host.waitFor(() -> string(R.string.login_dialog_mismatch).equals(dialogText()), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_re_enter).performClick();
        host.pump();

        // The fleet account is refused with its own message while the waiting screen stays on top,
        // unlike the two mismatch cases.
        login("fleetadmin", "123456");
        assertTrue(host.waitFor(() -> string(R.string.login_dialog_individual_account).equals(dialogText()), 10000));
        assertTrue(host.top() instanceof IsLoginBufferActivity);
    }

    @Test
    public void loginWithServerDownShowsConnectionFailure() throws Exception {
        // launch waits for the version check before the server stops, so the login request is the
        // call that fails.
        launch();
        server.stop();
        login("zhangsan", "123456");
        assertTrue(host.waitFor(() -> string(R.string.login_dialog_fail_connect).equals(dialogText()), 20000));
    }

    @Test
    public void emptyOrIllegalFieldsAreRefusedWithToasts() throws Exception {
        // Each row is user, password and the name of the expected string resource; the user with
        // '#' is refused as illegal even with an empty password, so the user check comes before
        // the empty-password check.
        String[][] cases = {{"", "", "login_dialog_user_psd_null"}, {"", "1", "login_dialog_user_null"},
                {"zhangsan", "", "login_dialog_psd_null"}, {"a#b", "", "login_dialog_user_legal"}, {"a#b", "1", "login_dialog_user_legal"}};
        for (String[] c : cases) {
            login(c[0], c[1]);
            // Resolves the resource name to its id at runtime so the table can hold names.
            int id = host.app.getResources().getIdentifier(c[2], "string", host.app.getPackageName());
            assertEquals(c[2], string(id), ShadowToast.getTextOfLatestToast());
            // Refused input never leaves the login screen, so login reuses it on the next round
            // instead of launching again.
            assertTrue(host.top() instanceof MainState);
        }
    }

    @Test
    public void cancelOnTheWaitingScreenStopsTheLogin() throws Exception {
        launch();
        // A socket that is bound but never answered keeps the login pending, so the cancel button
        // is pressed while the request is still open; try-with-resources closes it afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            prefs().edit().putString("server_address", "127.0.0.1:" + silent.getLocalPort()).commit();
            login("zhangsan", "123456");
            assertTrue(host.top() instanceof IsLoginBufferActivity);
            host.top().findViewById(R.id.Button_Islogin_dialog_Cancel).performClick();
            assertTrue(host.waitFor(() -> host.top() instanceof MainState, 5000));
            // Cancelling also clears the password field.
            assertEquals("", ((EditText) host.top().findViewById(R.id.password)).getText().toString());
        }
    }

    @Test
    public void autoLoginLogsInAtTheNextStart() throws Exception {
        // with no newer version, the version check started with the login screen does not hold the login back
        edit("|V1.0.1|", "|V1.0.0|");
        host.launch();
        // Ticking auto login before logging in makes the app keep the login; host.close ends the
        // app so the next launch starts from the launcher.
        host.top().findViewById(R.id.auto_login).performClick();
        index();
        host.close();

        host.launch();
        // Nothing is typed after the second launch, so reaching the index screen shows the kept
        // login was used.
        assertTrue(host.waitFor(() -> host.top() instanceof IndexActivity, 15000));
    }

    @Test
    public void carListSwitchesCarsAndRemindsOnlyDueCars() throws Exception {
        // The two edits flip the reminder flags so the first car is not due and the second is; the
        // flag check reaching 1 shows the reminder pass ran without a toast.
        edit("|3200|true", "|3200|false");
        edit("|8600|false", "|8600|true");
        index();
        assertTrue(host.waitFor(() -> ((Global_data) host.app).getM_isRemindersByUser() == 1, 5000));
        assertNull(ShadowToast.getLatestToast());
        host.click(R.id.btn_in_car_list);
        ListView cars = host.top().findViewById(R.id.listview_chepai);
        assertEquals(android.view.View.VISIBLE, cars.getVisibility());
        assertEquals(2, cars.getAdapter().getCount());
        // Position 1 is the second car; choosing it updates the button, car_id and car_no, and
        // raises the reminder toast for the due car.
        shadowOf(cars).performItemClick(1);
        assertEquals("京N6D789", text(host.top(), R.id.btn_in_car_list));
        assertEquals("8", prefs().getString("car_id", ""));
        assertEquals("京N6D789", prefs().getString("car_no", ""));
        assertEquals(R.id.toast_layout_root, ShadowToast.getLatestToast().getView().getId());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        index();
        host.click(R.id.btn_cancle);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The logout confirmation's positive button confirms, and the login screen is started with
        // the class extra set to cancel.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof MainState, 5000));
        assertEquals("cancel", host.top().getIntent().getStringExtra("class"));
    }

    @Test
    public void serverAddressIsSavedAndChecked() throws Exception {
        host.launch();
        host.click(R.id.btn_server);
        assertTrue(host.top() instanceof ServerAddressActivity);
        EditText address = host.top().findViewById(R.id.server_address);
        // The field starts with the address AppCase stored in preferences.
        assertEquals("127.0.0.1:" + server.getPort(), address.getText().toString());

        // Saving stores the field text and toasts success even though the check of that address
        // then fails.
        address.setText("127.0.0.1:1");
        host.click(R.id.btn_server_save);
        assertEquals("127.0.0.1:1", prefs().getString("server_address", ""));
        assertEquals(string(R.string.server_address_save_suc), ShadowToast.getTextOfLatestToast());

        host.click(R.id.server_check);
        assertTrue(host.waitFor(() -> string(R.string.server_address_link_faile).equals(ShadowToast.getTextOfLatestToast()), 20000));

        // The field is changed without saving, so the successful check shows it tests the typed
        // text rather than the saved preference.
        address.setText("127.0.0.1:" + server.getPort());
        host.click(R.id.server_check);
        assertTrue(host.waitFor(() -> string(R.string.server_address_link_suc).equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void offlineLoginAndIndexButtonsRefuse() throws Exception {
        index();
        // With both networks disconnected the index button is refused by a toast, while the login
        // screen shows the same message as a dialog and stays on top.
        goOffline();
        host.click(R.id.btn_in_check);
        assertEquals(string(R.string.login_dialog_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof IndexActivity);

        host.close();
        host.launch();
        login("zhangsan", "123456");
        assertEquals(string(R.string.login_dialog_network_error), dialogText());
        assertTrue(host.top() instanceof MainState);
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set disconnected, then the connectivity broadcast is sent and
        // pump runs the receivers so the app's listeners see the change.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    true, NetworkInfo.State.DISCONNECTED));
        }
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.pump();
    }
}
