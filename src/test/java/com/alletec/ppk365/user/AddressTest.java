/*
 * Drives the address screens end to end. Each test saves an account with a fresh sid so the app
 * starts logged in. It opens the user center, then the address list, and acts through row
 * long-presses, dialog buttons and header buttons. The list is compared as text from rows, one
 * line per visible row, with a star on the default row, so one assertEquals checks content, order
 * and the default flag together. Helpers that trigger a reload wait in loaded until a new adapter
 * is fully laid out or the no-data view shows.
 */
package com.alletec.ppk365.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.spinner.RegionListItem;

import java.util.Collections;

import org.junit.Test;

public class AddressTest extends AppTestBase {
	/**
	 * Starting addresses in row format, without the default star; every test's expectations assume
	 * this state.
	 */
	private static final String ZHANG = "张伟|海南海口美兰区海府路88号阳光小区3栋|13800138000|";
	private static final String LI = "李娜|广东广州天河区天河路385号2楼|13900139000|";

	@Test
	public void addChecksEachFieldThenSaves() {
		AdrManagerActivity list = openAddresses();
		// Before any change the first row carries the default star.
		assertEquals(ZHANG + "*\n" + LI + "\n", rows(list));
		click(list.findViewById(R.id.mhead_right_img));
		AdrModifyActivity add = screen("AdrModifyActivity");
		// A new address starts with a preset region rather than an empty one.
		assertEquals("新增地址 海南海口龙华区", text(add, R.id.mhead_title_tv) + " " + text(add, R.id.tv_adr_region));
		// Each failing save changes one value from the valid set, so each toast belongs to one
		// check: empty name, a road without the final character, a nine-digit phone.
		save(add, "", "滨海大道5号", "1370013700");
		assertEquals("请输入收货人姓名", latestToast());
		save(add, "王芳", "滨海大道5", "1370013700");
		assertEquals("road of five", "请填写详细地址", latestToast());
		save(add, "王芳", "滨海大道5号", "137001370");
		assertEquals("phone of nine", "请填写收货人手机号码", latestToast());
		// The failed saves leave the edit screen open.
		assertEquals(add, screen("AdrModifyActivity"));
		save(add, "王芳", "滨海大道5号", "1370013700");
		// Null as old means any shown adapter counts; the new row is appended last without the
		// star, its region joined to the road with no spaces.
		assertEquals(ZHANG + "*\n" + LI + "\n王芳|海南海口龙华区滨海大道5号|1370013700|\n", rows(loaded(null)));
	}

