/*
 * Shows the business cooperation page: fixed intro text, plus phone, email and website rows
 * handled by one onClick switch on the view id. The phone row dials through Methods.tel, and the
 * email row starts a message through Methods.sendEMailNoFile. The website row sets Methods.strURL
 * and backToActivity before calling mainActivity.showWebView. Back, from the header or the
 * hardware key, calls clickToShowMore on the main activity.
 */
package com.alletec.ppk365.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;

/**
 * 
 * 商务合作页面
 * */
public class CooperationActivity extends Activity implements View.OnClickListener {

	private View backView;
	private LinearLayout llytTel;
	private LinearLayout llytWebSite;
	private TextView tvMail;
	private TextView tvContent;
	private TextView tvContent1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperation);

		Methods.findHeadTitle(this, R.string.cooperation);
		backView = Methods.findHeadLeftView(this, 0);
		backView.setOnClickListener(this);

		tvContent = (TextView) findViewById(R.id.tv_content_cooperation);
		// Html.fromHtml turns the &nbsp; entities into leading spaces that indent the first line,
		// and applies the font tag's blue colour to the highlighted phrase.
		tvContent
				.setText(Html
						.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示例企业是由防伪行业和IT业、印刷业精英成立的一家物联网高科技企业。公司运用领先的纹理防伪专利技术和移动互联网信息技术，创新开发出集产品防伪、物流防窜和移动营销服务为一体的物联网包装，彻底解决了“<font color=blue>防伪•防窜•移动营销</font>”难题 ，有效帮助企业提高经济效益和市场竞争力。"));
		tvContent1 = (TextView) findViewById(R.id.tv_content1_cooperation);
		// Plain text, with no HTML parsing; the \n splits it over two lines.
		tvContent1.setText("示例物联网包装\n为传统的产品包装插上了腾飞的翅膀！");
		llytTel = (LinearLayout) findViewById(R.id.llyt_tel_cooperation);
		llytWebSite = (LinearLayout) findViewById(R.id.llyt_officalWebSite_cooperation);
		tvMail = (TextView) findViewById(R.id.tvMail_cooperation);

		llytTel.setOnClickListener(this);
		llytWebSite.setOnClickListener(this);
		tvMail.setOnClickListener(this);

	}

	// 回到更多界面
	void backActivity() {
		Methods.mainActivity.clickToShowMore();
	}

	// 返回监听
	@Override
	public void onBackPressed() {
		backActivity();
	}

	// 接口方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_tel_cooperation: {
			Methods.tel(this, "4000000000");
			break;
		}
		case R.id.tvMail_cooperation: {
			// Subject and body are passed as empty strings, so only the recipient is filled in.
			Methods.sendEMailNoFile(this, "contact@shop.example", "", "");
			break;
		}
		case R.id.llyt_officalWebSite_cooperation: {
			Methods.strURL = "http://shop.example";
			Methods.backToActivity = "CooperationActivity";
			Methods.mainActivity.showWebView();
			break;
		}
		case R.id.mhead_left_img: {
			backActivity();
			break;
		}
		default:
			break;
		}
	}
}
