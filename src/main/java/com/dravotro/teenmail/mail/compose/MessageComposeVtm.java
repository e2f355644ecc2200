/*
 * Compose screen. onCreate resolves the account (the one named in the intent, or the default),
 * resets the static chip maps and wires up contact suggestions. The buttons send, save a draft,
 * cancel, or open the deco pickers. Inserting a deco reads the package list from the local SQLite
 * database and the files through DataUtils, keeps each image's bytes in mDecoImages, and places an
 * ImageSpan whose source is "cid:" plus the file name. Send and save run as MailTasks, which copy
 * the subject, HTML body, images still in the body and addresses on the UI thread before the
 * network call runs in the background.
 */
package com.dravotro.teenmail.mail.compose;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.Utility.Device;
import com.dravotro.teenmail.activity.DKMailActivity;
import com.dravotro.teenmail.deco.DataUtils;
import com.dravotro.teenmail.mail.Address;
import com.dravotro.teenmail.mail.compose.autocomplete.mail.AutoComplete_Mail_Cc;
import com.dravotro.teenmail.mail.compose.autocomplete.mail.AutoComplete_Mail_To;
import com.dravotro.teenmail.mail.compose.autocomplete.mail.Contact;
import com.dravotro.teenmail.mail.compose.autocomplete.mail.ContactUtil;
import com.dravotro.teenmail.mail.compose.deco.ImageAdapter;
import com.dravotro.teenmail.mail.compose.gifdeco.AnimatedGifDrawable;
import com.dravotro.teenmail.mail.compose.mail.ImapMail;
import com.dravotro.teenmail.mail.compose.mail.SmtpMail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.MimeMessage;

/**
 * Writes and sends one mail: To and Cc chips, subject, and an HTML body into which downloaded
 * deco images go inline. Sends through SmtpMail and saves to the Drafts folder through ImapMail.
 */
public class MessageComposeVtm extends DKMailActivity implements OnClickListener {

	/**
	 * Holds the account UUID. A missing or unknown UUID makes onCreate fall back to the default
	 * account.
	 */
	private static final String EXTRA_ACCOUNT = "account";

	/** The text/plain part of a mail whose body holds nothing but images. */
	public static final String CONTENT_PLAIN_TEXT = "This message is made of pictures. Open it in a mail reader that shows HTML to see them.";

	/** Screen width in pixels, set when the screen opens. */
	public static int screenWidth = 0;

	/** Body images are sent as inline parts; the HTML refers to each by "cid:" + its name. */
	private static final String CID = "cid:";

	private Account mAccount;
	private AutoComplete_Mail_To mTo;
	private AutoComplete_Mail_Cc mCc;
	private EditText mSubject;
	private EditText mBody;
	/** Bytes of every deco put into the body, by name. */
	private HashMap<String, byte[]> mDecoImages = new HashMap<String, byte[]>();
	/**
	 * Shared by the tasks: set in onPreExecute and dismissed in onPostExecute. A task started
	 * while another runs replaces the reference.
	 */
	private ProgressDialog mProgress;

	/**
	 * Without an account, no extra is set, and onCreate uses the default account.
	 */
	public static void actionCompose(Context context, Account account) {
		Intent i = new Intent(context, MessageComposeVtm.class);
		if (account != null) {
			i.putExtra(EXTRA_ACCOUNT, account.getUuid());
		}
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vtm_message_compose);
		// Kept static so chooseDeco can size grid cells at a fifth of it.
		screenWidth = Device.getWithHeightScreenDevices(this);

		Preferences preferences = Preferences.getPreferences(this);
		// getStringExtra gives null when the screen was started without an account.
		mAccount = preferences.getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
		if (mAccount == null) {
			mAccount = preferences.getDefaultAccount();
		}

		// The chip fields keep their picks in static maps: a new mail starts with none.
		AutoComplete_Mail_To.selectedContact.clear();
		AutoComplete_Mail_Cc.selectedContact.clear();

		mTo = (AutoComplete_Mail_To) findViewById(R.id.id_edt_to);
		mCc = (AutoComplete_Mail_Cc) findViewById(R.id.id_edt_cc);
		mSubject = (EditText) findViewById(R.id.id_edt_subject);
		mBody = (EditText) findViewById(R.id.id_body);

		ArrayList<Contact> contacts = ContactUtil.getContacts(this, true);
		for (Contact contact : contacts) {
			// A chip is keyed by the text it shows; a contact without a name shows its address.
			if (contact.contactName == null) {
				// This also keeps ContactAdapter's filter, which lowercases contactName, from
				// meeting null.
				contact.contactName = contact.email;
			}
		}
		// Each field gets its own adapter, so each filter keeps its own shown list.
		mTo.setAdapter(new ContactAdapter(contacts));
		mCc.setAdapter(new ContactAdapter(contacts));

