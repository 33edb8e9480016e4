/*
 * Shows whether the device has NFC and whether it is switched on, and prints the ID and the
 * technologies of a tag held to the phone. While the screen is resumed with NFC on, foreground
 * dispatch with no filters sends every tag to this activity. The SINGLE_TOP flag makes the tag
 * arrive through onNewIntent instead of a new instance. A tag carried by the launching intent is
 * shown as well. Finishing sets Methods.backToActivity to "nfc_main" before closing.
 */
package com.alletec.ppk365.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;

/**
 * NFC：显示设备是否支持、是否开启 NFC；贴近的卡片显示其卡号与技术类型
 */
public class NFCard extends Activity implements View.OnClickListener {
	private NfcAdapter nfcAdapter;
	private TextView board;
	/** 已显示贴近的卡片 (回到本界面时保留卡片信息) */
	private boolean cardShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfcard);
		board = (TextView) findViewById(R.id.board_nfc);
		findViewById(R.id.btnNfc_nfc).setOnClickListener(this);
		findViewById(R.id.btnExit_nfc).setOnClickListener(this);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		showTag(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter == null) {
			board.setText(R.string.tip_nfc_notfound);
		} else if (!nfcAdapter.isEnabled()) {
			board.setText(R.string.tip_nfc_disabled);
		} else {
			// Once a card has been shown, returning here, for example from the NFC settings, keeps
			// the card text instead of the hint.
			if (!cardShown) {
				board.setText(R.string.tip_nfc_enabled);
			}
			PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this,
					getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					PendingIntent.FLAG_MUTABLE);
			nfcAdapter.enableForegroundDispatch(this, pi, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same condition under which onResume enabled the dispatch.
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showTag(intent);
	}

	/** 显示卡片的卡号和支持的技术 */
	private void showTag(Intent intent) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) {
			return;
		}
		StringBuilder sb = new StringBuilder("卡号：");
		for (byte b : tag.getId()) {
			// Each ID byte becomes two uppercase hex digits; for example, byte -1 & 0xff = 255
			// gives "FF".
			sb.append(String.format("%02X", b & 0xff));
		}
		sb.append("\n技术：");
		for (String tech : tag.getTechList()) {
			// Keeps only the simple class name: "android.nfc.tech.NfcA" becomes "NfcA".
			sb.append("\n").append(tech.substring(tech.lastIndexOf('.') + 1));
		}
		board.setText(sb.toString());
		cardShown = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNfc_nfc:
			startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			break;
		case R.id.btnExit_nfc:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		Methods.backToActivity = "nfc_main";
		super.finish();
	}
}
