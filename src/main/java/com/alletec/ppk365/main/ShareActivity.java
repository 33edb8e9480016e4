/*
 * Shows a share text built from a web page's title and the URL passed in the intent. On send, it
 * splits that text back into a title and a URL and stores them in static fields on Methods. The
 * title comes from fetching and parsing the page with htmlparser; any failure keeps the fixed
 * default title.
 */
package com.alletec.ppk365.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST;

import org.htmlparser.Parser;
import org.htmlparser.visitors.HtmlPage;

/**
 * 分享主界面
 *
 */
public class ShareActivity extends Activity implements View.OnClickListener {
	private View backView;
	private View sendView;
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置活动界面文件.
		setContentView(R.layout.activity_share);

		// 返回---定制的标题栏
		this.backView = Methods.findHeadLeftView(this, 0);
		this.backView.setOnClickListener(this);

		//标题栏
		Methods.findHeadTitle(this, R.string.shareEdit);
		
		// 发送---定制的标题栏
		this.sendView = Methods.findHeadRightView(this, R.string.send);
		this.sendView.setOnClickListener(this);

		String strUrl = (getIntent().getExtras())
				.getString(CST.URL);
    	String strTitle = "网址";
        // Runs inside onCreate, and any exception while fetching or parsing leaves strTitle at its
        // default.
        try{
			// 根据 URL爬行网页 获取网页的标题
			Parser parser = new Parser();
			parser.setURL(strUrl);
			parser.setEncoding(parser.getEncoding());
			HtmlPage page = new HtmlPage(parser);
			parser.visitAllNodesWith(page);

			strTitle = page.getTitle();
		}
		catch(Exception ee) {}

		tvContent = (TextView) findViewById(R.id.tv_Share);
		tvContent.setText(strTitle + strUrl);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mhead_left_img:
				backActivity();
				break;

			case R.id.mhead_right_img:{
				try{
	    			String strContent = tvContent.getText().toString();
	    			if( strContent.contains("http") ){
	    				Methods.shareURL = strContent.substring( strContent.indexOf("http") );
	    				if( !strContent.startsWith("http") ) {
	    					Methods.shareTitle = strContent.substring(0, strContent.indexOf("http") );
		    			}
		    		}
	    			else{
	        			Validate.Toast(this, "请勿删除分享网址");
		        	}
	    		}
	    		catch(Exception ee){ 
	    			Validate.Toast(this, "请维护分享内容");
	    		}
		        // The activity finishes in every case, including when nothing was stored.
		        backActivity();
			}
			break;

	    default:
		    break;
	    }
	}

	@Override
	public void onBackPressed() {
		backActivity();
	}

	public void backActivity() {
		this.finish();
	}
}
