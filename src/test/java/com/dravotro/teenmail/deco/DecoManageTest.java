/*
 * Tests the deco shop end to end against the test servers. The category list, the package list and
 * the preview are pages of one view flipper. Buying downloads a package's files to the SD card or
 * to internal storage and records its category and package in the local deco database. Before each
 * test, setUp signs in, recreates that database and fixes the device id and the storage state.
 * open() waits for the section list to load off the UI thread, and waitFor idles the main looper
 * so background results land.
 */
package com.dravotro.teenmail.deco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;
import com.dravotro.teenmail.ViewFliperDokomail;
import com.dravotro.teenmail.activity.FolderList;
import com.dravotro.teenmail.activity.MessageList;
import com.dravotro.teenmail.mail.compose.MessageComposeVtm;
import com.dravotro.teenmail.mail.settings.ActivitySettingsList;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import shared.ui.actionscontentview.ActionsContentView;

@RunWith(RobolectricTestRunner.class)
public class DecoManageTest {
	/**
	 * The test application. Its onCreate is run again in setUp to rebuild the database.
	 */
	private Application app;
	/**
	 * Root folder of the shop's files on external storage. The saved package files are read from
	 * below it.
	 */
	private File root;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The shop passes this static uuid on when it opens other screens, as the offline test
		// checks.
		MessageList.accountUuid = TestServers.signedIn(app).getUuid();
		// A fresh deco database, as DKMail copies it from the assets at start.
		new File(app.getString(R.string.path_root_database)).delete();
		// Must follow the delete. Otherwise rows bought in an earlier test would remain and the
		// column assertions would see them.
		app.onCreate();
		// Fixes ANDROID_ID, so anything the app derives from it is the same in every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f8a1c0e9b7d2a64");
		// Mounted storage sends purchases to the SD card. specialsAreSavedUnderTheirCategory sets
		// it to removed to take the internal path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.folder_root));
	}

	@Test
	public void purchaseThroughCategoryAndPackageSavesTheDeco() throws Exception {
		DecoManage shop = open();
		ListAdapter sections = ((ListView) shop.findViewById(R.id.list_category)).getAdapter();
		assertEquals(11, sections.getCount()); // 3 headers, 1 category row, 2 special rows, 5 packages
		// Positions: 0 header, 1 the category row, 2 the Specials header, 3 and 4 special rows, 5
		// the packages header, 6 to 10 packages. That puts "Animals" at 8.
		assertEquals("Specials", sections.getItem(2));
		assertEquals("Animals", ((Package) sections.getItem(8)).getTitle());

		ListView category = (ListView) shop.findViewById(R.id.list_category);
		// The emoji image in the category row opens that category's packages on flipper page 1.
		// They load in the background, so the wait checks for three.
		sections.getView(1, null, category).findViewById(R.id.image_emoji).performClick();
		ListView packages = (ListView) shop.findViewById(R.id.list_package);
		waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getCount() == 3);
		assertEquals(1, flipper(shop).getDisplayedChild());

		// The first package opens its preview on page 2. The web view and the thumbnail fill in
		// only once their downloads finish.
		shadowOf(packages).performItemClick(0);
		WebView web = (WebView) shop.findViewById(R.id.webview_package_review);
		ImageView thumb = (ImageView) shop.findViewById(R.id.imageView_package_review);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && thumb.getDrawable() != null);
		assertEquals(2, flipper(shop).getDisplayedChild());
		assertEquals("Smiles", DecoManage.packageNamePreview.getText().toString());
		// The preview html escapes & as &amp; inside its image url, so the expected text keeps the
		// entity.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("key=smiles&amp;type=image&amp;name=03.gif"));

		// Buying downloads the package and ends with the downloaded toast. The files then sit
		// under root in category/package folders.
		shop.findViewById(R.id.button_purchase_pakage).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.shop_deco_downloaded), ShadowToast.getTextOfLatestToast());
		// Each emoji file starts with the GIF signature, so these are stored as raw GIF data.
		for (String name : new String[] { "smiles-01.vtm", "smiles-02.vtm", "smiles-03.vtm" }) {
			assertTrue(name, startsWith(new File(root, "Emoji/smiles/" + name), "GIF8"));
		}
		// The images are written with writeWithCrypto's cipher, and decoFileWithCrypt reads them back.
		assertFalse(startsWith(new File(root, "Emoji/smiles/thumb1.png"), "\u0089PNG"));
		// decoFileWithCrypt takes a folder under root, a file name and the storage kind, and
		// returns a stream of decrypted bytes. Here they start with the PNG signature.
		assertTrue(startsWith(DataUtils.decoFileWithCrypt("Emoji/smiles", "thumb1.png", DataUtils.READ_FROM_SD_CARD, app), "\u0089PNG"));
		// The category's own image lies in the category folder, one level above the package
		// folders.
		assertTrue(startsWith(DataUtils.decoFileWithCrypt("Emoji", "image.png", DataUtils.READ_FROM_SD_CARD, app), "\u0089PNG"));
		// A missing file yields null, not an exception.
		assertNull(DataUtils.decoFileWithCrypt("Emoji", "none.png", DataUtils.READ_FROM_SD_CARD, app));
		// The SQL concatenation turns several columns into one string per row, so one array
		// compares whole rows.
		assertArrayEquals(new String[] { "1|Emoji" }, column("category", "id||'|'||title"));
		assertArrayEquals(new String[] { "1|smiles|1" }, column("package", "id||'|'||download_key||'|'||category_id"));
		// Deleting the SD card data removes the package folders too.
		assertTrue(DataUtils.deleteAllFileInFolder(DataUtils.READ_FROM_SD_CARD, app));
		assertFalse(root.exists());
	}

	@Test
	public void failedDownloadIsNeitherStoredNorReportedDone() throws Exception {
		// One-element array so the lambda can store the outcome. It stays null until the callback
		// runs.
		Boolean[] saved = { null };
		// The shop no longer has this package, so its zip is not found.
		new DownloadDeco(app, new EmojiBanner(1, "Emoji", "emoji"), new Package(9, 0, "Gone", "gone"), ok -> saved[0] = ok).execute();
		// DownloadDeco reports through the callback, so the wait ends once the value is no longer
		// null.
		waitFor(() -> saved[0] != null);
		assertEquals(false, saved[0]);
		// A file where the category folder goes: the package's files cannot be created.
		assertTrue(new File(root, "Banner").createNewFile());
		saved[0] = null;
		new DownloadDeco(app, new EmojiBanner(2, "Banner", "banner"), new Package(4, 0, "Birthday", "birthday"), ok -> saved[0] = ok).execute();
		waitFor(() -> saved[0] != null);
		assertEquals(false, saved[0]);
		// Neither failure leaves a package row.
		assertArrayEquals(new String[0], column("package", "id"));
	}

	@Test
	public void storedPackageRowFollowsItsDownloadKey() throws Exception {
		// Bought as special 11 "Hearts of the week", then as package 2 "Hearts"; "Birthday" shares no key.
		DecoDataBase.insertPackage(app, 11, 0, "Hearts of the week", "thumb.png", "thumb1.png", "thumb2.png", 1, "hearts", 2);
		DecoDataBase.insertPackage(app, 4, 0, "Birthday", "thumb.png", "thumb1.png", "thumb2.png", 2, "birthday", 2);
		DecoDataBase.insertPackage(app, 2, 0, "Hearts", "thumb.png", "thumb1.png", "thumb2.png", 1, "hearts", 2);
		// A second insert with a stored download key replaces that row, so Hearts (id 2) takes the
		// special's place and Birthday stays. The replacing row is listed last.
		assertArrayEquals(new String[] { "4|birthday|Birthday", "2|hearts|Hearts" },
				column("package", "id||'|'||download_key||'|'||title"));
	}

	@Test
	public void storedPackageAsksBeforeDownloadingAgain() throws Exception {
		// A stored Smiles package, so buying it again must ask first.
		DecoDataBase.insertPackage(app, 1, 0, "Smiles", "thumb.png", "thumb1.png", "thumb2.png", 1, "smiles",
				DataUtils.READ_FROM_SD_CARD);
		DecoManage shop = open();
		// Position 6 is the first package row. A package row opens the preview directly, without
		// the package list page.
		shadowOf((ListView) shop.findViewById(R.id.list_category)).performItemClick(6); // Packages: Smiles
		assertEquals(2, flipper(shop).getDisplayedChild());
		assertEquals("Smiles", DecoManage.packageNamePreview.getText().toString());

		shop.findViewById(R.id.button_purchase_pakage).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.check_package_in_database), shadowOf(ask).getMessage().toString());
		// The neutral button cancels, so there is no download, no toast and no Emoji folder.
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Cancel
		// This wait never succeeds, so it runs the full 5 s, giving any wrongly started download
		// time to show.
		waitFor(() -> false);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(new File(root, "Emoji").exists());

		shop.findViewById(R.id.button_purchase_pakage).performClick();
		// The negative button confirms and downloads again, and the package row stays single.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // OK
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.shop_deco_downloaded), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(root, "Emoji/smiles/smiles-01.vtm").exists());
		assertArrayEquals(new String[] { "1" }, column("package", "id"));
	}

	@Test
	public void specialsAreSavedUnderTheirCategory() throws Exception {
		// With storage removed, files go to the app's private file area under names that join the
		// folder parts with underscores, as checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // internal storage then
		DecoManage shop = open();
		ListView category = (ListView) shop.findViewById(R.id.list_category);
		// Specials row 1: special 1 "Hearts of the week" (package hearts, category 1) in the left slot.
		category.getAdapter().getView(3, null, category).findViewById(R.id.image_emoji).performClick();
		assertEquals(2, flipper(shop).getDisplayedChild());
		assertEquals("Hearts of the week", DecoManage.packageNamePreview.getText().toString());
		shop.findViewById(R.id.button_purchase_pakage).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(app.getFileStreamPath("teenmail_Emoji_hearts_hearts-04.vtm").exists());
		assertArrayEquals(new String[] { "1|Emoji" }, column("category", "id||'|'||title"));
		assertArrayEquals(new String[] { "hearts|1" }, column("package", "download_key||'|'||category_id"));
		// The right slot: special 12 "Birthday banners" (package birthday, category 2).
		ShadowToast.reset();
		// The same row is made again. The right slot is a special from another category, so buying
		// it adds that category's row.
		category.getAdapter().getView(3, null, category).findViewById(R.id.image_banner).performClick();
		assertEquals("Birthday banners", DecoManage.packageNamePreview.getText().toString());
		shop.findViewById(R.id.button_purchase_pakage).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The newer category row is listed first, and so is the newer package row.
		assertArrayEquals(new String[] { "2|Banner", "1|Emoji" }, column("category", "id||'|'||title"));
		assertArrayEquals(new String[] { "birthday|2", "hearts|1" }, column("package", "download_key||'|'||category_id"));
	}

	@Test
	public void backStepsThroughFlipperThenCloses() throws Exception {
		// With the grid skin, back at the top closes the shop. The side-menu test shows the "menu"
		// skin instead opening the menu.
		PreferenceSkin.setValue("grid", app);
		DecoManage shop = open();
		ListView category = (ListView) shop.findViewById(R.id.list_category);
		// image_banner in the category row opens the banner category, which has two packages.
		category.getAdapter().getView(1, null, category).findViewById(R.id.image_banner).performClick();
		ListView packages = (ListView) shop.findViewById(R.id.list_package);
		waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getCount() == 2);
		assertEquals(1.5, ((Package) packages.getAdapter().getItem(1)).getPrice(), 0); // a decimal price
		shadowOf(packages).performItemClick(1);
		assertEquals("Holiday", DecoManage.packageNamePreview.getText().toString());
		// Back from the preview goes to the package list (1), back again to the categories (0).
		// Back at the top then closes the shop while the flipper stays at 0.
		int[] shown = new int[3];
		for (int i = 0; i < 3; i++) {
			shop.findViewById(R.id.button_back_toolbar_top_deco).performClick();
			shown[i] = flipper(shop).getDisplayedChild();
		}
		assertArrayEquals(new int[] { 1, 0, 0 }, shown);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void sideMenuOpensComposeFoldersShopAndSettings() throws Exception {
		DecoManage shop = open();
		ActionsContentView content = (ActionsContentView) shop.findViewById(R.id.content);
		shop.findViewById(R.id.button_back_toolbar_top_deco).performClick(); // "menu" skin: back on top shows the menu
		assertTrue(content.isActionsShown());
		ListView menu = (ListView) shop.findViewById(R.id.actions);
		// Each entry gives the menu position, the expected activity and the expected folder extra,
		// null where none is carried. Positions 2 to 5 are not tapped here.
		Object[][] entries = { { 0, MessageComposeVtm.class, null }, { 1, MessageList.class, "Inbox" },
				{ 6, MessageList.class, "Trash" }, { 8, ActivitySettingsList.class, null }, { 7, DecoManage.class, null } };
		for (Object[] entry : entries) {
			shadowOf(menu).performItemClick((Integer) entry[0]);
			Intent next = shadowOf(shop).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			assertEquals(entry[2], next.getStringExtra("folder"));
		}
		assertTrue(shop.isFinishing());
	}

	@Test
	public void offlineShowsNoConnectionAndSwitchesToGrid() throws Exception {
		// Offline at start, the shop puts only the no-connection page in its flipper.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DecoManage shop = Robolectric.buildActivity(DecoManage.class).setup().get();
		assertEquals(1, flipper(shop).getChildCount());
		assertNotNull(flipper(shop).getCurrentView().findViewById(R.id.layout_no_connection_internet));

		// The offline page's switch button stores the grid skin and opens the folder grid for the
		// current account.
		shop.findViewById(R.id.button_switch_layout_on_menu).performClick();
		assertEquals("grid", PreferenceSkin.getPackagePreference("switchSkin", app));
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(FolderList.class.getName(), next.getComponent().getClassName());
		assertEquals(MessageList.accountUuid, next.getStringExtra("account"));
		assertTrue(shop.isFinishing());
	}

	private static ViewFliperDokomail flipper(DecoManage shop) {
		return (ViewFliperDokomail) shop.findViewById(R.id.viewFlipper);
	}

	private String[] column(String table, String column) {
		// The column argument may be any SQL expression over the table. The result has one string
		// per row.
		return DecoDataBase.getColumnFromDataBase(app, table, column, null);
	}

	/** The shop once its sections, fetched off the UI thread, are on the list. */
	private static DecoManage open() throws Exception {
		// Setup starts the section fetch. The adapter is set only after its result is posted to
		// the main looper.
		DecoManage shop = Robolectric.buildActivity(DecoManage.class).setup().get();
		waitFor(() -> ((ListView) shop.findViewById(R.id.list_category)).getAdapter() != null);
		return shop;
	}

	private static boolean startsWith(File file, String magic) throws Exception {
		return startsWith(new FileInputStream(file), magic);
	}

	private static boolean startsWith(InputStream stream, String magic) throws Exception {
		try (InputStream in = stream) {
			byte[] head = new byte[magic.length()];
			return in.read(head) == head.length && new String(head, "ISO-8859-1").equals(magic);
		}
	}

	/** Lets background work and the main looper run until the condition holds (or 5 s pass). */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Does not assert at the end, so callers check the outcome themselves, and waitFor(() ->
		// false) is a plain 5 s pause.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
