/*
 * Lets the user edit name, sex and region and sends them to the server. onCreate fills the form
 * from the UserCenter cached in preferences, or from a blank one, and falls back to a default
 * region when no province is stored. Saving reads the sex choice on the UI thread, then a worker
 * thread posts the form and parses the reply. mHandler, back on the UI thread, closes the progress
 * dialog and, on success, writes the new values into the cached UserCenter and leaves. The region
 * dialog fills three spinners in a chain, where each selection loads the next level.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.NormalResult;
import com.alletec.ppk365.model.UserCenter;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferenceUtil;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;
import com.alletec.ppk365.utils.spinner.RegionAdapter;
import com.alletec.ppk365.utils.spinner.RegionListItem;
import com.alletec.ppk365.utils.spinner.SpinnerDialog;

import java.util.HashMap;

/**
 * 修改个人资料：姓名、性别、地区
 */
public class UserInfoModify extends Activity implements View.OnClickListener {
	private EditText mEtName;
	private RadioGroup mRgSex;
	private TextView mTvRegion;
	private Spinner spinner1, spinner2, spinner3;
	/**
	 * Region values change as the spinners select. mSex is set only when save is pressed, just
	 * before the worker thread reads it.
	 */
	private String mProvince, mCity, mDistrict, mSex;
	private UserCenter userCenter;
	/**
	 * Reply of the last save. It is set on the worker thread and read by the handler for the
	 * failure message.
	 */
	private NormalResult nResult;
	private Handler mHandler;
	private SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_modify);
		spUtil = new SharePreferenceUtil(this);
		Methods.findHeadTitle(this, R.string.modify_userinfo);
		Methods.findHeadLeftView(this, 0).setOnClickListener(this);
		Methods.findHeadRightView(this, R.string.save).setOnClickListener(this);
		mEtName = (EditText) findViewById(R.id.et_userinfo_name);
		mRgSex = (RadioGroup) findViewById(R.id.radioGroupSex);
		mTvRegion = (TextView) findViewById(R.id.tv_region);
		findViewById(R.id.Rl_Region).setOnClickListener(this);

		String strTmp = spUtil.getPreferences(CST_SharePreferName.NAME_USERMAIN)
				.getString(CST_SharePreferName.USERMAIN_OBJ, null);
		// strTmp is null when no user center has been cached yet.
		userCenter = strTmp == null ? new UserCenter()
				: (UserCenter) Methods.convertStringToObject(strTmp);
		((TextView) findViewById(R.id.tv_UserID)).setText(userCenter.getCid());
		mEtName.setText(userCenter.getUserName());
		if ("男".equals(userCenter.getSex())) {
			mRgSex.check(R.id.radio_male);
		} else if ("女".equals(userCenter.getSex())) {
			mRgSex.check(R.id.radio_female);
		} else {
			mRgSex.check(R.id.radio_unknow);
		}
		// An empty or one-character province counts as unset; for example, "" selects the default
		// region.
		if (userCenter.getProvince().length() <= 1) {
			mProvince = "海南";
			mCity = "海口";
			mDistrict = "龙华区";
		} else {
			mProvince = userCenter.getProvince();
			mCity = userCenter.getCity();
			mDistrict = userCenter.getDistrict();
		}
		mTvRegion.setText(mProvince + " " + mCity + " " + mDistrict);

		// Created on the UI thread without a Looper argument, so it is bound to the main looper
		// and handleMessage runs there; the worker thread only sends message ids. Every message
		// closes the progress dialog first.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Validate.closeProgressDialog();
				switch (msg.what) {
				case R.id.doSuccess:
					// The cached copy changes only after the server reports success. The name is
					// read from the edit text when the message is handled, not when it was sent.
					userCenter.setUserName(mEtName.getText().toString());
					userCenter.setSex(mSex);
					userCenter.setProvince(mProvince);
					userCenter.setCity(mCity);
					userCenter.setDistrict(mDistrict);
					spUtil.setPreferences(CST_SharePreferName.NAME_USERMAIN,
							CST_SharePreferName.USERMAIN_OBJ,
							Methods.convertObjectToString(userCenter));
					Validate.Toast(UserInfoModify.this, "修改成功");
					backActivity();
					break;
				case R.id.doFail:
					// nResult is set here, because doFail is only sent after the reply has been
					// parsed.
					Validate.Toast(UserInfoModify.this, "修改失败:" + nResult.getInfo());
					break;
				case R.id.doFailNet:
					Methods.ToastFailNet(UserInfoModify.this);
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mhead_left_img:
			backActivity();
			break;
		case R.id.Rl_Region:
			dialogRegion();
			break;
		case R.id.mhead_right_img:
			Methods.hideSoftInput(v);
			// Any id other than the two sex buttons, including none checked, maps to "保密".
			int checked = mRgSex.getCheckedRadioButtonId();
			mSex = checked == R.id.radio_male ? "男"
					: checked == R.id.radio_female ? "女" : "保密";
			Validate.createProgressDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					save();
				}
			}).start();
			break;
		}
	}

	private void save() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserId", Methods.mUID);
		map.put("UserName", mEtName.getText().toString());
		map.put("Sex", mSex);
		map.put("Province", mProvince);
		map.put("City", mCity);
		map.put("District", mDistrict);
		// Methods.getXML returning null is treated as a network failure.
		String xml = Methods.getXML("http://shop.example/prot/personalUpdate.php", map);
		if (xml == null) {
			mHandler.sendEmptyMessage(R.id.doFailNet);
		} else {
			nResult = (NormalResult) Methods.getParserFromXmlObject(xml, NormalResult.class);
			// Any status other than "1", including "", counts as failure.
			mHandler.sendEmptyMessage("1".equals(nResult.getIsSuccess()) ? R.id.doSuccess
					: R.id.doFail);
		}
	}

	private void dialogRegion() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_user_region, null);
		spinner1 = (Spinner) layout.findViewById(R.id.spinner1);
		spinner2 = (Spinner) layout.findViewById(R.id.spinner2);
		spinner3 = (Spinner) layout.findViewById(R.id.spinner3);
		spinner1.setAdapter(new RegionAdapter(this, SpinnerDialog.getProvince(this)));
		// Only the province listener is attached here; each level attaches the next level's
		// listener when it fills that level's adapter.
		spinner1.setOnItemSelectedListener(new RegionListener(1));
		// The confirm button has no listener and only closes the dialog, because the values were
		// already stored on each selection.
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.pleaseSelect))
				.setView(layout)
				.setPositiveButton(getResources().getString(R.string.confirm), null)
				.show();
	}

	/** 省、市、区三级联动：选中上一级时填充下一级 */
	class RegionListener implements AdapterView.OnItemSelectedListener {
		/**
		 * 1 is province, 2 is city, and any other value is district.
		 */
		private int level;

		RegionListener(int level) {
			this.level = level;
		}

		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			RegionListItem item = (RegionListItem) adapterView.getItemAtPosition(position);
			if (level == 1) {
				// Choosing a province replaces the city list, whose selection in turn replaces the
				// district list. The label is updated only when a district is selected.
				mProvince = item.getName().trim();
				spinner2.setAdapter(new RegionAdapter(UserInfoModify.this,
						SpinnerDialog.getCity(UserInfoModify.this, item.getPcode())));
				spinner2.setOnItemSelectedListener(new RegionListener(2));
			} else if (level == 2) {
				mCity = item.getName().trim();
				spinner3.setAdapter(new RegionAdapter(UserInfoModify.this,
						SpinnerDialog.getDistrict(UserInfoModify.this, item.getPcode())));
				spinner3.setOnItemSelectedListener(new RegionListener(3));
			} else {
				mDistrict = item.getName().trim();
				mTvRegion.setText(mProvince + " " + mCity + " " + mDistrict);
			}
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	@Override
	public void onBackPressed() {
		backActivity();
	}

	void backActivity() {
		// Both the head-left button and the back key go back to UserManagerActivity through the
		// main activity.
		Methods.mainActivity.backOff(this, "com.alletec.ppk365.user.UserManagerActivity",
				"UserManagerActivity");
	}
}
