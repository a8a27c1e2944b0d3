package com.jalmedor.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.jalmedor.core.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pushes over the socket and the withdrawal; one lobby a JVM, since its socket client is static. */
@RunWith(RobolectricTestRunner.class)
public class LobbyPushTest extends ServerTestBase {
    private static void push(String message, String shown) throws Exception {
        server.push(message);
        AppDriver.runUntil(() -> AppDriver.shownTexts().contains(shown));
    }

    @Test
    public void pushesUpdateStatusAndBalanceAndWithdrawalPaysOut() throws Exception {
        MainLobbyActivity lobby = AppDriver.openLobby();
        String balance = "[" + lobby.textViewBalance.getText() + "]";

        // statuses for another player are dropped; D, P and B cover the lobby until O
        server.push("UPDATE_STATUS|T02|1002|D");
        AppDriver.runFor(20);
        assertFalse(AppDriver.shownTexts().contains(lobby.getString(R.string.msg_error_terminal_D)));
        String[] statuses = {"D", "P", "B"};
        int[] messages = {R.string.msg_error_terminal_D, R.string.msg_error_terminal_P, R.string.msg_error_terminal_B};
        for (int i = 0; i < statuses.length; i++) {
            String message = lobby.getString(messages[i]);
            push("UPDATE_STATUS|T01|1001|" + statuses[i], message);
            server.push("UPDATE_STATUS|T01|1001|O");
            AppDriver.runUntil(() -> !AppDriver.shownTexts().contains(message));
            assertTrue(AppDriver.shownTexts().contains(balance));
        }

        // withdraw: confirm, request, toast
        lobby.buttonWithdraw.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lobby.getString(R.string.msg_withdrawal_header), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.runUntil(() -> lobby.getString(R.string.msg_withdrawal_success).equals(ShadowToast.getTextOfLatestToast()));

        // V after a withdrawal names the balance last read; the next read is zero, taken as V
        push("UPDATE_STATUS|T01|1001|V", lobby.getString(R.string.msg_error_withdraw) + " USD 1,500.00");
        push("UPDATE_BALANCE|T01|1001", "[USD " + StringUtils.insertComma("0.00") + "]");

        push("LOBBY|T01|1001", lobby.getString(R.string.msg_web_exit_message));
    }
}
