/*
 * Tests which screen the splash opens: a registered MAC leads to the lobby with the player,
 * session, user and MAC stored in CasinoReference, and an unknown MAC leads to the login.
 */
package com.jalmedor.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalmedor.core.CasinoReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTestBase {
    @Test
    public void registeredMacOpensTheLobbyAsItsTerminalsPlayer() throws Exception {
        Activity splash = AppDriver.launch(AppDriver.REGISTERED_MAC);
        Activity next = AppDriver.startNext();

        assertTrue(next instanceof MainLobbyActivity);
        // The splash finishes itself as it starts the next screen, so back from the lobby does not
        // return to it.
        assertTrue(splash.isFinishing());
        CasinoReference reference = CasinoReference.getInstance();
        // Expected fields of the registered MAC's profile, copied into the shared reference only
        // on the registered path.
        assertEquals("1001", reference.getPlayerID());
        assertEquals("a3f1c2d4-0001", reference.getSessionID());
        assertEquals("terminal01", reference.getUserName());
        assertEquals(AppDriver.REGISTERED_MAC, reference.getMac());
    }

    @Test
    public void unknownMacOpensTheAdminLogin() throws Exception {
        AppDriver.launch("66:55:44:33:22:11");

        assertTrue(AppDriver.startNext() instanceof LoginActivity);
    }
}
