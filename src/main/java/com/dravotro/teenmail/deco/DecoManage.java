/*
 * Runs the decoration shop screen. It loads categories, specials and packages from the shop server
 * and shows them as sections of one list. A view flipper lets the user drill down: child 0 is that
 * section list, child 1 a category's packages, child 2 a package preview. Network loads run off
 * the UI thread, either as runnables on AsyncTask's serial executor or as AsyncTask subclasses,
 * and their results reach the views through runOnUiThread or onPostExecute. Row clicks store the
 * chosen item in the static fields selectedCategory and selectedPackage. The purchase button reads
 * these to check the local database and start a DownloadDeco task, which reports back through
 * dataDownloadCompleted. A side menu opens mail folders, compose and settings, and the toolbar and
 * buttons take their drawables from the skin package.
 */
package com.dravotro.teenmail.deco;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.loopj.android.image.SmartImageView;
import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.DKMail;
import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.Utility.Device;
import com.dravotro.teenmail.Utility.GlobalListView;
import com.dravotro.teenmail.ViewFliperDokomail;
import com.dravotro.teenmail.action.content.view.SitesAdapter;
import com.dravotro.teenmail.activity.DKMailActivity;
import com.dravotro.teenmail.activity.FolderList;
import com.dravotro.teenmail.activity.MessageList;
import com.dravotro.teenmail.mail.compose.MessageComposeVtm;
import com.dravotro.teenmail.mail.settings.ActivitySettingsList;
import com.dravotro.teenmail.register.GetJSONDataUser;
import com.dravotro.teenmail.section.list.SectionListAdapter;
import com.dravotro.teenmail.section.list.SeparatedListAdapter;
import com.dravotro.teenmail.section.list.StandardArrayAdapter;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Acts as the click listener for the toolbar back, purchase and layout-switch buttons, and as the
 * DownloadDeco listener that hears when a download finishes.
 */
public class DecoManage extends DKMailActivity implements View.OnClickListener, DownloadDeco.DownloadDecoListener {

	/**
	 * Titles of the packages opened from the package list
	 */
	public static Vector<String> folderPackage;

	/**
	 * Looked up in onCreate from MessageList.accountUuid, then handed to the compose, folder and
	 * folder-list screens that the menu and switch button open.
	 */
	private Account mAccount;

	/**
	 * Set in initView from the BASE_URL string resource.
	 */
	private static String urlBase;

	/**
	 * Static, so it outlives this activity instance. It is set by a package row click in either
	 * list, and the purchase button reads its download key and passes it to DownloadDeco.
	 */
	public static Package selectedPackage;

	/**
	 * Map key used by createItem for an entry's title.
	 */
	public static final String ITEM_TITLE = "title";

	/**
	 * Map key used by createItem for an entry's caption.
	 */
	public static final String ITEM_CAPTION = "caption";

	/**
	 * Section index of the category list
	 */
	public static final int CATEGORY = 0;

	/**
	 * Section index of the specials list, also used to pick its title from sectionTitles.
	 */
	public static final int SPECIAL = 1;

	private static int categoryType;

	private ListView listViewCategory;

	private ListView listViewPackage;

	private ListView journalListView;

	private ListView menuList;

	/**
	 * initView replaces this with the category_package string array, so the initial length of 3
	 * does not limit how many sections are built.
	 */
	private static String[] sectionTitles = new String[3];

	/**
	 * Static view that shows the title of the previewed package; both row click handlers set it.
	 */
	public static TextView packageNamePreview;

	private Button buttonBurchase;

	/**
	 * Spinner shown while GetThumbnailPackage or GetImagepreviewpackage is loading. initActions
	 * hides it at start.
	 */
	private ProgressBar loadding;
	
	/**
	 * Progress bar handed to every section adapter and to ContentWebView, which drive it while the
	 * preview page loads.
	 */
	private ProgressBar loadContentWeb;

	public static TextView packagePrice;

	private ArrayList<String> ListInput = new ArrayList<String>();
	
	private ArrayList<ArrayList<String>> ListItems = new ArrayList<ArrayList<String>>();

	/**
	 * Static reference to the preview image. The thumbnail itself is loaded by AQuery through the
	 * same view id.
	 */
	public static SmartImageView thumbnailpackage;

	/**
	 * Children used here: 0 the section list, 1 a category's package list, 2 the package preview.
	 * When there is no connection, onCreate replaces all of them with a single no-connection view.
	 */
	private ViewFliperDokomail viewFlipper;

