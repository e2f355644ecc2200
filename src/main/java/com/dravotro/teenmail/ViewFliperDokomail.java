/*
 * ViewFlipper that calls Device.checkInternetConnect before each change of displayed child; when
 * it returns false, all children are discarded and a single no-connection view, inflated once at
 * construction, is shown instead, otherwise the flip proceeds as usual.
 */
package com.dravotro.teenmail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import com.dravotro.teenmail.Utility.Device;

public class ViewFliperDokomail extends ViewFlipper {
	
	View viewConnection;

	public ViewFliperDokomail(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so it can be added later; the same instance is reused on every
		// failed check.
		viewConnection  = inflater.inflate(R.layout.no_connection_internet, null, false);
	}
	
	public ViewFliperDokomail(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewConnection  = inflater.inflate(R.layout.no_connection_internet, null, false);
	}

	@Override
	public void showNext() {		
		if (!Device.checkInternetConnect(getContext())) 
		{
			// Clearing first also detaches viewConnection itself, so re-adding it on a repeated
			// failure does not hit the already-has-a-parent error; removed pages are not restored
			// here.
			removeAllViews();
			addView(viewConnection);
		}
		else 
		{
			super.showNext();
		}
	}

	@Override
	public void showPrevious() 
	{		
		if (!Device.checkInternetConnect(getContext())) 
		{
			removeAllViews();
			addView(viewConnection);
		}
		else 
		{
			super.showPrevious();
		}
	}

	@Override
	public void setDisplayedChild(int whichChild) 
	{		
		if (!Device.checkInternetConnect(getContext())) {
			removeAllViews();
			addView(viewConnection);
		}
		else 
		{
			super.setDisplayedChild(whichChild);
		}
	}

}
