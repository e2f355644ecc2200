/*
 * Stores and loads deco files either under a root folder on external storage or as flat, prefixed
 * names in app-private internal storage, chosen by an int storage type. Writes go through
 * saveFile, which returns an open stream. writeWithCrypto encrypts a byte buffer with an AES key
 * made from the device's ANDROID_ID plus a resource string, and decoFileWithCrypt reverses it
 * through openFile, so a stored file decrypts only where ANDROID_ID is the same. unZipDeco
 * extracts a downloaded archive entry by entry through saveFile without encryption. Other helpers
 * list, check and delete these files and copy the bundled database from assets.
 */
package com.dravotro.teenmail.deco;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.mail.settings.ActivitySettingsList;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DataUtils {
	/**
	 * The SAVE_ and READ_ constants share the values 1 and 2, so callers such as DownloadDeco pass
	 * a READ_ constant to the save methods and it selects the same storage.
	 */
	private static final int SAVE_TO_INTERNAL = 1;
	private static final int SAVE_TO_SD_CARD = 2;
	public static final int READ_FROM_INTERNAL = 1;
	public static final int READ_FROM_SD_CARD = 2;

	/**
	 * Builds <external>/<folder_root>/<folderName>/, creating missing folders, and returns a
	 * stream on a freshly created file there, or null when the name leaves that folder or an
	 * IOException occurs.
	 */
	private static FileOutputStream saveFileToSDCard(String folderName, String fileName, Context context) {
		FileOutputStream fos = null;
		StringBuilder strBuild = new StringBuilder();
		strBuild.append(Environment.getExternalStorageDirectory()).append("/")
				.append(context.getResources().getString(R.string.folder_root)).append("/").append(folderName).append("/");
		String path = strBuild.toString();
		File folderOutput = new File(path);
		if (!folderOutput.exists()) {
			folderOutput.mkdirs();
		}

		try {
			File fileOutput = new File(path, fileName);
			// Comparing canonical paths rejects names that resolve outside the folder; for example
			// fileName "../x.png" canonicalises to the parent folder and the method returns null.
			String folderPath = folderOutput.getCanonicalPath() + File.separator;
			if (!fileOutput.getCanonicalPath().startsWith(folderPath)) {
				return null;
			}
			// An existing file is deleted and recreated, so the returned stream always starts from
			// an empty file.
			if (fileOutput.exists()) {
				fileOutput.delete();
			}
			fileOutput.createNewFile();
			fos = new FileOutputStream(fileOutput);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fos;
	}

	/**
	 * openFileOutput takes no path separators, so the folder is flattened into the name: folder
	 * "Cats/123" and file "thumb1.png" become "<folder_root>_Cats_123_thumb1.png";
	 * openFileFromInternal and the internal listing rebuild the same pattern, so all three must
	 * change together.
	 */
	private static FileOutputStream saveFileToInternalStorage(String folderName, String fileName, Context context) {
		FileOutputStream fos = null;
		String folder = folderName.replace("/", "_");
		fileName = context.getResources().getString(R.string.folder_root) + "_" + folder + "_" + fileName;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fos;
	}

	/***
	 * ham save file
	 * 
	 * @param folderName
	 *            : ten thu muc se dung luu file
	 * @param fileName
	 *            : ten file se luu
	 * @param saveType
	 *            : kieu luu tru (mobile/sdcard)
	 */
	public static FileOutputStream saveFile(String folderName, String fileName, int saveType, Context context) {
		FileOutputStream fos = null;
		// Any saveType other than SAVE_TO_SD_CARD, including unknown values, falls to internal
		// storage; the result is null when no stream could be opened.
		switch (saveType) {
		case SAVE_TO_SD_CARD:
			fos = saveFileToSDCard(folderName, fileName, context);
			break;
		default:
			fos = saveFileToInternalStorage(folderName, fileName, context);
			break;
		}
		return fos;
	}

	/**
	 * Unlike saveFile, an unknown saveType deletes nothing and returns false.
	 */
	public static boolean deleteAllFileInFolder(int saveType, Context context) {
		boolean rs = false;
		switch (saveType) {
		case SAVE_TO_INTERNAL:
			rs = deleteFromInternalStorage(context);
			break;
		case SAVE_TO_SD_CARD:
			rs = deleteFolderFromSDCard(context);
			break;
		default:
			break;
		}

		return rs;
	}

	/**
	 * Passes each child of the root folder to ActivitySettingsList.deleteDir, then deletes the
	 * root itself; the result reflects only that last delete, which is false if the root is
	 * missing or still holds anything.
	 */
	private static boolean deleteFolderFromSDCard(Context context) {
		boolean rs = false;
		StringBuilder strBuil = new StringBuilder();
		strBuil.append(Environment.getExternalStorageDirectory()).append("/")
				.append(context.getResources().getString(R.string.folder_root));
		File file = new File(strBuil.toString());
		String[] fileNames = file.list();
		// list() is null when the folder does not exist
		if (fileNames != null) {
			for (String fileName : fileNames) {
				File fileDelete = new File(strBuil.toString(), fileName);
				ActivitySettingsList.deleteDir(fileDelete);
			}
		}
		rs = file.delete();
		return rs;
	}

	/**
	 * Deletes every private file whose name starts with folder_root; the result is that of the
	 * last matching delete, and false when no file matches.
	 */
	private static boolean deleteFromInternalStorage(Context context) {
		boolean rs = false;
		String[] fileNames = context.fileList();
		for (String fileName : fileNames) {
			if (fileName.startsWith(context.getResources().getString(R.string.folder_root))) {
				rs = context.deleteFile(fileName);
			}
		}
		return rs;
	}

	/** Returns false when the file could not be written. */
	public static boolean writeWithCrypto(ByteArrayOutputStream os, String folderName, String fileName, int typeSave,
			Context context) {
		FileOutputStream fos = saveFile(folderName, fileName, typeSave, context);
		if (fos == null) {
			return false;
		}
		// The key bytes are ANDROID_ID followed by the key_deco_image string, so their total
		// length must be a valid AES key size, otherwise init throws InvalidKeyException and the
		// method returns false.
		String IMEI = getSystemIMEI(context);
		IMEI = IMEI.concat(context.getResources().getString(R.string.key_deco_image));
		SecretKeySpec secret;
		try {
			secret = new SecretKeySpec(IMEI.getBytes(), "AES");
			// decoFileWithCrypt uses the same transformation string and key derivation, which must
			// stay in step with this method for stored files to decrypt.
			Cipher cipers = Cipher.getInstance("AES");
			cipers.init(Cipher.ENCRYPT_MODE, secret);
			byte[] imageDeco = os.toByteArray();
			fos.write(cipers.doFinal(imageDeco));
			os.flush();
			os.close();
			fos.flush();
			fos.close();
			return true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getSystemIMEI(Context context) {
		String IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return IMEI;
	}

	/**
	 * Reads the whole stream into memory and decrypts it with DES/ECB/NoPadding under a key made
	 * only from the key_deco_image string; with no padding the input length must be a multiple of
	 * 8 bytes, else the exception is caught and null is returned.
	 */
	public static InputStream decodeFile(InputStream is, Context context) {
		ByteArrayInputStream bais = null;
		int i;
		byte byt[] = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while ((i = is.read(byt)) != -1) {
				baos.write(byt, 0, i);
			}
			SecretKeySpec key = new SecretKeySpec(context.getResources().getString(R.string.key_deco_image).getBytes(),
					"DES");
			Cipher ciphers = Cipher.getInstance("DES/ECB/NoPadding");
			ciphers.init(Cipher.DECRYPT_MODE, key);
			byte[] data = ciphers.doFinal(baos.toByteArray());
			bais = new ByteArrayInputStream(data);

			is.close();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bais;
	}

	/**
	 * Opens <external>/<folder_root>/<folderName>/<fileName>; a missing file yields null rather
	 * than an exception, which decoFileWithCrypt checks for.
	 */
	private static InputStream openFileFromSDCard(String folderName, String fileName, Context context) {
		BufferedInputStream fis = null;
		StringBuilder strBuil = new StringBuilder();
		strBuil.append(Environment.getExternalStorageDirectory()).append("/")
				.append(context.getResources().getString(R.string.folder_root)).append("/").append(folderName).append("/")
				.append(fileName);
		String path = strBuil.toString();
		File file = new File(path);
		try {
			fis = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
		}
		return fis;
	}

	private static InputStream openFileFromInternal(String folderName, String fileName, Context context) {
		BufferedInputStream fis = null;
		String folder = folderName.replace("/", "_");
		try {
			fis = new BufferedInputStream(context.openFileInput(context.getResources()
							.getString(R.string.folder_root)
					+ "_" + folder + "_" + fileName));
		} catch (FileNotFoundException e) {
		}
		return fis;
	}

	/**
	 * As with saveFile, any typeSave other than READ_FROM_SD_CARD reads from internal storage.
	 */
	public static InputStream openFile(String folderName, String fileName, int typeSave, Context context) {
		InputStream is	= null;
		switch (typeSave) {
		case READ_FROM_SD_CARD:
			is = openFileFromSDCard(folderName, fileName, context);
			break;
		default:
			is = openFileFromInternal(folderName, fileName, context);
			break;
		}

		return is;
	}

	/**
	 * Reads the whole file into memory, closes it, then decrypts with the AES key built as in
	 * writeWithCrypto; returns null when the file is missing or decryption fails.
	 */
	public static InputStream decoFileWithCrypt(String folderName, String fileName, int typeSave, Context context) {
		InputStream is = openFile(folderName, fileName, typeSave, context);
		if (is == null) {
			return null;
		}
		String tempIMEI = getSystemIMEI(context);
		SecretKeySpec secret;
		String IMEI = tempIMEI.concat(context.getResources().getString(R.string.key_deco_image));
		ByteArrayInputStream bais = null;
		int i;
		byte byt[] = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while ((i = is.read(byt)) != -1) {
				baos.write(byt, 0, i);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		secret = new SecretKeySpec(IMEI.getBytes(), "AES");
		try {
			Cipher ciphers = Cipher.getInstance("AES");
			ciphers.init(Cipher.DECRYPT_MODE, secret);
			byte[] data = ciphers.doFinal(baos.toByteArray());
			bais = new ByteArrayInputStream(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return bais;
	}

	/**
	 * ham lay danh sach item trong 1 folder
	 * 
	 * @param folderName
	 *            : ten folder se load
	 * @param typeSave
	 *            : kieu luu tru (mobile/sdcard)
	 */
	public static String[] getListFile(String folderName, int typeSave, Context context) {
		String[] item = null;
		if (typeSave == READ_FROM_SD_CARD) {
			item = getListFileInSdcard(folderName, context);
		} else {
			item = getListFileInIntenalMemory(folderName, context);
		}
		return item;
	}

	/**
	 * File.list returns null when the folder does not exist, so callers get null here rather than
	 * an empty array; png files are included, unlike the internal listing.
	 */
	private static String[] getListFileInSdcard(String folderName, Context context) {
		StringBuilder strBuil = new StringBuilder();
		strBuil.append(Environment.getExternalStorageDirectory()).append("/")
				.append(context.getResources().getString(R.string.folder_root)).append("/").append(folderName);
		String path = strBuil.toString();
		File file = new File(path);
		return file.list();
	}

	private static String[] getListFileInIntenalMemory(String folderName, Context context) {
		String[] temp = context.fileList();
		// Matches private names of the form <folder_root>_<folder>_..., skips any containing
		// ".png", and keeps only the part after the last underscore. For example
		// "<folder_root>_Cats_123_K7-cat-01.vtm" listed for folder "Cats" gives "K7-cat-01.vtm";
		// this relies on unZipDeco replacing underscores in file names with dashes.
		String pathFile = new StringBuilder().append(context.getString(R.string.folder_root)).append("_").append(folderName)
				.toString().replace("/", "_");
		int n = temp.length;
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			if (temp[i].startsWith(pathFile + "_") && !temp[i].contains(".png")) {
				items.add(temp[i].substring(temp[i].lastIndexOf("_"), temp[i].length()));
			}
		n = items.size();
		String[] item = new String[n];
		for (int i = 0; i < n; i++)
			item[i] = items.get(i).replace("_", "");
		return item;
	}

	/***
	 * Kiem tra xem thu muc da co trong SD chua ?
	 * 
	 * @param folderName
	 *            : ten thu muc
	 * @param fileName
	 *            : ten file luu
	 */
	public static boolean checkIsFolder(String folderName, String fileName, Context context) {
		StringBuilder strBuil = new StringBuilder();
		strBuil.append(Environment.getExternalStorageDirectory()).append("/")
				.append(context.getResources().getString(R.string.folder_root)).append("/").append(folderName).append("/")
				.append(fileName);
		String path = strBuil.toString();
		File file = new File(path);
		return file.isDirectory();
	}

	/***
	 * copy database
	 */
	public static void copyDataBase(Context context) {
		try {
			InputStream is = context.getAssets().open(context.getString(R.string.path_assets_database));
			OutputStream os = null;
			// FileOutputStream truncates, so any database already at path_root_database is
			// replaced by the asset copy.
			os = new FileOutputStream(context.getString(R.string.path_root_database));
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
			os.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** Returns false when the archive could not be read or a file not written. */
	public static boolean unZipDeco(InputStream is, String folderName, int typeSave, Context context, String downloadKey){
		try {
			int count;
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				FileOutputStream fout = null;
				// Underscores become dashes so the internal listing, which splits on the last
				// underscore, recovers whole names. A name containing ".gif" becomes downloadKey,
				// a dash, the part before its first dot and ".vtm": "cat_01.gif" with key "K7"
				// gives "K7-cat-01.vtm".
				String filename = ze.getName().replace("_", "-");
				if (filename.contains(".gif")) {
					int indexNameImage = filename.indexOf(".");
					filename = downloadKey + "-" + filename.substring(0, indexNameImage) + ".vtm";
				}
				// Entries are written unencrypted; when saveFile returns null the write below
				// throws NullPointerException, which is caught and turns into false.
				fout = saveFile(folderName, filename, typeSave, context);
				byte[] bytes;
				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
					bytes = baos.toByteArray();
					fout.write(bytes);
					baos.reset();
				}
				baos.flush();
				baos.close();
				fout.flush();
				fout.close();
				zis.closeEntry();
			}
			zis.close();
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e("DataUtils-unZip", e.toString());
		}
		return false;
	}
}
