/*
 * Decides at launch whether sign-in is needed. With a default account from Preferences it opens
 * that account's home and finishes; otherwise it shows the skinned sign-in form. A login tap
 * checks the fields and the network, then CheckLogin runs connectStore off the main thread. The
 * account is created through Preferences.newAccount only after the IMAP server accepts the email
 * and password, so a failed sign-in stores nothing. MessageList reads folders through the same
 * connectStore, so both screens reach the server the same way.
 */
package com.dravotro.teenmail.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.Utility.Device;
import com.dravotro.teenmail.mail.compose.MessageComposeVtm;
import com.dravotro.teenmail.mail.compose.provider.MailAuthenticator;
import com.dravotro.teenmail.register.AccountForgotPassword;
import com.dravotro.teenmail.register.DkmailRegister;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * The launcher. With an account it opens that account's home and closes; with none it shows the
 * sign-in screen, which checks the email and password against the account's IMAP server.
 */
public class Accounts extends DKMailActivity implements View.OnClickListener {

	/**
	 * Filled by initView. They stay null when onCreate returns early for EXIT or for an existing
	 * account, but then no click listener is set either.
	 */
	private EditText editTextEmail;
	private EditText editTextPassword;
	private Button btnLogin;
	private Button btnRegister;
	private TextView txtForgot;
	/**
	 * Created in CheckLogin.onPreExecute and dismissed in its onPostExecute. It is not cancelable,
	 * so the user waits for the server's answer.
	 */
	private ProgressDialog prdConnecting;

