/*
 * Shows a menu of seven rows: about, settings, share, help, update, NFC and cooperation. onCreate
 * registers this activity as both click and touch listener on every row. onTouch only paints a
 * pressed highlight and returns false, so the tap still reaches onClick, which dispatches by view
 * id to one click method per row. Most rows open their screen through
 * Methods.mainActivity.SwitchActivity with a string tag, while NFC starts its activity directly,
 * update calls Methods.mainActivity.checkVersion and share opens a system chooser.
 */
package com.alletec.ppk365.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.alletec.ppk365.R;
import com.alletec.ppk365.nfc.NFCard;
import com.alletec.ppk365.utils.Methods;

public class MoreMenu extends Activity implements View.OnClickListener, View.OnTouchListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_menu1);
		Methods.findHeadTitle(this, R.string.title_tab_more);
		
		// Each row gets both listeners. Without the touch listener only the pressed highlight is
		// lost; without the click listener the row's action is lost.
		View aboutUsMenu = findViewById(R.id.llytAbout_moreMenu);
		aboutUsMenu.setOnClickListener(this);
		aboutUsMenu.setOnTouchListener(this);
		
		View settingMenu = findViewById(R.id.llytSetting_moreMenu);
		settingMenu.setOnClickListener(this);
		settingMenu.setOnTouchListener(this);
		
		View shareMenu = findViewById(R.id.llytShare_moreMenu);
		shareMenu.setOnClickListener(this);
		shareMenu.setOnTouchListener(this);
		
		View helpMenu = findViewById(R.id.llytHelper_moreMenu);
		helpMenu.setOnClickListener(this);
		helpMenu.setOnTouchListener(this);
		
		View updateMenu = findViewById(R.id.llytUpdate_moreMenu);
		updateMenu.setOnClickListener(this);
		updateMenu.setOnTouchListener(this);
		
		View nfcMenu = findViewById(R.id.llytNFC_moreMenu);
		nfcMenu.setOnClickListener(this);
		nfcMenu.setOnTouchListener(this);
		
		View cooperMenu = findViewById(R.id.llytCooperation_moreMenu);
		cooperMenu.setOnClickListener(this);
		cooperMenu.setOnTouchListener(this);
	}


	@Override
	public void onClick(View v) {
		// Each row id maps to exactly one click method. Ids without a case do nothing.
		switch (v.getId()) {
		case R.id.llytUpdate_moreMenu:
			clickUpdate();
			break;
		case R.id.llytNFC_moreMenu:
			clickNfc();
			break;
		case R.id.llytShare_moreMenu:
			clickShare();
			break;
		case R.id.llytSetting_moreMenu:
			clickSetting();
			break;
		case R.id.llytHelper_moreMenu:
			clickHelp();
			break;
		case R.id.llytAbout_moreMenu:
			clickAboutUs();
			break;
		case R.id.llytCooperation_moreMenu:
			clickCooperation();
			break;
		}
	}
	
	void clickNfc() {
		// Unlike the other screens, this one is launched with a plain startActivity instead of
		// going through Methods.mainActivity.SwitchActivity.
		startActivity(new Intent(this, NFCard.class));
	}

	void clickAboutUs() {
		Intent mIntentAbout = new Intent(this, AboutUsActivity.class);
		// The string given to SwitchActivity is a tag for the opened screen. Each screen here
		// passes its own tag: "about", "setting", "helper" or "CooperationActivity".
		Methods.mainActivity.SwitchActivity(mIntentAbout, "about");
	}
	
	void clickSetting() {
		Intent mIntentSetting = new Intent(this, SettingActivity.class);
		Methods.mainActivity.SwitchActivity(mIntentSetting, "setting");
	}
	
	void clickShare() {
		// The flag is set on Methods before the chooser opens, so code reading it can tell that
		// the share started from this menu.
		Methods.isShareFromMore = true;
		// Sends a plain-text ACTION_SEND with a subject and a promotional body, wrapped in a
		// chooser so the user picks the target app.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "拍拍看客户端分享");
		intent.putExtra(Intent.EXTRA_TEXT, "我正在使用拍拍看客户端，扫描二维码即可查看商品防伪信息，更有积分兑换、幸运抽奖等活动等着您，快来一起体验吧！http://www.download.example/down");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "分享"));
	}
	
	void clickHelp() {
		Intent mIntentHelper = new Intent(this, HelperActivity.class);
		Methods.mainActivity.SwitchActivity(mIntentHelper, "helper");
	}
	
	void clickUpdate() {
		// The false argument is passed through unchanged; its effect is decided inside
		// checkVersion.
		Methods.mainActivity.checkVersion(false);
	}
	
	void clickCooperation() {
		Intent mIntentCooperation = new Intent(this, CooperationActivity.class);
		Methods.mainActivity.SwitchActivity(mIntentCooperation, "CooperationActivity");
	}
	
	@Override
	public void onBackPressed() {
		// The back key calls Methods.showExitDialog(null) instead of finishing this activity; super is
		// not called.
		Methods.showExitDialog(null);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every case repeats one pattern for its row. ACTION_DOWN sets color_bg_index as the
		// background, ACTION_UP or ACTION_CANCEL resets it to transparent, and other actions such
		// as ACTION_MOVE leave it unchanged. Handling ACTION_CANCEL keeps the highlight from
		// sticking when the gesture is aborted before the finger lifts.
		switch (v.getId()) {
		case R.id.llytUpdate_moreMenu:
			
			if(event.getAction() == MotionEvent.ACTION_DOWN ) {
			    // findViewById returns the same row as v here, since the case matched on that id.
			    findViewById(R.id.llytUpdate_moreMenu).
				    setBackgroundColor(getResources().getColor(R.color.color_bg_index));
		    }
		    if(event.getAction() == MotionEvent.ACTION_UP ||
		    		event.getAction() == MotionEvent.ACTION_CANCEL ) {
			    findViewById(R.id.llytUpdate_moreMenu).
				    setBackgroundColor(Color.TRANSPARENT);
		    }
			
			break;
		case R.id.llytNFC_moreMenu:
			
			if(event.getAction() == MotionEvent.ACTION_DOWN ) {
			    findViewById(R.id.llytNFC_moreMenu).
				    setBackgroundColor(getResources().getColor(R.color.color_bg_index));
		    }
		    if(event.getAction() == MotionEvent.ACTION_UP ||
		    		event.getAction() == MotionEvent.ACTION_CANCEL ) {
			    findViewById(R.id.llytNFC_moreMenu).
				    setBackgroundColor(Color.TRANSPARENT);
		    }
			break;
		case R.id.llytShare_moreMenu:
			
			if(event.getAction() == MotionEvent.ACTION_DOWN ) {
			    findViewById(R.id.llytShare_moreMenu).
				    setBackgroundColor(getResources().getColor(R.color.color_bg_index));
		    }
		    if(event.getAction() == MotionEvent.ACTION_UP ||
		    		event.getAction() == MotionEvent.ACTION_CANCEL ) {
			    findViewById(R.id.llytShare_moreMenu).
				    setBackgroundColor(Color.TRANSPARENT);
		    }
			
			break;
		case R.id.llytSetting_moreMenu:
			
			if(event.getAction() == MotionEvent.ACTION_DOWN ) {
			    findViewById(R.id.llytSetting_moreMenu).
				    setBackgroundColor(getResources().getColor(R.color.color_bg_index));
		    }
		    if(event.getAction() == MotionEvent.ACTION_UP ||
		    		event.getAction() == MotionEvent.ACTION_CANCEL ) {
			    findViewById(R.id.llytSetting_moreMenu).
				    setBackgroundColor(Color.TRANSPARENT);
		    }
			
			break;
		case R.id.llytHelper_moreMenu:
			
			if(event.getAction() == MotionEvent.ACTION_DOWN ) {
			    findViewById(R.id.llytHelper_moreMenu).
				    setBackgroundColor(getResources().getColor(R.color.color_bg_index));
		    }
		    if(event.getAction() == MotionEvent.ACTION_UP ||
		    		event.getAction() == MotionEvent.ACTION_CANCEL ) {
			    findViewById(R.id.llytHelper_moreMenu).
				    setBackgroundColor(Color.TRANSPARENT);
		    }
			
			break;
		case R.id.llytAbout_moreMenu:
			
			if(event.getAction() == MotionEvent.ACTION_DOWN ) {
			    findViewById(R.id.llytAbout_moreMenu).
				    setBackgroundColor(getResources().getColor(R.color.color_bg_index));
			}
			if(event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL ) {
				findViewById(R.id.llytAbout_moreMenu).
				    setBackgroundColor(Color.TRANSPARENT);
			}
			
			break;
		case R.id.llytCooperation_moreMenu:
			
			if(event.getAction() == MotionEvent.ACTION_DOWN ) {
			    findViewById(R.id.llytCooperation_moreMenu).
				    setBackgroundColor(getResources().getColor(R.color.color_bg_index));
			}
			if(event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL ) {
				findViewById(R.id.llytCooperation_moreMenu).
				    setBackgroundColor(Color.TRANSPARENT);
			}			
			break;
		}
		
		// Returning false leaves the event unconsumed, so the view's own touch handling still runs
		// and turns the tap into an onClick call. Returning true would keep every menu action from
		// firing.
		return false;
	}
	
}
