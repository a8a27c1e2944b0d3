/*
 * Runs the game lobby. After a short delay it connects to a socket and sends a TERMID line, then
 * fetches the game list over HTTP, builds one tab button and one grid page per category, and shows
 * game icons. Tapping an icon asks the server for a start link and switches mainViewFlipper to its
 * second page, where a fresh AdvancedWebView loads that link; leaving the game flips back to the
 * lobby. Socket messages for this player refresh the balance, change the terminal status or ask to
 * leave the game, and each one is handed to the main looper. A shared full-screen popup shows
 * loading or status text, and most callbacks dismiss it only while currentStatus is "O". Error
 * responses and socket failures end in an error dialog whose OK button finishes the activity and
 * kills the process.
 */
package com.jalmedor.gamelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.jalmedor.core.CasinoReference;
import com.jalmedor.core.model.CategoryItem;
import com.jalmedor.core.model.GameItem;
import com.jalmedor.core.model.XMLAttrib;
import com.jalmedor.core.model.XMLItem;
import com.jalmedor.core.services.JavaClient;
import com.jalmedor.core.services.SocketService;
import com.jalmedor.core.services.XMLService;
import com.jalmedor.core.utils.ExtendedEditText;
import com.jalmedor.core.utils.StringUtils;
import com.easyandroidanimations.library.SlideInAnimation;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;

import org.apache.http.Header;

public class MainLobbyActivity extends Activity {

    private static final long DOUBLE_PRESS_INTERVAL = 830;
    public static final String TAG = "MainLobbyActivity";
    /**
     * Slide-in durations in milliseconds, indexed by tab position, so each later tab button
     * arrives 200 ms after the one before it: position 0 takes 500 ms and position 3 takes 1100
     * ms. The ten entries cover the nine distinct category tabs.
     */
    private int[] speed = {500, 700, 900, 1100, 1300, 1500, 1700, 1900, 2100, 2300};

    /**
     * Tab buttons in the order the server listed their categories. setUpMain replays the slide-in
     * from this list on later visits to the lobby page.
     */
    private ArrayList<Button> tabViewList;
    private ArrayList<CategoryItem> gameList;
    /**
     * Category codes in server order. A code's index here is also the index of its page in
     * viewFlipper, and flipGridTo relies on that.
     */
    private ArrayList<String> categoryArray;
    private TabItem handOne, handThree, handFive, handTen;

    /**
     * Top-level flipper: child 0 is the lobby and child 1 is the page shown while a game runs.
     * currentPage and prevPage track which one is displayed.
     */
    ViewFlipper mainViewFlipper;
    ImageView imageView3;
    Button btnTabBlackjack;
    Button btnTab2dSlots;
    Button btnTab3dSlots;
    Button btnTabVidpoker;
    Button btnTabKeno;
    Button btnTabTablegames;
    Button btnTabScratch;
    Button btnTabFeature;
    Button btnTabNewGames;
    LinearLayout layoutCategory;
    Button buttonWithdraw;
    Button buttonExit;
    TextView textViewBalance;
    TextView textViewWelcome;
    /**
     * Inner flipper holding one animatorTab page per category. onCreate empties it and
     * setupAdapter refills it in server order.
     */
    ViewFlipper viewFlipper;
    GridView gridView0;
    GridView gridView1;
    GridView gridView2;
    GridView gridView3;
    GridView gridView4;
    GridView gridView5;
    GridView gridView6;
    GridView gridView7;
    GridView gridView8;
    LinearLayout animatorTab0;
    LinearLayout animatorTab1;
    LinearLayout animatorTab2;
    LinearLayout animatorTab3;
    LinearLayout animatorTab4;
    LinearLayout animatorTab5;
    LinearLayout animatorTab6;
    LinearLayout animatorTab7;
    LinearLayout animatorTab8;
    ExtendedEditText editTextSearch;
    TabLayout pokerTabs;
    Button buttonWebBack;
    LinearLayout webViewContainer;
    ProgressBar progressBar;

    /**
     * Grid of the selected category. searchItems and loadCategory write their adapter here, and
     * showTab changes it 100 ms after a tab press, so it stays null until the first showTab has
     * run.
     */
    private GridView currentGrid;
    /**
     * Single overlay shared by showPopUp and every dismiss call. textView and imageView below are
     * its message and its preloader, both built once in setPopup.
     */
    private PopupWindow popup;
    private ImageView imageView;
    private TextView textView;
    private CasinoReference casinoReference;
    private SocketService socketService;
    private InputMethodManager imm;

    /**
     * hasConnected becomes true in the first onConnect callback; hasGameList marks the list as
     * built by showGameList.
     */
    private Boolean hasConnected, hasGameList;
    /**
     * isPlaying is true while a game page is open in the web view. isFromHome records that
     * GameWebViewClient stopped a navigation to the site URL, which lets Cancel in showExitWeb
     * request the game link again.
     */
    private boolean isFromHome, hasWithdrawn, isPlaying;
    /**
     * prevTab and currentTab are positions in categoryArray. prevPage and currentPage are
     * mainViewFlipper children, and prevPage starts at -1 so the first flip always runs.
     */
    private int currentTab, prevTab, prevPage, currentPage;
    /**
     * message and errorCode hold the Message and RespCode text of the latest parsed response, and
     * showError reads both. currentLink is the StartGame response body that setUpWeb loads.
     * currentGame is the category code last shown by showTab.
     */
    private String currentBalance, currentGame, currentStatus, currentLink, message, errorCode;
    private XMLService xmlService;
    private long lastPressTime = 0;
    private AdvancedWebView advancedWebView;

