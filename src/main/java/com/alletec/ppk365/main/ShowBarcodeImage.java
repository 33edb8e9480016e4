/*
 * Displays a saved barcode image named by intent extras and offers save, share, decode and close
 * actions. onCreate copies the path, content and code-type extras into static fields, then shows
 * either the decoded image or a placeholder text. onClick routes each button: save writes the
 * image to the album, share sends the file by email, and decode hands the content and type to
 * MainActivity through static fields on Methods. Tapping the layout or the close button finishes
 * the screen.
 */
package com.alletec.ppk365.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST;

import java.io.File;

/**
 * 显示二维码图片的界面
 *
 */
public class ShowBarcodeImage extends Activity implements View.OnClickListener {
	/**
	 * These fields are static, so the latest onCreate overwrites the values every other instance
	 * sees.
	 */
	public static String strpath; // 二维码图片路径
	public static String strCode; // 二维码URl
	public static String strCodeType;// 成码格式
	private ImageView imageView;
	private TextView tvClose,tvSave,tvShare,tvVisit,tvNullImageView;
	private View mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_image);

		strpath = this.getIntent().getStringExtra("BARCODE");
		strCode = this.getIntent().getStringExtra(CST.URL);
		strCodeType = this.getIntent().getStringExtra("CODETYPE");

		findView();
		setListener();

		// The image is shown only when the path has two or more characters and the file exists on
		// disk; otherwise the placeholder text is shown.
		if ( strpath.length()>=2 && ( new File(strpath) ).exists() ) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(strpath));

			imageView.setVisibility(View.VISIBLE);
			tvNullImageView.setVisibility(View.GONE);
		} 
		else {
			imageView.setImageBitmap(null);

			imageView.setVisibility(View.GONE);
			tvNullImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 查找所有控件
	 */
	void findView() {
		imageView = (ImageView) findViewById(R.id.img_barcode_image);
		tvNullImageView = (TextView) findViewById(R.id.nullDataBarcodeImage);

		mLayout = findViewById(R.id.layout_barcode_image);
		tvClose = (TextView)findViewById(R.id.tv_close_barcodeImage);

		tvSave = (TextView)findViewById(R.id.tv_save_barcodeImage);
		tvShare = (TextView)findViewById(R.id.tv_share_barcodeImage);
		tvVisit = (TextView)findViewById(R.id.tv_decode_barcodeImage);
	}

	void setListener(){
		tvClose.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		tvVisit.setOnClickListener(this);
		mLayout.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		backActivity();
	}

	/**
	 * 返回
	 */
	void backActivity() {
		this.finish(); // 返回
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_save_barcodeImage:
				boolean saved = Methods.savePicToAlbum(this, strpath);
				if (saved){
					Validate.Toast(this, "该二维码图片已经成功保存至手机相册");
				}
				else{
					Validate.Toast(this, "图片保存失败");
				}
				break;
				
			case R.id.tv_decode_barcodeImage:
				// A type of "1" marks a one-dimensional code. MainActivity is started only after
				// the content, type and return tag are set on Methods.
				Methods.isOneDFormats = "1".equals(strCodeType);
				Methods.strURL = strCode;
				Methods.backToActivity = "ShowBarcodeImage";
				this.startActivity(new Intent(this, MainActivity.class));
				break;
				
			case R.id.tv_share_barcodeImage:		
				try{
					// Any exception while building or launching the share is reported as a
					// missing-app toast.
					Methods.sendEmail(this, "二维码图片","", new File(strpath));
				}
				catch(Exception ee){
					Validate.Toast(this, "请安装您分享所使用的应用");
				}				
				break;
				
			case R.id.tv_close_barcodeImage:
				backActivity();
				break;
				
			// Tapping the background layout closes the screen, just like the close button.
			case R.id.layout_barcode_image:
				backActivity();
				break;
	
			default:
				break;
		}
	}
}
