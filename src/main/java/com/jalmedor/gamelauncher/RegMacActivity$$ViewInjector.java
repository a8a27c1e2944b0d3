/*
 * Binds the four widget fields of a RegMacActivity by looking up each layout id in source through
 * the ButterKnife finder and casting it to its widget type. reset sets the same four fields back
 * to null.
 */
package com.jalmedor.gamelauncher;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

public class RegMacActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jalmedor.gamelauncher.RegMacActivity target, Object source) {
    target.editTextShopid = (EditText) finder.findRequiredView(source, R.id.editTextShopid, "field 'editTextShopid'");
    target.editTextMac = (EditText) finder.findRequiredView(source, R.id.editTextMac, "field 'editTextMac'");
    target.spinnerTerminal = (Spinner) finder.findRequiredView(source, R.id.spinnerTerminal, "field 'spinnerTerminal'");
    target.buttonRegMac = (Button) finder.findRequiredView(source, R.id.buttonRegMac, "field 'buttonRegMac'");
  }

  /**
   * Clears exactly the fields that inject sets, so the activity no longer holds those views.
   */
  public static void reset(com.jalmedor.gamelauncher.RegMacActivity target) {
    target.editTextShopid = null;
    target.editTextMac = null;
    target.spinnerTerminal = null;
    target.buttonRegMac = null;
  }
}