    /**
     * Socket message types. onMessage passes the first field through valueOf, so any other text
     * throws IllegalArgumentException.
     */
    private enum SocMsg { UPDATE_BALANCE, UPDATE_STATUS, LOBBY }
    /**
     * Element names expected in the GameList response. requestGameList converts each item name
     * with valueOf, so a name missing here throws IllegalArgumentException.
     */
    private enum XmlNames { RespCode, Message, Category, Game, GameID, GameName, JackpotPrize, IconName, CasinoID, Request, RespTime, Games }
    /**
     * Category codes, one per tab button and per grid page.
     */
    private enum Games { BJACK, SLOTS, SLOT3, OTHER, POKER, TABLE, SCRCH, FEATG, NEWGM }
    /**
     * Terminal status codes that updateStatus handles besides "O", which it tests as a plain
     * string before reaching this enum.
     */
    private enum Status { D, V, P, B }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_main_lobby);
        // Must follow setContentView: the injector looks every field up in the layout just set,
        // and all the code below uses those fields.
        ButterKnife.inject(this);

        hasConnected = false;
        // The tab buttons start invisible; setUpCategoryList and setUpMain set alpha back to 1 as
        // they slide them in.
        btnTabBlackjack.setAlpha(0);
        btnTabFeature.setAlpha(0);
        btnTab2dSlots.setAlpha(0);
        btnTab3dSlots.setAlpha(0);
        btnTabKeno.setAlpha(0);
        btnTabNewGames.setAlpha(0);
        btnTabScratch.setAlpha(0);
        btnTabTablegames.setAlpha(0);
        btnTabVidpoker.setAlpha(0);
        // Pages are added back by setupAdapter, one per category the server returns, so the order
        // of the children follows the response.
        viewFlipper.removeAllViews();
        categoryArray = new ArrayList<>();
        socketService = SocketService.getInstance();
        casinoReference = CasinoReference.getInstance();
        xmlService = new XMLService();
        // Start on the lobby page without an entry animation.
        mainViewFlipper.setAnimateFirstView(false);
        mainViewFlipper.setDisplayedChild(0);
        textViewWelcome.setAlpha(0);
        setPopup();
        hideSystemUI();

        hasGameList = false;
        // Treated as the normal status; most handlers dismiss the popup only while currentStatus
        // equals it.
        currentStatus = "O";
        prevPage = -1;
        currentPage = 0;

        // The soft keyboard stays down until the search box is used.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A touch on the page pulls focus away from the search box, whose focus listener then
        // hides the keyboard. Returning false lets the touch carry on to the views below.
        mainViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mainViewFlipper.requestFocus();
                return false;
            }
        });

        // Runs 500 ms after onCreate. The loading popup, the greeting and the socket connection
        // all start from here, and the popup is shown only if no connection has happened yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!hasConnected) {
                    showPopUp("");
                }

                // The greeting is the welcome string, a space, the user name and an exclamation
                // mark.
                String greeting = getString(R.string.txt_welcome1) +" "+ casinoReference.getUserName()+"!";
                textViewWelcome.setText(greeting);
                textViewWelcome.setAlpha(1);
                connectToSocket();
            }
        }, 500);

        //Set Up Tabs
        ImageView tab1 = new ImageView(getApplicationContext());
        tab1.setImageDrawable(getResources().getDrawable(R.drawable.singleplay));
        ImageView tab3 = new ImageView(getApplicationContext());
        tab3.setImageDrawable(getResources().getDrawable(R.drawable.tripleprlay));
        ImageView tab5 = new ImageView(getApplicationContext());
        tab5.setImageDrawable(getResources().getDrawable(R.drawable.fiveplay));
        ImageView tab10 = new ImageView(getApplicationContext());
        tab10.setImageDrawable(getResources().getDrawable(R.drawable.tenplay));

        // The order in which tabs are added fixes the positions that getVideoPokerTab maps: 0
        // single, 1 triple, 2 five and 3 ten plays.
        pokerTabs.addTab(pokerTabs.newTab().setCustomView(tab1));
        pokerTabs.addTab(pokerTabs.newTab().setCustomView(tab3));
        pokerTabs.addTab(pokerTabs.newTab().setCustomView(tab5));
        pokerTabs.addTab(pokerTabs.newTab().setCustomView(tab10));
        // Only a new selection refilters the grid. Tapping the tab that is already selected does
        // nothing, because onTabReselected is empty.
        pokerTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getVideoPokerTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        //Let's make the status bar and nav bar auto hide
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The bars are hidden again only on devices that have neither a hardware
                        // menu key nor a hardware back key. On every other device the visibility
                        // the system chose is kept.
                        boolean hasPermanentMenuKey = ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey();
                        boolean deviceHasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                        Log.d(TAG, "+++++++onSystemUiVisibilityChange+++++++" + hasPermanentMenuKey + ":" + deviceHasKey);
                        if (!hasPermanentMenuKey && !deviceHasKey) {
                            hideSystemUI();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed () {
        // Page 0 is the lobby, so Back there offers to close the app. On the game page it asks
        // whether to leave the game instead.
        if (currentPage < 1 ) {
            showExitDialog(false, "");
        } else {
            showExitWeb();
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "+++++++onStart+++++++");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "+++++++onPause+++++++");
        super.onPause();
        // Leaving the activity while a game runs unloads the page and returns straight to the
        // lobby page. flipTo is called without setUpMain, so the tabs and the list stay as they
        // were.
        if(isPlaying) {
            buttonWebBack.setVisibility(View.INVISIBLE);
            isPlaying = false;
            advancedWebView.loadUrl("about:blank");
            currentPage = 0;
            flipTo(currentPage);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "+++++++onResume+++++++");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "+++++++onStop+++++++");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "+++++++onDestroy+++++++");
        // The overlay goes with the activity, under any status.
        if(popup.isShowing()) {
            popup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        Log.d(TAG, "+++++++onWindowFocusChanged+++++++");
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, schedules the bars to hide again.
        if(hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "+++++++onConfigurationChanged+++++++");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each call posts a separate task that sets the immersive full-screen flags 3 seconds later.
     * Calls do not cancel each other, so several quick calls apply the same flags several times.
     */
    private void hideSystemUI () {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "HIDE!!");
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        }, 3000);



    }

    /**
     * Maps a poker tab position to a name fragment for searchVPokerItems. For example, position 2
     * searches "IVE PLAY " after upper-casing, which matches a game named "Five Play Draw". Any
     * other position lists every game that has "Poker" in its name.
     */
    private void getVideoPokerTab(int tab) {
        if (tab == 0) {
            //get all matched tab with 1 play
            searchVPokerItems("ingle Play");
        } else if (tab == 1) {
            searchVPokerItems("riple Play ");
        } else if (tab == 2) {
            searchVPokerItems("ive Play ");
        } else if (tab == 3) {
            searchVPokerItems("ten Play ");
        } else {
            searchVPokerItems("Poker");
        }

    }

    /**
     * Case-insensitive substring match over every category except the NEWGM and FEATG resource
     * codes. The result always goes into gridView7, the poker grid, whichever tab is current.
     * Needs gameList from requestGameList; an empty list gives an empty grid.
     */
    private void searchVPokerItems(CharSequence query) {
        ArrayList<GameItem> filteredGameItemList = new ArrayList<>();
        if (!gameList.isEmpty()) {
            for (CategoryItem item : gameList) {
                if (!item.getCategory().equals(getString(R.string.resp_game_NEWGM))&&
                        !item.getCategory().equals(getString(R.string.resp_game_FEATG))) {
                    for (GameItem gameItem : item.getItems()) {
                        if (gameItem.getGameName().toUpperCase().contains(query.toString().toUpperCase())) {
                            filteredGameItemList.add(gameItem);
                        }
                    }
                }
            }
        }
        // The adapter's category argument is the current game code held by casinoReference.
        GalleryItemAdapter productAdapter = new GalleryItemAdapter(filteredGameItemList, casinoReference.getCurrentGame());
        gridView7.setAdapter(productAdapter);
    }

    /**
     * Records the status and reacts to it. "O" dismisses the popup and fetches the balance; the
     * other codes refresh the balance line from the stored terminal credit and may show a message
     * in the popup. requestBalance calls back here only with "V", and only for a zero balance, so
     * the two methods do not loop.
     */
    private void updateStatus(String status) {
        currentStatus = status;
        // This local shadows the message field, so a status message never overwrites the server
        // text that showError reads.
        String message = "";

        if(status.equals("O")) {
            if(currentStatus.equals("O")) {
                popup.dismiss();
            }
            requestBalance();
            return;
        } else {
            // Any code other than D, V, P and B throws IllegalArgumentException here.
            Status mStatus = Status.valueOf(status);
            switch(mStatus) {
                case D:
                    message = getResources().getString(R.string.msg_error_terminal_D);
                    break;
                case V:
                    // V produces text only after a withdrawal. That text ends with the currency
                    // and the last balance received.
                    if(hasWithdrawn) {
                        message = getResources().getString(R.string.msg_error_withdraw) + " " + getResources().getString(R.string.current_currency) + StringUtils.insertComma(currentBalance);
                    }
                    break;
                case P:
                    message = getResources().getString(R.string.msg_error_terminal_P);
                    break;
                case B:
                    message = getResources().getString(R.string.msg_error_terminal_B);
                    break;
            }
        }

        updateBalance(casinoReference.getTerminalCredit());

        // When no case assigned text, the local still refers to the empty literal it started with,
        // and the popup is left as it is.
        if(message!= "") {
            showPopUp(message);
        }
    }

    /**
     * Shows the full-screen overlay on imageView3's window at the top-left corner and restarts its
     * preloader. An empty message means the loading text.
     */
    private void showPopUp(String message) {
        popup.showAtLocation(imageView3, Gravity.NO_GRAVITY, 0, 0);
        if(message.equals("")) {
            textView.setText(getResources().getString(R.string.msg_loading));
        } else {
            textView.setText(message);
        }
        //start ImageView animation by getting background
        ((AnimationDrawable) imageView.getBackground()).start();
    }

    /**
     * Shows the balance as the currency string followed by the amount passed through
     * StringUtils.insertComma. updateStatus passes the stored terminal credit and requestBalance
     * passes the fresh balance.
     */
    private void updateBalance(String balance) {
        String amountText = getResources().getString(R.string.current_currency) + StringUtils.insertComma(balance);
        textViewBalance.setText(amountText);
    }

    /**
     * Builds the overlay once: a full-screen vertical layout with the message above the preloader
     * image. showPopUp later casts imageView's background to AnimationDrawable, so the preloader
     * drawable must remain one.
     */
    private void setPopup() {
        LinearLayout ll = new LinearLayout(this);
        imageView = new ImageView(this);
        textView = new TextView(this);

        ll.setBackground(getResources().getDrawable(R.drawable.bg_tab));
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);

        // 20 dp converted to pixels; at a density of 2.0 this gives 40 px of space under the text.
        int padding =  (int) (20 * getResources().getDisplayMetrics().density);

        textView.setTextColor(getResources().getColor(R.color.color_white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_txtMessage));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(getResources().getString(R.string.msg_loading));
        textView.setPadding(0, 0, 0, padding);
        textView.setTypeface(null, Typeface.BOLD);

        imageView.setBackgroundResource(R.drawable.preloader);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ll.addView(textView);
        ll.addView(imageView);

        // Not focusable, so the overlay does not take key focus from the activity.
        popup = new PopupWindow(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popup.setContentView(ll);
    }

    /**
     * currentPage is set at once, so onBackPressed already treats the app as being on the lobby.
     * The flip and setUpMain follow one second later.
     */
    private void moveToMain() {
        currentPage = 0;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flipTo(currentPage);
                setUpMain();
            }
        }, 1000);

    }

    /**
     * Same pattern with a 500 ms delay: the page index changes first, then the flip and setUpWeb
     * run.
     */
    private void moveToWeb() {
        currentPage = 1;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flipTo(currentPage);
                setUpWeb();
            }
        }, 500);
    }

    /**
     * Flips mainViewFlipper to nextPage and picks the slide direction by comparing it with
     * prevPage. A lower page enters from the left, so going from 1 to 0 slides the lobby in from
     * the left. The first call, with prevPage at -1, always enters from the right, and asking for
     * the page already shown does nothing.
     */
    private void flipTo(int nextPage) {
        if(prevPage == nextPage) {
            return;
        } else {
            if (nextPage < prevPage ) {
                mainViewFlipper.setInAnimation(MainLobbyActivity.this, R.anim.in_from_left);
                mainViewFlipper.setOutAnimation(MainLobbyActivity.this, R.anim.out_to_right);
            } else {
                mainViewFlipper.setInAnimation(MainLobbyActivity.this, R.anim.in_from_right);
                mainViewFlipper.setOutAnimation(MainLobbyActivity.this, R.anim.out_to_left);
            }

            mainViewFlipper.setDisplayedChild(nextPage);
            prevPage = nextPage;
        }
    }

    /**
     * Builds the text from the last parsed response: errorCode "12" with message "Bad session"
     * gives "12: Bad session", and an empty errorCode leaves only the message. The error dialog
     * that follows has only an OK button, which ends the app.
     */
    private void showError() {
        popup.dismiss();

        String finalErrorCode = "";

        if (!errorCode.equals("")) {
            finalErrorCode = errorCode + ": ";
        }

        String finalMessage = finalErrorCode + message;
        showExitDialog(true, finalMessage);
    }

    /**
     * Error dialogs use the error header and, if message is empty, the generic failure text;
     * closing dialogs use the closing header and text. OK always calls closeApplication and then
     * kills the process. Only closing dialogs get a Cancel button, and it just closes the dialog.
     */
    private void showExitDialog(final Boolean isError, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        String title;
        String msg;
        if (isError) {
            title = getResources().getString(R.string.msg_error_header);
            if(message.equals("")) {
                msg = getResources().getString(R.string.msg_fail);
            } else {
                msg = message;
            }
        } else {
            title = getResources().getString(R.string.msg_closing_header);
            if(message.equals("")) {
                msg = getResources().getString(R.string.msg_closing_text);
            } else {
                msg = message;
            }
        }

        tv.setText(msg);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle(title);
        alertDialog.setView(tv);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeApplication();
                //Reset current process and page in memory
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        if(!isError) {
            alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Do Nothing
                }
            });
        }

        alertDialog.show();
    }

    /**
     * Drops the activity's socket reference, dismisses the popup when the status is "O" and
     * schedules finish() one second later.
     */
    private void closeApplication() {
        socketService = null;

        if(currentStatus.equals("O")) {
            popup.dismiss();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Asks whether to leave the running game. OK acts only while isPlaying: it hides the back
     * button, shows the loading overlay, loads about:blank to stop the game and posts moveToMain.
     */
    private void showExitWeb() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        String title = getResources().getString(R.string.msg_web_exit_title);
        tv.setText(getResources().getString(R.string.msg_web_exit_message));

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle(title);
        alertDialog.setView(tv);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(isPlaying) {
                    buttonWebBack.setVisibility(View.INVISIBLE);
                    isPlaying = false;
                    showPopUp("");
                    advancedWebView.loadUrl("about:blank");

                    // Posted instead of called directly, so moveToMain runs after the current
                    // click handling has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            moveToMain();
                        }
                    });
                }
            }
        });

        // Cancel normally keeps the game open. When GameWebViewClient has just blocked a
        // navigation for the casino it checks, isFromHome is true and the game link is requested
        // again with the stored game and casino IDs.
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(casinoReference.getCurrentCasino().equals(getString(R.string.casino_iSoftBet)) && isFromHome) {
                    showPopUp("");
                    requestSlotLink(casinoReference.getCurrentGameID(), casinoReference.getCurrentCasino());
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Prepares the lobby page. On the first run it clears the tabs and pages, shows the loading
     * overlay and requests the game list after 500 ms. On later runs, such as returning from a
     * game, it only replays the tab slide-in and refreshes the balance.
     */
    private void setUpMain() {
        // The lobby is landscape; setUpWeb may have switched the screen to portrait for a game.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //Reset tab button animation to Alpha 0
        btnTabBlackjack.setAlpha(0);
        btnTabTablegames.setAlpha(0);
        btnTab2dSlots.setAlpha(0);
        btnTab3dSlots.setAlpha(0);
        btnTabKeno.setAlpha(0);
        btnTabVidpoker.setAlpha(0);
        btnTabScratch.setAlpha(0);
        btnTabFeature.setAlpha(0);
        btnTabNewGames.setAlpha(0);

        //Set Search Box
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box restores the full list of the current category; any text searches
                // across categories into the current grid.
                String keySearch = s.toString();
                if (keySearch.isEmpty()) {
                    loadCategory(casinoReference.getCurrentGame());
                } else {
                    searchItems(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back while typing schedules the bars to hide; returning false leaves the key to
                // its normal handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    hideSystemUI();
                }

                return false;
            }
        });

        editTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // Losing focus, for example when a grid or the page is touched, hides the keyboard
                // and the bars.
                if (!isFocused) {
                    hideSystemUI();
                    imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                }
            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL together with a key-down event is the Enter key, and only then is the
                // keyboard hidden. The bars are scheduled to hide for every action.
                if (id == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                }
                hideSystemUI();

                return false;
            }
        });

        // showGameList sets hasGameList, so the list is requested once per activity;
        // requestGameList checks the flag again.
        if (!hasGameList) {
            // Fresh state for the list that showGameList will build. The category order starts
            // empty, prevTab is -1 so the first grid flip slides in from the bottom, and
            // currentGame is empty so showTab does not skip the first tab.
            categoryArray = new ArrayList<>();
            prevTab = -1;
            currentTab = 0;
            currentGame = "";
            layoutCategory.removeAllViews();
            viewFlipper.removeAllViews();
            showPopUp("");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestGameList();
                }
            }, 500);
        } else {
            popup.dismiss();

            // The tabs are already in layoutCategory, so they are only made visible and slid in
            // again, with the same stagger as setUpCategoryList.
            new Handler(getApplicationContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int x = 0;
                    for (Button button : tabViewList) {
                        button.setAlpha(1);
                        new SlideInAnimation(button).setDuration(speed[x]).animate();
                        x++;
                    }
                    requestBalance();
                }
            }, 1000);
        }
    }

    /**
     * Case-insensitive substring search by game name across all categories except NEWGM and FEATG,
     * shown in currentGrid. For the query "ace", a game named "Space Race" matches because both
     * sides are upper-cased first. Needs gameList and currentGrid, which showGameList sets.
     */
    private void searchItems(CharSequence query) {
        ArrayList<GameItem> filteredGameItemList = new ArrayList<>();
        if (!gameList.isEmpty()) {
            for (CategoryItem item : gameList) {
                if (!item.getCategory().equals(getString(R.string.resp_game_NEWGM))&&
                        !item.getCategory().equals(getString(R.string.resp_game_FEATG))) {
                    for (GameItem gameItem : item.getItems()) {
                        if (gameItem.getGameName().toUpperCase().contains(query.toString().toUpperCase())) {
                            filteredGameItemList.add(gameItem);
                        }
                    }
                }
            }
        }
        GalleryItemAdapter productAdapter = new GalleryItemAdapter(filteredGameItemList, casinoReference.getCurrentGame());
        currentGrid.setAdapter(productAdapter);
    }

    /**
     * Fills currentGrid with the items of the first category whose code matches, ignoring case. An
     * unknown code or an empty list gives an empty grid.
     */
    private void loadCategory(String category) {
        ArrayList<GameItem> gameItems = new ArrayList<>();
        if (!gameList.isEmpty()) {
            for (CategoryItem item : gameList) {
                if (item.getCategory().toUpperCase().equals(category.toUpperCase())) {
                    gameItems = item.getItems();
                    break;
                }
            }
        }
        GalleryItemAdapter productAdapter = new GalleryItemAdapter(gameItems, casinoReference.getCurrentGame());
        currentGrid.setAdapter(productAdapter);
    }

    /**
     * Switches the highlighted tab and the visible grid to the code in key, which must be one of
     * the Games names or valueOf throws. All nine buttons are drawn disabled at once; 100 ms later
     * the chosen grid becomes currentGrid, its button is drawn enabled and the flipper moves to
     * its page. Callers first set casinoReference's current game to key, and if that equals the
     * last shown code the call returns with no change.
     */
    private void showTab(final String key) {

        if (currentGame.equals(casinoReference.getCurrentGame())) {
            return;
        }

        final Games game = Games.valueOf(key);
        btnTabBlackjack.setBackground(getResources().getDrawable(R.drawable.tab_blackjack_disabled));
        btnTab2dSlots.setBackground(getResources().getDrawable(R.drawable.tab_slotgames_disabled));
        btnTab3dSlots.setBackground(getResources().getDrawable(R.drawable.tab_3dslot_disabled));
        btnTabKeno.setBackground(getResources().getDrawable(R.drawable.tab_keno_disabled));
        btnTabVidpoker.setBackground(getResources().getDrawable(R.drawable.tab_videopoker_disabled));
        btnTabTablegames.setBackground(getResources().getDrawable(R.drawable.tab_tablegames_disabled));
        btnTabScratch.setBackground(getResources().getDrawable(R.drawable.tab_scratchcard_disabled));
        btnTabFeature.setBackground(getResources().getDrawable(R.drawable.tab_featuregame_disabled));
        btnTabNewGames.setBackground(getResources().getDrawable(R.drawable.tab_newgame_disabled));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (game) {
                    case BJACK:
                        currentGrid = gridView2;
                        btnTabBlackjack.setBackground(getResources().getDrawable(R.drawable.tab_blackjack_enabled));
                        break;
                    case SLOTS:
                        currentGrid = gridView4;
                        btnTab2dSlots.setBackground(getResources().getDrawable(R.drawable.tab_slotgames_enabled));
                        break;
                    case OTHER:
                        currentGrid = gridView6;
                        btnTabKeno.setBackground(getResources().getDrawable(R.drawable.tab_keno_enabled));
                        break;
                    case POKER:
                        currentGrid = gridView7;
                        btnTabVidpoker.setBackground(getResources().getDrawable(R.drawable.tab_videopoker_enabled));
                        break;
                    case SLOT3:
                        currentGrid = gridView5;
                        btnTab3dSlots.setBackground(getResources().getDrawable(R.drawable.tab_3dslot_enabled));
                        break;
                    case TABLE:
                        currentGrid = gridView3;
                        btnTabTablegames.setBackground(getResources().getDrawable(R.drawable.tab_tablegames_enabled));
                        break;
                    case SCRCH:
                        currentGrid = gridView8;
                        btnTabScratch.setBackground(getResources().getDrawable(R.drawable.tab_scratchcard_enabled));
                        break;
                    case FEATG:
                        currentGrid = gridView0;
                        btnTabFeature.setBackground(getResources().getDrawable(R.drawable.tab_featuregame_enabled));
                        break;
                    case NEWGM:
                        currentGrid = gridView1;
                        btnTabNewGames.setBackground(getResources().getDrawable(R.drawable.tab_newgame_enabled));
                        break;
                }
                flipGridTo(key);
            }
        }, 100);

        // Updated now, before the delayed switch runs, so a repeat press of the same tab is
        // already ignored.
        currentGame = casinoReference.getCurrentGame();
    }

    /**
     * Runs once the list is parsed. For each category in server order it records the code and the
     * tab button and lets setupAdapter add the matching grid page, so index n in categoryArray and
     * child n of viewFlipper refer to the same category. Categories outside the nine codes add
     * neither a tab nor a code here. It then shows the tabs, selects the first category, wires the
     * withdraw, exit and tab buttons, and fetches the balance.
     */
    private void showGameList(ArrayList<CategoryItem> gameList) {

        tabViewList = new ArrayList<>();
        for (CategoryItem categoryItem : gameList) {
            switch (categoryItem.getCategory()) {
                case "NEWGM":
                    categoryArray.add("NEWGM");
                    tabViewList.add(btnTabNewGames);
                    break;
                case "FEATG":
                    categoryArray.add("FEATG");
                    tabViewList.add(btnTabFeature);
                    break;
                case "SLOTS":
                    categoryArray.add("SLOTS");
                    tabViewList.add(btnTab2dSlots);
                    break;
                case "TABLE":
                    categoryArray.add("TABLE");
                    tabViewList.add(btnTabTablegames);
                    break;
                case "SLOT3":
                    categoryArray.add("SLOT3");
                    tabViewList.add(btnTab3dSlots);
                    break;
                case "BJACK":
                    categoryArray.add("BJACK");
                    tabViewList.add(btnTabBlackjack);
                    break;
                case "POKER":
                    categoryArray.add("POKER");
                    tabViewList.add(btnTabVidpoker);
                    break;
                case "OTHER":
                    categoryArray.add("OTHER");
                    tabViewList.add(btnTabKeno);
                    break;
                case "SCRCH":
                    categoryArray.add("SCRCH");
                    tabViewList.add(btnTabScratch);
                    break;
            }

            setupAdapter(categoryItem.getItems(), categoryItem.getCategory());
        }

        setUpCategoryList(tabViewList);

        // Set before showTab and the listeners, so any later setUpMain only replays the tabs.
        hasGameList = true;
        showTab(casinoReference.getCurrentGame());

        buttonWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWithdraw();
            }
        });

        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog(false, "");
            }
        });

        requestBalance();
        activateButtons();
        if (currentStatus.equals("O")) {
            popup.dismiss();
        }
    }

    private void setUpCategoryList(ArrayList<Button> categoryList) {

        // The first category the server listed becomes the selected one. With no recognised
        // category, get(0) throws IndexOutOfBoundsException.
        casinoReference.setCurrentGame(categoryArray.get(0));

        // Button n slides in over speed[n] ms, so with four tabs the last one arrives after 1100
        // ms.
        int y = 0;
        for (Button button : categoryList) {

            layoutCategory.addView(button);
            button.setAlpha(1);
            new SlideInAnimation(button).setDuration(speed[y]).animate();
            y++;
        }

    }

    /**
     * Common step before switching tab or opening a game. It moves focus off the search box and
     * hides the keyboard and bars; when the box holds text, it also clears it and reloads the full
     * list of the current category.
     */
    private void resetGrid() {
        mainViewFlipper.requestFocus();
        hideSystemUI();
        imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

        // An empty box means the grid already shows the full category, so there is nothing to
        // reload.
        if (editTextSearch.length() == 0) {
            return;
        }

        editTextSearch.setText("");
        loadCategory(casinoReference.getCurrentGame());
    }

    /**
     * Each tab button clears any search through resetGrid, writes its category code into
     * casinoReference and calls showTab.
     */
    private void activateButtons() {
        btnTab2dSlots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGrid();
                casinoReference.setCurrentGame("SLOTS");
                showTab(casinoReference.getCurrentGame());
            }
        });
        btnTabTablegames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGrid();
                casinoReference.setCurrentGame("TABLE");
                showTab(casinoReference.getCurrentGame());
            }
        });
        btnTabKeno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGrid();
                casinoReference.setCurrentGame("OTHER");
                showTab(casinoReference.getCurrentGame());
            }
        });
        btnTabBlackjack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGrid();
                casinoReference.setCurrentGame("BJACK");
                showTab(casinoReference.getCurrentGame());
            }
        });
        btnTab3dSlots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGrid();
                casinoReference.setCurrentGame("SLOT3");
                showTab(casinoReference.getCurrentGame());
            }
        });
        btnTabVidpoker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGrid();
                casinoReference.setCurrentGame("POKER");
                showTab(casinoReference.getCurrentGame());
                // The poker grid is then filtered by the poker sub-tab that is already selected,
                // so it shows that tab's games and not the whole category.
                getVideoPokerTab(pokerTabs.getSelectedTabPosition());
            }
        });
        btnTabScratch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGrid();
                casinoReference.setCurrentGame("SCRCH");
                showTab(casinoReference.getCurrentGame());
            }
        });
        btnTabFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGrid();
                casinoReference.setCurrentGame("FEATG");
                showTab(casinoReference.getCurrentGame());
            }
        });
        btnTabNewGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGrid();
                casinoReference.setCurrentGame("NEWGM");
                showTab(casinoReference.getCurrentGame());
            }
        });
    }

    /**
     * Adds the page for one category to viewFlipper and gives its grid that category's games. Each
     * code maps to a fixed pair; for example, the BJACK string maps to animatorTab2 and gridView2,
     * the same grid showTab selects for BJACK. A category that matches none of the resource
     * strings leaves gridView null, adds no page and is skipped.
     */
    private void setupAdapter(ArrayList<GameItem> gameItems, String category) {
        GridView gridView = null;
        if (category.equals(getResources().getString(R.string.resp_game_FEATG))) {
            viewFlipper.addView(animatorTab0);
            gridView = gridView0;
        }

        if (category.equals(getResources().getString(R.string.resp_game_NEWGM))) {
            viewFlipper.addView(animatorTab1);
            gridView = gridView1;
        }

        if (category.equals(getResources().getString(R.string.resp_game_BJACK))) {
            viewFlipper.addView(animatorTab2);
            gridView = gridView2;
        }

        if (category.equals(getResources().getString(R.string.resp_game_TABLE))) {
            viewFlipper.addView(animatorTab3);
            gridView = gridView3;
        }

        if (category.equals(getResources().getString(R.string.resp_game_SLOTS))) {
            viewFlipper.addView(animatorTab4);
            gridView = gridView4;
        }

        if (category.equals(getResources().getString(R.string.resp_game_SLOT3))) {
            viewFlipper.addView(animatorTab5);
            gridView = gridView5;
        }

        if (category.equals(getResources().getString(R.string.resp_game_OTHER))) {
            viewFlipper.addView(animatorTab6);
            gridView = gridView6;
        }

        if (category.equals(getResources().getString(R.string.resp_game_POKER))) {
            viewFlipper.addView(animatorTab7);
            gridView = gridView7;
        }

        if (category.equals(getResources().getString(R.string.resp_game_SCRCH))) {
            viewFlipper.addView(animatorTab8);
            gridView = gridView8;
        }

        if (gridView != null) {
            // Touching a grid moves focus to the page, which makes the search box hide the
            // keyboard.
            gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mainViewFlipper.requestFocus();
                    return false;
                }
            });

            GalleryItemAdapter productAdapter = new GalleryItemAdapter(gameItems, category);
            gridView.setAdapter(productAdapter);
            // Three icons per row, and the scrollbar's fade lasts 5000 ms.
            gridView.setNumColumns(3);
            gridView.setScrollbarFadingEnabled(true);
            gridView.setScrollBarFadeDuration(5000);
            gridView.setVerticalScrollBarEnabled(true);
            gridView.setBackground(getResources().getDrawable(R.drawable.bg_tab));
        }
    }

    /**
     * Shows the page at key's index in categoryArray. A higher index than before slides in from
     * the bottom, and a lower or equal one from the top. For example, going from index 1 to 4
     * enters from the bottom, and going back to 2 then enters from the top.
     */
    private void flipGridTo(String key) {
        currentTab = categoryArray.indexOf(key);
        if (prevTab < currentTab) {
            viewFlipper.setInAnimation(MainLobbyActivity.this, R.anim.in_from_bottom);
            viewFlipper.setOutAnimation(MainLobbyActivity.this, R.anim.out_to_top);
        } else {
            viewFlipper.setInAnimation(MainLobbyActivity.this, R.anim.in_from_top);
            viewFlipper.setOutAnimation(MainLobbyActivity.this, R.anim.out_to_bottom);
        }

        viewFlipper.setAnimateFirstView(false);
        viewFlipper.setDisplayedChild(currentTab);

        prevTab = currentTab;
    }

    /**
     * Informational dialog with the given title and text; its OK button only closes it.
     */
    private void showAlertMsg(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainLobbyActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        TextView txtView = new TextView(this);
        txtView.setText(message);
        txtView.setGravity(Gravity.CENTER_HORIZONTAL);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        builder.setView(txtView);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }

    /**
     * Asks for confirmation before withdrawing. OK marks the withdrawal before sending it, which
     * lets a later "V" status in updateStatus show the withdrawal message with the balance.
     */
    private void onWithdraw() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle(getResources().getString(R.string.msg_withdrawal_header));
        TextView txtView = new TextView(this);
        txtView.setText(getResources().getString(R.string.msg_withdrawal_notice));
        txtView.setGravity(Gravity.CENTER_HORIZONTAL);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        alertDialog.setView(txtView);
        alertDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        hasWithdrawn = true;
                        requestWithdrawal();
                    }
                });

        alertDialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });

        alertDialog.show();
    }

    /**
     * Builds a new WebView for currentLink each time, replacing the previous one in
     * webViewContainer. isPlaying set to true marks a game page as open, and several handlers
     * check it.
     */
    void setUpWeb() {

        hideSystemUI();
        isPlaying = true;
        isFromHome = false;
        showPopUp("");
        // Hidden until the page reports progress.
        progressBar.setVisibility(View.INVISIBLE);

        // A new view is made for each game; removeAllViews below drops the one from the previous
        // game.
        advancedWebView = new AdvancedWebView(getApplicationContext());
        advancedWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViewContainer.removeAllViews();
        webViewContainer.addView(advancedWebView);
        advancedWebView.setBackgroundColor(getResources().getColor(R.color.color_black));
        advancedWebView.setVerticalScrollBarEnabled(false);
        advancedWebView.setHorizontalScrollBarEnabled(false);
        advancedWebView.setScrollContainer(false);
        // Long presses are consumed so they do not reach the page.
        advancedWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        advancedWebView.setLongClickable(false);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For this one game ID the activity turns to portrait and the back button sits on the end
        // side. Every other game keeps it on the start side.
        if (casinoReference.getCurrentGameID().equals("50114")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_START);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        }

        buttonWebBack.setLayoutParams(lp);

        // Remote debugging of web content is turned on only from API 19 upward, and only when the
        // app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {

            WebView.setWebContentsDebuggingEnabled(true);
        }

        advancedWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "Progress: " + progress);
                // Progress reports that arrive after the game was closed are ignored. Below 99,
                // the loading overlay and bar show and the back button hides; at 99 or more the
                // page counts as loaded, so the overlay is dismissed and the back button appears.
                if(isPlaying) {
                    progressBar.setProgress(progress);
                    if (progress < 99) {
                        progressBar.setVisibility(View.VISIBLE);
                        showPopUp("");
                        buttonWebBack.setVisibility(View.INVISIBLE);
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        popup.dismiss();
                        buttonWebBack.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.d(TAG, "onShowCustomView: " + view + callback);
                // Full-screen custom views are declined at once by reporting them as hidden, so
                // the game stays inside this web view.
                callback.onCustomViewHidden();
            }

            @Override
            public void onHideCustomView() {
                Log.d(TAG, "onHideCustomView");
                super.onHideCustomView();
            }
        });

        // GameWebViewClient decides which navigations from the game page are allowed.
        advancedWebView.setWebViewClient(new GameWebViewClient());
        // currentLink holds the StartGame response body that requestSlotLink stored.
        advancedWebView.loadUrl(currentLink);
        buttonWebBack.setVisibility(View.INVISIBLE);

        buttonWebBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitWeb();
            }
        });

    }

    private void connectToSocket() {
        Log.d(TAG, "CONNECTING TO SOCKET.. " + casinoReference.getHost()+":" + casinoReference.getPort());
        socketService.StartService(casinoReference.getHost(), casinoReference.getPort(), new JavaClient.Listener() {
            @Override
            public void onConnect() {
                Log.d(TAG, "CONNECTED!");

                // One second after connecting, on the main looper, the terminal identifies itself
                // with "TERMID|playerID|sessionID" and then setUpMain runs. On a later onConnect,
                // when hasConnected is already true, the popup is dismissed if the status is "O".
                new Handler(getApplicationContext().getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        socketService.Send("TERMID|" + casinoReference.getPlayerID() + "|" + casinoReference.getSessionID());

                        //Check if already connected
                        if (hasConnected && currentStatus.equals("O")) {
                            popup.dismiss();
                        }

                        //Set Connected Flag
                        hasConnected = true;
                        setUpMain();
                    }
                }, 1000);
            }

            @Override
            public void onMessage(final String[] message) {
                // message holds the fields of one line: [0] the type, [2] the player ID and, for
                // UPDATE_STATUS, [3] the status code. Empty types and lines for other players are
                // dropped, and any other type makes valueOf throw.
                if (message[0].equals("")) {
                    return;
                } else if (!message[2].equals(casinoReference.getPlayerID())) {
                    return;
                } else {
                    Log.d(TAG, "RECEIVED: " + message[0]);
                    SocMsg sMsg = SocMsg.valueOf(message[0]);

                    switch(sMsg) {
                        case LOBBY:
                            // Each branch hands its work to the main looper because it updates
                            // views.
                            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showExitWeb();
                                }
                            });
                            break;

                        case UPDATE_STATUS:
                            final String status = message[3];
                            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    updateStatus(status);
                                }
                            });
                            break;
                        case UPDATE_BALANCE:
                            //Update Casino credit from balance
                            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    requestBalance();
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onDisconnect(int code, String reason) {
                // A disconnect is only logged; no reconnect or dialog follows here.
                Log.d(TAG, "onDisconnect" + code +": " +reason);
            }

            @Override
            public void onError(Exception error) {

                // Any socket error ends in the error dialog, whose OK button closes the app.
                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error_socket), Toast.LENGTH_SHORT).show();
                        showExitDialog(true, getResources().getString(R.string.msg_error_socket));
                    }
                });

                error.printStackTrace();
            }
        });
    }

    /**
     * Requests the game list, sorted into categories, over HTTP. The response is read as a flat
     * sequence of XML items in document order, and the game objects are built from that order
     * alone.
     */
    private void requestGameList() {

        if (hasGameList) {
            return;
        }

        // Parallel arrays: tag i is sent with value i, so both must keep the same length and
        // order.
        String [] xmlTags = {"reqType","playerID", "channel", "sessionID"};
        String [] xmlValues = {"GameList", casinoReference.getPlayerID(), "mob", casinoReference.getSessionID()};

        xmlService.getService(xmlTags, xmlValues, casinoReference.getDomain(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request dismisses the overlay and ends in the error dialog.
                popup.dismiss();
                throwable.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                showExitDialog(true, "");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Cleared for each response, so showError does not repeat a code from an earlier
                // request.
                errorCode = "";
                if(currentStatus.equals("O")) {
                    popup.dismiss();
                }
                // An empty body counts as a failure and ends in the error dialog.
                if (responseString.equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error_null), Toast.LENGTH_SHORT).show();
                    showExitDialog(true, "");
                    return;
                }
                // A fresh list each time; showGameList reads this field through the delayed task
                // below.
                gameList = new ArrayList<>();
                ArrayList<GameItem> list = new ArrayList<>();
                // This GameItem local shadows the String field currentGame, which stays untouched
                // here.
                GameItem currentGame = null;

                try {
                    boolean hasError = false;
                    ArrayList<XMLItem> xmlItems = xmlService.parseXML(responseString);
                    for (XMLItem xmlItem : xmlItems) {
                        Log.d(TAG, "RESPONSE: " + xmlItem.getName() + ":" + xmlItem.getText() + ":" + xmlItem.getAttribs().toString());
                        XmlNames xmlNames = XmlNames.valueOf(xmlItem.getName());
                        switch(xmlNames) {
                            case RespCode:
                                // Only "0" counts as success; if several RespCode items appear,
                                // the last one decides.
                                if (xmlItem.getText().equals("0")) {
                                    hasError = false;
                                } else {
                                    errorCode = xmlItem.getText();
                                    hasError = true;
                                }
                                break;
                            case Category:
                                // A Category item opens a new list, and games whose GameID follows
                                // it land in this category until the next Category appears. Only
                                // the attribute named name sets the category code.
                                list = new ArrayList<GameItem>();
                                CategoryItem category = new CategoryItem();
                                for (XMLAttrib item : xmlItem.getAttribs()) {
                                    if(item.getId().equals("name")) {
                                        category.setCategory(item.getValue());
                                    }
                                }
                                category.setItems(list);
                                gameList.add(category);
                                break;
                            case Game:
                                // Starts a game object, which joins a list only when its GameID
                                // arrives.
                                currentGame = new GameItem();
                                break;
                            case GameID:
                                if (currentGame != null) {
                                    try {
                                        // The game is added to the list of the most recent
                                        // Category before its ID is set, and GameName,
                                        // JackpotPrize, IconName and CasinoID items after it fill
                                        // in the same object. For example, Category name=SLOTS,
                                        // Game, GameID 101, GameName Lucky gives SLOTS a game 101
                                        // named Lucky. Items before the first Game are skipped
                                        // because currentGame is still null, and a GameID before
                                        // the first Category goes into a list that no category
                                        // holds.
                                        list.add(currentGame);
                                        currentGame.setGameID(xmlItem.getText());
                                    } catch (Error e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case GameName:
                                if (currentGame != null) {
                                    try {
                                        currentGame.setGameName(xmlItem.getText());
                                    } catch (Error e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case JackpotPrize:
                                if (currentGame != null) {
                                    try {
                                        currentGame.setJackpotPrize(xmlItem.getText());
                                    } catch (Error e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case IconName:
                                if (currentGame != null) {
                                    try {
                                        currentGame.setIconName(xmlItem.getText());
                                    } catch (Error e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case CasinoID:
                                if (currentGame != null) {
                                    try {
                                        // CasinoID is stored as the game's casino name, and the
                                        // icon adapter passes it to requestSlotLink as the casino
                                        // ID.
                                        currentGame.setCasinoName(xmlItem.getText());
                                    } catch (Error e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case Message:
                                try {
                                    message = xmlItem.getText();
                                } catch (Error e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // A non-zero code stops here, so no tabs are built; showError shows the code
                    // with the server message.
                    if (hasError) {
                        showError();
                        return;
                    }

                    // A successful list clears any earlier withdrawal flag.
                    hasWithdrawn = false;

                    // showGameList runs one second later, on the looper of the thread running this
                    // callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGameList(gameList);
                        }
                    }, 1000);
                } catch (Error e) {
                    // Errors thrown while parsing also end in the error dialog.
                    popup.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    showExitDialog(true, "");

                }
            }
        });
    }

    /**
     * Fetches the player balance. Besides Balance, the response can carry RespCode, Message and
     * PartnerID, and PartnerID is stored as the agent ID.
     */
    private void requestBalance() {

        String [] xmlTags = {"reqType", "playerID", "sessionID" };
        String [] xmlValues = {"PlayerBalance", casinoReference.getPlayerID(), casinoReference.getSessionID()};

        xmlService.getService(xmlTags, xmlValues, casinoReference.getDomain(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                showExitDialog(true, "");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                errorCode = "";

                if (responseString.equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error_null), Toast.LENGTH_SHORT).show();
                    showExitDialog(true, "");
                    return;
                }

                try {
                    boolean hasError = false;
                    ArrayList<XMLItem> xmlItems = xmlService.parseXML(responseString);
                    for (XMLItem xmlItem : xmlItems) {
                        if (xmlItem.getName().equals("RespCode")) {
                            if (xmlItem.getText().equals("0")) {
                                hasError = false;
                            } else {
                                errorCode = xmlItem.getText();
                                hasError = true;
                            }
                        }

                        if (xmlItem.getName().equals("Message")) {
                            message = xmlItem.getText();
                        }

                        if (xmlItem.getName().equals("Balance")) {
                            // Kept as text; the formatting happens in updateBalance.
                            currentBalance = xmlItem.getText();
                        }

                        if (xmlItem.getName().equals("PartnerID")) {
                            casinoReference.setAgentID(xmlItem.getText());
                        }
                    }

                    // A non-zero code shows the error dialog, which ends the app.
                    if (hasError) {
                        showError();
                    } else {
                        // Only the exact text "0.00" counts as empty credit: it stores zero and
                        // passes status "V" to updateStatus. Any other text, "0" included, sets
                        // the status to "O" and shows that amount.
                        if (currentBalance.equals("0.00")) {
                            casinoReference.setTerminalCredit("0.00");
                            if (hasWithdrawn) {
                                hasWithdrawn = false;
                            }
                            updateStatus("V");
                        } else {
                            currentStatus = "O";
                            casinoReference.setTerminalCredit(currentBalance);
                            updateBalance(currentBalance);
                        }
                    }
                } catch (Error e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    showExitDialog(true, "");
                }
            }
        });
    }

    /**
     * Asks the server to withdraw the terminal. The outcome is reported only in a toast, which
     * holds the code and message on error.
     */
    private void requestWithdrawal() {
        String[] xmlTags = {"reqType", "playerID", "sessionID"};
        String[] xmlValues = {"WithdrawTerminal", casinoReference.getPlayerID(), casinoReference.getSessionID()};

        xmlService.getService(xmlTags, xmlValues, casinoReference.getDomain(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                showExitDialog(true, getResources().getString(R.string.msg_error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                errorCode = "";

                if (responseString.equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error_null), Toast.LENGTH_SHORT).show();
                    showExitDialog(true, getResources().getString(R.string.msg_error_null));
                    return;
                }

                try {
                    if (currentStatus.equals("O")) {
                        popup.dismiss();
                    }

                    boolean hasError = false;
                    ArrayList<XMLItem> xmlItems = xmlService.parseXML(responseString);
                    for (XMLItem xmlItem : xmlItems) {
                        if (xmlItem.getName().equals("RespCode")) {
                            if (xmlItem.getText().equals("0")) {
                                hasError = false;
                            } else {
                                errorCode = xmlItem.getText();
                                hasError = true;
                            }
                        }

                        if (xmlItem.getName().equals("Message")) {
                            message = xmlItem.getText();
                        }
                    }

                    // A refused withdrawal keeps the lobby open and only shows the toast.
                    if (hasError) {
                        Toast.makeText(getApplicationContext(), errorCode + ": " + message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_withdrawal_success), Toast.LENGTH_SHORT).show();
                    }
                } catch (Error e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    showExitDialog(true, "");
                }
            }
        });

    }

    /**
     * Asks for a start link for gameId. The game and casino IDs are stored before the request
     * because setUpWeb, GameWebViewClient and showExitWeb read them; a failed request clears them
     * again.
     */
    private void requestSlotLink(String gameId, String casinoId) {
        String [] xmlTags = {"reqType", "playerID", "sessionID", "gameID"};
        String [] xmlValues = {"StartGame", casinoReference.getPlayerID(),  casinoReference.getSessionID(), gameId};

        casinoReference.setCurrentCasino(casinoId);
        casinoReference.setCurrentGameID(gameId);

        xmlService.getService(xmlTags, xmlValues, casinoReference.getSlotDomain(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                casinoReference.setCurrentGameID("");
                casinoReference.setCurrentCasino("");

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error_link), Toast.LENGTH_SHORT).show();
                if(currentStatus.equals("O")) {
                    popup.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "XML:" + responseString);
                errorCode = "";

                // An empty body or a non-zero code only shows a toast and keeps the lobby open,
                // unlike the other requests.
                if (responseString.equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error_link), Toast.LENGTH_SHORT).show();
                    if(currentStatus.equals("O")) {
                        popup.dismiss();
                    }
                    return;
                }

                try {
                    boolean hasError = false;
                    ArrayList<XMLItem> xmlItems = xmlService.parseXML(responseString);
                    for (XMLItem xmlItem : xmlItems) {
                        if (xmlItem.getName().equals("RespCode")) {
                            if (xmlItem.getText().equals("0")) {
                                hasError = false;
                            } else {
                                errorCode = xmlItem.getText();
                                hasError = true;
                            }
                        }

                        if (xmlItem.getName().equals("Message")) {
                            message = xmlItem.getText();
                        }
                    }

                    // The popup is dismissed only in status "O"; otherwise it keeps showing.
                    if (hasError) {
                        if(currentStatus.equals("O")) {
                            popup.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), errorCode + ": " + message, Toast.LENGTH_SHORT).show();
                    } else {
                        // The whole response body becomes the URL that setUpWeb loads.
                        currentLink = responseString;
                        moveToWeb();
                    }
                } catch (Error e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    showExitDialog(true, "");
                }
            }
        });
    }

    /**
     * Backs every game grid: one icon button per GameItem, with the icon loaded from the slot path
     * plus the icon name, and a tap starts that game.
     */
    private class GalleryItemAdapter extends ArrayAdapter<GameItem> {

        String galleryCategory;

        public GalleryItemAdapter(ArrayList<GameItem> galleryItems, String category) {
            // Resource 0 is passed because getView inflates grid_items itself.
            super(MainLobbyActivity.this, 0, galleryItems);
            galleryCategory = category;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a row is inflated only when none is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.grid_items, parent, false);
            }

            ImageButton imageButton = convertView.findViewById(R.id.gridButton);

            // Picasso shows the placeholder until the icon loads, then fits the icon inside the
            // button.
            Picasso.with(getApplicationContext())
                    .load(casinoReference.getSlotPath() + getItem(position).getIconName())
                    .placeholder(R.drawable.bg_tabicon)
                    .fit()
                    .centerInside()
                    .into(imageButton);

            // The listener is set on every bind, so a recycled button always starts the game at
            // its current position.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the search and the keyboard, shows the loading overlay and then
                    // requests the link; moveToWeb follows on success.
                    resetGrid();
                    showPopUp("");
                    requestSlotLink(getItem(position).getGameID(), getItem(position).getCasinoName());
                }
            });

            return convertView;
        }
    }

    /**
     * Filters navigations inside the game page: returning true cancels the load and returning
     * false lets the web view load it.
     */
    private class GameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {

            Boolean isBlocked = false;
            // Only the casino given by the string resource compared here is filtered, and a URL
            // for it that lacks the user name is blocked. For any other casino isBlocked stays
            // false and every URL loads.
            if(casinoReference.getCurrentCasino().equals(getString(R.string.casino_iSoftBet)) && !newUrl.contains(casinoReference.getUserName())) {
                isBlocked = true;
            }

            Log.d(TAG, "OVERRIDE LINK::" + isBlocked + "::" + newUrl);
            // A blocked URL that also contains the site URL sets isFromHome and asks whether to
            // leave the game, and Cancel then requests the game link again. A blocked URL without
            // the site URL is cancelled silently.
            if(newUrl.contains(getString(R.string.ref_siteURL)) && isBlocked) {
                isFromHome = true;
                showExitWeb();
                return isBlocked;
            } else {
                return isBlocked;
            }
        }
    }

}