		findViewById(R.id.id_bt_send_mail).setOnClickListener(this);
		findViewById(R.id.id_bt_save_mail).setOnClickListener(this);
		findViewById(R.id.id_bt_cancel_mail).setOnClickListener(this);
		findViewById(R.id.id_bt_enter_deco).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_bt_send_mail:
			send();
			break;
		case R.id.id_bt_save_mail:
			new SaveTask().execute();
			break;
		case R.id.id_bt_cancel_mail:
			finish();
			break;
		case R.id.id_bt_enter_deco:
			chooseDecoPackage();
			break;
		}
	}

	private void send() {
		// These static maps are filled by the chip fields. At least one To or Cc chip is needed;
		// the subject and body may be empty. Saving has no such check.
		if (AutoComplete_Mail_To.selectedContact.isEmpty() && AutoComplete_Mail_Cc.selectedContact.isEmpty()) {
			Toast.makeText(this, R.string.message_compose_error_no_recipients, Toast.LENGTH_LONG).show();
			return;
		}
		new SendTask().execute();
	}

	/** SMTP host of an address: "smtp." + its domain. The IMAP host is derived from it. */
	public static String getMailHost(String email) {
		return "smtp." + email.substring(email.indexOf('@') + 1);
	}

	/** Chip text (a name or an address) to address; the name is kept when it is not the address. */
	private static ArrayList<Address> getAddresses(HashMap<String, String> selectedContact) {
		ArrayList<Address> addresses = new ArrayList<Address>();
		for (Map.Entry<String, String> entry : selectedContact.entrySet()) {
			String address = entry.getValue().trim();
			String personal = entry.getKey().trim();
			addresses.add(new Address(address, personal.equals(address) ? null : personal));
		}
		return addresses;
	}

	private String getBodyHtml() {
		// Html.toHtml writes each ImageSpan as an img whose src is its "cid:" source, so every
		// deco refers to its inline part.
		return "<html><body>" + Html.toHtml(mBody.getText()) + "</body></html>";
	}

	/** The decos still in the body, by the name their image refers to. */
	private HashMap<String, byte[]> getBodyImages() {
		HashMap<String, byte[]> images = new HashMap<String, byte[]>();
		Editable text = mBody.getText();
		// Images are collected from the spans, so decos deleted from the body are not sent even
		// though their bytes stay in mDecoImages. A deco inserted twice is sent once.
		for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
			// For example, "cid:heart.gif" gives "heart.gif", the key insertDeco stored the bytes
			// under.
			String name = span.getSource().substring(CID.length());
			images.put(name, mDecoImages.get(name));
		}
		return images;
	}

	/** What the screen holds, read on the UI thread for a background task. */
	private abstract class MailTask extends AsyncTask<Void, Void, Boolean> {
		private final int mProgressText;
		protected String subject;
		protected String body;
		protected HashMap<String, byte[]> images;
		protected ArrayList<Address> to;
		protected ArrayList<Address> cc;

		MailTask(int progressText) {
			mProgressText = progressText;
		}

		@Override
		protected void onPreExecute() {
			// The views are read here because onPreExecute runs on the UI thread, while
			// doInBackground must not touch them.
			subject = mSubject.getText().toString();
			body = getBodyHtml();
			images = getBodyImages();
			to = getAddresses(AutoComplete_Mail_To.selectedContact);
			cc = getAddresses(AutoComplete_Mail_Cc.selectedContact);
			// Indeterminate and not cancelable, so the screen stays blocked until onPostExecute.
			mProgress = ProgressDialog.show(MessageComposeVtm.this, null, getString(mProgressText), true, false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Subclasses call this first, so the dialog is gone before any toast or finish.
			mProgress.dismiss();
		}
	}

	private class SendTask extends MailTask {
		SendTask() {
			super(R.string.sending);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String email = mAccount.getEmail();
				// Credentials and host must be set before the message is created and sent.
				SmtpMail.AuthenticationJavaMail(email, mAccount.getPassword(), getMailHost(email));
				// The images map built in onPreExecute goes in here, keyed by the names that the
				// HTML's cid: sources use.
				MimeMessage message = SmtpMail.Create_Message(subject, body, email, to, images,
						new HashMap<String, String>(), new HashMap<String, byte[]>(), cc,
						new ArrayList<Address>(), MessageComposeVtm.this);
				SmtpMail.Send_Message(message);
				return true;
			} catch (Exception e) {
				Log.e("MessageComposeVtm", "send", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(MessageComposeVtm.this, R.string.message_sent_toast, Toast.LENGTH_LONG).show();
				// The screen closes only after a successful send.
				finish();
			} else {
				Toast.makeText(MessageComposeVtm.this, R.string.error_sendmail, Toast.LENGTH_LONG).show();
			}
		}
	}

	private class SaveTask extends MailTask {
		SaveTask() {
			super(R.string.save_draft_action);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String email = mAccount.getEmail();
				// Saves the same snapshot that a send would use into the "Drafts" folder. The
				// screen stays open after saving.
				ImapMail.saveMessage_Drafts_Templates(getMailHost(email), "Drafts", email, mAccount.getPassword(),
						subject, body, email, to, images, new HashMap<String, String>(),
						new HashMap<String, byte[]>(), cc, new ArrayList<Address>(), MessageComposeVtm.this);
				return true;
			} catch (Exception e) {
				Log.e("MessageComposeVtm", "save", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Toast.makeText(MessageComposeVtm.this,
					result ? R.string.message_saved_toast : R.string.message_save_failed_toast, Toast.LENGTH_LONG).show();
		}
	}

	/** Lists the downloaded deco packages (newest first); picking one shows its decos. */
	private void chooseDecoPackage() {
		final ArrayList<String> folders = new ArrayList<String>();
		final ArrayList<Integer> typeSaves = new ArrayList<Integer>();
		ArrayList<String> titles = new ArrayList<String>();
		// Opens the database read-only on each call and closes it before the dialog shows.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(getString(R.string.path_root_database), null,
				SQLiteDatabase.OPEN_READONLY);
		// Joins each package to its category, newest package id first. The columns are read by
		// index 0 to 3 in this order.
		Cursor cursor = db.rawQuery("select category.title, package.download_key, package.type_save, package.title"
				+ " from package, category where package.category_id = category.id order by package.id desc", null);
		while (cursor.moveToNext()) {
			// DownloadDeco keeps a package's files in "<category title>/<download key>".
			folders.add(cursor.getString(0) + "/" + cursor.getString(1));
			typeSaves.add(cursor.getInt(2));
			titles.add(cursor.getString(3));
		}
		cursor.close();
		db.close();

		// With no downloaded packages, only a toast is shown.
		if (folders.isEmpty()) {
			Toast.makeText(this, R.string.compose_deco_empty, Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.message_compose_insert_deco)
				.setItems(titles.toArray(new String[titles.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chooseDeco(folders.get(which), typeSaves.get(which));
					}
				}).show();
	}

	private void chooseDeco(final String folder, final int typeSave) {
		String[] files = DataUtils.getListFile(folder, typeSave, this);
		GridView grid = (GridView) getLayoutInflater().inflate(R.layout.vtm_message_compose_deco, null);
		// Five columns across; for example, a width of 1080 gives 216-pixel cells.
		int size = screenWidth / 5;
		final ImageAdapter adapter = new ImageAdapter(this, folder, files, new int[] { size, size }, typeSave);
		grid.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.message_compose_insert_deco)
				.setView(grid)
				.create();
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The deco is inserted before the grid dialog closes.
				insertDeco(folder, (String) adapter.getItem(position), typeSave);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Puts the deco at the cursor of the body, as an image the mail carries inline. */
	private void insertDeco(String folder, String fileName, int typeSave) {
		byte[] bytes;
		try {
			// Reads the whole file into memory, 4096 bytes at a time. On IOException the error is
			// logged and nothing is inserted.
			InputStream in = DataUtils.openFile(folder, fileName, typeSave, this);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			bytes = out.toByteArray();
		} catch (IOException e) {
			Log.e("MessageComposeVtm", "deco " + fileName, e);
			return;
		}
		// Keyed by file name alone, so a file of the same name from another package replaces these
		// bytes, and both spans then refer to them.
		mDecoImages.put(fileName, bytes);

		// Shows the first frame of the GIF, sized as AnimatedGifDrawable sizes decos.
		AnimatedGifDrawable drawable = new AnimatedGifDrawable(new ByteArrayInputStream(bytes), null);
		// The object replacement character is the single character the span covers.
		SpannableString image = new SpannableString("\ufffc");
		image.setSpan(new ImageSpan(drawable, CID + fileName), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A selection of -1 is clamped to 0, and min and max order the ends, because a selection
		// can run backwards. For example, start 8 and end 3 replace characters 3 to 8, and
		// selected text is replaced by the image.
		int start = Math.max(mBody.getSelectionStart(), 0);
		int end = Math.max(mBody.getSelectionEnd(), 0);
		mBody.getText().replace(Math.min(start, end), Math.max(start, end), image);
	}

	/** Suggestions for the chip fields: contacts whose name or address holds the typed text. */
	private class ContactAdapter extends BaseAdapter implements Filterable {
		private final ArrayList<Contact> mContacts;
		/**
		 * Starts empty, so nothing is listed until the filter publishes.
		 */
		private ArrayList<Contact> mShown = new ArrayList<Contact>();

		ContactAdapter(ArrayList<Contact> contacts) {
			mContacts = contacts;
		}

		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public Object getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, because contacts carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.vtm_message_compose_row_auto_email, parent, false);
			}
			Contact contact = mShown.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(contact.contactName);
			((TextView) convertView.findViewById(R.id.email)).setText(contact.email);
			return convertView;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					ArrayList<Contact> found = new ArrayList<Contact>();
					// A null constraint yields an empty list.
					if (constraint != null) {
						String typed = constraint.toString().toLowerCase(Locale.US);
						for (Contact contact : mContacts) {
							if (contact.contactName.toLowerCase(Locale.US).contains(typed)
									|| contact.email.toLowerCase(Locale.US).contains(typed)) {
								found.add(contact);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread and replaces the shown list. A count of zero
					// invalidates the data instead of just notifying a change.
					mShown = (ArrayList<Contact>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				/** The chip shows the name; the field's item listener keys the address by it. */
				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return ((Contact) resultValue).contactName;
				}
			};
		}
	}
}