	/**
	 * Forward pair (in-right and out-right) that nextViewFlipper applies. The left pair is applied
	 * when the back button steps the flipper back.
	 */
	private Animation mAniInRight;

	private Animation mAniOutRight;

	private Animation mAniInLeft;

	private Animation mAniOutLeft;

	/**
	 * Bound to this activity and used to load the preview thumbnail into a view by its id.
	 */
	AQuery aq = new AQuery(this);

	/**
	 * Skin layout preference read in onCreate. "menu" makes the back button toggle the side menu,
	 * and "grid" makes it leave the screen. Any other value changes neither the icon nor the
	 * behaviour.
	 */
	private String stringSwitch;

	private ImageButton buttonSwitchlayout;

	private GridView gridView;

	/**
	 * Static category passed to DownloadDeco. It is set from a clicked category, or from a
	 * placeholder built from the package's category id.
	 */
	public static EmojiBanner selectedCategory;

	/**
	 * Same "switchSkin" preference as stringSwitch, read again in initView to pick the menu item
	 * background.
	 */
	private String stringSwitchLayout;

	private Animation animationLeftToRight;

	private Animation animationRightToLeft;

	/**
	 * Sliding container that switches between the side menu (actions) and the shop content.
	 */
	private ActionsContentView actionContentView;

	private ImageButton buttonSwitchOnMenu;

	/**
	 * Spinner dialog kept up while a download runs, then dismissed in dataDownloadCompleted.
	 */
	private ProgressDialog prdConnecting;

	private RelativeLayout backgroundDownloadDeco;

	private LinearLayout boxPrice;

	private ImageButton back;

	private RelativeLayout relayoutToolbarTopMessageViewMenu;

	/**
	 * Built empty in initView. The background section runnables add sections to it, and it is only
	 * attached to listViewCategory after they have run.
	 */
	private SeparatedListAdapter sectionsAdapter;

	private StandardArrayAdapter arrayAdapter;

	private SectionListAdapter sectionAdapter;

	private ListView addJournalEntryItem;

	private WebView webView;

