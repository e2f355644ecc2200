/*
 * Screen for changing the default account's password. onCreate looks up the views, applies skin
 * drawables, and wires the back and save buttons. On save, checkValidData gates the request.
 * getInfoFromLayout then builds a URL-encoded form body, and ShowProgessDialog posts it off the UI
 * thread. Its onPostExecute hands the JSON reply to initCompleted, which either stores the new
 * password and closes the screen or shows the server's message.
 */
package com.dravotro.teenmail.mail.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.util.Log;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.activity.DKMailActivity;
import com.dravotro.teenmail.register.GetJSONDataUser;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Formatter;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySettingChangePassword extends DKMailActivity implements
		View.OnClickListener {

	private boolean initVar = false;
	private EditText mEtxtOldPass;
	private EditText mEtxtNewPass;
	private EditText mEtxtRetypeNewPass;
	private ImageButton mIbtnBack;
	private ImageButton mIbtnSave;
	private RelativeLayout backGround;
	private RelativeLayout backGroundContent;
	private Formatter fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting_change_password);

		if (!initVar) {
			initvar();
		}
		// initView must run before initBackground and initActions, because both dereference the
		// view fields it assigns; a different order would throw NullPointerException.
		initView();
		initBackground();
		initActions();
	}

	private void initvar() {

	}

	/**
	 * Initialize views and declare variables
	 */
	private void initView() {
		mEtxtOldPass = (EditText) findViewById(R.id.setting_change_password_edittxt_old_password);
		mEtxtNewPass = (EditText) findViewById(R.id.setting_change_password_edittxt_new_password);
		mEtxtRetypeNewPass = (EditText) findViewById(R.id.setting_change_password_edittxt_retype_new_password);
		mIbtnBack = (ImageButton) findViewById(R.id.setting_change_password_imgbtn_back);
		mIbtnSave = (ImageButton) findViewById(R.id.setting_change_password_imgbtn_save);
		backGround = (RelativeLayout) findViewById(R.id.top_panel);
		backGroundContent = (RelativeLayout) findViewById(R.id.backGroundContent);
	}

	/**
	 * Each drawable is fetched by resource name from the skin package stored under the
	 * "packageSkin" preference. viewTopPanel and backGround are both R.id.top_panel, so that view
	 * gets "navigation_bar" set twice.
	 */
	private void initBackground() {
		View viewTopPanel = findViewById(R.id.top_panel);

		// get data in preference
		String pkgSkin = PreferenceSkin.getPackagePreference("packageSkin",
				getApplicationContext());

		Drawable drawable = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), pkgSkin, "login_bg");
		getWindow().setBackgroundDrawable(drawable);
		drawable = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), pkgSkin, "navigation_bar");
		viewTopPanel.setBackgroundDrawable(drawable);
		drawable = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), pkgSkin, "bt_back_event");
		mIbtnBack.setBackgroundDrawable(drawable);
		drawable = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), pkgSkin, "button_save");
		mIbtnSave.setBackgroundDrawable(drawable);
		drawable = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), pkgSkin, "text_box");
		mEtxtOldPass.setBackgroundDrawable(drawable);
		drawable = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), pkgSkin, "table_top");
		mEtxtNewPass.setBackgroundDrawable(drawable);
		drawable = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), pkgSkin, "table_bot");
		mEtxtRetypeNewPass.setBackgroundDrawable(drawable);
		drawable = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), pkgSkin, "navigation_bar");
		backGround.setBackgroundDrawable(drawable);
		drawable = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), pkgSkin, "register_bg");
		backGroundContent.setBackgroundDrawable(drawable);

	}

	/**
	 * Set events for views
	 */
	private void initActions() {
		mIbtnBack.setOnClickListener(this);
		mIbtnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mIbtnBack) {
			finish();
			overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
		}
		if (v == mIbtnSave) {
			// A new task is built on every click because an AsyncTask instance can be executed
			// only once. It is only executed when validation passes.
			ShowProgessDialog showProDia = new ShowProgessDialog();
			if (checkValidData()) {
				showProDia.execute(getInfoFromLayout());
			}
		}
	}

	/**
	 * Every check runs, so more than one toast can appear; the result is false if any check fails.
	 * The empty-new-password check is reached only when both new fields match. For example, new
	 * "a", retype "a" and an empty old password give one toast and false.
	 */
	private boolean checkValidData() {
		boolean valid = true;
		String newpass = mEtxtNewPass.getText().toString();
		if (!newpass.equals(mEtxtRetypeNewPass.getText().toString())) {
			Toast.makeText(
					getApplicationContext(),
					this.getResources().getString(
							R.string.security_question_null), Toast.LENGTH_SHORT)
					.show();
			valid = false;
		} else if (newpass.length() <= 0) {
			Toast.makeText(
					getApplicationContext(),
					this.getResources().getString(
							R.string.security_question_null), Toast.LENGTH_SHORT)
					.show();
			valid = false;
		}

		if (mEtxtOldPass.getText().toString().length() <= 0) {
			Toast.makeText(
					getApplicationContext(),
					this.getResources().getString(
							R.string.security_question_null), Toast.LENGTH_SHORT)
					.show();
			valid = false;
		}
		return valid;
	}

	private String getInfoFromLayout() {

		String form = "username=%s&oldpass=%s&newpass=%s";
		Account acc = Preferences.getPreferences(this).getDefaultAccount();
		// Get mail from preference
		String email = acc.getEmail();
		String username = email.substring(0, email.indexOf("@"));
		// Get info from edittext and format in url
		try {

			String oldpass = URLEncoder.encode(mEtxtOldPass.getText()
					.toString(), "UTF-8");
			String newpass = URLEncoder.encode(mEtxtNewPass.getText()
					.toString(), "UTF-8");
			fm = new Formatter();
			fm = fm.format(form, username, oldpass, newpass);
			form = fm.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return form;
	}

	private void showAlert(String text) {
		AlertDialog.Builder buil = new AlertDialog.Builder(this);
		buil.setMessage(text);
		buil.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		buil.show();
	}

	/**
	 * A null result covers an unreachable server, an SSL peer failure, a missing resource, and no
	 * connectivity. A reply without "code" or "message" raises JSONException, which is only
	 * printed, so the user sees nothing.
	 */
	private void initCompleted(JSONObject result) {
		// doc ket qua tu web sever va thong bao cho nguoi dung
		if (result == null) {
			Toast.makeText(this, R.string.status_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			int code = result.getInt("code");
			switch (code) {
			case 0:
				// Code 0 means success. The password stored on the default account is re-read from
				// the field rather than taken from the sent form.
				Preferences.getPreferences(this).getDefaultAccount()
						.setPassword(mEtxtNewPass.getText().toString());
				Toast.makeText(this, result.getString("message"),
						Toast.LENGTH_SHORT).show();
				overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
				finish();
				break;
			// Any non-zero code leaves the screen open so the user can correct the input, and
			// shows the server's own message.
			default:
				
				Toast.makeText(this, result.getString("message"),
						Toast.LENGTH_SHORT).show();
				Log.e("message",result.getString("message"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Progress values act as signals rather than percentages: 0 shows the connecting spinner and 1
	 * shows the no-internet alert, both on the UI thread.
	 */
	private class ShowProgessDialog extends AsyncTask<String, Integer, JSONObject> {
		private ProgressDialog prdConnecting;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prdConnecting = new ProgressDialog(
					ActivitySettingChangePassword.this);
			prdConnecting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prdConnecting.setMessage(ActivitySettingChangePassword.this
					.getResources().getString(R.string.messenge_dialog_connecting));
		}

		@Override
		protected JSONObject doInBackground(String... form) {
			// The spinner is requested before the connectivity check. Without a connection the
			// spinner is followed by the alert, data stays null, and initCompleted adds the
			// network-error toast.
			publishProgress(0);
			JSONObject data = null;
			if (CheckConnectInternet
					.checkInternetConnection(getApplicationContext())) {
				try {
					// The form is posted to BASE_URL_SSL plus "user/changepass" on port 443 with
					// the configured user agent. A caught exception leaves data null.
					data = GetJSONDataUser
							.postJSONfromURL(
									getResources().getString(R.string.BASE_URL_SSL) + "user/changepass",
									form[0],
									443,
									getResources().getString(R.string.user_agent));
				} catch (SSLPeerUnverifiedException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			} else {
				publishProgress(1);
			}
			return data;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				showAlert(ActivitySettingChangePassword.this.getResources()
						.getString(R.string.check_not_internet));
			} else {
				prdConnecting.show();
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The spinner is dismissed before the result is handled, because initCompleted may
			// finish the activity on success.
			prdConnecting.dismiss();	
			initCompleted(result);
		}
	}
	
	/**
	 * The system back key uses the same left-fade transition as the on-screen back button in
	 * onClick.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
	}
}
