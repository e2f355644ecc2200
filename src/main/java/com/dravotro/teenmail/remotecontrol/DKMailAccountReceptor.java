/*
 * Callback that receives the identifiers and descriptions of mail accounts.
 */
package com.dravotro.teenmail.remotecontrol;

public interface DKMailAccountReceptor {
	void accounts(String[] uuids, String[] descriptions);
}
