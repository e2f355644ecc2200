/*
 * Runs a two-step password reset. The first tap of the reset button looks up the typed user name.
 * On success it reveals the returned security question and an answer box, and keeps the returned
 * reset key. The second tap sends that key and the answer to the SSL base URL. The fistClick flag
 * picks the step both in the background request and in the reply handler, and it flips only after
 * a successful first reply. A successful second reply passes "name,newpass" to
 * ActivityForgotPasswordDone and closes this screen.
 */
package com.dravotro.teenmail.register;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.activity.DKMailActivity;
import com.dravotro.teenmail.mail.settings.CheckConnectInternet;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Formatter;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountForgotPassword extends DKMailActivity implements View.OnClickListener{
	
	// value
	
	private String resetKey;
	/**
	 * Stays true until the question lookup returns code 0, and decides both which request is sent
	 * and how a code 0 reply is handled.
	 */
	private boolean fistClick = true;
	
	//View
	
	private EditText editTextSecurityQeustion, editTextName, editTextAnswer;
	private Button btnForGot, btnBack;
	private ShowProgessDialog showProgess;
	private TextView txtQuestion, txtAnswer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forgotpassword);
		initView();
		initBackground();
		initActions();
	}
	
	private void initView()
	{
		editTextSecurityQeustion = (EditText)findViewById(R.id.editText_account_forgotpassword_security_question);
		editTextName = (EditText)findViewById(R.id.edittext_account_forgotpassword_name);
		editTextAnswer = (EditText)findViewById(R.id.edittext_account_forgotpassword_secutity_answer);
		
		btnForGot = (Button)findViewById(R.id.button_account_forgotpassword);
		btnBack = (Button)findViewById(R.id.button_account_forgotpassword_back);
		
		txtQuestion = (TextView)findViewById(R.id.account_forgot_security_question);
		txtAnswer = (TextView)findViewById(R.id.account_forgot_security_answer);
		
	}
	
	/**
	 * Reads the chosen skin package from preferences and loads each background from it by drawable
	 * name. It must run after initView, because it sets backgrounds on the views found there.
	 */
	private void initBackground()
	{
		String packageName = PreferenceSkin.getPackagePreference("packageSkin", getApplicationContext());
		Drawable dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName, "login_bg");
		getWindow().setBackgroundDrawable(dr);
		
		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName, "btn_small_regit_even");
		btnForGot.setBackgroundDrawable(dr);
		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName, "btn_small_regit_even");
		btnBack.setBackgroundDrawable(dr);
		
		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName, "textbox_name");
		editTextName.setBackgroundDrawable(dr);
		
		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName, "textbox_question");
		editTextSecurityQeustion.setBackgroundDrawable(dr);
		
		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName, "textbox_answer");
		editTextAnswer.setBackgroundDrawable(dr);
	}
	
	private void initActions()
	{
		editTextSecurityQeustion.setFocusable(true);
		editTextSecurityQeustion.setFocusableInTouchMode(true);
		
		// The question and answer boxes stay GONE until the first reply supplies a question. Their
		// labels are INVISIBLE rather than GONE, so they keep their layout space while hidden.
		editTextAnswer.setVisibility(View.GONE);
		editTextSecurityQeustion.setVisibility(View.GONE);
		
		btnForGot.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		txtAnswer.setVisibility(View.INVISIBLE);
		txtQuestion.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if(v == btnBack)
		{
			finish();
			overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
		}else if(v == btnForGot)
		{ 
			// Creates a new task on every tap, because an AsyncTask instance can be executed only
			// once.
			showProgess = new ShowProgessDialog();
			showProgess.execute();
		}
	}
	
	private void initCompleted(JSONObject data)
	{
		if(data != null)
		{
			try {
				int code = data.getInt("code");
				switch (code) {
				case 0:
					
					if(fistClick)
					{
						editTextSecurityQeustion.setVisibility(View.VISIBLE);
						editTextSecurityQeustion.setText(data.getString("secrect_question"));
						editTextAnswer.setVisibility(View.VISIBLE);
						resetKey = data.getString("resetkey");
						fistClick = false;
						// Locking the name box keeps the name shown at the end the same one the
						// reset key was issued for.
						editTextName.setEnabled(false);
						txtAnswer.setVisibility(View.VISIBLE);
						txtQuestion.setVisibility(View.VISIBLE);
					}else{
						// The done screen splits this string on commas and reads piece 0 as the
						// name and piece 1 as the new password.
						String info = editTextName.getText().toString()+","+data.getString("newpass");
						Intent i = new Intent(this, ActivityForgotPasswordDone.class);
						i.putExtra("VALUE", info);
						startActivity(i);
						overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
						finish();
					}
					
					break;
				// Any code other than 0 shows the server's message text in a toast.
				default:
					
					// show error message
					Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show();		
					
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(NullPointerException e)
			{
				
			}
		}else{
			// A null result means no reply was parsed. On the no-connection path, the disconnect
			// alert has already appeared by this point.
			Toast.makeText(this, R.string.status_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs one reset step off the UI thread. The spinner is built in onPreExecute, shown through
	 * progress value 0, and dismissed in onPostExecute before the result reaches initCompleted.
	 */
	private class ShowProgessDialog extends AsyncTask<String, Integer, JSONObject>
	{
		private ProgressDialog prdConnecting;
		private Formatter  formatter;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			prdConnecting = new ProgressDialog(AccountForgotPassword.this);
			prdConnecting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prdConnecting.setMessage(getResources().getString(R.string.messenge_dialog_connecting));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Value 0 shows the spinner. Value 1, published below when there is no connection,
			// shows the disconnect alert instead.
			publishProgress(0);
			JSONObject data = null;
			if(CheckConnectInternet.checkInternetConnection(getApplicationContext()))
			{
				String url;
				String form = null;
				if(fistClick)
				{
					// Step one puts the encoded name in the query, so "a b" becomes
					// username=a%20b, and leaves form null.
					url = getResources().getString(R.string.BASE_URL) + "user/forgotpass?username=%s";
					formatter = new Formatter().format(url, encodeQueryValue(editTextName.getText().toString()));
					url = formatter.toString();
				}else{
					url = getResources().getString(R.string.BASE_URL_SSL) + "user/resetpass";
					// Step two sends the key and the answer as a form body rather than in the URL.
					formatter = new Formatter().format("resetkey=%s&secret_answer=%s", encodeQueryValue(resetKey), encodeQueryValue(editTextAnswer.getText().toString()));
					form = formatter.toString();
				}
				
				try {
					// Port 80 pairs with the plain base URL and port 443 with the SSL one. Both
					// caught exceptions are only printed, so data stays null.
					data = GetJSONDataUser.postJSONfromURL(url, form, fistClick ? 80 : 443, getResources().getString(R.string.user_agent));
				} catch (SSLPeerUnverifiedException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}else{
				publishProgress(1);
			}
			return data;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0] == 1)
			{
				showAlertDisconnect();
			}else{
				prdConnecting.show();
			}
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			prdConnecting.dismiss();
			
			initCompleted(result);
		}
	}
	
	/**
	 * Percent-encodes a value as UTF-8. URLEncoder turns a space into "+" and a literal "+" into
	 * "%2B", so the replace changes only spaces: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
	 * Every Java platform must support UTF-8, so the catch is not expected to run.
	 */
	private static String encodeQueryValue(String value)
	{
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private void showAlertDisconnect()
	{
		// Shows a message-only alert whose Ok button simply closes it.
		AlertDialog.Builder buil = new AlertDialog.Builder(this);
		buil.setMessage(getResources().getString(R.string.check_not_internet));
		buil.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		buil.show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
	}
}
