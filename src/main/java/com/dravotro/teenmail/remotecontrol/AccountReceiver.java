package com.dravotro.teenmail.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The result receiver of DKMailRemoteControl.fetchAccounts: hands the accounts the app put into
 * the result extras to the receptor.
 */
public class AccountReceiver extends BroadcastReceiver {
	private final DKMailAccountReceptor receptor;

	public AccountReceiver(DKMailAccountReceptor receptor) {
		this.receptor = receptor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DKMailRemoteControl.DoKoMail_REQUEST_ACCOUNTS.equals(intent.getAction())) {
			Bundle bundle = getResultExtras(true);
			String[] uuids = bundle.getStringArray(DKMailRemoteControl.DoKoMail_ACCOUNT_UUIDS);
			String[] descriptions = bundle.getStringArray(DKMailRemoteControl.DoKoMail_ACCOUNT_DESCRIPTIONS);
			receptor.accounts(uuids, descriptions);
		}
	}
}
