/*
 * Registers this device's MAC address against a terminal chosen from a server-supplied list.
 * onStart sends a DevTerminalList request with the session and user, parses the XML reply, and
 * collects every Terminal item into terminals; showField then binds them to the spinner and arms
 * the register button. The button sends RegisterMac with the stored MAC and the selected terminal.
 * On success a dialog restarts the app at SplashScreenActivity, while every failure path goes to
 * showExitDialog, whose OK ends the process. The callbacks share message, terminals,
 * selectedTerminal, buttonClicked and popup, and setPopup must run before any callback, since
 * showExitDialog dismisses popup.
 */
package com.jalmedor.gamelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jalmedor.core.CasinoReference;
import com.jalmedor.core.model.XMLItem;
import com.jalmedor.core.services.XMLService;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class RegMacActivity extends Activity {
    /**
     * Singleton that supplies the session id, user name, domain, shop id and MAC used in both
     * requests.
     */
    CasinoReference casinoReference = CasinoReference.getInstance();
    private XMLService xmlService;
    /**
     * Blocks repeat registration clicks; it is cleared only when no terminal is selected, so after
     * a request is sent the button stays inert.
     */
    private boolean buttonClicked;
    private ImageView imageView;
    LinearLayout popupLayout;
    PopupWindow popup;
    /**
     * Text of the last Message item parsed from either response, shown by showError and passed to
     * the error dialog.
     */
    private String message;
    /**
     * Null until the spinner reports a selection, and set to "" when it reports none; the register
     * button refuses both.
     */
    private String selectedTerminal;
    public static final String TAG = "RegMacActivity";
    private ArrayList<String> terminals;
    @InjectView(R.id.editTextShopid) EditText editTextShopid;
    @InjectView(R.id.editTextMac) EditText editTextMac;
    @InjectView(R.id.spinnerTerminal) Spinner spinnerTerminal;
    @InjectView(R.id.buttonRegMac) Button buttonRegMac;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Replaces this thread's StrictMode policy with one that permits every operation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_reg_mac);
        // Must come before the setText calls below, because the annotated widget fields are null
        // until injection.
        ButterKnife.inject(this);
        xmlService = new XMLService();
        setPopup();
        showSystemUI();
        editTextShopid.setText(casinoReference.getShopID());
        editTextMac.setText(casinoReference.getMac());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh list on each start, so terminals from an earlier start are not appended to.
        terminals = new ArrayList<String>();

        // Keys and values are paired by index, so both arrays must keep the same order and length.
        String[] paramKeys = { "reqType", "sessionGUID", "username" };
        String[] paramValues = { "DevTerminalList", casinoReference.getSessionID(), casinoReference.getUserName() };

        xmlService.getService(paramKeys, paramValues, casinoReference.getDomain(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Toast.makeText(RegMacActivity.this.getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_LONG).show();
                showExitDialog(true, "");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "XML: " + responseString);

                // An empty body is treated as a failure, like a transport error, and offers only
                // the exit dialog.
                if(responseString.equals( "" ))
                {
                    Toast.makeText(RegMacActivity.this.getApplicationContext(), getResources().getString(R.string.msg_error_null), Toast.LENGTH_LONG).show();
                    showExitDialog(true,"");
                }
                else {
                    try {
                        Iterable<XMLItem> xmlItems = xmlService.parseXML(responseString);
                        // Stays false unless a RespCode item carries text other than "0"; with
                        // several RespCode items, the last one decides.
                        Boolean isError = false;

                        for (final XMLItem xmlItem : xmlItems) {
                            Log.i(TAG, "RESPONSE: " + xmlItem.getName() + ":" + xmlItem.getText());

                            if (xmlItem.getName().equals("RespCode")) {
                                isError = !xmlItem.getText().equals("0");
                            }

                            if (xmlItem.getName().equals("Message")) {
                                message = xmlItem.getText();
                            }

                            // Each Terminal item is appended in response order, and this order
                            // becomes the spinner's order.
                            if(xmlItem.getName().equals("Terminal"))
                            {
                                terminals.add(xmlItem.getText());
                            }
                        }

                        // On a server error only a toast appears, so the spinner stays empty and
                        // the button is never armed.
                        if (isError) {
                            showError();
                        } else {
                            showField();
                        }
                    } catch (Error e) {
                        Toast.makeText(RegMacActivity.this.getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_LONG).show();
                        showExitDialog(true, "");
                    }
                }

            }
        });
    }

    /**
     * The message parameter shadows the field of the same name. An empty message is replaced by a
     * default text: the failure text when error is true, the closing text otherwise.
     */
    private void showExitDialog(Boolean error, String message) {
        // Hides the loading popup so the dialog is not covered by it.
        popup.dismiss();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        if (error) {
            if (message.equals("")) {
                message = getResources().getString(R.string.msg_fail);
            }
            dialog.setTitle(getResources().getString(R.string.msg_error_header));
        } else {
            if (message.equals("")) {
                message = getResources().getString(R.string.msg_closing_text);
            }
            dialog.setTitle(getResources().getString(R.string.msg_closing_header));
        }

        dialog.setMessage(message);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Schedules a delayed finish and then kills the current process.
                        closeApplication();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
        );

        // Only the closing confirmation gets a Cancel button, which just dismisses the dialog;
        // error dialogs can only exit.
        if (error == false) {
            dialog.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
        }
        dialog.show();
    }


    @Override
    public void onBackPressed()
    {
        // Back does not finish directly but asks for confirmation through the closing dialog.
        showExitDialog(false, "");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissed here so the popup window does not outlive the activity.
        popup.dismiss();
    }

    private void showSystemUI() {
        // These layout flags let content extend behind the status and navigation bars while
        // leaving the bars visible.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void setPopup() {
        popupLayout = new LinearLayout(this);
        imageView = new ImageView(this);

        TextView textView = new TextView(this);

        popupLayout.setBackground(getResources().getDrawable(R.drawable.bg_tab));
        popupLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        popupLayout.setGravity(Gravity.CENTER);
        popupLayout.setOrientation(LinearLayout.VERTICAL);

        // Converts 20 dp to pixels; for example, density 2.0 gives 40 px of space below the
        // loading text.
        int pxTextMargin = (int)(20 * getResources().getDisplayMetrics().density);

        textView.setTextColor(getResources().getColor(R.color.color_white));
        // getDimension already returns pixels, so the size is applied with the pixel unit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_txtMessage));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(getResources().getString(R.string.msg_loading));
        textView.setPadding(0, 0, 0, pxTextMargin);

        // The preloader is set as the background because the click handler casts getBackground()
        // to AnimationDrawable to start it.
        imageView.setBackgroundResource(R.drawable.preloader);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        popupLayout.addView(textView);
        popupLayout.addView(imageView);

        // A full-screen popup used as a loading overlay while the registration request runs.
        popup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setContentView(popupLayout);
    }

    private void closeApplication()
    {
        // Finishes the activity 1000 ms later on the thread that created the Handler.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                finish();
            }
        }, 1000L);
    }

    private void showError() {
        // Shows the Message text from the most recent parsed response.
        Toast.makeText(RegMacActivity.this.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
    }

    private void showField() {
        // The spinner reads terminals directly, so its entries follow the list filled in onStart.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, terminals);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinnerTerminal.setAdapter(adapter);
        spinnerTerminal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the selected item itself rather than the position, so the terminal id
                    // sent is the displayed string.
                    selectedTerminal = String.valueOf(spinnerTerminal.getSelectedItem());
                Toast.makeText(getApplicationContext(), selectedTerminal + " selected", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // An empty string makes the register button reject the click, just as null does.
                selectedTerminal = "";
                Toast.makeText(getApplicationContext(), "Nothing Selected!", Toast.LENGTH_LONG).show();
            }
        });

        buttonRegMac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(buttonClicked) return;
                buttonClicked = true;
                // imageView2 is used only as an anchor for the popup's window; the popup fills the
                // screen at offset 0,0.
                popup.showAtLocation((View) findViewById(R.id.imageView2), Gravity.NO_GRAVITY, 0, 0);
                ((AnimationDrawable)imageView.getBackground()).start();

                // Uses the stored MAC, not the edit field's text; for example, "aa:bb:cc:dd:ee:ff"
                // becomes "AABBCCDDEEFF".
                String mac = casinoReference.getMac().replace(":", "").toUpperCase();

                // Rolls back the overlay and the click guard so the user can pick a terminal and
                // press again.
                if(selectedTerminal == null || selectedTerminal.equals(""))
                {
                    Toast.makeText(getApplicationContext(), "Nothing Selected!", Toast.LENGTH_LONG).show();
                    // let the user pick a terminal and try again
                    popup.dismiss();
                    buttonClicked = false;
                    return;
                }

                // Same pairing by index as the terminal-list request, with the MAC and terminal id
                // added.
                String[] paramKeys = {"reqType", "sessionGUID", "username", "mac", "terminalID"};
                String[] paramValues = {"RegisterMac", casinoReference.getSessionID(), casinoReference.getUserName(), mac, selectedTerminal};

                xmlService.getService(paramKeys, paramValues, casinoReference.getDomain(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(RegMacActivity.this.getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_LONG).show();
                        showExitDialog(true, "");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if(responseString.equals( "" ))
                        {
                            Toast.makeText(RegMacActivity.this.getApplicationContext(), getResources().getString(R.string.msg_error_null), Toast.LENGTH_LONG).show();
                            showExitDialog(true, "");
                        }
                        else {
                            try {
                                Iterable<XMLItem> xmlItems = xmlService.parseXML(responseString);
                                Boolean isError = false;

                                for (final XMLItem xmlItem : xmlItems) {
                                    Log.i(TAG, "RESPONSE: " + xmlItem.getName() + ":" + xmlItem.getText());

                                    if (xmlItem.getName().equals("RespCode")) {
                                        isError = !xmlItem.getText().equals("0");
                                    }

                                    if (xmlItem.getName().equals("Message")) {
                                        message = xmlItem.getText();
                                    }
                                }

                                // On a server error the server's message is shown twice: as a
                                // toast and in the exit dialog, which falls back to the default
                                // failure text when the message is empty.
                                if (isError) {
                                    showError();
                                    showExitDialog(true, message);
                                } else {
                                    showResult();
                                }
                            } catch (Error e) {
                                Toast.makeText(RegMacActivity.this.getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_LONG).show();
                                showExitDialog(true, "");
                            }
                        }
                    }
                });
            }
        });

    }

    private void showResult()
    {
        popup.dismiss();
        // The confirmation names the raw stored MAC, with its colons, and the chosen terminal.
        showDialog(this, getResources().getString(R.string.admin_txt_regDevice), "This Device: ( " + casinoReference.getMac() + " ) has been registered and assigned to " + this.selectedTerminal);
    }

    public void showDialog(Activity activity, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null title leaves the dialog without one; the message is always set.
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Acknowledging the confirmation restarts the app from the splash screen.
                resetApp();
            }
        });
        builder.show();
    }

    private void resetApp() {
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // After a 1000 ms delay this activity finishes and SplashScreenActivity is started
                // in its place.
                Intent intent = new Intent(RegMacActivity.this,SplashScreenActivity.class);
                finish();
                startActivity(intent);
            }
        }, 1000L);
    }
}
