/*
 * A single test that drives the lobby from a game icon to the game page and back. play clicks an
 * icon and waits for the page to load the expected link; the test then checks the progress bar and
 * web back button, the URL rules of the page's WebViewClient, the dialog for returning to the
 * lobby, the error for an unknown game, and the dialog shown when the page heads for the site URL.
 */
package com.jalmedor.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.jalmedor.core.model.GameItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Playing a game in the game page; one lobby a JVM, since its socket client is static. */
@RunWith(RobolectricTestRunner.class)
public class LobbyPlayTest extends ServerTestBase {
    /**
     * The link the lobby is expected to load; %s takes the game id.
     */
    private static final String LINK = "http://127.0.0.1:8088/game?gameID=%s&user=terminal01";
    /**
     * getView with a null view builds a fresh row whose button carries the adapter's click
     * handler; the wait ends once the container holds a WebView whose last loaded URL is the
     * game's link.
     */
    private static WebView play(MainLobbyActivity lobby, GridView grid, int position, String gameID) throws Exception {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.gridButton).performClick();
        String link = String.format(LINK, gameID);
        AppDriver.runUntil(() -> lobby.webViewContainer.getChildCount() > 0
                && link.equals(shadowOf((WebView) lobby.webViewContainer.getChildAt(0)).getLastLoadedUrl()));
        return (WebView) lobby.webViewContainer.getChildAt(0);
    }

    @Test
    public void gameIconOpensItsLinkInTheGamePageBackReturnsAndTheHomeRuleHolds() throws Exception {
        MainLobbyActivity lobby = AppDriver.openLobby();

        WebView page = play(lobby, lobby.gridView4, 0, "101");
        // Child 1 of the flipper is the game page and child 0 is the lobby.
        assertEquals(1, lobby.mainViewFlipper.getDisplayedChild());
        // At 40 percent the progress bar shows and the back button stays hidden; at 100 the back
        // button appears.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, lobby.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, lobby.buttonWebBack.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.VISIBLE, lobby.buttonWebBack.getVisibility());
        // any casino but the one in casino_iSoftBet loads every link
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere/"));

        // back and the web back button both ask to return to the lobby
        lobby.onBackPressed();
        assertTrue(AppDriver.shownTexts().contains(lobby.getString(R.string.msg_web_exit_message)));
        // The negative answer keeps the game page open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, lobby.mainViewFlipper.getDisplayedChild());
        lobby.buttonWebBack.performClick();
        // The positive answer returns to the lobby and blanks the page with about:blank.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.runUntil(() -> lobby.mainViewFlipper.getDisplayedChild() == 0);
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());

        // a game the server no longer knows: its error, and the lobby stays
        ((GameItem) lobby.gridView4.getAdapter().getItem(0)).setGameID("999");
        // setGameID changes the adapter's item in place, so this click asks for game 999; the test
        // expects the server's error as the toast text and the flipper left on the lobby.
        lobby.gridView4.getAdapter().getView(0, null, lobby.gridView4).findViewById(R.id.gridButton).performClick();
        AppDriver.runUntil(() -> "3: Unknown game".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lobby.mainViewFlipper.getDisplayedChild());

        // the casino_iSoftBet casino: links without the user name stay out, and the home site asks to leave
        page = play(lobby, lobby.gridView4, 2, "103");
        WebViewClient rule = shadowOf(page).getWebViewClient();
        // Same link with an extra parameter keeps the user name, so the page loads it (false).
        assertFalse(rule.shouldOverrideUrlLoading(page, String.format(LINK, "103") + "&next=1"));
        assertTrue(rule.shouldOverrideUrlLoading(page, "http://elsewhere/"));
        // Keeping the earlier dialog lets assertNotSame prove a new dialog was shown for the site
        // URL.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rule.shouldOverrideUrlLoading(page, lobby.getString(R.string.ref_siteURL)));
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, leave);
        // staying re-requests the game
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A final copy for the lambda, since page is reassigned; the wait ends when a new WebView
        // replaces it.
        WebView first = page;
        AppDriver.runUntil(() -> lobby.webViewContainer.getChildAt(0) != first);
        assertEquals(String.format(LINK, "103"), shadowOf((WebView) lobby.webViewContainer.getChildAt(0)).getLastLoadedUrl());
    }
}