	/**
	 * Returns a two-entry map under ITEM_TITLE and ITEM_CAPTION. For example, createItem("A", "B")
	 * gives {title=A, caption=B}.
	 */
	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	/**
	 * initView must run before initBackground and initActions, because both use the views it looks
	 * up. stringSwitch is read first because initBackground picks the back icon from it.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		System.gc();
		setContentView(R.layout.action_deco_list);
		stringSwitch = PreferenceSkin.getPackagePreference("switchSkin",
				getApplicationContext());
		String accountUuid = MessageList.accountUuid;
		mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
		// A fresh vector on each creation, so package titles opened in an earlier instance are
		// dropped.
		folderPackage = new Vector<String>();
		prdConnecting = new ProgressDialog(this);
		mAniOutLeft = AnimationUtils.loadAnimation(getBaseContext(),R.anim.fade_out_left);
		mAniOutRight = AnimationUtils.loadAnimation(getBaseContext(),R.anim.fade_out_right);
		mAniInRight = AnimationUtils.loadAnimation(getBaseContext(),R.anim.fade_in_right);
		mAniInLeft = AnimationUtils.loadAnimation(getBaseContext(),R.anim.fade_in_left);
		initView();
		initBackground();
		initActions();
		// The fetches initView queued are not cancelled here; only the flipper's visible children
		// are swapped out.
		if (!Device.checkInternetConnect(getApplicationContext())) {
			LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View viewConnection = inflate.inflate(R.layout.no_connection_internet, null, false);
			viewFlipper.removeAllViews();
			viewFlipper.addView(viewConnection);
		}
	}

	/**
	 * Looks up the views, builds the side menu from the list_menu, list_filder and list_icon
	 * arrays, and queues the background loads that fill the section list.
	 */
	private void initView() {
		stringSwitchLayout = PreferenceSkin.getPackagePreference("switchSkin",
				getApplicationContext());
		urlBase = getResources().getString(R.string.BASE_URL);
		buttonSwitchOnMenu = (ImageButton) findViewById(R.id.button_switch_layout_on_menu);
		buttonSwitchOnMenu.setOnClickListener(this);
		animationRightToLeft = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out_right);
		animationLeftToRight = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out_left);
		actionContentView = (ActionsContentView) findViewById(R.id.content);
		actionContentView.setClickable(true);
		menuList = (ListView) findViewById(R.id.actions);
		// Menu item background drawable taken by name from the skin package chosen in the
		// "switchSkin" preference.
		Drawable backGround = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), stringSwitchLayout,
				"background_item_menu");
		SitesAdapter actionsAdapter = new SitesAdapter(
				getApplicationContext(), R.array.list_menu,R.array.list_filder,
				R.array.list_icon, backGround);
		menuList.setAdapter(actionsAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Positions 0 (compose) and 7 (this shop) leave the menu open. Every other
				// position first slides back to the content and then navigates, and both paths
				// record the position.
				if (position == 0 || position == 7) {
					GlobalListView.setListPosition(position);
				} else {
					GlobalListView.setListPosition(position);
					actionContentView.showContent();
				}
				openMenuItem(position);
			}
		});
		// Keyboard or trackball selection only records the position; it does not navigate.
		menuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0 || position == 7) {
					GlobalListView.setListPosition(position);

				} else {
					GlobalListView.setListPosition(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Restores the highlighted menu row from the position shared through GlobalListView, so
		// the menu matches the screen last opened.
		menuList.setSelection(GlobalListView.getListPosition());
		buttonSwitchOnMenu = (ImageButton) findViewById(R.id.button_switch_layout_on_menu);
		buttonSwitchOnMenu.setOnClickListener(this);
		relayoutToolbarTopMessageViewMenu = (RelativeLayout) findViewById(R.id.relayout_toolbar_top_message_view);
		backgroundDownloadDeco = (RelativeLayout) findViewById(R.id.background_download_deco);
		boxPrice = (LinearLayout) findViewById(R.id.layout_top);
		loadContentWeb = (ProgressBar) findViewById(R.id.progressBar_load_content_web);
		listViewCategory = (ListView) findViewById(R.id.list_category);
		listViewPackage = (ListView) findViewById(R.id.list_package);
		loadding = (ProgressBar) findViewById(R.id.progressBar_loading_deco);
		packageNamePreview = (TextView) findViewById(R.id.textview_package_name_review);
		packagePrice = (TextView) findViewById(R.id.textview_package_price_review);
		viewFlipper = (ViewFliperDokomail) findViewById(R.id.viewFlipper);
		webView = (WebView) findViewById(R.id.webview_package_review);
		
		back = (ImageButton) findViewById(R.id.button_back_toolbar_top_deco);
		buttonBurchase = (Button) findViewById(R.id.button_purchase_pakage);
		thumbnailpackage = (SmartImageView) findViewById(R.id.imageView_package_review);
		sectionsAdapter = new SeparatedListAdapter(this);
		
		// Section count and titles both come from this resource array.
		sectionTitles = getResources().getStringArray(R.array.category_package);
		
		// Each index of the category_package array builds one section: 0 the categories, 1 the
		// specials, 2 the package list. Its title is sectionTitles[i]. Entries past index 2 are ignored,
		// and a shorter array yields fewer sections.
		for (int i = 0; i < sectionTitles.length; i++) {
			switch (i) {
			case CATEGORY:
				// Each block fetches from the network, so it runs on AsyncTask's serial executor,
				// off the UI thread and in section order. All sections are therefore added before
				// the last block below attaches sectionsAdapter to the list on the UI thread.
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {

					@Override
					public void run() {
						try {
							String url = null;
							JSONArray arrayCate = null;
							List<HashMap<String, EmojiBanner>> row = null;
							
							// Built from BASE_URL plus "/shop/category". The result is expected to
							// be a JSON array of objects with id, title and downloadkey.
							url = getResources().getString(
									R.string.BASE_URL).concat(
									"/shop/category");

							arrayCate = GetJSONDataUser.getJSONArrayfromURL(
									url, 80, getResources().getString(
											R.string.user_agent));
							

							// A null response adds no category section; the other sections still
							// load in their own runnables.
							if (arrayCate != null) {
								ArrayList<List<HashMap<String, EmojiBanner>>> listCategory = new ArrayList<List<HashMap<String, EmojiBanner>>>();
								
								// Items are grouped two per row
								for (int i = 0; i < arrayCate.length(); i++) {
									JSONObject json = arrayCate
											.getJSONObject(i);
									HashMap<String, EmojiBanner> cell = new HashMap<String, EmojiBanner>();

									// Each cell maps the id string to an EmojiBanner, with the id
									// parsed to an int. A non-numeric id throws
									// NumberFormatException, which none of the catches below
									// handle.
									cell.put(
											json.getString("id"),
											new EmojiBanner(Integer.valueOf(json.getString("id")
													),json.getString("title"), json.getString("downloadkey")));
									// Odd indexes close the open row and even ones start a new
									// one. With 5 items: i=0 opens, i=1 closes [0,1], i=2 opens,
									// i=3 closes [2,3], and i=4 opens and, being last, is added
									// alone, giving [[0,1],[2,3],[4]].
									if (i % 2 == 1) {
										row.add(cell);
										listCategory.add(row);
										row = null;

									} else {
										row = new ArrayList<HashMap<String, EmojiBanner>>();
										row.add(cell);
										if (i == arrayCate.length() - 1) {
											listCategory.add(row);
										}
									}
								}
								
								// Called from the executor thread, not the UI thread. The list
								// only sees the sections once the last queued runnable attaches
								// sectionsAdapter.
								sectionsAdapter.addSection(
										sectionTitles[CATEGORY],
										new BaseListCategoryAdapter(
												DecoManage.this,
												DecoManage.this, listCategory, BaseListCategoryAdapter.EMOJI,
												Device.getWithHeightScreenDevices(DecoManage.this),
												webView,"",viewFlipper,listViewPackage,
												loadContentWeb));
								for (int j = 0; j < arrayCate.length(); j++) {
									sectionsAdapter.isEnabled(j);
								}
							}

						} catch (SSLPeerUnverifiedException e) {
							// Any of these failures leaves the category section out, and the
							// special and package sections are still tried.
							e.printStackTrace();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							System.out
									.print("JSONBject on load deco category");
						} catch (NullPointerException e) {
							System.out.print("Json null");
						}
					}
				});
				break;
			case SPECIAL:
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = null;
							// Fetches the "shop/package" JSON object. The package block below
							// fetches the same URL again, each block on its own.
							jsonObject = GetJSONDataUser.getJSONfromURL(
									getResources().getString(
											R.string.BASE_URL).concat(
											"shop/package"), 80, getResources()
											.getString(R.string.user_agent));
							if (jsonObject != null) {
								// Specials are paired two per row the same way as categories, so
								// an odd count leaves a last row of one.
								JSONArray specials = jsonObject.getJSONArray("special");
								ArrayList<List<HashMap<String, Special>>> rows = new ArrayList<List<HashMap<String, Special>>>();
								List<HashMap<String, Special>> row = null;
								for (int i = 0; i < specials.length(); i++) {
									JSONObject json = specials.getJSONObject(i);
									HashMap<String, Special> cell = new HashMap<String, Special>();
									// Each cell is keyed by special_id. The Special takes id as a
									// string and special_id and category_id parsed to ints.
									cell.put(
											json.getString("special_id"),
											new Special(json.getString("id"),
													Integer.valueOf(json.getString("special_id")
													),Integer.valueOf(json.getString("category_id")), 
													json.getString("title"),
													json.getString("downloadkey")));
									if (i % 2 == 1) {
										row.add(cell);
										rows.add(row);
										row = null;

									} else {
										row = new ArrayList<HashMap<String, Special>>();
										row.add(cell);
										if (i == specials.length() - 1) {
											rows.add(row);
										}
									}
								}
								// The section title comes from index SPECIAL of the resource
								// array.
								sectionsAdapter.addSection(sectionTitles[SPECIAL],
										new BaseListCategoryAdapter(
												DecoManage.this,DecoManage.this,rows,
												BaseListCategoryAdapter.SPECIAL,
												Device.getWithHeightScreenDevices(DecoManage.this),
												webView,"",viewFlipper,listViewPackage,
												loadContentWeb));
								
								
							}
						} catch (SSLPeerUnverifiedException e) {
							e.printStackTrace();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							System.out
									.print("JSONBject on load deco category");
						} catch (NullPointerException e) {
						}
					}

				});
				break;
			// Section index 2 is the flat package list.
			case 2:
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = null;
							jsonObject = GetJSONDataUser.getJSONfromURL(
									getResources().getString(
											R.string.BASE_URL).concat(
											"shop/package"), 80, getResources()
											.getString(R.string.user_agent));
							if (jsonObject != null) {
								// Unlike the other two sections, packages are not paired into
								// rows; each Package is one list item.
								JSONArray packages = jsonObject.getJSONArray("package");
								ArrayList<Package> packageList = new ArrayList<Package>();
								for (int i = 0; i < packages.length(); i++) {
									JSONObject json = packages.getJSONObject(i);
									
									// id must be an integer string and price a decimal string. A
									// NumberFormatException here drops the section, as a JSON
									// error does.
									packageList.add(new Package(Integer.valueOf(json.getString("id")), 
													Double.valueOf(json.getString("price")), 
													json.getString("title"),
													json.getString("downloadkey"),
													json.getString("category_id")));
								}
								// The section title comes from index 2 of the resource array.
								sectionsAdapter.addSection(sectionTitles[2],
												new BaseListCategoryAdapter(
														DecoManage.this, DecoManage.this,packageList,
														BaseListCategoryAdapter.PACKAGE,
														Device.getWithHeightScreenDevices(DecoManage.this),
														webView,"",viewFlipper,listViewPackage,
														loadContentWeb));
							}
						} catch (SSLPeerUnverifiedException e) {
							e.printStackTrace();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException | NumberFormatException e) {
							System.out.print("JSONBject on load deco category");
						} catch (NullPointerException e) {
						}
					}

				});
				break;
			}
			
		}
		// setAdapter touches the ListView, so it is posted to the UI thread.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listViewCategory.setAdapter(sectionsAdapter);
					}
				});
			}
		});
	}

	/**
	 * Each drawable is looked up by name in the skin package stored under "packageSkin". The back
	 * icon depends on stringSwitch: "menu" uses bt_menu, "grid" uses bt_back_event, and any other
	 * value keeps the layout's own.
	 */
	private void initBackground() {
		View v = findViewById(R.id.shop_deco_top_bar);
		String packageName = PreferenceSkin.getPackagePreference("packageSkin",
				getApplicationContext());
		v.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "navigation_bar"));
		if ("menu".equals(stringSwitch)) {
			back.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
					getApplicationContext(), packageName, "bt_menu"));
		}
		if ("grid".equals(stringSwitch)) {
			back.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
					getApplicationContext(), packageName, "bt_back_event"));
		}
		buttonBurchase.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "bt_purchase"));
		backgroundDownloadDeco.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "inbox_bg"));
		boxPrice.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "box_price"));
		menuList.setSelector(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "background_item_menu"));
		menuList.setDivider(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "menu_divider"));
		relayoutToolbarTopMessageViewMenu.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(
				getApplicationContext(), packageName, "search_menu"));
		buttonSwitchOnMenu.setBackgroundDrawable(CallIDFromApk
				.setReSourceDrawableFromAnotherApk(getApplicationContext(),
						packageName, "button_switch"));
	}

	/**
	 * Wires the list and button listeners, hides the loading spinner until a fetch starts, and
	 * sets up the download dialog's style and text.
	 */
	private void initActions() {
		listViewCategory.setOnItemClickListener(new CategoryItemClick());
		listViewCategory.setDivider(null);
		listViewPackage.setOnItemClickListener(new PackageItemClick());
		back.setOnClickListener(this);
		buttonBurchase.setOnClickListener(this);
		loadding.setVisibility(View.GONE);
		prdConnecting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prdConnecting
				.setMessage(getString(R.string.shop_deco_downloading));
	}

	/**
	 * Toggles between the side menu and the content.
	 */
	public void onActionsButtonClick(final View view) {
		if (actionContentView.isActionsShown()) {
			actionContentView.showContent();
		} else {
			actionContentView.showActions();
		}
	}

	/**
	 * Shown when the package is already in the local database. OK downloads it again, and Cancel
	 * closes the dialog without action.
	 */
	private void showAlert(final String messager) {
		AlertDialog.Builder buil = new AlertDialog.Builder(this);
		buil.setMessage(messager);
		buil.setNegativeButton(getString(R.string.shop_deco_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadDeco();
					}
				});
		buil.setNeutralButton(getString(R.string.shop_deco_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		buil.show();
	}

	/**
	 * Shows the dialog unless it is already up. The DownloadDeco task starts only when a category
	 * has been chosen, and it reports back to this activity as its listener.
	 */
	private void downloadDeco() {
		if (!prdConnecting.isShowing()) {
			prdConnecting.show();
		}
		if (selectedCategory != null) {
			DownloadDeco dowload = new DownloadDeco(
					getApplicationContext(), selectedCategory,
					selectedPackage, this);
			dowload.execute();
		}
	}

	/**
	 * Steps the flipper forward with the right-side animations, for example from the category list
	 * (0) to the package list (1).
	 */
	private void nextViewFlipper() {
		viewFlipper.setInAnimation(mAniInRight);
		viewFlipper.setOutAnimation(mAniOutRight);
		viewFlipper.showNext();
	}

	/**
	 * Switch button: stores "grid" as the skin preference, opens the folder list and closes this
	 * screen. Purchase: checks the connection and the local database, then downloads. Back:
	 * described below.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_switch_layout_on_menu:
			overridePendingTransition(R.anim.fade_in_right,
					R.anim.fade_out_right);
			PreferenceSkin.setValue("grid", getApplicationContext());
			FolderList.actionHandleAccount(this, mAccount);
			finish();
			break;
		case R.id.button_purchase_pakage:
			if (Device.checkInternetConnect(getApplicationContext())) {
				
				// Reads the id column of local "package" rows whose download_key equals the
				// selected key. Single quotes are doubled so the key stays inside the SQL string
				// literal, for example a'b becomes 'a''b'. selectedPackage is dereferenced, so a
				// package must have been chosen before this button is used.
				String[] checkPackage = DecoDataBase.getColumnFromDataBase(
						getApplicationContext(),
						"package",
						"id",
						"download_key='"
								+ String.valueOf(selectedPackage.getDownloadKey()).replace("'", "''") + "'");
				// Any matching row means the package was downloaded before, so the user confirms
				// before it is fetched again.
				if (checkPackage.length > 0) {
					showAlert(getResources().getString(
							R.string.check_package_in_database));
				} else {
					downloadDeco();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_connection_internet),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button_back_toolbar_top_deco:
			System.gc();
			View viewChild = viewFlipper.getCurrentView();
			// A flipper child without an id (View.NO_ID) means a drill-down page is showing, so
			// back steps the flipper instead of leaving. In the SPECIAL and PACKAGE modes of
			// BaseListCategoryAdapter, rows open the preview at child 2 directly, so
			// back jumps to child 0 rather than to the package list.
			if (viewChild.getId() == View.NO_ID) {
				viewFlipper.setInAnimation(mAniInLeft);
				viewFlipper.setOutAnimation(mAniOutLeft);
				if(BaseListCategoryAdapter.categoryType == BaseListCategoryAdapter.PACKAGE || 
						BaseListCategoryAdapter.categoryType == BaseListCategoryAdapter.SPECIAL){	
					viewFlipper.setDisplayedChild(0);
				} else {
					viewFlipper.showPrevious();
				}
			} else {
				// On the top-level page, back follows the skin layout: "menu" toggles the side
				// menu and "grid" leaves the screen.
				if ("menu".equals(stringSwitch)) {
					onActionsButtonClick(v);
				}
				if ("grid".equals(stringSwitch)) {
					back();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the screen with the left-fade transition.
	 */
	public void back() {
		finish();
		this.overridePendingTransition(R.anim.fade_in_left,
				R.anim.fade_out_left);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	public void dataDownloadCompleted(boolean saved) {
		prdConnecting.dismiss();
		Toast.makeText(getApplicationContext(),
				getString(saved ? R.string.shop_deco_downloaded : R.string.shop_deco_download_failed),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads the packages of one category into the package list, then advances the flipper from the
	 * category list, if it still shows, once the fetch finishes.
	 */
	private class GetThumbnailPackage extends
			AsyncTask<String, DecoPackageListAdapter, JSONArray> {
		/**
		 * Raw response of the last URL fetched, read by the UI runnable and returned as the task
		 * result.
		 */
		private JSONArray packages;

		private DecoPackageListAdapter adapter;

		/**
		 * Backing list of the package adapter. Items added to it show once notifyDataSetChanged
		 * runs.
		 */
		private ArrayList<Package> listPac = new ArrayList<Package>();

		/**
		 * Returns the same list object the adapter is built on, not a copy, so later additions
		 * reach the list view.
		 */
		public ArrayList<Package> getPackages() {
			return listPac;
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			// Each URL overwrites packages, so the returned value is the result of the last URL,
			// even if that result is null.
			for (String url : params) {
				try {
					packages = GetJSONDataUser.getJSONArrayfromURL(url,
							80, getResources().getString(
									R.string.user_agent));
					if (packages != null) {
						// The count is captured before posting, and the items are added on the UI
						// thread because listPac is the adapter's backing list.
						final int count = packages.length();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < count; i++) {
									try {
										JSONObject onject = packages
												.getJSONObject(i);
										// Price may be a decimal. An item with missing JSON keys
										// or a non-integer id is skipped while the rest are still
										// added.
										listPac.add(new Package(
												Integer.parseInt(onject
														.getString("id")),
												Double.parseDouble(onject
														.getString("price")),
												onject.getString("title"),
												onject.getString("downloadkey")));
									} catch (JSONException | NumberFormatException e) {
										e.printStackTrace();
									}
								}
								// Runs after every item has been tried, so the list refreshes once
								// per response.
								adapter.notifyDataSetChanged();
								if (loadding != null) {
									loadding.setVisibility(View.GONE);
								}
							}
						});

					}

				} catch (SSLPeerUnverifiedException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}
			return packages;
		}

		/**
		 * Runs on the UI thread before doInBackground. The adapter exists and is attached before
		 * the posted runnable calls notifyDataSetChanged on it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadding != null) {
				loadding.setVisibility(View.VISIBLE);
			}
			adapter = new DecoPackageListAdapter(DecoManage.this,
					getPackages(),Device.getWithHeightScreenDevices(DecoManage.this));
			listViewPackage.setAdapter(adapter);

		}

		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			// The category click already shows the package list; only the category list advances.
			if (viewFlipper.getDisplayedChild() == 0) {
				nextViewFlipper();
			}
		}

	}

	/**
	 * Fetches the JSON list of preview images for one package, then hands it to ContentWebView to
	 * render into the preview web view.
	 */
	private class GetImagepreviewpackage extends
			AsyncTask<String, BaseListCategoryAdapter, JSONArray> {
		private JSONArray images;

		@Override
		protected JSONArray doInBackground(String... params) {
			for (String url : params) {
				try {
					// As in GetThumbnailPackage, only the last URL's result is kept.
					images = GetJSONDataUser.getJSONArrayfromURL(url,
							80, getResources().getString(
									R.string.user_agent));

				} catch (SSLPeerUnverifiedException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}
			return images;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (loadding != null) {
				loadding.setVisibility(View.VISIBLE);
			}
		}

		protected void onPostExecute(JSONArray result) {
			if (loadding != null) {
				loadding.setVisibility(View.GONE);
			}
			// A null result leaves the web view as it was; the spinner is hidden either way.
			if (result != null) {
				ContentWebView content = new ContentWebView(
						getApplicationContext(), webView, result,loadContentWeb);
				content.setContentForWeb();
			}
			super.onPostExecute(result);
		}
	}

	/********************************** CLASS INNER **********************************/

	/************************ ITEM CLICK ************************/
	
	private class PackageItemClick implements AdapterView.OnItemClickListener {

		/**
		 * Handles rows of the package list on flipper page 1, which GetThumbnailPackage fills.
		 */
		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				final int position, long id) {

			// Child 2 is the preview page. selectedPackage set here is the package the purchase button
			// checks and downloads.
			viewFlipper.setDisplayedChild(2);
			packageNamePreview.setText(((Package) parent
					.getItemAtPosition(position)).getTitle());
			// The title is appended on every click, so opening the same package twice stores it
			// twice.
			folderPackage.add(((Package) parent.getItemAtPosition(position))
					.getTitle());
			selectedPackage = ((Package) parent.getItemAtPosition(position));
			// The thumbnail URL uses the package's download key, and the image-list URL below uses
			// its numeric id.
			String url = getResources().getString(R.string.BASE_URL).concat(
					"shop/thumb?key=" +

					((Package) parent.getItemAtPosition(position))
							.getDownloadKey() + "&type=shop");
			GetImagepreviewpackage getImageWeb = new GetImagepreviewpackage();
			String urlImage = getResources().getString(R.string.BASE_URL).concat(
					"shop/image?package=" +

					((Package) parent.getItemAtPosition(position))
							.getId());
			// Two loads then run side by side: the image JSON through the AsyncTask and the
			// thumbnail through AQuery.
			getImageWeb.execute(urlImage);
			aq.id(R.id.imageView_package_review).image(url);

		}

	}

	/**
	 * Handles rows of the section list. Which object a row yields comes from the section adapters.
	 * Only a Package opens a preview here; a Special matches the outer test but does nothing else,
	 * and other types are ignored.
	 */
	private class CategoryItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// A category opens page 1 at once, and GetThumbnailPackage then loads the category's
			// packages into it using the id in the cat query.
			if (parent.getItemAtPosition(position) instanceof EmojiBanner) {
				selectedCategory = (EmojiBanner) parent.getItemAtPosition(position);
				viewFlipper.setDisplayedChild(1);
				GetThumbnailPackage getThumbailpackage = new GetThumbnailPackage();
				getThumbailpackage
						.execute(getResources()
								.getString(R.string.BASE_URL)
								.concat(
										"shop/package?cat="
												+ ((EmojiBanner) parent
														.getItemAtPosition(position))
														.getId()));
			} else if (parent.getItemAtPosition(position) instanceof Special
					|| parent.getItemAtPosition(position) instanceof Package) {
				if (parent.getItemAtPosition(position) instanceof Package) {
					selectedPackage = (Package) parent.getItemAtPosition(position);
					// Only category id "1" maps to the Emoji category, and any other id maps to
					// Banner. The placeholder has an empty download key and is what downloadDeco
					// receives as selectedCategory.
					if ("1".equals(selectedPackage.getCategoryID())) {
						selectedCategory = new EmojiBanner(1, "Emoji", "");
					} else {
						selectedCategory = new EmojiBanner(2, "Banner", "");
					}
					viewFlipper.setDisplayedChild(2);
					packageNamePreview.setText(selectedPackage.getTitle());
					String url = getResources().getString(R.string.BASE_URL)
							.concat(
									"shop/thumb?key="
											+ ((Package) parent
													.getItemAtPosition(position))
													.getDownloadKey()
											+ "&type=shop");
					GetImagepreviewpackage getImageWeb = new GetImagepreviewpackage();
					String urlImage = getResources()
							.getString(R.string.BASE_URL)
							.concat(
									"shop/image?package="
											+ ((Package) parent
													.getItemAtPosition(position))
													.getId());
					getImageWeb.execute(urlImage);
					aq.id(R.id.imageView_package_review)
							.image(url);
				}

			}
			
		}
	}

	/**
	 * Sets DKMail.MENU_ITEM to the clicked position. 0 opens compose; 1 to 6 open the inbox, sent,
	 * template, drafts, spam and trash folders by their localized names; 7 restarts this shop; 8
	 * opens settings. Positions outside 0 to 8 do nothing.
	 */
	public void openMenuItem(int position){
		switch (position) {
		case 0:
			DKMail.MENU_ITEM = 0;
			overridePendingTransition(R.anim.fade_in_bot,R.anim.fade_out_bot);
			MessageComposeVtm.actionCompose(this, mAccount);
			break;
		case 1:
			DKMail.MENU_ITEM = 1;
			MessageList.actionHandleFolder(this, mAccount, this.getResources()
					.getString(R.string.special_mailbox_name_inbox));
			
			break;
		case 2:
			DKMail.MENU_ITEM = 2;
			MessageList.actionHandleFolder(this, mAccount, this.getResources()
					.getString(R.string.special_mailbox_name_sent));
			
			break;
		case 3:
			DKMail.MENU_ITEM = 3;
			MessageList.actionHandleFolder(this, mAccount, this.getResources()
					.getString(R.string.special_mailbox_name_templet));
			
			break;
		case 4:
			DKMail.MENU_ITEM = 4;
			MessageList.actionHandleFolder(this, mAccount, this.getResources()
					.getString(R.string.special_mailbox_name_drafts));
			
			break;
		case 5:
			DKMail.MENU_ITEM = 5;
			MessageList.actionHandleFolder(this, mAccount, this.getResources()
					.getString(R.string.special_mailbox_name_spam));
			
			break;
		case 6:
			DKMail.MENU_ITEM = 6;
			MessageList.actionHandleFolder(this, mAccount, this.getResources()
					.getString(R.string.special_mailbox_name_trash));
			
			break;
		case 7:
			DKMail.MENU_ITEM = 7;
			overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
			Intent intent = new Intent(this,
					DecoManage.class);
			// Starts a fresh shop screen and finishes this one, so the back stack keeps a single
			// instance.
			startActivity(intent);
			finish();
			break;
		case 8:
			DKMail.MENU_ITEM = 8;
			overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_right);
			Intent i  = new Intent(this,ActivitySettingsList.class);
			// Settings opens without finishing this screen, so going back returns here.
			startActivity(i);
			break;
		}
	}
}
