/*
 * Binds LoginActivity's login views to their layout ids for ButterKnife: inject looks up each
 * required view in the source and casts it into the activity's package-private field, and reset
 * clears the same four fields. ButterKnife.inject calls inject after the content view is set.
 */
package com.jalmedor.gamelauncher;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

public class LoginActivity$$ViewInjector {
  /**
   * findRequiredView fails with the given field description if an id is absent, so a layout
   * missing any of these four views stops injection.
   */
  public static void inject(ButterKnife.Finder finder, final com.jalmedor.gamelauncher.LoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editTextUsername, "field 'editTextUsername'");
    target.editTextUsername = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTextPasswrd, "field 'editTextPasswrd'");
    target.editTextPasswrd = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTextShopid, "field 'editTextShopid'");
    target.editTextShopid = (EditText) view;
    view = finder.findRequiredView(source, R.id.buttonLogin, "field 'buttonLogin'");
    target.buttonLogin = (Button) view;
  }

  public static void reset(com.jalmedor.gamelauncher.LoginActivity target) {
    target.editTextUsername = null;
    target.editTextPasswrd = null;
    target.editTextShopid = null;
    target.buttonLogin = null;
  }
}