	public static void actionLaunch(Context context) {
		Intent intent = new Intent(context, Accounts.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logout starts this screen with EXIT: the app closes.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		// getDefaultAccount falls back to the first stored account, so any stored account skips
		// the form. It is null only when no account is stored.
		Account account = Preferences.getPreferences(this).getDefaultAccount();
		if (account != null) {
			openHome(account);
			// Finishing after the home opens keeps Back on the home from returning to this
			// launcher.
			finish();
			return;
		}
		// initView must fill the fields before initBackground and initActions use them.
		setContentView(R.layout.account_setup_basics);
		initView();
		initBackground();
		initActions();
	}

	private void initView() {
		editTextEmail = (EditText) findViewById(R.id.account_email);
		editTextPassword = (EditText) findViewById(R.id.account_password);
		btnLogin = (Button) findViewById(R.id.account_button_login);
		btnRegister = (Button) findViewById(R.id.account_button_register_new);
		txtForgot = (TextView) findViewById(R.id.txt_acc_forgot);
	}

	private void initBackground() {
		// Each drawable is looked up by resource name in the package saved under packageSkin.
		String packageName = PreferenceSkin.getPackagePreference("packageSkin",
				getApplicationContext());
		Drawable dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "login_bg");
		getWindow().setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "textbox_name");
		editTextEmail.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "textbox_pass");
		editTextPassword.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "bt_blue_small");
		btnLogin.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "btn_small_regit_even");
		btnRegister.setBackgroundDrawable(dr);
	}

	private void initActions() {
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		txtForgot.setOnClickListener(this);
	}

	/**
	 * The account's home: the Inbox through MessageList, or the folder grid when the layout
	 * choice is "grid".
	 */
	private void openHome(Account account) {
		// switchSkin holds the layout choice. Any value other than "grid", including none, leads
		// to the Inbox list.
		if ("grid".equals(PreferenceSkin.getPackagePreference("switchSkin",
				getApplicationContext()))) {
			FolderList.actionHandleAccount(this, account);
		} else {
			MessageList.actionHandleFolder(this, account, getResources()
					.getString(R.string.special_mailbox_name_inbox));
		}
	}

	public void onClick(View v) {
		if (v == btnLogin) {
			// The email is trimmed, but the password is taken as typed, spaces included.
			String email = editTextEmail.getText().toString().trim();
			String password = editTextPassword.getText().toString();
			if (email.length() == 0 || password.length() == 0) {
				Toast.makeText(this, getString(R.string.account_login_field_empty),
						Toast.LENGTH_SHORT).show();
			} else if (!Device.checkInternetConnect(getApplicationContext())) {
				Toast.makeText(this, getString(R.string.no_connection_internet),
						Toast.LENGTH_LONG).show();
			} else {
				// This is reached only with both fields filled and a connected network. The modal,
				// non-cancelable dialog shown by the task blocks further taps while it runs.
				new CheckLogin(email, password).execute();
			}
		} else if (v == btnRegister) {
			// Register and forgot-password open over this screen, which stays underneath so the
			// user can come back to sign in.
			startActivity(new Intent(this, DkmailRegister.class));
			overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
		} else if (v == txtForgot) {
			startActivity(new Intent(this, AccountForgotPassword.class));
			overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
		}
	}

	/**
	 * Connects to the account's IMAP server over SSL, with a session of its own; the host follows
	 * the mail-host rule (MessageComposeVtm.getMailHost, "smtp" made "imap").
	 */
	static Store connectStore(String email, String password) throws MessagingException {
		// Example: if getMailHost gives "smtp.example.org", the IMAP host becomes
		// "imap.example.org". Every "smtp" in the host string is replaced, not only a leading one.
		String hostImap = MessageComposeVtm.getMailHost(email).replace("smtp", "imap");
		// System.getProperties returns the JVM-wide properties, so setting the protocol here
		// changes them for every later Session built from them.
		Properties props = System.getProperties();
		props.setProperty("mail.store.protocol", "imaps");
		// Session.getInstance builds a new session on each call, so the authenticator holding this
		// email and password is the one used.
		Session session = Session.getInstance(props, new MailAuthenticator(email, password));
		Store store = session.getStore("imaps");
		// connect throws AuthenticationFailedException when the server refuses the credentials,
		// and other MessagingExceptions for other failures. The caller owns the returned store and
		// closes it.
		store.connect(hostImap, email, password);
		return store;
	}

	/**
	 * Signs in to the account's IMAP server (imaps). The result is null when the server accepted
	 * the email and password, else the error it gave.
	 */
	private class CheckLogin extends AsyncTask<String, Integer, MessagingException> {
		private String email;
		private String password;

		CheckLogin(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread, so the dialog is built here; doInBackground
			// touches no views.
			prdConnecting = new ProgressDialog(Accounts.this);
			prdConnecting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prdConnecting.setMessage(getString(R.string.messenge_dialog_connecting));
			prdConnecting.setCancelable(false);
			prdConnecting.show();
		}

		@Override
		protected MessagingException doInBackground(String... params) {
			// Declared outside the try so finally can close a store that did connect.
			Store store = null;
			try {
				store = connectStore(email, password);
				// The store is opened only to prove the credentials; finally closes it.
				return null;
			} catch (MessagingException e) {
				e.printStackTrace();
				// The exception is returned rather than thrown so onPostExecute, on the main
				// thread, can choose the message for it.
				return e;
			} finally {
				if (store != null) {
					try {
						store.close();
					} catch (MessagingException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected void onPostExecute(MessagingException result) {
			super.onPostExecute(result);
			// Dismissed first on both paths so the form is usable again after a failure.
			prdConnecting.dismiss();
			if (result == null) {
				// The form shows only when no account is stored, so newAccount makes this account
				// the default, and the next launch skips the form.
				Account account = Preferences.getPreferences(Accounts.this)
						.newAccount(email, password);
				openHome(account);
				finish();
			} else {
				// AuthenticationFailedException is reported as a wrong email or password; any
				// other MessagingException uses the server message. String.valueOf turns a null
				// message into the text "null", so format always gets a string.
				String format = (result instanceof AuthenticationFailedException)
						? getString(R.string.account_setup_failed_dlg_auth_message_fmt)
						: getString(R.string.account_setup_failed_dlg_server_message_fmt);
				Toast.makeText(Accounts.this,
						String.format(format, String.valueOf(result.getMessage())),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
