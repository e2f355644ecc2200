/*
 * Checks the flipper both ways. With a network it moves between its children like a plain flipper;
 * with none it swaps them for the single no-connection view.
 */
package com.dravotro.teenmail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewFliperDokomailTest {

	@Test
	public void flipsOnlineAndShowsNoConnectionOffline() {
		Context context = RuntimeEnvironment.getApplication();
		ViewFliperDokomail flipper = new ViewFliperDokomail(context);
		View first = new View(context);
		View second = new View(context);
		flipper.addView(first);
		flipper.addView(second);
		flipper.showNext();
		assertEquals(second, flipper.getCurrentView());
		flipper.setDisplayedChild(0);
		assertEquals(first, flipper.getCurrentView());

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow ConnectivityManager reports the device as
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		flipper.showNext();
		flipper.showPrevious();
		// The two added views are gone, and only the no-connection view is left.
		assertEquals(1, flipper.getChildCount());
		assertEquals(R.id.layout_no_connection_internet, flipper.getCurrentView().getId());
	}
}
