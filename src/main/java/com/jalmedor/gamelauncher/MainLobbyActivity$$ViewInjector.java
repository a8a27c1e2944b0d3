/*
 * Connects each view field of MainLobbyActivity to the view with the matching id in the activity's
 * layout, and clears those fields again. inject is reached through ButterKnife.inject(this), which
 * the activity calls in onCreate right after setContentView, so every lookup runs against the
 * inflated lobby layout. reset sets the same forty fields back to null. Both methods list the
 * fields in the same order, so a field added to one must also be added to the other.
 */
package com.jalmedor.gamelauncher;

import android.support.design.widget.TabLayout;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.jalmedor.core.utils.ExtendedEditText;

/**
 * Assigns straight to the activity's fields, which is why those fields are package-private and not
 * private; both classes sit in the com.jalmedor.gamelauncher package.
 */
public class MainLobbyActivity$$ViewInjector {
  /**
   * source is the object the views are searched in, here the activity itself, and finder decides
   * how that search is done. Each cast must match the widget type the layout declares for that id,
   * or the assignment fails with a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.jalmedor.gamelauncher.MainLobbyActivity target, Object source) {
    // findRequiredView does not accept a missing id. The quoted description names the field in the
    // failure, so a view removed from the layout stops injection at that line and no null field is
    // left behind.
    target.mainViewFlipper = (ViewFlipper) finder.findRequiredView(source, R.id.mainViewFlipper, "field 'mainViewFlipper'");
    target.imageView3 = (ImageView) finder.findRequiredView(source, R.id.imageView3, "field 'imageView3'");
    target.btnTabBlackjack = (Button) finder.findRequiredView(source, R.id.btnTabBlackjack, "field 'btnTabBlackjack'");
    target.btnTab2dSlots = (Button) finder.findRequiredView(source, R.id.btnTab2dSlots, "field 'btnTab2dSlots'");
    target.btnTab3dSlots = (Button) finder.findRequiredView(source, R.id.btnTab3dSlots, "field 'btnTab3dSlots'");
    target.btnTabVidpoker = (Button) finder.findRequiredView(source, R.id.btnTabVidpoker, "field 'btnTabVidpoker'");
    target.btnTabKeno = (Button) finder.findRequiredView(source, R.id.btnTabKeno, "field 'btnTabKeno'");
    target.btnTabTablegames = (Button) finder.findRequiredView(source, R.id.btnTabTablegames, "field 'btnTabTablegames'");
    target.btnTabScratch = (Button) finder.findRequiredView(source, R.id.btnTabScratch, "field 'btnTabScratch'");
    target.btnTabFeature = (Button) finder.findRequiredView(source, R.id.btnTabFeature, "field 'btnTabFeature'");
    target.btnTabNewGames = (Button) finder.findRequiredView(source, R.id.btnTabNewGames, "field 'btnTabNewGames'");
    target.layoutCategory = (LinearLayout) finder.findRequiredView(source, R.id.layoutCategory, "field 'layoutCategory'");
    target.buttonWithdraw = (Button) finder.findRequiredView(source, R.id.buttonWithdraw, "field 'buttonWithdraw'");
    target.buttonExit = (Button) finder.findRequiredView(source, R.id.buttonExit, "field 'buttonExit'");
    target.textViewBalance = (TextView) finder.findRequiredView(source, R.id.textViewBalance, "field 'textViewBalance'");
    target.textViewWelcome = (TextView) finder.findRequiredView(source, R.id.textViewWelcome, "field 'textViewWelcome'");
    target.viewFlipper = (ViewFlipper) finder.findRequiredView(source, R.id.viewFlipper, "field 'viewFlipper'");
    target.gridView0 = (GridView) finder.findRequiredView(source, R.id.gridView0, "field 'gridView0'");
    target.gridView1 = (GridView) finder.findRequiredView(source, R.id.gridView1, "field 'gridView1'");
    target.gridView2 = (GridView) finder.findRequiredView(source, R.id.gridView2, "field 'gridView2'");
    target.gridView3 = (GridView) finder.findRequiredView(source, R.id.gridView3, "field 'gridView3'");
    target.gridView4 = (GridView) finder.findRequiredView(source, R.id.gridView4, "field 'gridView4'");
    target.gridView5 = (GridView) finder.findRequiredView(source, R.id.gridView5, "field 'gridView5'");
    target.gridView6 = (GridView) finder.findRequiredView(source, R.id.gridView6, "field 'gridView6'");
    target.gridView7 = (GridView) finder.findRequiredView(source, R.id.gridView7, "field 'gridView7'");
    target.gridView8 = (GridView) finder.findRequiredView(source, R.id.gridView8, "field 'gridView8'");
    target.animatorTab0 = (LinearLayout) finder.findRequiredView(source, R.id.animatorTab0, "field 'animatorTab0'");
    target.animatorTab1 = (LinearLayout) finder.findRequiredView(source, R.id.animatorTab1, "field 'animatorTab1'");
    target.animatorTab2 = (LinearLayout) finder.findRequiredView(source, R.id.animatorTab2, "field 'animatorTab2'");
    target.animatorTab3 = (LinearLayout) finder.findRequiredView(source, R.id.animatorTab3, "field 'animatorTab3'");
    target.animatorTab4 = (LinearLayout) finder.findRequiredView(source, R.id.animatorTab4, "field 'animatorTab4'");
    target.animatorTab5 = (LinearLayout) finder.findRequiredView(source, R.id.animatorTab5, "field 'animatorTab5'");
    target.animatorTab6 = (LinearLayout) finder.findRequiredView(source, R.id.animatorTab6, "field 'animatorTab6'");
    target.animatorTab7 = (LinearLayout) finder.findRequiredView(source, R.id.animatorTab7, "field 'animatorTab7'");
    target.animatorTab8 = (LinearLayout) finder.findRequiredView(source, R.id.animatorTab8, "field 'animatorTab8'");
    target.editTextSearch = (ExtendedEditText) finder.findRequiredView(source, R.id.editTextSearch, "field 'editTextSearch'");
    // The field name and the layout id differ here: pokerTabs is looked up under vpoker_tab, so
    // renaming either side means changing this line.
    target.pokerTabs = (TabLayout) finder.findRequiredView(source, R.id.vpoker_tab, "field 'pokerTabs'");
    target.buttonWebBack = (Button) finder.findRequiredView(source, R.id.buttonWebBack, "field 'buttonWebBack'");
    target.webViewContainer = (LinearLayout) finder.findRequiredView(source, R.id.webViewContainer, "field 'webViewContainer'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
  }

  /**
   * Drops every view reference the activity holds. After this call, code that touches any of these
   * fields sees null, so it fits only once the views are no longer used.
   */
  public static void reset(com.jalmedor.gamelauncher.MainLobbyActivity target) {
    target.mainViewFlipper = null;
    target.imageView3 = null;
    target.btnTabBlackjack = null;
    target.btnTab2dSlots = null;
    target.btnTab3dSlots = null;
    target.btnTabVidpoker = null;
    target.btnTabKeno = null;
    target.btnTabTablegames = null;
    target.btnTabScratch = null;
    target.btnTabFeature = null;
    target.btnTabNewGames = null;
    target.layoutCategory = null;
    target.buttonWithdraw = null;
    target.buttonExit = null;
    target.textViewBalance = null;
    target.textViewWelcome = null;
    target.viewFlipper = null;
    target.gridView0 = null;
    target.gridView1 = null;
    target.gridView2 = null;
    target.gridView3 = null;
    target.gridView4 = null;
    target.gridView5 = null;
    target.gridView6 = null;
    target.gridView7 = null;
    target.gridView8 = null;
    target.animatorTab0 = null;
    target.animatorTab1 = null;
    target.animatorTab2 = null;
    target.animatorTab3 = null;
    target.animatorTab4 = null;
    target.animatorTab5 = null;
    target.animatorTab6 = null;
    target.animatorTab7 = null;
    target.animatorTab8 = null;
    target.editTextSearch = null;
    target.pokerTabs = null;
    target.buttonWebBack = null;
    target.webViewContainer = null;
    target.progressBar = null;
  }
}
