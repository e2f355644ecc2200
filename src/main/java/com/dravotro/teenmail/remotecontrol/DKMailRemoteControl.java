/*
 * Sends settings changes and account requests to the mail app as broadcasts that only permission
 * holders receive. set gives a caller-built Intent the set action and broadcasts it, and the
 * caller fills extras with the key and value constants below. fetchAccounts sends an ordered
 * request broadcast whose result receiver wraps the given receptor, so the answer comes
 * asynchronously after the other receivers have run.
 */
package com.dravotro.teenmail.remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DKMailRemoteControl {
	protected static String LOG_TAG = "DKMailRemoteControl";
	
	public static final String DoKoMail_SET = "com.dravotro.teenmail.DoKoMailRemoteControl.set";
	public static final String DoKoMail_REQUEST_ACCOUNTS = "com.dravotro.teenmail.DoKoMailRemoteControl.requestAccounts";
	/**
	 * Both sends pass this as the receiver permission, so a receiver without it gets neither
	 * broadcast.
	 */
	public static final String DoKoMail_REMOTE_CONTROL_PERMISSION = "com.dravotro.teenmail.permission.REMOTE_CONTROL";

	// "When to set"
	public static final String DoKoMail_ACCOUNT_UUID = "com.dravotro.teenmail.DoKoMailRemoteControl.accountUuid";
	public static final String DoKoMail_ALL_ACCOUNTS = "com.dravotro.teenmail.DoKoMailRemoteControl.allAccounts";
	
	// "What to set"
	public static final String DoKoMail_BACKGROUND_OPERATIONS = "com.dravotro.teenmail.DoKoMailRemoteControl.backgroundOperations";
	  /**
	   * The indented constants are the allowed values for the key just above.
	   */
	  public static final String DoKoMail_BACKGROUND_OPERATIONS_NEVER = "NEVER";
	  public static final String DoKoMail_BACKGROUND_OPERATIONS_WHEN_CHECKED = "WHEN_CHECKED";
	  public static final String DoKoMail_BACKGROUND_OPERATIONS_WHEN_CHECKED_AUTO_SYNC = "WHEN_CHECKED_AUTO_SYNC";
	  public static final String DoKoMail_BACKGROUND_OPERATIONS_ALWAYS = "ALWAYS";
	public static final String DoKoMail_POLL_FREQUENCY = "com.dravotro.teenmail.DoKoMailRemoteControl.pollFrequency"; // one of DoKoMail_POLL_FREQUENCIES
	/**
	 * The entries are strings, so a chosen frequency goes into the Intent as one of these exact
	 * strings, not as a number.
	 */
	public static final String[] DoKoMail_POLL_FREQUENCIES = {"-1", "1", "5", "10", "15", "30", "60", "120", "180", "360", "720", "1440"};
	public static final String DoKoMail_POLL_CLASSES = "com.dravotro.teenmail.DoKoMailRemoteControl.pollClasses";
	 /**
	  * These are the allowed values for DoKoMail_POLL_CLASSES, listed under it.
	  */
	 public static final String DoKoMail_FOLDERS_ALL = "ALL";
	  public static final String DoKoMail_FOLDERS_FIRST_AND_SECOND_CLASS = "FIRST_AND_SECOND_CLASS";
	  public static final String DoKoMail_FOLDERS_NOT_SECOND_CLASS = "NOT_SECOND_CLASS";
	  public static final String DoKoMail_FOLDERS_FIRST_CLASS = "FIRST_CLASS";
	  public static final String DoKoMail_FOLDERS_NONE = "NONE";
	public static final String DoKoMail_PUSH_CLASSES = "com.dravotro.teenmail.DoKoMailRemoteControl.pushClasses";
	public static final String DoKoMail_NOTIFICATION_ENABLED = "com.dravotro.teenmail.DoKoMailRemoteControl.notificationEnabled";	
	public static final String DoKoMail_RING_ENABLED = "com.dravotro.teenmail.DoKoMailRemoteControl.ringEnabled";
	public static final String DoKoMail_VIBRATE_ENABLED = "com.dravotro.teenmail.DoKoMailRemoteControl.vibrateEnabled";
	
	public static final String DoKoMail_THEME = "com.dravotro.teenmail.DoKoMailRemoteControl.theme"; // DARK, LIGHT

	// "Results"
	public static final String DoKoMail_ACCOUNT_UUIDS = "com.dravotro.teenmail.DoKoMailRemoteControl.accountUuids";
	public static final String DoKoMail_ACCOUNT_DESCRIPTIONS = "com.dravotro.teenmail.DoKoMailRemoteControl.accountDescriptions";
	
	/**
	 * These are text forms of false and true, used as string values like the theme names below.
	 */
	public static final String DoKoMail_DISABLED = "false";
	public static final String DoKoMail_ENABLED = "true";
	public static final String DoKoMail_THEME_LIGHT = "LIGHT";
	public static final String DoKoMail_THEME_DARK = "DARK";
	
	/**
	 * Any action already on i is replaced and i is changed in place, so the caller only adds
	 * extras before calling.
	 */
	public static void set(Context context, Intent i) {
		i.setAction(DoKoMail_SET);
		context.sendBroadcast(i, DoKoMail_REMOTE_CONTROL_PERMISSION);
	}
	
	/**
	 * Returns at once, and the accounts come later through the receiver built below, once the
	 * ordered broadcast ends.
	 */
	public static void fetchAccounts(Context context, DKMailAccountReceptor receptor) {
		Intent i = new Intent();
		i.setAction(DoKoMail_REQUEST_ACCOUNTS);
		
		AccountReceiver receiver = new AccountReceiver(receptor);
		// An ordered broadcast makes the receiver run last as the result receiver. It starts with
		// code RESULT_OK and no data or extras. A null scheduler runs it on the main thread.
		context.sendOrderedBroadcast(i, DoKoMail_REMOTE_CONTROL_PERMISSION, receiver, null, Activity.RESULT_OK, null, null);
	}

}
