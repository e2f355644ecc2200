/*
 * Shows the grid home for one account: the side menu's entries from list_menu, drawn as skinned
 * icons. A tap goes through MessageList.openMenuEntry, so both layouts open the same screens for
 * the same position. Unlike the list, this screen is never finished on a tap, so the screens it
 * opens return to it. It also writes the static MessageList.accountUuid, which MessageList and
 * DecoManage read when they start without an account extra.
 */
package com.dravotro.teenmail.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.Utility.GlobalListView;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.PreferenceSkin;

/**
 * The grid home: the side menu's entries as a grid of icons. A tap does what the side menu does;
 * the screens it opens come back here. The top bar's switch goes back to the list home.
 */
public class FolderList extends DKMailActivity {

	private static final String EXTRA_ACCOUNT = "account";

	private Account mAccount;

	private GridView gridView;

	public static void actionHandleAccount(Context context, Account account) {
		Intent intent = new Intent(context, FolderList.class);
		intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_list);
		// Set before anything opens, so screens started from the grid without an extra still find
		// this account. getAccount returns null for a missing extra or an unknown uuid.
		MessageList.accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
		mAccount = Preferences.getPreferences(this).getAccount(MessageList.accountUuid);

		String packageName = PreferenceSkin.getPackagePreference("packageSkin",
				getApplicationContext());
		findViewById(R.id.toolbar_top).setBackgroundDrawable(
				CallIDFromApk.setReSourceDrawableFromAnotherApk(
						getApplicationContext(), packageName, "navigation_bar"));

		// The reverse of DecoManage's switch: back to the list home, the side menu's.
		View buttonSwitch = findViewById(R.id.button_switch_layout);
		buttonSwitch.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "button_switch"));
		buttonSwitch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Stores "menu" through PreferenceSkin before the Inbox list opens. Accounts and
				// MessageList only test the layout choice for "grid".
				PreferenceSkin.setValue("menu", getApplicationContext());
				MessageList.actionHandleFolder(FolderList.this, mAccount,
						getString(R.string.special_mailbox_name_inbox));
				// Finished so Back from the list does not return to the grid that was switched
				// away from.
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new MenuGridAdapter(this, packageName));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept in GlobalListView so the side menu of the next list highlights the same
				// entry.
				GlobalListView.setListPosition(position);
				// The grid stays open here, unlike MessageList.openMenuItem, which finishes the
				// list for entries 1 to 7.
				MessageList.openMenuEntry(FolderList.this, mAccount, position);
			}
		});
	}

	/**
	 * One cell per entry of list_menu, with the skin drawable named at the same index of list_icon.
	 */
	private static class MenuGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private String[] labels;

		private Drawable[] icons;

		/**
		 * Icons are resolved once here, not in getView. list_icon needs at least as many entries
		 * as list_menu, or the loop throws ArrayIndexOutOfBoundsException.
		 */
		MenuGridAdapter(Context context, String packageName) {
			inflater = LayoutInflater.from(context);
			labels = context.getResources().getStringArray(R.array.list_menu);
			String[] iconNames = context.getResources().getStringArray(R.array.list_icon);
			icons = new Drawable[labels.length];
			for (int i = 0; i < labels.length; i++) {
				icons[i] = CallIDFromApk.setReSourceDrawableFromAnotherApk(context,
						packageName, iconNames[i]);
			}
		}

		public int getCount() {
			return labels.length;
		}

		public Object getItem(int position) {
			return labels[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is refilled with both icon and label on every call, so it never
			// keeps another position's content.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.folder_list_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.img)).setImageDrawable(icons[position]);
			((TextView) convertView.findViewById(R.id.folder_name)).setText(labels[position]);
			return convertView;
		}
	}
}