	@Test
	public void editPicksTheRegionOnThreeLevelsAndSaves() {
		AdrManagerActivity list = openAddresses();
		// Row 1's edit button opens another screen rather than reloading, so choose does not wait.
		choose(list, 1, R.id.btn_alert_dialog_addr, false);
		AdrModifyActivity edit = screen("AdrModifyActivity");
		assertEquals("修改地址", text(edit, R.id.mhead_title_tv));
		// The edit form is prefilled from the chosen row, including the postal code that the list
		// does not show.
		assertEquals("广东 广州 天河区|天河路385号2楼|510620", text(edit, R.id.tv_adr_region) + "|"
				+ text(edit, R.id.et_addr) + "|" + text(edit, R.id.et_pcode));
		click(edit.findViewById(R.id.tv_adr_region));
		Dialog picker = latestDialog();
		Spinner province = (Spinner) picker.findViewById(R.id.spinner1);
		Spinner city = (Spinner) picker.findViewById(R.id.spinner2);
		Spinner district = (Spinner) picker.findViewById(R.id.spinner3);
		assertEquals("海南|广东|北京|", names(province));
		// Choosing a province refills the city spinner and, through its first city, the district
		// spinner; choosing a city below refills only the districts.
		select(province, 1);
		assertEquals("广州|深圳|", names(city));
		assertEquals("天河区|越秀区|海珠区|荔湾区|", names(district));
		select(city, 1);
		assertEquals("福田区|南山区|罗湖区|", names(district));
		select(district, 1);
		// The label follows the spinners before the positive button is pressed.
		assertEquals("广东 深圳 南山区", text(edit, R.id.tv_adr_region));
		click(((AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE));
		save(edit, "李娜", "科技园路1号", "13900139001");
		// Saving an edit replaces the second row in place rather than adding one.
		assertEquals(ZHANG + "*\n李娜|广东深圳南山区科技园路1号|13900139001|\n", rows(loaded(null)));
	}

	@Test
	public void setDefaultMovesTheFlagAndBackShowsItInUserCenter() {
		AdrManagerActivity list = openAddresses();
		// Set-default reloads the list and moves the star to row 1; back then shows that address
		// in the user center.
		choose(list, 1, R.id.btn_setDefault_dialog_addr, true);
		assertEquals(ZHANG + "\n" + LI + "*\n", rows(list));
		assertEquals("广东广州天河区天河路385号2楼", back(list));
	}

	@Test
	public void deleteReloadsUntilTheNoDataView() {
		AdrManagerActivity list = openAddresses();
		// Deleting row 0 reloads the list, and the remaining address moves up as the default.
		choose(list, 0, R.id.btn_delete_dialog_addr, true);
		assertEquals("删除成功", latestToast());
		assertEquals(LI + "*\n", rows(list));
		choose(list, 0, R.id.btn_delete_dialog_addr, true);
		// Deleting the last address shows the no-data view, which loaded also accepts as the end
		// of a reload.
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_null_data_adr_main).getVisibility());
		assertEquals("您还未添加收货地址", back(list));
	}

	@Test
	public void anAddressGoneFromTheServerFailsToDeleteAndToSave() {
		AdrManagerActivity list = openAddresses();
		// Removes the second address on the server directly, so the list still shows a row the
		// server no longer has.
		Methods.getXML("https://api.example/prot/dizhiDelete.php", Collections.singletonMap("nxuh", "2"));
		// The failed delete does not reload, so no reload is awaited.
		choose(list, 1, R.id.btn_delete_dialog_addr, false);
		assertEquals("删除失败", latestToast());
		choose(list, 1, R.id.btn_alert_dialog_addr, false);
		AdrModifyActivity edit = screen("AdrModifyActivity");
		click(edit.findViewById(R.id.mhead_right_img));
		// The save answer arrives asynchronously; the edit screen stays open after it.
		waitFor(() -> "地址不存在".equals(latestToast()));
		assertEquals(edit, screen("AdrModifyActivity"));
	}

	/**
	 * Waits for Methods.mIsLogin and then for the user center's address line, so its data is in
	 * before the address row is tapped.
	 */
	private AdrManagerActivity openAddresses() {
		notFirstRun();
		SharePreferencesUser user = new SharePreferencesUser(app());
		user.saveUserInfo("13800138000", "123456");
		user.setUserID(Methods.LoginToServer(app(), "13800138000", "123456").getUserId());
		startMain();
		waitFor(() -> Methods.mIsLogin);
		click(main.findViewById(R.id.layout_user_center));
		UserManagerActivity center = screen("UserManager");
		waitFor(() -> text(center, R.id.tv_adrmanage_content).length() > 0);
		click(center.findViewById(R.id.Rl_Adr));
		return loaded(null);
	}

	/** The address list once it shows a list other than old, or no data. */
	private AdrManagerActivity loaded(ListAdapter old) {
		// Comparing adapters by identity tells a reload from the list already shown. Requiring
		// childCount to equal the adapter count waits until every row is laid out, which rows
		// needs because it reads child views only.
		waitFor(() -> screen("AdrManagerActivity") != null);
		AdrManagerActivity list = screen("AdrManagerActivity");
		ListView lv = (ListView) list.findViewById(R.id.ListAddress);
		// && binds tighter than ||, so either the no-data view is visible or both adapter
		// conditions hold.
		waitFor(() -> list.findViewById(R.id.layout_null_data_adr_main).getVisibility() == View.VISIBLE
				|| lv.getAdapter() != old && lv.getChildCount() == lv.getAdapter().getCount());
		return list;
	}

	/** Long-presses row i, clicks the dialog's button, waits for a reload if one comes. */
	private void choose(AdrManagerActivity list, int i, int button, boolean reloads) {
		ListView lv = (ListView) list.findViewById(R.id.ListAddress);
		// Captured before the long-press so loaded can tell the reloaded list from it.
		ListAdapter old = lv.getAdapter();
		// Calls the listener directly with i as both position and id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, i);
		click(latestDialog().findViewById(button));
		if (reloads) loaded(old);
	}

	/** Header back: the user center's address line. */
	private String back(AdrManagerActivity list) {
		click(list.findViewById(R.id.mhead_left_img));
		UserManagerActivity center = screen("UserManagerActivity");
		waitFor(() -> text(center, R.id.tv_adrmanage_content).length() > 0);
		return text(center, R.id.tv_adrmanage_content);
	}

	/** Rows as name|address|phone|* (the star for the default flag). */
	private static String rows(AdrManagerActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.ListAddress);
		String s = "";
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			ImageView flag = (ImageView) r.findViewById(R.id.img_default_flag);
			// The default flag is read from the resource the drawable was created from, through
			// Robolectric's shadow; only the default icon adds the star.
			s += tv(r, R.id.tv_adrname) + "|" + tv(r, R.id.tv_addr) + "|" + tv(r, R.id.tv_phone) + "|"
					+ (shadowOf(flag.getDrawable()).getCreatedFromResId() == R.drawable.icon_address_default ? "*\n" : "\n");
		}
		return s;
	}

	private static String tv(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void save(AdrModifyActivity a, String name, String road, String phone) {
		((EditText) a.findViewById(R.id.et_adrname)).setText(name);
		((EditText) a.findViewById(R.id.et_addr)).setText(road);
		((EditText) a.findViewById(R.id.et_phone)).setText(phone);
		// The header's right image submits; a validation toast or a reload follows.
		click(a.findViewById(R.id.mhead_right_img));
	}

	private static String names(Spinner s) {
		String r = "";
		// Each name is followed by a bar, so three provinces give three bars.
		for (int i = 0; i < s.getCount(); i++) r += ((RegionListItem) s.getItemAtPosition(i)).getName() + "|";
		return r;
	}

	private void select(Spinner s, int i) {
		s.setSelection(i);
		// Lets the spinner's selection listener refill the next spinner before the test reads it.
		idleFor(50);
	}
}
