/*
 * Shows the user name and new password after a password reset. The "VALUE" extra is split on
 * commas into accInfo, and its first two pieces fill the name and password labels through
 * formatted string resources. The back button and the system back key both close the screen with a
 * left fade.
 */
package com.dravotro.teenmail.register;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.activity.DKMailActivity;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.util.Formatter;

public class ActivityForgotPasswordDone extends DKMailActivity {

	
	// Value
		private String[] accInfo;
	
	// View
		
		private TextView txtViewName, txtViewPass;
		private Button btnBack;
		private ImageView mImgMail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forgetpassword_done);
		// initVar must run before initActions, which reads accInfo. initView must run before
		// initBackground, which sets backgrounds on the views it finds.
		initVar();
		initView();
		initBackground();
		initActions();
	}
	
	private void initVar(){
		// The extra must be present and hold at least one comma. "user1,Xy12" gives
		// ["user1","Xy12"], but split drops trailing empty pieces, so "user1," gives one element
		// and accInfo[1] would be out of range.
		accInfo = getIntent().getStringExtra("VALUE").split(",");
		Log.e("get info", accInfo[0]);
	}
	
	private void initView()
	{
		txtViewName = (TextView)findViewById(R.id.txtView_username_forgetpassword_done);
		txtViewPass = (TextView)findViewById(R.id.txtView_password_forgetpassword_done);
		
		btnBack = (Button)findViewById(R.id.account_forgetpassword_button_back);
		
		mImgMail = (ImageView)findViewById(R.id.img_mail);
	}
	
	private void initBackground()
	{
		String packageName = PreferenceSkin.getPackagePreference("packageSkin", getApplicationContext());
		Drawable dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName, "login_bg");
		getWindow().setBackgroundDrawable(dr);
		
		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName, "box_regdone");
		mImgMail.setBackgroundDrawable(dr);
		
		dr = CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageName, "bt_blue_small");
		btnBack.setBackgroundDrawable(dr);
	}
	
	private void initActions(){
		String strInfo = getResources().getString(R.string.account_register_lable_accountname);
		// Each label resource is used as a format string with one piece as its argument. The name
		// label then gets the mail domain appended.
		Formatter fm = new Formatter().format(strInfo, accInfo[0]);
		strInfo = fm.toString();
		txtViewName.setText(strInfo + "@mail.example");
		Log.e("username", strInfo);
		
		strInfo = getResources().getString(R.string.account_register_lable_password);
		fm = new Formatter().format(strInfo, accInfo[1]);
		strInfo = fm.toString();
		txtViewPass.setText(strInfo);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
	}

}
