/*
 * Shows the settings screen, repaints it from the chosen skin package on every resume, and routes
 * taps on its back button and rows to dialogs, web pages, password change or logout. A ViewFlipper
 * holds the pages: the back button steps back one page at a time and finishes only from page 0.
 * Item clicks on flipper page 2 download a server theme through DownloadTask, which calls back
 * onThemeDownloadListener to install the file. Item clicks on other pages apply an installed skin
 * at once and call onResume so initBackground repaints. onCreate must run initView before
 * initActions and any resume, because those use the views initView looks up.
 */
package com.dravotro.teenmail.mail.settings;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.DKMail;
import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.Utility.Device;
import com.dravotro.teenmail.activity.Accounts;
import com.dravotro.teenmail.activity.DKMailActivity;
import com.dravotro.teenmail.activity.PvicacyPolicy;
import com.dravotro.teenmail.register.GetJSONDataUser;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.ListAdappterSkin;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back button and rows, as item listener for both skin
 * lists, and as the completion callback that DownloadTask invokes.
 */
@SuppressLint("WorldReadableFiles")
public class ActivitySettingsList extends DKMailActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DownloadTask.ThemeDownloaded {

	// view main
	private ViewFlipper mViewFliper;
	private Button btnBack;
	private TableRow tbrThemes, tbrHelp, tbrChangePass, tbrLogout, tbrPrivate,
			tbrTerm;
	private RelativeLayout background;
	private LinearLayout backgroundSkin;
	private TextView txtView_themes_focus;
	/**
	 * Dialog position of the chosen skin, stored by PreferenceSkin.setSkin when the dialog is
	 * accepted.
	 */
	private int skinItem;

	/**
	 * Loaded once in initVar; the Left pair animates the flipper when the back button returns to
	 * the previous page.
	 */
	private Animation mAniOutLeft, mAniOutRight, mAniInRight, mAniInLeft;

	// skin
	private ListAdappterSkin skinAdapter;
	/**
	 * Pending skin choice, filled by a list or dialog click and passed to PreferenceSkin.setSkin
	 * together with the position.
	 */
	private String packageSkin, skinLabel;
	private ListView listSkinInstallted, listSkinFromServer;
	private ProgressBar progressDownload;

	/**
	 * Replaced by each DownloadTheme result.
	 */
	private ThemeFromServerAdapter mThemeServerAdapter;

	private RelativeLayout layoutSkinFromServer;

	private String label;

