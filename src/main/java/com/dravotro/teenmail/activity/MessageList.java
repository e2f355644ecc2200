/*
 * Lists one IMAP folder of an account and hosts the app's side menu. onCreate takes the account
 * from the intent extra, or else from the static accountUuid left by an earlier screen, and
 * defaults the folder to the Inbox. It then builds the views and starts LoadMessages. LoadMessages
 * connects through Accounts.connectStore on a background thread, reads envelopes newest first, and
 * hands the rows to MessageAdapter on the main thread. Menu taps from this list or from
 * FolderList's grid go through openMenuEntry, and openMenuItem decides whether this list closes.
 */
package com.dravotro.teenmail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.DKMail;
import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.Utility.GlobalListView;
import com.dravotro.teenmail.Utility.NavigationBar;
import com.dravotro.teenmail.action.content.view.SitesAdapter;
import com.dravotro.teenmail.deco.DecoManage;
import com.dravotro.teenmail.mail.compose.MessageComposeVtm;
import com.dravotro.teenmail.mail.settings.ActivitySettingsList;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.util.ArrayList;
import java.util.Date;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * The messages of one folder of the account (sender, subject, date), newest first, read from the
 * account's IMAP server, with the app's side menu.
 */
public class MessageList extends DKMailActivity implements View.OnClickListener {

	/**
	 * Extra keys shared by actionHandleFolder and onCreate.
	 */
	private static final String EXTRA_ACCOUNT = "account";

	private static final String EXTRA_FOLDER = "folder";

	/**
	 * Uuid of the account the list last opened; DecoManage reads it.
	 */
	public static String accountUuid;

	private Account mAccount;

	/**
	 * The folder name as sent to the server and shown as the title. It is the Inbox name when the
	 * intent has none.
	 */
	private String mFolder;

	/**
	 * Layout choice, read once in onCreate. "grid" makes the top button go back instead of opening
	 * the menu.
	 */
	private String stringSwitch;

	private ActionsContentView actionContentView;

	private ListView menuList;

	private ListView messageListView;

	private ProgressBar loadding;

	private TextView txtTitle;

	private ImageButton buttonMenu;

	private MessageAdapter messageAdapter;

	/**
	 * The account must be non-null, because its uuid is read here.
	 */
	public static void actionHandleFolder(Context context, Account account,
			String folder) {
		Intent intent = new Intent(context, MessageList.class);
		intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
		intent.putExtra(EXTRA_FOLDER, folder);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		Intent intent = getIntent();
		// The static uuid is overwritten only when an account was passed, so a start without
		// extras reuses the last one.
		if (intent.getStringExtra(EXTRA_ACCOUNT) != null) {
			accountUuid = intent.getStringExtra(EXTRA_ACCOUNT);
		}
		// A fresh Account is read from the shared preferences, so the credentials used are the
		// stored ones at this moment.
		mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
		mFolder = intent.getStringExtra(EXTRA_FOLDER);
		if (mFolder == null) {
			mFolder = getResources().getString(R.string.special_mailbox_name_inbox);
		}
		stringSwitch = PreferenceSkin.getPackagePreference("switchSkin",
				getApplicationContext());
		// initView must run before initBackground, which styles buttonMenu and menuList created
		// there. Both must run before LoadMessages, whose onPreExecute shows loadding.
		initView();
		initBackground();
		new LoadMessages().execute(mFolder);
	}

