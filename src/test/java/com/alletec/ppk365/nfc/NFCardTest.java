/*
 * Tests the NFC screen reached from the More menu in three hardware states: no adapter, adapter
 * turned off, and adapter on. Each state shows its own tip on the board text. The off state offers
 * a button to the NFC settings, and enabling NFC before a resume registers this screen to receive
 * tags. A discovered tag is then shown as its id in hex followed by its technology names. The exit
 * button finishes the screen, and the main activity returns to its main picture.
 */
package com.alletec.ppk365.nfc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.*;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.provider.Settings;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.main.MainActivity;
import com.alletec.ppk365.utils.Methods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

public class NFCardTest extends AppTestBase {

	@Test
	public void tellsTheStateShowsTheCardAndBackShowsTheMainPicture() {
		// The NFC feature is reported while the hardware is absent, so the screen finds no adapter
		// and shows the not-found tip.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		notFirstRun();
		startMain();
		click(main.findViewById(R.id.layout_more));
		click(screen("more").findViewById(R.id.llytNFC_moreMenu));
		Intent open = shadowOf(main).getNextStartedActivity();
		NFCard nfc = Robolectric.buildActivity(NFCard.class, open).setup().get();
		assertEquals(app().getString(R.string.tip_nfc_notfound), text(nfc, R.id.board_nfc));
		click(nfc.findViewById(R.id.btnExit_nfc));
		assertTrue(nfc.isFinishing());
		controller.pause().resume();
		assertNull(Methods.backToActivity);
		assertEquals("the main picture", 0, MainActivity.mBody.getChildCount());

		ShadowNfcAdapter.setNfcHardwareExists(true);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app());
		shadowOf(adapter).setEnabled(false);
		ActivityController<NFCard> c = Robolectric.buildActivity(NFCard.class, open).setup();
		nfc = c.get();
		assertEquals(app().getString(R.string.tip_nfc_disabled), text(nfc, R.id.board_nfc));
		click(nfc.findViewById(R.id.btnNfc_nfc));
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(nfc).getNextStartedActivity().getAction());
		shadowOf(adapter).setEnabled(true);
		// Resume re-reads the adapter state, so a pause and resume are needed after enabling it.
		c.pause().resume();
		assertEquals(app().getString(R.string.tip_nfc_enabled), text(nfc, R.id.board_nfc));
		assertSame("cards come to this screen", nfc, shadowOf(adapter).getEnabledActivity());

		// The id bytes 04, A1, 2B and 3C are expected to print as the upper-case hex 04A12B3C,
		// followed by one line per technology.
		Tag tag = Tag.createMockTag(new byte[] { 4, (byte) 0xA1, 0x2B, 0x3C }, new int[] { TagTechnology.NFC_A,
				TagTechnology.MIFARE_CLASSIC }, new Bundle[] { new Bundle(), new Bundle() }, 0);
		// The tag arrives through newIntent and only appears on the board after the next resume.
		c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		c.pause().resume();
		assertEquals("卡号：04A12B3C\n技术：\nNfcA\nMifareClassic", text(nfc, R.id.board_nfc));
	}
}
