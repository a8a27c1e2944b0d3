/*
 * Robolectric tests of the admin path taken by a MAC the server does not know: the splash opens
 * LoginActivity, a valid login leads to RegMacActivity, and registering a terminal sends the app
 * back through the splash into the lobby. AppDriver runs the main looper and starts each activity
 * the app asks for, so the tests wait on its conditions rather than on real time. Other tests
 * cover the form's field checks, a rejected login, an empty server reply and a registration with
 * no terminal picked.
 */
package com.jalmedor.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.jalmedor.core.CasinoReference;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminTest extends ServerTestBase {
    /**
     * The cast fails with a ClassCastException if the splash opens any screen other than the
     * login.
     */
    private static LoginActivity openLogin(String mac) throws Exception {
        AppDriver.launch(mac);
        return (LoginActivity) AppDriver.startNext();
    }

    /**
     * Only fills the form and clicks; the login request is asynchronous, so callers must run the
     * looper to see its result.
     */
    private static void logIn(LoginActivity login, String shopID, String user, String password) throws Exception {
        login.editTextShopid.setText(shopID);
        login.editTextUsername.setText(user);
        login.editTextPasswrd.setText(password);
        login.buttonLogin.performClick();
    }

    /**
     * Reset matters: without it shownToastCount stays above zero and the next call would return at
     * once with the old text.
     */
    private static String toastAfterClick(LoginActivity login) throws Exception {
        login.buttonLogin.performClick();
        AppDriver.runUntil(() -> ShadowToast.shownToastCount() > 0);
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return toast;
    }

    @Test
    public void adminLogsInRegistersTheDeviceAndTheLauncherThenOpensTheLobby() throws Exception {
        // Any MAC other than AppDriver.REGISTERED_MAC sends the splash to the login screen.
        LoginActivity login = openLogin("0c:0d:0e:0f:10:11");
        logIn(login, "S01", "admin", "secret1");
        RegMacActivity regMac = (RegMacActivity) AppDriver.startNext();
        CasinoReference reference = CasinoReference.getInstance();
        // A successful login leaves the shop id, the user name and a non-empty session in the
        // shared reference.
        assertEquals("S01", reference.getShopID());
        assertEquals("admin", reference.getUserName());
        assertFalse(reference.getSessionID().isEmpty());

        // The registration screen is filled in advance from the shop id and the device's MAC.
        assertEquals("S01", regMac.editTextShopid.getText().toString());
        assertEquals("0c:0d:0e:0f:10:11", regMac.editTextMac.getText().toString());
        // The terminal list loads asynchronously; the test waits for three entries, the first
        // being T01.
        AppDriver.runUntil(() -> regMac.spinnerTerminal.getCount() == 3);
        assertEquals("T01", regMac.spinnerTerminal.getItemAtPosition(0));
        // Position 1 picks the second terminal, T02 as the dialog confirms; runFor(20) gives the
        // looper one second of its clock in 50 ms steps before the click.
        regMac.spinnerTerminal.setSelection(1);
        AppDriver.runFor(20);
        regMac.buttonRegMac.performClick();
        AppDriver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This Device: ( 0c:0d:0e:0f:10:11 ) has been registered and assigned to T02",
                shadowOf(done).getMessage().toString());

        // OK restarts the splash, which now finds the MAC registered and opens the lobby as player
        // 1002.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.startNext() instanceof SplashScreenActivity);
        assertTrue(AppDriver.startNext() instanceof MainLobbyActivity);
        assertEquals("1002", reference.getPlayerID());
    }

    @Test
    public void emptyFieldsAreReportedAndFocusedInOrder() throws Exception {
        LoginActivity login = openLogin("66:55:44:33:22:11");

        // Fields are checked in order shop id, user, password, and the first empty one gets focus:
        // here all are empty, then only the user is empty, then only the password.
        assertEquals(login.getString(R.string.msg_error_shopid), toastAfterClick(login));
        assertTrue(login.editTextShopid.isFocused());
        login.editTextShopid.setText("S01");
        login.editTextPasswrd.setText("secret1");
        assertEquals(login.getString(R.string.msg_error_user), toastAfterClick(login));
        assertTrue(login.editTextUsername.isFocused());
        login.editTextPasswrd.setText("");
        login.editTextUsername.setText("admin");
        assertEquals(login.getString(R.string.msg_error_pass), toastAfterClick(login));
        assertTrue(login.editTextPasswrd.isFocused());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndClearsTheForm() throws Exception {
        LoginActivity login = openLogin("66:55:44:33:22:11");
        logIn(login, "S01", "admin", "wrong");

        AppDriver.runUntil(() -> ShadowToast.shownToastCount() > 0);
        // The toast carries the server's own message text, not a string resource.
        assertEquals("Invalid shop ID, user name or password", ShadowToast.getTextOfLatestToast());
        for (EditText field : new EditText[]{login.editTextShopid, login.editTextUsername, login.editTextPasswrd}) {
            assertEquals("", field.getText().toString());
        }
        assertTrue(login.editTextShopid.isFocused());
        // Two seconds of looper time in which no screen may start, because a rejected login stays
        // on the form.
        AppDriver.runFor(40);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyReplyStaysOnTheLoginScreen() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 tells the JDK server to send no body at all, so the app gets an empty
            // reply with status 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            LoginActivity login = openLogin("66:55:44:33:22:11");
            // Set after openLogin, because the splash's onCreate overwrites the domain from
            // resources; the login request then goes to the empty server.
            CasinoReference.getInstance().setDomain("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            logIn(login, "S01", "admin", "secret1");

            // The empty reply shows the empty-reply toast and a dialog, and no other screen opens.
            AppDriver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(login.getString(R.string.msg_error_null), ShadowToast.getTextOfLatestToast());
            AppDriver.runFor(40);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void registeringWithNoTerminalPickedSaysNothingSelected() throws Exception {
        LoginActivity login = openLogin("66:55:44:33:22:11");
        logIn(login, "S02", "manager", "secret2");
        RegMacActivity regMac = (RegMacActivity) AppDriver.startNext();
        // Waits until the terminal list has an adapter, lets it settle, then clears earlier toasts
        // so only the click's toast is checked.
        AppDriver.runUntil(() -> regMac.spinnerTerminal.getAdapter() != null);
        AppDriver.runFor(20);
        ShadowToast.reset();

        regMac.buttonRegMac.performClick();
        // The toast appears during the click with no looper run, and no registration dialog opens;
        // a second click gives the same toast.
        assertEquals("Nothing Selected!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowToast.reset();
        regMac.buttonRegMac.performClick();
        assertEquals("Nothing Selected!", ShadowToast.getTextOfLatestToast());
    }
}
