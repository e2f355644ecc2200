/*
 * Shows the dokomain_screen layout and checks connectivity when the activity is created. The check
 * logs its result and opens a dialog when there is no active network that is both available and
 * connected.
 */
package com.dravotro.teenmail.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.dravotro.teenmail.R;

public class MainDokomail extends Activity {  
	
	
	protected void onCreate(Bundle savedInstanceState) {  	    
		super.onCreate(savedInstanceState);   
	    setContentView(R.layout.dokomain_screen); 
	    
	    
	    // The check runs here for the log and again for the branch below, so the two results come
	    // from separate queries.
	    Log.i("CHECK",String.valueOf(checkInternetConnect(getApplicationContext())));
	    
	    if( !checkInternetConnect(getApplicationContext())  ){
	    	 Log.i("CHECK", "No internet connection!");
	    	showAlert("No internet connection!");
	    } 
	    
	  }

	
	// Check internet connection.
	public boolean checkInternetConnect(Context cxt) { 
		  ConnectivityManager conMgr = (ConnectivityManager) cxt.getSystemService(Activity.CONNECTIVITY_SERVICE);
		  // The null test comes first, and && short-circuits, so the two later calls on the
		  // network info run only when one exists.
		  return     (conMgr.getActiveNetworkInfo() != null)        && 
		             (conMgr.getActiveNetworkInfo().isAvailable())  && 
		             (conMgr.getActiveNetworkInfo().isConnected() )  ;
     }	
	 
	private void showAlert(String message){
	AlertDialog.Builder builder = new AlertDialog.Builder(this);  	        
		builder.setMessage(message);
		// The listener is empty because pressing an AlertDialog button dismisses the dialog by
		// itself.
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {  	  	         

		            }  	  	  	 	  	 
		});  	  	         

		builder.show();                 
	 }
	
}
