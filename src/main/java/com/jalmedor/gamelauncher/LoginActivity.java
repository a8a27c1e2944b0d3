/*
 * Login screen that reads shop id, username and password, rejects empty fields, shows a
 * full-screen loading popup and sends a ShopDevLogin request through XMLService to the domain held
 * in CasinoReference. The XML reply is scanned for RespCode, Message and SessionGUID. Code "0"
 * stores the session, shop and user in CasinoReference and opens RegMacActivity. Any other code
 * shows the server message and clears the form. Transport failure, an empty body or an Error while
 * parsing opens a dialog whose OK ends the app. The buttonClicked flag blocks repeat submits while
 * a request is in flight.
 */
package com.jalmedor.gamelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalmedor.core.CasinoReference;
import com.jalmedor.core.model.XMLItem;
import com.jalmedor.core.services.XMLService;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class LoginActivity extends Activity {
	public static final String TAG = "LoginActivity";

	/**
	 * Built once by setPopup in onCreate and reused for every attempt; showError, showExitDialog
	 * and onDestroy dismiss it.
	 */
	private PopupWindow popup;
	private Context context;
	/**
	 * Text of the last Message item in the reply; showError toasts it.
	 */
	private String message;
	private String username;
	private String passwrd;
	private String shopid;
	/**
	 * Set on the first tap and cleared only when a field is empty or showError runs, so taps
	 * during a request return at once.
	 */
	private boolean buttonClicked;
	/**
	 * Package-private so LoginActivity$$ViewInjector can assign them; they stay null until
	 * injection in onCreate.
	 */
	EditText editTextUsername;
	EditText editTextPasswrd;
	EditText editTextShopid;
	Button buttonLogin;
	private ImageView imageView;
	
	/**
	 * Shared singleton: this screen reads the request domain from it and writes the session id,
	 * shop id and username for later screens.
	 */
	private CasinoReference casinoReference = CasinoReference.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Allow network on main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// The layout must be set before injection, because the injector looks up view ids in this
		// content view.
		setContentView(R.layout.activity_login);
		
		// Butterknife view injection for the edittexts and button
		ButterKnife.inject(this);
		
		// Initiate activity's context
		context = this.getApplicationContext();
		
		// Loading popup
		setPopup();
		
		// Stable full-screen layout
		showSystemUI();
		
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (!buttonClicked){
					buttonClicked = true;
				} else {
					return;
				}
				
				username = editTextUsername.getText().toString();
				passwrd  = editTextPasswrd.getText().toString();
				shopid = editTextShopid.getText().toString();

				// Fields are checked in the order shop id, username, password; only the first
				// empty one gets a toast and focus, and the flag is cleared so the user can retry.
				if (shopid.equals("")) {
		    		Toast.makeText(context, getResources().getString(R.string.msg_error_shopid), Toast.LENGTH_LONG).show();
		    		editTextShopid.requestFocus();
		    		buttonClicked = false;
		    		return;
		    	}
				
				if (username.equals("")) {
		    		Toast.makeText(context, getResources().getString(R.string.msg_error_user), Toast.LENGTH_LONG).show();
		    		editTextUsername.requestFocus();
		    		buttonClicked = false;
		    		return;
		    	}
				
		    	if (passwrd.equals("")) {
		    		Toast.makeText(context, getResources().getString(R.string.msg_error_pass), Toast.LENGTH_LONG).show();
		    		editTextPasswrd.requestFocus();
		    		buttonClicked = false;
		    		return;
		    	}
		    	
		    	// Relies on setPopup having created both popup and imageView, whose preloader
		    	// background is the animation started next.
		    	popup.showAtLocation((View) findViewById(R.id.layoutTab), Gravity.NO_GRAVITY, 0, 0);
				
				((AnimationDrawable)imageView.getBackground()).start();
				// The request is posted one second later on this thread's looper, so the popup and
				// animation are visible first.
				new Handler().postDelayed(new Runnable() {
		             @Override
					 public void run() {
		            	final XMLService xmlService = new XMLService();
		             	// Keys and values are paired by position, so both arrays must keep the
		             	// same order and length.
		             	xmlService.getService(new String[]{"reqType", "username", "password", "shopID"}, 
		            		 				  new String[]{"ShopDevLogin", username, passwrd, shopid}, 
		            		 				  casinoReference.getDomain(), 
		            		 				  new TextHttpResponseHandler(){
		             		@Override
		             		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		            	 		Toast.makeText(context, getResources().getString(R.string.msg_error), Toast.LENGTH_LONG).show();
		            	 		showExitDialog(true);
		            	 	}
		            		@Override
		            		public void onSuccess(int statusCode, Header[] headers, String responseString) {
		            			// A 200-class reply with an empty body counts as a failure and
		            			// goes to the forced-exit dialog.
		            			if (responseString.equals("")) {
		            				Toast.makeText(context, getResources().getString(R.string.msg_error_null), Toast.LENGTH_LONG).show();
		            				showExitDialog(true);
		            				return;
		            			}
		            			try {
					    			List<XMLItem> xmlItemList  = xmlService.parseXML(responseString);	
					    			int error = 0;
					    			// Each RespCode item overwrites error, so the last one
					    			// decides: "0" gives 0, while any other text such as "5" gives
					    			// 1.
					    			for(XMLItem xmlItem : xmlItemList){
					    				// The session id is not written to the log
					    				Log.i(TAG,"RESPONSE: "+xmlItem.getName()+":"+(xmlItem.getName().equals("SessionGUID") ? "***" : xmlItem.getText()));
					    				
					    				if (xmlItem.getName().equals("RespCode")) {
					    					error = xmlItem.getText().equals("0") ? 0 : 1;
					    				}
					    				
					    				if (xmlItem.getName().equals("Message")) {
					    					message = xmlItem.getText();
					    		 		}				 
					    				
					    				if (xmlItem.getName().equals("SessionGUID")) {
					    					casinoReference.setSessionID(xmlItem.getText()); 
					    				}
					    			}
					    			
					    			// Success takes no account of whether a SessionGUID item
					    			// arrived; only the RespCode result chooses the branch.
					    			if(error == 1)
					    				showError();
					    			else			
					    				gotoAdmin();

					    		} catch (Error e) {		
					    			// A thrown Error ends in the same generic message and
					    			// forced-exit dialog as a transport failure.
					    			Toast.makeText(context, getResources().getString(R.string.msg_error), Toast.LENGTH_LONG).show();
					    			showExitDialog(true);
					    			
					    		}
		            		}
		            	});
		             }
		        }, 1000);
			}
		});
	}
	
	/**
	 * Dismisses the loading popup first so the dialog is not hidden behind it; isError picks the
	 * failure texts and a dialog with only OK, otherwise the closing texts with OK and Cancel.
	 */
	private void showExitDialog(Boolean isError) {
		popup.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 String message;
		 String header;
		 if(isError){
			 message = getResources().getString(R.string.msg_fail);
			 header = getResources().getString(R.string.msg_error_header);
		 }else {
			 message = getResources().getString(R.string.msg_closing_text);
			 header = getResources().getString(R.string.msg_closing_header);
		 }

		 builder.setTitle(header);
		 builder.setMessage(message);
		 // OK schedules finish through closeApplication and then ends the current process.
		 builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	closeApplication();
		    	    android.os.Process.killProcess(android.os.Process.myPid());
		        }
		    }
		 );
		 // Only the voluntary exit offers Cancel; after an error, OK is the only choice.
		 if (!isError) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		             // do nothing - the dialog closes on its own
		         }
		     }
		 );
		}
		 builder.show();
	}
	
	@Override
	public void onBackPressed(){
		// Back never leaves directly; it always asks through the closing dialog.
		showExitDialog(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Dismisses the popup in case the activity is destroyed while it is still showing.
		popup.dismiss();
	}
	
	private void showSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		);
	}
	
	private void setPopup(){
		LinearLayout layout = new LinearLayout(this);
	    imageView = new ImageView(this);
	    TextView textView = new TextView(this);
	    layout.setBackground(getResources().getDrawable(R.drawable.bg_tab));
	    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    // The 20dp bottom padding under the text is converted to pixels; at density 2.0 the margin
	    // is 40 px.
	    float scaleDimen = this.getResources().getDisplayMetrics().density;
	    int margin = (int) (20 * scaleDimen);
	    textView.setTextColor(getResources().getColor(R.color.color_white));
	    // getDimension already returns pixels, so the size is applied in pixel units rather than
	    // scaled again.
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_txtMessage));
	    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    textView.setText(getResources().getString(R.string.msg_loading));
	    textView.setPadding(0, 0, 0, margin);
	    
	    imageView.setBackgroundResource(R.drawable.preloader);
	    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    layout.addView(textView);
	    layout.addView(imageView);
	 
	    // The popup fills the screen, covering the form and absorbing touches while the request
	    // runs.
	    popup = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    popup.setContentView(layout);
	}
	
	private void showError() {
		// Clears the flag so the form can be submitted again, then wipes all three fields and
		// returns focus to shop id, the first field checked.
		buttonClicked = false;
		popup.dismiss();
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		editTextShopid.setText("");
		editTextUsername.setText("");
		editTextPasswrd.setText("");
		editTextShopid.requestFocus();
	}
	
	private void gotoAdmin() {
		
		// The session id was already stored while the reply was read; shop id and username are
		// stored here, before the next screen starts.
		casinoReference.setShopID(shopid);
		casinoReference.setUserName(username);
		
		new Handler().postDelayed(new Runnable() {
            @Override
		    public void run() {
         	   // The login activity is finished when the next screen starts, so back from
         	   // RegMacActivity does not return here.
         	   Intent intent = new Intent(LoginActivity.this, RegMacActivity.class);
         	   finish();
         	   startActivity(intent);
            }
        }, 1000);
	}
	
	private void closeApplication() {
		// Finishes the activity one second later on the main looper.
		new Handler().postDelayed(new Runnable() {
           @Override
		    public void run() {
        	   finish();
           }
        }, 1000);
	}

}