	private void initView() {
		actionContentView = (ActionsContentView) findViewById(R.id.content);
		NavigationBar.applySwipeMode(actionContentView, getApplicationContext(),
				stringSwitch);
		menuList = (ListView) findViewById(R.id.actions);
		Drawable backGround = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), PreferenceSkin.getPackagePreference(
						"packageSkin", getApplicationContext()),
				"background_item_menu");
		menuList.setAdapter(new SitesAdapter(getApplicationContext(),
				R.array.list_menu, R.array.list_filder, R.array.list_icon,
				backGround));
		menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GlobalListView.setListPosition(position);
				// Only for compose (0) and the deco shop (7) is the side menu left open while the
				// next screen starts. Every other entry slides back to the content first.
				if (position != 0 && position != 7) {
					actionContentView.showContent();
				}
				openMenuItem(position);
			}
		});
		// Highlights the entry tapped last, in this list or in the grid, because the position is
		// kept in GlobalListView across screens.
		NavigationBar.setListviewSelection(menuList,
				GlobalListView.getListPosition());

		txtTitle = (TextView) findViewById(R.id.txt_title_inbox);
		txtTitle.setText(mFolder);
		buttonMenu = (ImageButton) findViewById(R.id.button_back_toolbar_top_inbox);
		buttonMenu.setOnClickListener(this);
		loadding = (ProgressBar) findViewById(R.id.message_list_progress);
		messageListView = (ListView) findViewById(R.id.message_list);
		messageAdapter = new MessageAdapter();
		messageListView.setAdapter(messageAdapter);
	}

	private void initBackground() {
		String packageName = PreferenceSkin.getPackagePreference("packageSkin",
				getApplicationContext());
		findViewById(R.id.toolbar_top).setBackgroundDrawable(
				CallIDFromApk.setReSourceDrawableFromAnotherApk(
						getApplicationContext(), packageName, "navigation_bar"));
		// In the grid layout the button goes back to the grid; in the menu layout it opens the
		// side menu.
		if ("grid".equals(stringSwitch)) {
			buttonMenu.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
					getApplicationContext(), packageName, "bt_back_event"));
		} else {
			buttonMenu.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
					getApplicationContext(), packageName, "bt_menu"));
		}
		menuList.setDivider(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "menu_divider"));
		messageListView.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "inbox_bg"));
	}

	public void onClick(View v) {
		if (v == buttonMenu) {
			// In the grid layout, FolderList stays open beneath the screens it starts, so
			// finishing this list returns to it.
			if ("grid".equals(stringSwitch)) {
				finish();
				overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
			} else if (actionContentView.isActionsShown()) {
				actionContentView.showContent();
			} else {
				actionContentView.showActions();
			}
		}
	}

	/**
	 * Indexed by menu position. Index 0 is a placeholder, since position 0 is compose and never
	 * reads it; positions 7 and 8 are handled before this array is read.
	 */
	private static final int[] MENU_FOLDERS = { 0, R.string.special_mailbox_name_inbox,
			R.string.special_mailbox_name_sent, R.string.special_mailbox_name_templet,
			R.string.special_mailbox_name_drafts, R.string.special_mailbox_name_spam,
			R.string.special_mailbox_name_trash };

	/**
	 * The side menu's entries, as DecoManage.openMenuItem: 0 compose, 1 to 6 the folders, 7 the
	 * deco shop, 8 settings. FolderList's grid does the same.
	 */
	static void openMenuEntry(Activity activity, Account account, int position) {
		// Recorded before anything starts, so the next screen can read which entry opened it.
		DKMail.MENU_ITEM = position;
		if (position == 0) {
			activity.overridePendingTransition(R.anim.fade_in_bot, R.anim.fade_out_bot);
			MessageComposeVtm.actionCompose(activity, account);
		} else if (position <= 6) {
			actionHandleFolder(activity, account, activity.getString(MENU_FOLDERS[position]));
		} else {
			activity.overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
			activity.startActivity(new Intent(activity,
					position == 7 ? DecoManage.class : ActivitySettingsList.class));
		}
	}

	/**
	 * A folder opens in a new list and the deco shop replaces this one; compose and settings open
	 * over it.
	 */
	public void openMenuItem(int position) {
		openMenuEntry(this, mAccount, position);
		// Folders and the shop replace this list, so Back does not return to it. Compose (0) and
		// settings (8) leave it underneath.
		if (position >= 1 && position <= 7) {
			finish();
		}
	}

	/**
	 * One row of the list.
	 */
	private static class MessageItem {
		String sender;
		String subject;
		Date date;
	}

	/**
	 * Reads the folder's messages from the account's IMAP server (imaps), newest first. A folder
	 * the server does not have yet is empty. The result is null when the server could not be read.
	 */
	private class LoadMessages extends AsyncTask<String, Integer, ArrayList<MessageItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadding.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<MessageItem> doInBackground(String... params) {
			// The credentials come from the stored account on each load. The host follows the same
			// rule as sign-in.
			String email = mAccount.getEmail();
			String password = mAccount.getPassword();
			ArrayList<MessageItem> items = new ArrayList<MessageItem>();
			Store store = null;
			try {
				store = Accounts.connectStore(email, password);
				Folder folder = store.getFolder(params[0]);
				// A folder the server lacks gives an empty list, not an error.
				if (folder.exists()) {
					folder.open(Folder.READ_ONLY);
					Message[] messages = folder.getMessages();
					// Fetching every envelope in one request before the loop gives sender, subject
					// and dates without a server round trip per message.
					FetchProfile fp = new FetchProfile();
					fp.add(FetchProfile.Item.ENVELOPE);
					folder.fetch(messages, fp);
					// getMessages returns messages in message-number order, so walking backwards
					// puts the newest first. With 3 messages the rows are indexes 2, 1 and 0.
					for (int i = messages.length - 1; i >= 0; i--) {
						MessageItem item = new MessageItem();
						Address[] from = messages[i].getFrom();
						if (from != null && from.length > 0) {
							// Only the first From address is shown: its personal name when set,
							// else the bare address.
							InternetAddress sender = (InternetAddress) from[0];
							item.sender = sender.getPersonal() != null ? sender.getPersonal()
									: sender.getAddress();
						}
						item.subject = messages[i].getSubject();
						item.date = messages[i].getSentDate();
						// The received date is used when the message has no sent date.
						if (item.date == null) {
							item.date = messages[i].getReceivedDate();
						}
						items.add(item);
					}
					// Closed with false, so nothing is expunged; the folder was opened read-only.
					folder.close(false);
				}
				// Returned even when the folder does not exist, so onPostExecute shows an empty
				// list rather than the error toast.
				return items;
			} catch (MessagingException e) {
				e.printStackTrace();
				// A null result, not an empty list, tells onPostExecute that the server could not
				// be read.
				return null;
			} finally {
				// Runs on every path, so a store that connected is closed even after a later
				// failure.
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
		protected void onPostExecute(ArrayList<MessageItem> result) {
			super.onPostExecute(result);
			// Hidden on both outcomes. On failure the rows already shown stay.
			loadding.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(MessageList.this,
						getString(R.string.error_unable_to_connect),
						Toast.LENGTH_LONG).show();
			} else {
				messageAdapter.setItems(result);
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {

		/**
		 * Starts empty so the list can draw before LoadMessages ends. setItems replaces it rather
		 * than merging.
		 */
		private ArrayList<MessageItem> items = new ArrayList<MessageItem>();

		void setItems(ArrayList<MessageItem> items) {
			// The whole list is swapped on the main thread, so getView never sees a half-filled
			// list.
			this.items = items;
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageList.this).inflate(
						R.layout.message_list_item, parent, false);
			}
			MessageItem item = items.get(position);
			TextView from = (TextView) convertView.findViewById(R.id.from);
			TextView subject = (TextView) convertView.findViewById(R.id.subject);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			// A missing sender, an empty or missing subject, and a missing date each get a
			// fallback, so a recycled row never keeps the previous message's text.
			from.setText(item.sender != null ? item.sender
					: getString(R.string.general_no_sender));
			subject.setText(item.subject != null && item.subject.length() > 0
					? item.subject : getString(R.string.general_no_subject));
			if (item.date != null) {
				// Date and time follow the device's locale and its 12- or 24-hour setting.
				date.setText(DateFormat.getDateFormat(MessageList.this).format(item.date)
						+ " " + DateFormat.getTimeFormat(MessageList.this).format(item.date));
			} else {
				date.setText("");
			}
			return convertView;
		}
	}
}
