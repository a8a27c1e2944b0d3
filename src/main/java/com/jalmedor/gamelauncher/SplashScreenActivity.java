/*
 * Decides the first screen from the server's record for this device. onCreate copies the server
 * settings from string resources and the Wi-Fi MAC into the shared CasinoReference, then
 * requestProfile sends one request through XMLService and returns at once. The reply arrives in a
 * callback: its XML items are scanned by name, and openScreen finishes the splash and starts the
 * chosen screen. A failed or empty reply leads instead to showExitDialog, whose OK ends the
 * process.
 */
package com.jalmedor.gamelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.jalmedor.core.CasinoReference;
import com.jalmedor.core.RequestConstants;
import com.jalmedor.core.model.XMLItem;
import com.jalmedor.core.services.XMLService;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Launcher. Fills CasinoReference from the app's settings and this device's MAC, then asks the
 * server for the MAC's profile: a registered terminal opens the lobby as its player, any other
 * answer opens the admin login so the device can be registered.
 */
public class SplashScreenActivity extends Activity {
    public static final String TAG = "SplashScreenActivity";
    /**
     * Process-wide instance: what is written here stays for any later screen that reads
     * CasinoReference.getInstance().
     */
    private CasinoReference casinoReference = CasinoReference.getInstance();
    private XMLService xmlService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifts StrictMode's thread rules, such as the ban on network work on the main thread, for
        // this thread; it runs before anything below that might touch the network.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        xmlService = new XMLService();

        // These settings and the MAC must be in place before requestProfile, which reads getDomain
        // and getMac.
        casinoReference.setDomain(getString(R.string.ref_domain));
        casinoReference.setSlotDomain(getString(R.string.ref_slotDomain));
        casinoReference.setHost(getString(R.string.ref_host));
        casinoReference.setPort(getString(R.string.ref_port));
        casinoReference.setSlotPath(getString(R.string.ref_slotPath));

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        casinoReference.setMac(wifiManager.getConnectionInfo().getMacAddress());

        // The reply is asynchronous: onCreate returns first and the splash stays up until a
        // callback opens a screen or the exit dialog.
        requestProfile();
    }

    private void requestProfile() {
        // Parallel arrays: the i-th key pairs with the i-th value, so both must keep the same
        // length and order.
        String[] paramKeys = {RequestConstants.TYPE_REQTYPE, RequestConstants.TYPE_MAC};
        String[] paramValues = {RequestConstants.REQ_MAC, casinoReference.getMac()};

        xmlService.getService(paramKeys, paramValues, casinoReference.getDomain(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // There is no retry: any request failure goes straight to a toast and the exit
                // dialog.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_LONG).show();
                showExitDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body counts as a failure with its own message; the return keeps the
                // scan below from running and opening a screen.
                if (responseString.equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error_null), Toast.LENGTH_LONG).show();
                    showExitDialog();
                    return;
                }

                // Defaults: with no RespCode item the device counts as unregistered and goes to
                // login, and missing fields stay empty strings.
                boolean isRegistered = false;
                String playerID = "", sessionID = "", userName = "";
                // Items are matched by name alone, so if a name occurs twice the later one wins.
                // RespCode text "0" marks the device as registered; any other text, such as "1",
                // sends it to login.
                for (XMLItem xmlItem : xmlService.parseXML(responseString)) {
                    // SessionGUID's text is masked as *** so the session id never reaches the log;
                    // every other item is logged as name:text.
                    Log.i(TAG, "RESPONSE: " + xmlItem.getName() + ":" + (xmlItem.getName().equals("SessionGUID") ? "***" : xmlItem.getText()));

                    if (xmlItem.getName().equals("RespCode")) {
                        isRegistered = xmlItem.getText().equals("0");
                    }
                    if (xmlItem.getName().equals("PlayerID")) {
                        playerID = xmlItem.getText();
                    }
                    if (xmlItem.getName().equals("SessionGUID")) {
                        sessionID = xmlItem.getText();
                    }
                    if (xmlItem.getName().equals("Username")) {
                        userName = xmlItem.getText();
                    }
                }

                // The reference is written only for a registered device; on the login path the
                // player, session and user keep whatever values they had before.
                if (isRegistered) {
                    casinoReference.setPlayerID(playerID);
                    casinoReference.setSessionID(sessionID);
                    casinoReference.setUserName(userName);
                    openScreen(MainLobbyActivity.class);
                } else {
                    // This device is not registered yet: an admin logs in and registers it.
                    openScreen(LoginActivity.class);
                }
            }
        });
    }

    /**
     * finish only marks the splash to close, so startActivity still runs; it takes the splash off
     * the back stack, so back from the next screen does not return here.
     */
    private void openScreen(Class<? extends Activity> screen) {
        Intent intent = new Intent(SplashScreenActivity.this, screen);
        finish();
        startActivity(intent);
    }

    /**
     * A failed request leaves nothing to show: OK closes the app.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.msg_error_header));
        builder.setMessage(getResources().getString(R.string.msg_fail));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
                // Ending the process after finish stops the whole app, not just this screen,
                // instead of leaving it running in the background.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }
}