	/**
	 * Inflated once in initView with a null parent, so layout parameters on its XML root are not
	 * applied.
	 */
	private View connectionInternet;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		System.gc();
		// The layout must be set before initView, since findViewById only finds views in the
		// inflated content.
		setContentView(R.layout.account_setting_dokomail);
		initVar();
		initView();
		initActions();
	}

	private void initVar() {
		mAniOutLeft = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.fade_out_left);
		mAniOutRight = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.fade_out_right);
		mAniInRight = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.fade_in_right);
		mAniInLeft = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.fade_in_left);
	}

	/**
	 * initView
	 * */
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_setting_back);
		tbrThemes = (TableRow) findViewById(R.id.tableRow_themes);
		tbrHelp = (TableRow) findViewById(R.id.tableRow_help);
		tbrChangePass = (TableRow) findViewById(R.id.tableRow_change_password);
		tbrLogout = (TableRow) findViewById(R.id.tableRow_logout);
		tbrPrivate = (TableRow) findViewById(R.id.tableRow_privacy_policy);
		tbrTerm = (TableRow) findViewById(R.id.tableRow_term_of_service);
		txtView_themes_focus = (TextView) findViewById(R.id.txtView_themes_focus);
		// Starts with the one-argument PreferenceSkin lookup; item clicks and dialog accepts later
		// overwrite it with the skin label.
		txtView_themes_focus.setText(PreferenceSkin
				.getPackagePreference(getApplicationContext()));
		mViewFliper = (ViewFlipper) findViewById(R.id.viewFlipperAccountSettingPurchaseDkoin);
		listSkinInstallted = (ListView) findViewById(R.id.list_item_skin_installed);
		// Both lists share this listener; onItemClick tells them apart by the flipper's displayed
		// page, not by which list fired.
		listSkinInstallted.setOnItemClickListener(this);

		listSkinFromServer = (ListView) findViewById(R.id.list_skin_from_server);
		listSkinFromServer.setOnItemClickListener(this);
		progressDownload = (ProgressBar) findViewById(R.id.progressBarDownloadThem);
		background = (RelativeLayout) findViewById(R.id.backgroundSetting);
		backgroundSkin = (LinearLayout) findViewById(R.id.backgroundSettingSkin);
		layoutSkinFromServer = (RelativeLayout) findViewById(R.id.layout_load_skin);

		// create view connect internet
		LayoutInflater inflate = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		connectionInternet = inflate.inflate(
				R.layout.no_connection_internet_skin, null, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a skin applied elsewhere (or via the direct onResume calls
		// below) repaints the screen.
		initBackground();
	}

	/** initBackground */
	private void initBackground() {
		// Each drawable is looked up by resource name inside the skin package stored under
		// "packageSkin" and set as a view background.
		Drawable dr;
		ImageView imgAcc = (ImageView) findViewById(R.id.imageView_account);
		ImageView imgPolicy = (ImageView) findViewById(R.id.imageView_policy);
		ImageView imgThemes = (ImageView) findViewById(R.id.imageView_themes);
		ImageView imgNotifi = (ImageView) findViewById(R.id.imageView_notifications);
		ImageView imgHelp = (ImageView) findViewById(R.id.imageView_help);
		ImageView imgAbout = (ImageView) findViewById(R.id.imageView_about_dokomail);

		ImageView imgArrowAcc = (ImageView) findViewById(R.id.setting_acc_arrow);

		ImageView imgArrowPolicy = (ImageView) findViewById(R.id.setting_policy_arrow);

		ImageView imgArrowThemes = (ImageView) findViewById(R.id.setting_themes_arrow);
		ImageView imgArrowNoti = (ImageView) findViewById(R.id.setting_noti_arrow);
		ImageView imgArrowhelp = (ImageView) findViewById(R.id.setting_help_arrow);
		ImageView imgArrowAbout = (ImageView) findViewById(R.id.setting_about_arrow);

		TextView txtTitle = (TextView) findViewById(R.id.txt_setting_title);

		// set backgrounds from the selected skin package
		String packageName = PreferenceSkin.getPackagePreference("packageSkin",
				getApplicationContext());
		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "login_bg");
		this.getWindow().setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "bt_back_event");
		btnBack.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "st_themes");
		imgAcc.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "st_help");
		imgPolicy.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "st_policy");
		imgThemes.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "st_policy");
		imgNotifi.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "st_account");
		imgHelp.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "st_account");
		imgAbout.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "navigation_bar");
		txtTitle.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "table_mid_custom");
		tbrHelp.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "table_bot_custom");
		tbrChangePass.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "table_top_custom");
		tbrThemes.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "table_bot_custom");
		tbrLogout.setBackgroundDrawable(dr);

		// One lookup serves all six row arrows.
		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "arrow_setting");
		imgArrowAcc.setBackgroundDrawable(dr);
		imgArrowPolicy.setBackgroundDrawable(dr);
		imgArrowThemes.setBackgroundDrawable(dr);
		imgArrowNoti.setBackgroundDrawable(dr);
		imgArrowhelp.setBackgroundDrawable(dr);
		imgArrowAbout.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "register_bg");
		background.setBackgroundDrawable(dr);

		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "inbox_bg");
		backgroundSkin.setBackgroundDrawable(dr);

	}

	/**
	 * initActions
	 * */
	private void initActions() {
		btnBack.setOnClickListener(this);
		tbrThemes.setOnClickListener(this);
		tbrHelp.setOnClickListener(this);
		tbrChangePass.setOnClickListener(this);
		tbrLogout.setOnClickListener(this);
		tbrPrivate.setOnClickListener(this);
		tbrTerm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_back:
			// Page 0 is the main settings list; on any deeper page the button goes back one page
			// with the left-hand animations.
			if (mViewFliper.getDisplayedChild() == 0) {
				finish();
				// Set after finish so the exit transition uses these animations instead of the
				// default ones.
				overridePendingTransition(R.anim.fade_in_left,
						R.anim.fade_out_left);
			} else {
				System.gc();
				mViewFliper.setInAnimation(mAniInLeft);
				mViewFliper.setOutAnimation(mAniOutLeft);
				mViewFliper.showPrevious();
			}
			break;
		case R.id.tableRow_themes:
			// The themes row shows an informational alert.
			showAlert(getResources().getString(R.string.change_skin_alert));
			break;
		case R.id.tableRow_help:
			// The device language code goes into the help query; for an English locale it carries
			// lang=en.
			String language = Locale.getDefault().getLanguage();
			Log.w("Language of help", language);
			// Type 0 is passed with the remote help address, type 1 with the bundled asset pages
			// below.
			setHelp(getResources().getString(R.string.setting_help), 0,
					"http://api.mail-help.example/help?lang=" + language
							+ "&device=android");
			break;
		case R.id.tableRow_term_of_service:
			String lang = Locale.getDefault().getLanguage();
			// Only a Vietnamese locale ("vi") gets the _vi page; every other language falls back
			// to _en.
			if ("vi".equals(lang)) {
				setHelp(getResources().getString(R.string.setting_term_of_service),
					1, "file:///android_asset/assets/privacyandpolicy/term/dokomail-term_vi.html");
			} else {
				setHelp(getResources().getString(R.string.setting_term_of_service),
					1, "file:///android_asset/assets/privacyandpolicy/term/dokomail-term_en.html");
			}
			break;
		case R.id.tableRow_privacy_policy:
			String lan = Locale.getDefault().getLanguage();
			if ("vi".equals(lan)) {
				setHelp(getResources().getString(R.string.setting_privacy_policy),
					1, "file:///android_asset/assets/privacyandpolicy/privacy/dokomail-privacy_vi.html");
			} else {
				setHelp(getResources().getString(R.string.setting_privacy_policy),
					1, "file:///android_asset/assets/privacyandpolicy/privacy/dokomail-privacy_en.html");
			}
			break;
		case R.id.tableRow_change_password:
			moveActivity(ActivitySettingChangePassword.class);
			break;
		case R.id.tableRow_logout:
			logout();
			break;
		}

	}

	/**
	 * Single "Ok" button with an empty handler; clicking it only dismisses the dialog.
	 */
	private void showAlert(final String message) {
		AlertDialog.Builder buil = new AlertDialog.Builder(this);
		buil.setMessage(message);
		buil.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		buil.show();
	}

	/**
	 * Hands title, type and url to PvicacyPolicy as intent extras, which that activity reads.
	 */
	private void setHelp(String title, int type, String url) {
		overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
		Intent intent;
		intent = new Intent(getApplicationContext(), PvicacyPolicy.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void moveActivity(Class newActivity) {
		Intent i = new Intent(this, newActivity);
		startActivity(i);
		// Called after startActivity so the animations apply to the transition just started.
		overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
	}

	/**
	 * Delete cache for this application
	 * */
	private static void trimCache(Context context) {
		Context context1;
		try {
			// Opens a context for the app's own package name to reach its cache directory; errors
			// while deleting are swallowed, and a missing package only prints a stack trace.
			context1 = context.createPackageContext("com.dravotro.teenmail",
					Context.CONTEXT_INCLUDE_CODE
							| Context.CONTEXT_IGNORE_SECURITY);
			try {
				File dir = context1.getCacheDir();
				if (dir != null && dir.isDirectory()) {
					deleteDir(dir);
				}
			} catch (Exception e) {
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Depth-first: children are removed before their directory, because File.delete fails on a
	 * non-empty directory. For cache/a/b.txt it deletes b.txt, then a, then cache. The first
	 * failed child stops the walk and returns false, leaving later entries in place. A plain file
	 * skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));

				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	@Override
	public void onBackPressed() {
		// The transition is overridden after the default back handling has finished the activity.
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
		System.gc();
	}

	/**
	 * Open list skin from the ALert Dialog
	 * */
	private void openListSkin() {
		// Defaults to this app's own package until the user picks a skin in the dialog.
		packageSkin = getPackageName();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources()
				.getString(R.string.package_skin_choose));
		// The stored position is both the adapter's initial check mark and the dialog's
		// preselected item.
		final int selected = PreferenceSkin
				.getPosisionPackagePreference(getApplicationContext());
		// runOnUiThread executes at once when already on the UI thread, so skinAdapter exists
		// before setSingleChoiceItems reads it below.
		runOnUiThread(new Runnable() {

			public void run() {
				List<ApplicationInfo> installedSkins = Device
						.getAllSkininstalled(getApplicationContext());
				ArrayList<ApplicationInfo> array = new ArrayList<ApplicationInfo>(
						installedSkins);
				skinAdapter = new ListAdappterSkin(getApplicationContext(), array,
						selected);
				listSkinInstallted.setAdapter(skinAdapter);
			}
		});

		// A choice only updates the pending fields and check mark; the accept button persists them
		// and repaints through onResume, while cancel leaves preferences untouched.
		builder.setSingleChoiceItems(skinAdapter, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						skinItem = which;
						skinAdapter.setCheckedItem(which);
						packageSkin = ((ApplicationInfo) skinAdapter.getItem(which)).packageName;
						skinLabel = CallIDFromApk.getSkinNameString(
								getApplicationContext(),
								(ApplicationInfo) skinAdapter.getItem(which));
						skinAdapter.notifyDataSetChanged();
					}
				})
				.setPositiveButton(
						getResources().getString(R.string.dialog_accept),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								PreferenceSkin.setSkin(packageSkin, skinItem,
										getApplicationContext(), skinLabel);
								txtView_themes_focus.setText(skinLabel);
								dialog.dismiss();
								// Called directly to rerun initBackground with the newly stored
								// skin package.
								onResume();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

	}

	/**
	 * Asks for confirmation; only the positive button goes on to logoutAccount.
	 */
	private void logout() {
		label = PreferenceSkin
				.getNotificationPreference(getApplicationContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_logut);
		builder.setPositiveButton(
				getResources().getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						logoutAccount();
						dialog.dismiss();
					}
				})
				.setNegativeButton(
						getResources().getString(R.string.dialog_cancels),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Action logout account
	 */
	private void logoutAccount() {

		// Application data is cleared first, then only the first stored account is deleted, if
		// any.
		DKMail.getInstance().clearApplicationData();
		try {
			Account[] account = Preferences.getPreferences(this).getAccounts();
			// A null or empty account array deletes nothing and continues to the process calls.
			if (account != null && account.length > 0) {
				Preferences.getPreferences(this).deleteAccount(account[0]);
			}

			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.killBackgroundProcesses(getPackageName());
			android.os.Process.killProcess(android.os.Process.myPid());
			android.os.Process.sendSignal(android.os.Process.myPid(),
					android.os.Process.SIGNAL_KILL);
			Accounts.actionLaunch(this.getParent());
		} catch (Exception e) {
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} finally {
			// The finally block runs whatever the try block throws, starting Accounts with
			// CLEAR_TOP and an EXIT extra before this activity finishes.
			Intent startMain = new Intent(this, Accounts.class);
			startMain.setAction(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_DEFAULT);
			startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startMain.putExtra("EXIT", true);
			startActivity(startMain);
		}
		finish();
	}

	/**
	 * Fetches a JSON array of server themes off the main thread from the URL in params[0], with
	 * port 80 and the app user agent passed to GetJSONDataUser. On an SSL peer or resource error
	 * the result stays null and is still handed to a new ThemeFromServerAdapter.
	 */
	class DownloadTheme extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray jsoArr = null;
			try {
				jsoArr = GetJSONDataUser.getJSONArrayfromURL(params[0], 80,
						getResources().getString(R.string.user_agent));

			} catch (SSLPeerUnverifiedException e) {
				e.printStackTrace();
			}
			catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

			return jsoArr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar field is checked for null before use here and in onPostExecute.
			if (progressDownload != null) {
				progressDownload.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if (progressDownload != null) {
				progressDownload.setVisibility(View.GONE);
			}
			mThemeServerAdapter = new ThemeFromServerAdapter(
					getBaseContext(), result, ActivitySettingsList.this);
			listSkinFromServer.setAdapter(mThemeServerAdapter);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Page 2 holds the server theme list. Each item's "themename" becomes the saved file name,
		// and its "themekey" goes into the download query with type=apk.
		if (mViewFliper.getDisplayedChild() == 2) {
			try {
				JSONObject theme = (JSONObject) parent.getAdapter().getItem(
						position);
				// This activity is registered as listener before execute, since DownloadTask calls
				// the listener when it finishes successfully.
				DownloadTask mDownload = new DownloadTask(getBaseContext(),
						theme.getString("themename"));
				mDownload.setOnThemeDownloadListener(this);
				mDownload.execute(getString(R.string.url_api_theme)
						+ "download?key=" + theme.getString("themekey")
						+ "&type=apk");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Installed skins apply immediately: the position, package and label are stored, the
			// label shown, and onResume repaints.
			skinAdapter.setCheckedItem(position);
			packageSkin = ((ApplicationInfo) skinAdapter.getItem(position)).packageName;
			skinLabel = CallIDFromApk.getSkinNameString(getApplicationContext(),(ApplicationInfo) skinAdapter.getItem(position));

			skinAdapter.notifyDataSetChanged();
			PreferenceSkin.setSkin(packageSkin, position,getApplicationContext(), skinLabel);
			txtView_themes_focus.setText(skinLabel);
			onResume();
		}
	}

	@Override
	public void onThemeDownloadListener(String fileName) {
		// fileName already ends in ".apk" from DownloadTask; it is appended to the root-folder
		// string resource to form the install path.
		String path = getString(R.string.path_folder_root_intenal_memory)
				+ fileName;
		Log.w("Theme file", path);
		Device.installFileSkinFromServer(ActivitySettingsList.this, path);
	}

}
