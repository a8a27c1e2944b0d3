/*
 * Opens the lobby through AppDriver against the server that ServerTestBase starts, then checks it
 * from top to bottom in one test. It checks the welcome text, the terminal message the server
 * received, the balance, the category tab order and the game grids. It then checks tab switching,
 * search filtering and the video-poker hand tabs, and ends with the closing dialog.
 */
package com.jalmedor.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.jalmedor.core.model.GameItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The lobby as the launcher opens it; one lobby a JVM, since its socket client is static. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest extends ServerTestBase {
    /**
     * Reads the game names in adapter order, giving an empty list when the grid has no adapter
     * yet, because the null check runs before getCount on every pass; each item is cast to
     * GameItem.
     */
    static List<String> games(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((GameItem) grid.getAdapter().getItem(i)).getGameName());
        }
        return names;
    }

    /**
     * Polls through AppDriver.runUntil until the grid shows exactly these names in this order, so
     * an extra, missing or reordered entry keeps it waiting.
     */
    private static void waitForGames(GridView grid, String... names) throws Exception {
        AppDriver.runUntil(() -> games(grid).equals(Arrays.asList(names)));
    }

    @Test
    public void lobbyListsCategoriesFiltersGamesAndAsksBeforeClosing() throws Exception {
        MainLobbyActivity lobby = AppDriver.openLobby();

        assertEquals("Welcome terminal01!", lobby.textViewWelcome.getText().toString());
        // The server's received list fills from its socket reader thread in arrival order, so this
        // checks that the lobby sent its terminal message once opened.
        assertTrue(server.received.contains("TERMID|1001|a3f1c2d4-0001"));
        assertEquals("USD 1,500.00", lobby.textViewBalance.getText().toString());
        List<View> tabs = Arrays.asList(lobby.btnTab2dSlots, lobby.btnTab3dSlots, lobby.btnTabTablegames, lobby.btnTabBlackjack,
                lobby.btnTabVidpoker, lobby.btnTabKeno, lobby.btnTabScratch, lobby.btnTabFeature, lobby.btnTabNewGames);
        // Checks the count first, then that each position holds the very same view, so both the
        // set and the order of the nine tabs are fixed.
        assertEquals(tabs.size(), lobby.layoutCategory.getChildCount());
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals(tabs.get(i), lobby.layoutCategory.getChildAt(i));
        }
        assertEquals(Arrays.asList("Lucky Sevens", "Fruit Frenzy", "Dragon Gold"), games(lobby.gridView4));
        assertEquals(Arrays.asList("Classic Blackjack"), games(lobby.gridView2));
        assertEquals(lobby.animatorTab4, lobby.viewFlipper.getCurrentView());
        // icons come through Picasso from the icon path
        AppDriver.runUntil(() -> lobby.gridView4.getChildCount() > 0 && ((ImageButton) lobby.gridView4.getChildAt(0)
                .findViewById(R.id.gridButton)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // category tabs
        lobby.btnTabBlackjack.performClick();
        AppDriver.runUntil(() -> lobby.viewFlipper.getCurrentView() == lobby.animatorTab2);
        lobby.btnTabTablegames.performClick();
        AppDriver.runUntil(() -> lobby.viewFlipper.getCurrentView() == lobby.animatorTab3);

        // search across categories, not the featured and new ones; empty text restores the category
        lobby.editTextSearch.setText("FRUIT");
        // No wait follows setText, so the filtered list must already be in place when setText
        // returns; the upper-case query matching here and the lower-case one below show the match
        // ignores case.
        assertEquals(Arrays.asList("Fruit Frenzy"), games(lobby.gridView3));
        lobby.editTextSearch.setText("lucky");
        assertEquals(Arrays.asList("Lucky Sevens"), games(lobby.gridView3));
        lobby.editTextSearch.setText("");
        // Clearing the text puts back the current category's own games, which are those of the
        // table-games tab clicked last.
        assertEquals(Arrays.asList("Roulette Royale"), games(lobby.gridView3));

        // video-poker hand tabs
        lobby.btnTabVidpoker.performClick();
        waitForGames(lobby.gridView7, "Jacks or Better Single Play");
        // Each hand tab swaps the list in gridView7 after the select call, so every step waits
        // rather than asserting at once.
        lobby.pokerTabs.getTabAt(1).select();
        waitForGames(lobby.gridView7, "Deuces Wild Triple Play 3 Hands");
        lobby.pokerTabs.getTabAt(2).select();
        waitForGames(lobby.gridView7, "Jacks or Better Five Play 5 Hands");
        lobby.pokerTabs.getTabAt(3).select();
        waitForGames(lobby.gridView7, "Bonus Poker Ten Play 10 Hands");

        // exit asks first, from the button and from back
        lobby.buttonExit.performClick();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lobby.getString(R.string.msg_closing_header), shadowOf(exit).getTitle().toString());
        assertTrue(AppDriver.shownTexts().contains(lobby.getString(R.string.msg_closing_text)));
        // The negative button only dismisses the dialog; the lobby must not start finishing.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(!lobby.isFinishing());
        lobby.onBackPressed();
        // Back builds a fresh dialog rather than showing the old one again, which the reference
        // inequality checks.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != exit);
        assertEquals(lobby.getString(R.string.msg_closing_header), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
