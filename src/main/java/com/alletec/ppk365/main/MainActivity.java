/*
 * Runs the app's main screen: a bottom tab bar, a content area that holds one embedded child
 * activity at a time through the ActivityGroup's local activity manager, a full-screen background
 * image, and an in-app WebView for scanned web results. Startup shows a splash child while a
 * worker thread fetches scan counts and the background image. A 3-second timer then posts to the
 * main-thread handler, which shows either the intro pictures or the main image and starts login,
 * location and update checks on another worker. Scan and share results come back through onResume,
 * which reads static state in Methods (backToActivity, strURL, isOneDFormats, share fields) and
 * routes to the web view, a download dialog, the text result screen or a sharing service. The web
 * view's history is mirrored in webViewUrlList, and the header back, refresh, share and close
 * buttons work from that list and from Methods.backToActivity.
 */
package com.alletec.ppk365.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alletec.ppk365.R;
import com.alletec.ppk365.Scan.CaptureActivity;
import com.alletec.ppk365.Scan.HistoryActivity;
import com.alletec.ppk365.Scan.OtherResultActivity;
import com.alletec.ppk365.model.APKUpdateInfo;
import com.alletec.ppk365.model.Account;
import com.alletec.ppk365.model.ScanTimes;
import com.alletec.ppk365.product.ProductListActivity;
import com.alletec.ppk365.setting.AboutUsActivity;
import com.alletec.ppk365.setting.CooperationActivity;
import com.alletec.ppk365.setting.MoreMenu;
import com.alletec.ppk365.user.LoginActivity;
import com.alletec.ppk365.user.UserLotteryActivity;
import com.alletec.ppk365.user.UserManagerActivity;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.ModelDialog;
import com.alletec.ppk365.utils.SharePreferenceUtil;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.XmlParse;
import com.alletec.ppk365.utils.auth.Tencent_AuthReceiver;
import com.alletec.ppk365.utils.auth.Weibo_Listener_AuthGet;
import com.alletec.ppk365.utils.cst.CST;
import com.alletec.ppk365.utils.cst.CST_Auth;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;
import com.alletec.ppk365.utils.weixin.WxUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.weibo.sdk.android.Weibo;

import java.io.File;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Extends ActivityGroup so tab screens run as embedded child activities inside mBody, and
 * implements IWXAPIEventHandler so WeChat share responses arrive in onResp.
 */
public class MainActivity extends ActivityGroup implements OnClickListener, IWXAPIEventHandler {
	private static final String TAG = "MainActivity";
	/**
	 * Tencent Weibo OAuth state: built and given a request token in onResume's share branch, then
	 * replaced by the authorised copy and its access token in onActivityResult.
	 */
	private OAuthV1 oAuth;
	private String tWeiboContent;// 腾讯微博授权返回后分享的内容
	/**
	 * Message codes for mhandler: M_SPLASH_END comes from MyTimeTask, M_SET_IMAGE from
	 * getScanTimes and M_UPDATE_SCAN_TIMES from showResult's counting thread. M_TWEIBO_OAUTH is
	 * used as a startActivityForResult request code instead.
	 */
	protected static final int M_SPLASH_END = 110;
	protected static final int M_SET_IMAGE = 111;
	protected static final int M_UPDATE_SCAN_TIMES = 112;
	protected static final int M_SET_IMAGE_DEFAULT = 113;
	protected static final int M_TWEIBO_OAUTH = 114;
	/**
	 * Created in MyHandler on the main thread, so it is bound to the main looper; worker threads
	 * and the timer send messages here whenever views must change.
	 */
	private Handler mhandler;
	private int img_index = 0;
	/**
	 * Daemon timer (created with true in onCreate) that fires MyTimeTask once, 3000 ms after
	 * start, to end the splash.
	 */
	private Timer mTimer = null;
	private ImageView mBtnUserCenter, mBtnscan, mBtnmore, mBackWView;
	public ImageView mBtnhistory, mBtnproduct;
	private TextView tv_user_center, tv_history, tv_product, tv_more,
			tv_pop;
	private FrameLayout mLayoutUserCenter, mLayout_mainImage;
	private LinearLayout mLayoutScan, mLayoutProduct, mLayoutMore;
	public LinearLayout mLayoutHistory;
	/**
	 * Static so Methods and child screens can reach the content container; SwitchActivity empties
	 * it and adds exactly one child decor view.
	 */
	public static LinearLayout mBody;
	private RelativeLayout mLayout_footerWebView;
	private ImageView mRefreshWView, ibtn_close_wView, mShareWView,
			mRefreshRotatingWView, mMainImage, img_pop;
	/**
	 * Static web container and web view; initWebView installs settings and clients on wView only
	 * the first time the web view is shown.
	 */
	public static LinearLayout llytWView;
	public static WebView wView;
	/**
	 * Active bottom tab: 1 user centre, 2 history, 3 scan, 4 product, 5 more, and 0 while the web
	 * view is shown. Tapping a tab that is already active makes the user centre and the product
	 * list reload from the network.
	 */
	private Integer bottomBtnIndex = 1;
	/**
	 * False until the product list has been opened once, so its first opening always loads from
	 * the network.
	 */
	private Boolean hasLoadedProductList = false;
	/**
	 * Sentinel kept at index 0 of webViewUrlList and loaded to blank the web view; onPageStarted
	 * ignores this URL.
	 */
	private String nullPage = "about:blank";
	/**
	 * Set by SwitchIcon to 0 to 5 for text results; the header back button then acts on it: 4 and
	 * 5 open a confirmation dialog, any other value copies the text or hands it to
	 * Methods.textHandler.
	 */
	private int scanTxtType = 0;
	public FrameLayout mLayoutBottomNavigation;
	Animation fadeInAnimation = null;
	private Animation animation;
	private TextView tv_totalScanTimes, tv_thisScanTimes, tv_myScanTimes;
	private Button btn_ok_dialog;
	private AlertDialog mDialog;
	/**
	 * Mirror of the web view's history: index 0 is always nullPage, followed by each distinct page
	 * URL seen in onPageStarted. The back button is enabled only when it holds 3 or more entries,
	 * that is at least two real pages.
	 */
	private List<String> webViewUrlList = new ArrayList<String>();
	private boolean canGoBack = false;
	private ProgressBar progressBar = null;// 进度条
	/** 总消息数，包括投诉，评论，提现几个参数 */
	public int intPopMessage = 0;
	public int intPopComplaint = 0;
	public int intPopPresent = 0;
	/**
	 * When true, the next onStop keeps the web view instead of clearing it and resets the flag;
	 * set while a share screen or sharing app is in front.
	 */
	public boolean toShare = false;
	IWXAPI api;

	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Publishes this instance through the static Methods.mainActivity, which onResume itself
		// uses and other screens can reach.
		Methods.mainActivity = this;

		// Restores the saved login flag before any tab is shown; autoLogin re-checks it later on a
		// worker thread.
		Methods.mIsLogin = new SharePreferencesUser(MainActivity.this).getIsLogin();

		findView();
		setOnListener();
		Methods.solveThreadProblem();
		Methods.refreshAPNType(MainActivity.this);
		// The handler must exist before the splash timer and getScanTimes run, because both send
		// messages to mhandler; creating it later would leave them with a null handler.
		MyHandler();
		// The start screen is an embedded child; SwitchActivity's "StartActivity" key hides the
		// tab bar and web footer while it is shown.
		Intent mIntent = new Intent(MainActivity.this, StartActivity.class);
		SwitchActivity(mIntent, "StartActivity");// 运行启动图

		// After 3000 ms MyTimeTask posts M_SPLASH_END, which replaces the splash with the intro
		// pictures or the main image.
		mTimer = new Timer(true);
		mTimer.schedule(new MyTimeTask(), 3000);
		// Runs in parallel with the splash, fetching the total scan count and the background image
		// so they can be ready when the splash ends.
		getScanTimes();

		// Rotation for the refresh icon while a page loads; onPageStarted starts it and
		// onPageFinished clears it.
		animation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
	}

	/**
	 * Caches every view used later, including the static mBody, llytWView and wView, which point
	 * at this instance's views after each creation.
	 */
	private void findView() {
		mLayoutUserCenter = (FrameLayout) findViewById(R.id.layout_user_center);
		mLayoutHistory = (LinearLayout) findViewById(R.id.layout_history);
		mLayoutScan = (LinearLayout) findViewById(R.id.layout_scan);
		mLayoutProduct = (LinearLayout) findViewById(R.id.layout_product);
		mLayoutMore = (LinearLayout) findViewById(R.id.layout_more);

		mBody = (LinearLayout) findViewById(R.id.body);
		mBtnUserCenter = (ImageView) findViewById(R.id.imageViewUser);
		mBtnhistory = (ImageView) findViewById(R.id.imageViewHistory);
		mBtnscan = (ImageView) findViewById(R.id.imageViewScan);
		mBtnproduct = (ImageView) findViewById(R.id.imageViewProduct);
		mBtnmore = (ImageView) findViewById(R.id.imageViewMore);
		tv_user_center = (TextView) findViewById(R.id.tv_user_center);
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_more = (TextView) findViewById(R.id.tv_more);

		mBackWView = (ImageView) findViewById(R.id.mhead_back_img_webview);
		mShareWView = (ImageView) findViewById(R.id.mhead_share_img_webview);
		mRefreshWView = (ImageView) findViewById(R.id.mhead_refresh_img_webview);
		ibtn_close_wView = (ImageView) findViewById(R.id.mhead_close_img_webview);

		mLayout_mainImage = (FrameLayout) findViewById(R.id.layout_main_image);
		tv_pop = (TextView) findViewById(R.id.tv_pop_user_center);
		img_pop = (ImageView) findViewById(R.id.img_pop_user_center);

		tv_totalScanTimes = (TextView) findViewById(R.id.tv_totalScanTimes_main);
		tv_thisScanTimes = (TextView) findViewById(R.id.tv_thisScanTimes_main);
		tv_myScanTimes = (TextView) findViewById(R.id.tv_myScanTimes_main);
		mLayoutBottomNavigation = (FrameLayout) findViewById(R.id.layout_bottomNavigation);
		mLayout_footerWebView = (RelativeLayout) findViewById(R.id.layout_footer_webview);

		fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		// The fade-in is attached here and restarted in showMainImage each time the background
		// image is brought to the front.
		mLayout_mainImage.setAnimation(fadeInAnimation);

		progressBar = (ProgressBar) findViewById(R.id.wViewProgressBar);

		mMainImage = (ImageView) findViewById(R.id.image_bg_main);
		llytWView = (LinearLayout) findViewById(R.id.llyt_webview_main);
		wView = (WebView) findViewById(R.id.webView);
		mRefreshRotatingWView = (ImageView) findViewById(R.id.mhead_refreshRotating_img_webview);
	}

	/**
	 * The five tab areas and the four web header buttons all route into onClick, which switches on
	 * the view id.
	 */
	private void setOnListener() {
		mLayoutUserCenter.setOnClickListener(this);
		mLayoutHistory.setOnClickListener(this);
		mLayoutScan.setOnClickListener(this);
		mLayoutProduct.setOnClickListener(this);
		mLayoutMore.setOnClickListener(this);
		mBackWView.setOnClickListener(this);
		ibtn_close_wView.setOnClickListener(this);
		mRefreshWView.setOnClickListener(this);
		mShareWView.setOnClickListener(this);
	}

	/* 判断是否第一次运行 若是则跳到介绍图片 否则显示主背景图片 */
	@SuppressLint("HandlerLeak")
	private void MyHandler() {
		mhandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent by autoCheckVersion with msg.obj holding isStartCheck, so checkVersion and
				// its dialog run on the main thread.
				case R.id.doUpdateSuccess:
					checkVersion((Boolean) msg.obj);
					break;
				// First run is detected from SHOW_3PIC in the settings file, which defaults to
				// true; only then is Methods.isFirstStartAPP set.
				case M_SPLASH_END:
					System.out.println("计时器");
					// 第一次运行则显示介绍图片
					if (new SharePreferenceUtil(MainActivity.this)
							.getPreferences(CST_SharePreferName.NAME_SETTING)
							.getBoolean(CST_SharePreferName.SHOW_3PIC, true)) {
						Methods.isFirstStartAPP = true;
					}
					// The total comes from getScanTimes, which runs in parallel, so the label
					// shows whatever Methods.allscanTimes holds when the timer fires.
					tv_totalScanTimes.setText(Html
							.fromHtml("总扫描次数"
									+ "<font color=#f8c514>"
									+ Methods.allscanTimes + "</font>"
									+ "次"));
					// Launch counter lives in the NAME_NO_CLEAR file; it is read, incremented and
					// written back, so the first launch shows 1 (0 + 1).
					int startCount = new SharePreferenceUtil(MainActivity.this)
							.getPreferences(CST_SharePreferName.NAME_NO_CLEAR)
							.getInt(CST_SharePreferName.START_TIMES, 0);
					startCount += 1;
					new SharePreferenceUtil(MainActivity.this).setPreferences(
							CST_SharePreferName.NAME_NO_CLEAR,
							CST_SharePreferName.START_TIMES, startCount);
					tv_thisScanTimes
							.setText(Html.fromHtml("这是您第"
									+ "<font color=#f8c514>"
									+ startCount
									+ "</font>"
									+ "次启动拍拍看"));
					tv_myScanTimes
							.setText(Html.fromHtml("您已扫描过"
									+ "<font color=#f8c514>"
									+ Methods.scanTimes
									+ "</font>" + "次"));

					// 设置背景图片
					if (!Methods.isFirstStartAPP) {
						// A normal launch shows the background image; a first launch embeds the
						// intro pictures and turns SHOW_3PIC off so they appear only once.
						showMainImage(null);
					} else { // 跳到帮助播放页面
						toShowPicActivity();
						new SharePreferenceUtil(MainActivity.this)
								.setPreferences(
										CST_SharePreferName.NAME_SETTING,
										CST_SharePreferName.SHOW_3PIC,
										false);
					}

					// Login, location, update and history checks start only when
					// Methods.netWorkType is 1 or above, the same test showResult uses for a
					// usable network.
					if (Methods.netWorkType >= 1) {
						new Thread(new MyThread()).start();
					}

					break; // M_SPLASH_END
				case M_SET_IMAGE:
					// Uses the file path stored by getScanTimes; setImageResource(0) drops the
					// previous drawable before the decoded bitmap is set. With no path the bundled
					// index_01 image is shown.
					if (Methods.mainBGImage != null) {
						mMainImage.setImageResource(0);
						mMainImage.setImageBitmap(BitmapFactory
								.decodeFile(Methods.mainBGImage));
						System.out.println("更新主背景图");
					} else {
						mMainImage.setImageDrawable(getResources().getDrawable(
								R.drawable.index_01));
					}
					break;

				// After a counted scan: the device's own count was already incremented by the
				// worker thread, while the total is pre-incremented here, so a total of 120 shows
				// 121 without asking the server again.
				case M_UPDATE_SCAN_TIMES:
					tv_myScanTimes
							.setText(Html.fromHtml("您已扫描过"
									+ "<font color=#f8c514>"
									+ Methods.scanTimes
									+ "</font>" + "次"));
					tv_totalScanTimes
							.setText(Html.fromHtml("总扫描次数"
									+ "<font color=#f8c514>"
									+ ++Methods.allscanTimes
									+ "</font>"
									+ "次"));
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Embeds the intro pictures under the "ShowPic" key, which hides the tab bar and footer, and
	 * sets the scan tab icon.
	 */
	public void toShowPicActivity() {

		Intent intent = new Intent();
		intent.setClass(MainActivity.this, ShowPicActivity.class);
		SwitchActivity(intent, "ShowPic");
		mBtnscan.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_scan));

	}

	/**
	 * Background fetch from scanNum.php. With a reply, a non-empty picture URL is downloaded and
	 * its URL and local path saved, otherwise the saved path is reused; isSuccess "1" also updates
	 * and caches the total count. With no reply the cached total is used. It then asks the handler
	 * to set the image and loads the device's own scan count.
	 */
	private void getScanTimes() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharePreferenceUtil spUtil = new SharePreferenceUtil(
						MainActivity.this);
				Map<String, String> map = new HashMap<String, String>();
				String xml = Methods.getXML("http://scanapp.example/prot/scanNum.php",
						map);
				if (xml != null) {
					ScanTimes scanTimes = (ScanTimes) Methods.getParserFromXmlObject(
							xml, ScanTimes.class);
					String strUrl = scanTimes.getUrlA();
					// Downloads only on network type 1 or 2; other types, and an empty URL, fall
					// back to the cached image file.
					if (strUrl.length() >= 1
							&& (Methods.netWorkType == 1 || Methods.netWorkType == 2)) {
						try {
							spUtil.setPreferences(
									CST_SharePreferName.NAME_NO_CLEAR,
									CST_SharePreferName.MAIN_IMAGE_URL, strUrl);
							// On a download failure the exception is printed and
							// Methods.mainBGImage keeps its earlier value, so M_SET_IMAGE may show
							// the bundled picture.
							Methods.mainBGImage = Methods.downloadFile(MainActivity.this,
									strUrl);
							spUtil.setPreferences(
									CST_SharePreferName.NAME_NO_CLEAR,
									CST_SharePreferName.MAIN_IMAGE_NAME,
									Methods.mainBGImage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						String strTmp = spUtil.getPreferences(
								CST_SharePreferName.NAME_NO_CLEAR).getString(
								CST_SharePreferName.MAIN_IMAGE_NAME, null);
						// The cached path is kept only if the file still exists on disk; otherwise
						// mainBGImage stays null and the bundled image is shown.
						if ((strTmp != null)) {
							File file = new File(strTmp);

							if (file.exists()) {
								Methods.mainBGImage = strTmp;
							}
						}
					}

					if ("1".equals(scanTimes.getIsSuccess())) {
						Methods.allscanTimes = Integer.parseInt(scanTimes.getNum());
						new SharePreferenceUtil(MainActivity.this)
								.setPreferences(
										CST_SharePreferName.NAME_NO_CLEAR,
										CST_SharePreferName.SCAN_ALL_TIMES,
										Methods.allscanTimes);
					}
				} else {
					Methods.allscanTimes = new SharePreferenceUtil(MainActivity.this)
							.getPreferences(CST_SharePreferName.NAME_NO_CLEAR)
							.getInt(CST_SharePreferName.SCAN_ALL_TIMES, 0);
				}

				// 设置主背景图片
				android.os.Message mainIMGmsg = new android.os.Message();
				// The image is applied on the main thread through mhandler, because views can't be
				// changed from this worker thread.
				mainIMGmsg.what = M_SET_IMAGE;
				mhandler.sendMessage(mainIMGmsg);

				// Read after the image message is sent; M_SPLASH_END and M_UPDATE_SCAN_TIMES
				// display this value.
				Methods.scanTimes = new SharePreferenceUtil(MainActivity.this)
						.getPreferences(CST_SharePreferName.NAME_NO_CLEAR)
						.getInt(CST_SharePreferName.SCAN_TIMES, 0);
			}
		}).start();
	}

	/* 监听 */
	public void onClick(View v) {
		prepareOnClick();
		switch (v.getId()) {
		case R.id.layout_user_center:
			// True when the user centre is tapped while already active, or first tapped at startup
			// since bottomBtnIndex starts at 1; it makes UserManagerActivity reload from the
			// network instead of using local data.
			Boolean reloadUserCenter = (bottomBtnIndex == 1);
			bottomBtnIndex = 1;
			mBtnUserCenter.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_tab_user_pressed));
			tv_user_center.setTextColor(getResources().getColor(
					R.color.pressed_text));
			Intent mIntent = new Intent();
			Log.e(TAG, "isLogin " + Methods.mIsLogin);
			if (Methods.mIsLogin) {
				mIntent.setClass(this, UserManagerActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (reloadUserCenter) {
					mIntent.putExtra(CST_SharePreferName.USERMAIN_OBJ, R.id.doLoadNet);
				} else {
					mIntent.putExtra(CST_SharePreferName.USERMAIN_OBJ, R.id.doLoadLocal);
				}
			} else {
				// Clears Methods.mUID, which the barcode page URL otherwise carries as sid.
				Methods.mUID = null;
				mIntent.setClass(this, LoginActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			SwitchActivity(mIntent, "UserManager");
			break;
		case R.id.layout_history:
			clickToShowHistory();
			// bottomBtnIndex is updated after the click handler runs, so clickToShowProduct still
			// sees the previous tab when deciding whether to reload.
			bottomBtnIndex = 2;
			break;
		case R.id.layout_scan:
			clickToShowScan();
			bottomBtnIndex = 3;
			break;
		case R.id.layout_product:
			clickToShowProduct();
			bottomBtnIndex = 4;
			break;
		case R.id.layout_more:
			clickToShowMore();
			bottomBtnIndex = 5;
			break;

		case R.id.mhead_back_img_webview:
			// The header back button doubles as the action button for text results: in web mode it
			// steps back, otherwise it acts on scanTxtType set by SwitchIcon.
			if (Methods.isShowingWview) {
				backWView();
			} else {
				if (scanTxtType == 4) {
					openDialog(
							"是否添加到wifi网络?",
							"是",
							"否");
				} else if (scanTxtType == 5) {
					openDialog(
							"是否将该名片添加到通讯录?",
							"添加",
							"取消");
				} else {
					// Text without a ':' is copied to the clipboard, e.g. "hello"; text with one,
					// e.g. "tel:123", goes to Methods.textHandler.
					if (!Methods.strURL.contains(":")) {
						Methods.copy(Methods.strURL, MainActivity.this);
						Validate.Toast(MainActivity.this, "复制成功");
					} else {
						Methods.textHandler.handleText();
					}
				}
			}
			break;
		case R.id.mhead_share_img_webview:
			// Each share target dismisses the dialog and calls shareContentIntent with its own
			// view id; tapping the dialog's background only dismisses it.
			final ModelDialog shareDialog = new ModelDialog(this,
					true, R.layout.dialog_share, R.style.Theme_dialog);
			shareDialog.show();
			final RelativeLayout rlytShareDialog = (RelativeLayout) shareDialog
					.findViewById(R.id.rlyt_shareDialog);
			rlytShareDialog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
				}
			});
			ImageView ivWeibo = (ImageView) rlytShareDialog
					.findViewById(R.id.iv_weibo_shareDialog);
			ivWeibo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					shareContentIntent(R.id.iv_weibo_shareDialog);
				}
			});
			ImageView ivTencent = (ImageView) rlytShareDialog
					.findViewById(R.id.iv_tencent_shareDialog);
			ivTencent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					shareContentIntent(R.id.iv_tencent_shareDialog);
				}
			});
			ImageView ivQQ = (ImageView) rlytShareDialog
					.findViewById(R.id.iv_qq_shareDialog);
			ivQQ.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					shareContentIntent(R.id.iv_qq_shareDialog);
				}
			});
			ImageView ivWeixin = (ImageView) rlytShareDialog
					.findViewById(R.id.iv_weixin_shareDialog);
			ivWeixin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					shareContentIntent(R.id.iv_weixin_shareDialog);
				}
			});
			ImageView ivWeixinFriend = (ImageView) rlytShareDialog
					.findViewById(R.id.iv_weinxinFriend_shareDialog);
			ivWeixinFriend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					shareContentIntent(R.id.iv_weinxinFriend_shareDialog);
				}
			});
			ImageView ivSms = (ImageView) rlytShareDialog
					.findViewById(R.id.iv_sms_shareDialog);
			ivSms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					shareContentIntent(R.id.iv_sms_shareDialog);
				}
			});
			ImageView ivEmail = (ImageView) rlytShareDialog
					.findViewById(R.id.iv_email_shareDialog);
			ivEmail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					shareContentIntent(R.id.iv_email_shareDialog);
				}
			});

			break;
		case R.id.mhead_refresh_img_webview:
			// Reloads whatever URL the web view currently shows.
			wView.loadUrl(wView.getUrl());
			break;
		case R.id.mhead_close_img_webview:
			// Close leaves the web view and returns to the screen recorded in
			// Methods.backToActivity.
			rtnToActivity();
			break;

		default:
			break;
		}
	}

	/**
	 * The badge shows the sum of the three pop counts as one digit: 2 + 3 + 5 = 10 shows "9", and
	 * a sum of 0 hides both badge views.
	 */
	public void showPopCount() {
		int intPop = intPopComplaint + intPopMessage + intPopPresent;
		if (intPop == 0) {
			tv_pop.setVisibility(View.GONE);
			img_pop.setVisibility(View.GONE);
		} else {
			tv_pop.setVisibility(View.VISIBLE);
			img_pop.setVisibility(View.VISIBLE);
			if (intPop >= 9) {
				tv_pop.setText("9");
			} else {
				tv_pop.setText(intPop + "");
			}
		}
	}

	/**
	 * Resets the user, history, product and more tab icons and labels to their idle look before a
	 * branch highlights its own tab; the scan icon is not reset here.
	 */
	void prepareOnClick() {
		mBtnUserCenter.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_user));
		tv_user_center.setTextColor(Color.WHITE);
		mBtnhistory.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_history));
		tv_history.setTextColor(Color.WHITE);
		mBtnproduct.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_product));
		tv_product.setTextColor(Color.WHITE);
		mBtnmore.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_more));
		tv_more.setTextColor(Color.WHITE);
	}

	/**
	 * Replaces the content area with one embedded child. The key names the child in the local
	 * activity manager and picks the chrome: "OtherResultActivity" shows the web footer with share
	 * and close and enables back; the splash, intro, "nfc" and "ImageDecodeActivity" keys hide tab
	 * bar and footer; any other key shows both with back disabled.
	 */
	public void SwitchActivity(Intent intent, String str) {

		mBody.bringToFront();

		mBody.removeAllViews();

		// A network type of 0 is probed again on every switch, so later result routing can see a
		// connection that has come up.
		if (Methods.netWorkType == 0) {
			Methods.refreshAPNType(this);
		}

		if ("OtherResultActivity".equals(str)) {// 判断活动名
			mLayoutBottomNavigation.setVisibility(View.GONE);
			mLayout_footerWebView.setVisibility(View.VISIBLE);// 显示 其他 结果页面
			mShareWView.setVisibility(View.VISIBLE);
			ibtn_close_wView.setVisibility(View.VISIBLE);
			mBackWView.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			System.out.println("enable=true=switchActivity");
		} else if ("ShowPic".equals(str)
				|| "StartActivity".equals(str)
				|| "nfc".equals(str)
				|| "ImageDecodeActivity".equals(str)) {
			mLayoutBottomNavigation.setVisibility(View.GONE);
			mLayout_footerWebView.setVisibility(View.GONE);
			mShareWView.setVisibility(View.GONE);
			ibtn_close_wView.setVisibility(View.GONE);
			mBackWView.setEnabled(false);
			System.out.println("enable=false=switchActivity");
		} else {
			mLayoutBottomNavigation.setVisibility(View.VISIBLE);
			mLayout_footerWebView.setVisibility(View.VISIBLE);
			mShareWView.setVisibility(View.GONE);
			ibtn_close_wView.setVisibility(View.GONE);
			System.out.println("enable=false=switchActivity");
			mBackWView.setEnabled(false);
		}

		// Destroying all children first keeps only one embedded activity alive; the new child's
		// decor view is then added full-size to mBody. Every intent passed in gets
		// FLAG_ACTIVITY_NEW_TASK.
		getLocalActivityManager().removeAllActivities();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Window subActivity = getLocalActivityManager().startActivity(str,
				intent);
		mBody.addView(subActivity.getDecorView(), LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	/**
	 * Enters web mode: sets Methods.isShowingWview, hides the tab bar, shows share and close, and
	 * tears down any embedded child. The first call configures and loads through initWebView;
	 * later calls only load the URL.
	 */
	public void showWebView() {
		System.out.println("showWebView");
		Methods.isShowingWview = true;
		llytWView.setVisibility(View.VISIBLE);

		mBackWView.setImageDrawable(getResources().getDrawable(
				R.drawable.selector_bg_back_webview));
		mBackWView.setEnabled(false);
		bottomBtnIndex = 0;

		llytWView.bringToFront();
		mLayout_footerWebView.setVisibility(View.VISIBLE);
		mLayoutBottomNavigation.setVisibility(View.GONE);
		mShareWView.setVisibility(View.VISIBLE);
		ibtn_close_wView.setVisibility(View.VISIBLE);
		System.out.println("enable=true=showWebView");

		mBody.removeAllViews(); // 移除首屏
		getLocalActivityManager().removeAllActivities();// 清空所有屏幕

		if (Methods.firstStartWview) {
			initWebView();
			Methods.firstStartWview = false;
		} else {
			String newStrURL = Methods.strURL;
			if (Methods.mIsLogin && isAppHost(Methods.strURL)
					&& !Methods.strURL.contains("sid=")) {
				if (!Methods.strURL.endsWith(".mp4")) {
					if (Methods.strURL.contains("?")) {
						newStrURL = Methods.strURL + "&sid=" + Methods.mUID + "&"
								+ Methods.JINGWEI;
					} else {
						newStrURL = Methods.strURL + "?sid=" + Methods.mUID + "&"
								+ Methods.JINGWEI;
					}
				}
				wView.loadUrl(newStrURL);
				System.err.println("loadUrl:" + newStrURL);
			} else if (Methods.isOneDFormats) {
				wView.loadUrl("http://scanapp.example/barcode.php?t=" + Methods.strURL
						+ (Methods.mUID == null ? "" : "&sid=" + Methods.mUID));
			} else {
				wView.loadUrl(Methods.strURL);
				// Opening a sid link while logged out adopts that sid through autoSynLogin.
				if (!Methods.mIsLogin && isAppHost(Methods.strURL)
						&& Methods.strURL.contains("sid=")) {

					autoSynLogin(Methods.strURL);
				}
			}
		}
	}

	/**
	 * Extracts the sid: each "sid=" becomes '#', the text after the first '#' is kept and, if the
	 * rest still holds an '=', cut at the first '&'. E.g. "...?sid=ab12&x=1" gives "ab12" and
	 * "...?sid=ab12" gives "ab12". The sid is adopted and saved only when logged out and
	 * Methods.isSidValidate accepts it.
	 */
	void autoSynLogin(String url) {
		String sid = url.replace("sid=", "#");
		sid = sid.substring(sid.indexOf("#") + 1);
		if (sid.contains("&") && sid.contains("=")) {
			sid = sid.substring(0, sid.indexOf("&"));
		}
		if (!Methods.mIsLogin && sid != null && Methods.isSidValidate(sid)) { // 当前页面为未登录，且后台认得此 sid
			Methods.mIsLogin = true;
			Methods.mUID = sid;
			SharePreferencesUser spUser = new SharePreferencesUser(
					MainActivity.this);
			spUser.setIsLogin(true);
			spUser.setUserID(sid);
		}
	}

	/** 本应用的网页主机 scanapp.example (及其子域名) */
	static boolean isAppHost(String url) {
		// Matches the bare host or any subdomain, ignoring case: "A.SCANAPP.EXAMPLE" passes,
		// "scanapp.example.org" and "myscanapp.example" fail, and a URL without a host, such as
		// about:blank, gives null and fails.
		String host = Uri.parse(url).getHost();
		return host != null && (host.equalsIgnoreCase("scanapp.example")
				|| host.toLowerCase().endsWith(".scanapp.example"));
	}

	// 初始化WebView
	private void initWebView() {
		// Runs once per process, guarded by Methods.firstStartWview in showWebView: resets cache,
		// history and webViewUrlList to the nullPage sentinel, enables JavaScript, zoom, file
		// access and app cache, installs AppWebViewClient and a progress-reporting chrome client,
		// then loads the first URL.
		wView.clearCache(true);
		wView.clearHistory();
		webViewUrlList.clear();
		webViewUrlList.add(nullPage);
		progressBar.setVisibility(View.VISIBLE);
		WebSettings settings = wView.getSettings();
		settings.setJavaScriptEnabled(true); // 设置可以支持js
		settings.setLoadWithOverviewMode(true); // 附上这句话字体缩放就有效果了
		settings.setUseWideViewPort(true);
		settings.setPluginsEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		wView.setBackgroundColor(Color.TRANSPARENT);// 设置背景为透明
		wView.setWebViewClient(new AppWebViewClient()); // 作为内置浏览器打开

		wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				view.draw(new Canvas());
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the bar is hidden; any lower value updates it and shows it again, so a
				// later page load brings the bar back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setProgress(newProgress);
					progressBar.postInvalidate();
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		// Builds the first URL as showWebView does: a logged-in app-host URL without a sid gets
		// sid and Methods.JINGWEI appended.
		if (Methods.mIsLogin && isAppHost(Methods.strURL)
				&& !Methods.strURL.contains("sid=")) {
			String strTmpUrl = Methods.strURL
					+ (Methods.strURL.contains("?") ? "&sid=" : "?sid=")
					+ Methods.mUID + "&" + Methods.JINGWEI;
			wView.loadUrl(strTmpUrl);
			System.err.println("loadUrl:" + strTmpUrl);
		} else if (Methods.isOneDFormats) {
			wView.loadUrl("http://scanapp.example/barcode.php?t=" + Methods.strURL
					+ (Methods.mUID == null ? "" : "&sid=" + Methods.mUID));
		} else {
			wView.loadUrl(Methods.strURL);
			if (Methods.strURL.contains("sid=") && !Methods.mIsLogin
					&& isAppHost(Methods.strURL)) {
				autoSynLogin(Methods.strURL);
			}

		}

	}

	// 按结果的种类打开: 视频、网页、apk 下载、一维码或其他文本
	public void showResult() {
		// Routes Methods.strURL in this order: an http .mp4 opens the web view and the video
		// player; other http URLs except .apk open the web view; any .apk asks to download; a
		// one-dimensional code opens the barcode page; everything else, and every case with
		// netWorkType 0, goes to OtherResultActivity. Called on the main thread, runOnUiThread
		// runs the block at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 判断网络连接是否可用
				Boolean isNetOk = (Methods.netWorkType >= 1);

				if (Methods.strURL.startsWith("http")
						&& Methods.strURL.endsWith(".mp4") && isNetOk) {// 视频
					System.out.println("调用系统播放器");
					showWebView();
					startActivity(Methods.getVideoFileIntent(Methods.strURL));

				} else if (Methods.strURL.startsWith("http")
						&& !Methods.strURL.endsWith(".apk") && isNetOk) {

					showWebView();
				}

				else if (Methods.strURL.endsWith(".apk") && isNetOk) {// 下载apk安装包
					// Checked before the one-dimensional case, so any URL ending in .apk, http or
					// not, gets the download dialog when online.
					showAPKdialog(Methods.strURL);
				} else if (Methods.isOneDFormats && isNetOk) {// 一维码
					showWebView();
				} else {
					toOtherResultActivity();
				}
			}
		});
		// 二维码扫描时才需要记录扫描次数
		if ("CaptureActivity".equals(Methods.backToActivity)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 保存结果
					Methods.putScanHistory(MainActivity.this);
					// 统计扫描次数+额外记录
					Methods.scanTimes++;
					SharePreferenceUtil spUtil = new SharePreferenceUtil(
							MainActivity.this);
					spUtil.setPreferences(CST_SharePreferName.NAME_NO_CLEAR,
							CST_SharePreferName.SCAN_TIMES, Methods.scanTimes);
					android.os.Message msgUpdateScanTimes = new android.os.Message();
					msgUpdateScanTimes.what = M_UPDATE_SCAN_TIMES;
					mhandler.sendMessage(msgUpdateScanTimes);

					int offlineScanTimes = spUtil.getPreferences(
							CST_SharePreferName.NAME_NO_CLEAR).getInt(
							CST_SharePreferName.SCAN_TIMES_NO_NETWORK, 0);
					if (Methods.netWorkType >= 1) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "0");
						// The pending offline count plus this scan is sent as num, e.g. 2 offline
						// scans send num=3, and the counter is reset; with none pending num is
						// omitted.
						if (offlineScanTimes >= 1) {
							map.put("num",
									String.valueOf(offlineScanTimes + 1));
							spUtil.setPreferences(
									CST_SharePreferName.NAME_NO_CLEAR,
									CST_SharePreferName.SCAN_TIMES_NO_NETWORK, 0);
						}

						// 保存到服务器
						Methods.getXML("http://scanapp.example/prot/scanAndNum.php", map);
					} else {
						// 无网络连接，记录扫描次数+次数+1
						offlineScanTimes += 1;
						spUtil.setPreferences(CST_SharePreferName.NAME_NO_CLEAR,
								CST_SharePreferName.SCAN_TIMES_NO_NETWORK,
								offlineScanTimes);
					}
				}
			}).start();
		}
	}

	/**
	 * Keeps "HistoryActivity" as the return target when the result came from history; any other
	 * origin becomes "CaptureActivity", so closing goes back to the scanner.
	 */
	void toOtherResultActivity() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, OtherResultActivity.class);
		if (!"HistoryActivity".equals(Methods.backToActivity)) {
			Methods.backToActivity = "CaptureActivity";
		}
		SwitchActivity(intent, "OtherResultActivity");
	}

	/**
	 * The hardware back key goes through backByKey, which steps the web view history or forwards
	 * to the embedded child.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		backByKey();
	}

	/**
	 * Header back in web mode: steps wView back and drops the last entry; if the web view then
	 * reports a URL other than the new last entry, that entry is dropped too, and if only nullPage
	 * is left goForward undoes the step. E.g. [blank, A, B] goes back to A, and when
	 * wView.getUrl() equals A the list is [blank, A] and the button is disabled.
	 */
	void backWView() {
		if (Methods.isShowingWview) {
			int urlCount = webViewUrlList.size();
			if (urlCount >= 3) {
				canGoBack = true;
				wView.goBack();
				webViewUrlList.remove(webViewUrlList.size() - 1);
				String previousUrl = webViewUrlList.get(webViewUrlList.size() - 1);
				System.out.println("previousUrl:" + previousUrl + " wView.getUrl():"
						+ wView.getUrl());
				if (!previousUrl.equals(wView.getUrl())) {
					webViewUrlList.remove(webViewUrlList.size() - 1);
					if (webViewUrlList.size() == 1) {
						wView.goForward();
					}
				}
				if (webViewUrlList.size() <= 2) {
					mBackWView.setEnabled(false);
				} else {
					mBackWView.setEnabled(true);
				}
			} else if (urlCount <= 2) {
				mBackWView.setEnabled(false);
			}
		} else {
			mBackWView.setEnabled(false);
		}
	}

	/**
	 * Same stepping as backWView, but when the history runs out (only nullPage left, or two or
	 * fewer entries at the start) it leaves web mode through rtnToActivity. Outside web mode the
	 * key goes to the embedded child's onBackPressed; with no child, with the result screen shown
	 * while the tab bar is visible, or when the child throws, the exit dialog appears.
	 */
	void backByKey() {
		if (Methods.isShowingWview) {
			System.out.println("backByKey之前:" + webViewUrlList.toString() + " size= "
					+ webViewUrlList.size());
			int urlCount = webViewUrlList.size();
			if (urlCount >= 3) {
				canGoBack = true;
				wView.goBack();
				webViewUrlList.remove(webViewUrlList.size() - 1);
				String previousUrl = webViewUrlList.get(webViewUrlList.size() - 1);
				System.out.println("previousUrl:" + previousUrl + " wView.getUrl():"
						+ wView.getUrl());
				if (!previousUrl.equals(wView.getUrl())) {
					webViewUrlList.remove(webViewUrlList.size() - 1);
					if (webViewUrlList.size() == 1) {
						rtnToActivity();
					}
				}
				if (webViewUrlList.size() <= 2) {
					mBackWView.setEnabled(false);
				} else {
					mBackWView.setEnabled(true);
				}
			} else if (urlCount <= 2) {
				rtnToActivity();
				mBackWView.setEnabled(false);
			}
			System.out.println("backByKey之后:" + webViewUrlList.toString() + " size= "
					+ webViewUrlList.size());
		} else {
			if (getLocalActivityManager().getCurrentActivity() == null
					|| (mLayoutBottomNavigation.getVisibility() != View.GONE && getLocalActivityManager()
							.getCurrentActivity().getClass() == OtherResultActivity.class)) {
				Methods.showExitDialog(null);
			} else {
				try {
					getLocalActivityManager().getCurrentActivity()
							.onBackPressed();
				} catch (Exception e) {
					Methods.showExitDialog(null);
				}
			}

		}
	}

	// 清除wView
	void clearwView() {
		// Leaves web mode: resets the list to the nullPage sentinel, blanks the page, clears cache
		// and history and hides the web container. The list is reset even when wView is null.
		webViewUrlList.clear();
		webViewUrlList.add(nullPage);
		if (wView != null) {
			Methods.isShowingWview = false;
			wView.loadUrl(nullPage);
			wView.clearCache(true);
			wView.clearHistory();

			llytWView.setVisibility(View.GONE);
			canGoBack = false;
		}
	}

	/**
	 * Like clearwView but keeps llytWView visible; used before reopening the scanner, which
	 * clickToShowScan starts as a separate activity on top.
	 */
	void clearwViewToScan() {
		webViewUrlList.clear();
		webViewUrlList.add(nullPage);
		if (wView != null) {
			Methods.isShowingWview = false;
			wView.loadUrl(nullPage);
			wView.clearCache(true);
			wView.clearHistory();
			canGoBack = false;
		}
	}

	// 扫描结果切换按钮
	public void SwitchIcon(int intWhat) {
		// Turns the header back button into the action button for a text result: enables it,
		// stores the type in scanTxtType and sets one selector drawable for each of 0 to 5. Any
		// other value only enables it, keeping the previous type and icon.
		mBackWView.setEnabled(true);

		switch (intWhat) {
		case 0:
			scanTxtType = 0;
			mBackWView.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_bg_copy));
			break;
		case 1:
			scanTxtType = 1;
			mBackWView.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_tel));
			break;
		case 2:
			scanTxtType = 2;
			mBackWView.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_sms));
			break;
		case 3:
			scanTxtType = 3;
			mBackWView.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_email));
			break;
		case 4:
			scanTxtType = 4;
			mBackWView.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_wifi));
			break;
		case 5:
			scanTxtType = 5;
			mBackWView.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_contact));
			break;

		default:
			break;
		}
	}

	/**
	 * Returns from the web view or result screen to the screen named by Methods.backToActivity and
	 * sets the matching tab index. The scanner case keeps the web container visible and reopens
	 * CaptureActivity; an unknown or null value shows the main background image.
	 */
	public void rtnToActivity() {
		if ("CaptureActivity".equals(Methods.backToActivity)) {
			clearwViewToScan();
			clickToShowScan();
			bottomBtnIndex = 3;
		} else if ("ProductListActivity".equals(Methods.backToActivity)) {
			mLayoutBottomNavigation.setVisibility(View.VISIBLE);
			clearwView();
			clickToShowProduct();
			bottomBtnIndex = 4;
		} else if ("HistoryActivity".equals(Methods.backToActivity)) {
			mLayoutBottomNavigation.setVisibility(View.VISIBLE);
			clearwView();
			clickToShowHistory();
			bottomBtnIndex = 2;
		} else if ("CreditActivity".equals(Methods.backToActivity)) {
			mLayoutBottomNavigation.setVisibility(View.VISIBLE);
			clearwView();
			clickToShowCreditInfo();
			bottomBtnIndex = 1;
		} else if ("AboutUsActivity".equals(Methods.backToActivity)) {
			mLayoutBottomNavigation.setVisibility(View.VISIBLE);
			clearwView();
			clickToShowAboutUsActivity();
			bottomBtnIndex = 5;
		}else if ("UserLotteryActivity".equals(Methods.backToActivity)) {
			mLayoutBottomNavigation.setVisibility(View.VISIBLE);
			clearwView();
			clickToShowUserLotteryActivity();
			bottomBtnIndex = 1;
		}else if ("CooperationActivity".equals(Methods.backToActivity)) {
			mLayoutBottomNavigation.setVisibility(View.VISIBLE);
			clearwView();
			clickToShowCooperationActivity();
			bottomBtnIndex = 5;
		}
		else {
			clearwView();
			showMainImage(null);
		}
	}

	/**
	 * Embeds history under the "history" key and highlights its tab; callers set bottomBtnIndex
	 * themselves.
	 */
	public void clickToShowHistory() {
		Log.e(TAG, "history");
		Intent mIntentHistory = new Intent();
		mIntentHistory.setClass(MainActivity.this, HistoryActivity.class);
		SwitchActivity(mIntentHistory, "history");
		mBtnhistory.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_history_pressed));
		tv_history.setTextColor(getResources().getColor(R.color.pressed_text));
	}

	public void clickToShowMore() {
		mBtnmore.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_more_pressed));
		tv_more.setTextColor(getResources().getColor(R.color.pressed_text));
		SwitchActivity(new Intent(this, MoreMenu.class),
				"more");

	}

	/**
	 * Returns to the user centre without a network reload (doLoadLocal), sliding in from the left.
	 */
	public void clickToShowCreditInfo() {

		Intent mIntent = new Intent();
		mIntent.setClass(MainActivity.this, UserManagerActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mIntent.putExtra(CST_SharePreferName.USERMAIN_OBJ,R.id.doLoadLocal);// 不需要刷新用户中心
		SwitchActivity(mIntent, "UserManager");

		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);// 切换效果
	}

	public void clickToShowScan() {
		// The scanner starts as a normal activity over this one, not embedded; clearing
		// Methods.backToActivity here means onResume treats the return as a scan only if it is set
		// again meanwhile.
		Methods.backToActivity = null;
		Methods.refreshAPNType(MainActivity.this);
		Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);// 切换效果
	}

	public void clickToShowProduct() {
		mBtnproduct.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_product_pressed));
		tv_product.setTextColor(getResources().getColor(R.color.pressed_text));
		Intent mIntentProduct = new Intent(MainActivity.this,
				ProductListActivity.class);
		// Network reload when the product tab is tapped while already active, or on its first
		// opening; otherwise the child reads local data.
		if (bottomBtnIndex == 4 || !hasLoadedProductList) {
			mIntentProduct.putExtra(CST_SharePreferName.PRODUCT_OBJ, R.id.doLoadNet);
			hasLoadedProductList = true;
			System.out.println("刷新ProductListActivity");
		} else {
			mIntentProduct.putExtra(CST_SharePreferName.PRODUCT_OBJ, R.id.doLoadLocal);
			System.out.println("不刷新ProductListActivity");
		}
		SwitchActivity(mIntentProduct, "product");
	}
	/**
	 * About and cooperation pages sit under the More tab, so its icon and label are highlighted.
	 */
	public void clickToShowAboutUsActivity() {
		mBtnmore.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_more_pressed));
		tv_more.setTextColor(getResources().getColor(R.color.pressed_text));
		SwitchActivity(new Intent(this, AboutUsActivity.class),
				"AboutUsActivity");

	}
	public void clickToShowCooperationActivity() {
		mBtnmore.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_tab_more_pressed));
		tv_more.setTextColor(getResources().getColor(R.color.pressed_text));
		SwitchActivity(new Intent(this, CooperationActivity.class),
				"CooperationActivity");

	}
	/**
	 * The lottery page belongs to the user tab; rtnToActivity sets bottomBtnIndex to 1 when
	 * returning to it.
	 */
	public void clickToShowUserLotteryActivity() {
		Intent mIntent = new Intent();
		mIntent.setClass(MainActivity.this, UserLotteryActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		SwitchActivity(mIntent, "UserLotteryActivity");

		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);// 切换效果
	}

	/**
	 * A long press of any key opens the exit dialog and consumes the event.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyLongPress");
		Methods.showExitDialog(null);
		return true;
	}

	/**
	 * Lets a child switch to another screen by class name: the class is loaded with Class.forName
	 * and embedded under the given key with CLEAR_TOP and doLoadLocal. An unknown name is only
	 * printed, leaving mBody empty.
	 */
	public void backOff(Activity current, String to, String key) {
		mBody.removeAllViews();
		Class target;
		try {
			target = Class.forName(to);
			Intent mIntent = new Intent();
			mIntent.setClass(current, target).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra(CST_SharePreferName.USERMAIN_OBJ , R.id.doLoadLocal); // 不需要刷新用户中心
			SwitchActivity(mIntent, key);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Central return point; each resume runs at most one branch, checked in order: a decoded
	 * barcode image, a return from sharing in More, a fresh camera scan, returns from the picture
	 * or history scanner or NFC, a pending share, and finally removing the Tencent receiver. Each
	 * branch clears the state it consumed.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// Plain text goes straight to the result screen; URLs and one-dimensional codes go through
		// showResult, which skips counting because backToActivity is not "CaptureActivity" at that
		// moment. backToActivity is then set to "HistoryActivity", overriding what
		// toOtherResultActivity stored, so closing returns to history.
		if ("ShowBarcodeImage".equals(Methods.backToActivity)) {// 扫描条码图解跳转
			if (!Methods.strURL.startsWith("http") && !Methods.isOneDFormats) {
				Methods.mainActivity.mLayoutBottomNavigation
						.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, OtherResultActivity.class);
				SwitchActivity(intent,
						"OtherResultActivity");
				mBtnhistory.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_tab_history));
			} else {
				Methods.mainActivity.showResult();
			}

			Methods.backToActivity = "HistoryActivity";
			Methods.isOneDFormats = false;

		} else if (Methods.isShareFromMore) {
			Log.e(TAG, "isShareFromMore");
			Methods.isShareFromMore = false;
		} else if ("CaptureActivity".equals(Methods.backToActivity)
				&& Methods.captureActivity != null) {// 扫描界面刚返回结果
			// Methods.captureActivity acts as a one-shot marker: nulling it before showResult
			// stops a later resume from showing the same result again.
			Methods.captureActivity = null;
			showResult();
		} else if ("Pic_CaptureActivity"
				.equals(Methods.backToActivity)) {
			// These returns clear backToActivity before showing their screen, so the next resume
			// skips them.
			Methods.backToActivity = null;
			showMainImage(null);
		} else if ("History_CaptureActivity"
				.equals(Methods.backToActivity)) {
			Methods.backToActivity = null;
			clickToShowHistory();
		} else if ("nfc_main".equals(Methods.backToActivity)) {
			Methods.backToActivity = null;
			showMainImage("nfc");
		} else if (Methods.shareTitle != null && Methods.shareURL != null) {
			// Marks the coming onStop, caused by the auth screen or sharing app, so it keeps the
			// web view.
			toShare = true;
			switch (Methods.shareId) {
			case R.id.iv_weibo_shareDialog:
				Weibo mWeibo = Weibo.getInstance(CST_Auth.Weibo_Consumer_Key,
						CST_Auth.Weibo_Redirect_Url);
				mWeibo.authorize(MainActivity.this,
						new Weibo_Listener_AuthGet(MainActivity.this,
								R.id.share, Methods.shareTitle + Methods.shareURL));

				break;
			case R.id.iv_tencent_shareDialog:
				// Tencent Weibo: the text to post is kept in tWeiboContent, a request token is
				// fetched and the authorisation web view opens for onActivityResult. A failed
				// request shows the network-failure toast and ends this case.
				tWeiboContent = Methods.shareTitle + Methods.shareURL;
				oAuth = new OAuthV1("null");
				oAuth.setOauthConsumerKey(CST_Auth.TWeibo_Consumer_Key);
				oAuth.setOauthConsumerSecret(CST_Auth.TWeibo_Consumer_Secret);
				try {
					oAuth = OAuthV1Client.requestToken(oAuth);
				} catch (Exception e) {
					e.printStackTrace();
					Methods.ToastFailNet(MainActivity.this);
					break;
				}
				Intent intent = new Intent(MainActivity.this,
						OAuthV1AuthorizeWebView.class);
				intent.putExtra("oauth", oAuth);
				startActivityForResult(intent, M_TWEIBO_OAUTH);

				break;
			case R.id.iv_qq_shareDialog:
				// QQ: the auth broadcast receiver is registered before login starts; a later
				// resume with nothing else pending unregisters it.
				registerIntentReceivers(R.id.share, Methods.shareTitle + Methods.shareURL);
				TencentOpenAPI2.logIn(getApplicationContext(), CST_Auth.Tencent_OpenId,
						CST_Auth.Tencent_Scope, CST_Auth.Tencent_AppId, "_self",
						CST_Auth.Tencent_CALLBACK, null, null);
				break;
			case R.id.iv_weixin_shareDialog:
				// WeChat: the same page goes to a chat with WXSceneSession or to the timeline with
				// WXSceneTimeline; the outcome arrives in onResp.
				WxUtils.registerWxApi(MainActivity.this);
				WxUtils.sendWebPageWx(Methods.shareURL, Methods.shareTitle, Methods.shareTitle
						+ Methods.shareURL, null, 0, 0, SendMessageToWX.Req.WXSceneSession);
				break;
			case R.id.iv_weinxinFriend_shareDialog:
				WxUtils.registerWxApi(MainActivity.this);
				WxUtils.sendWebPageWx(Methods.shareURL, Methods.shareTitle, Methods.shareTitle
						+ Methods.shareURL, null, 0, 0, SendMessageToWX.Req.WXSceneTimeline);
				break;
			case R.id.iv_sms_shareDialog:
				Methods.sendSms(MainActivity.this, "", Methods.shareTitle + Methods.shareURL);
				break;
			case R.id.iv_email_shareDialog:
				Methods.sendEMailNoFile(MainActivity.this, "", "拍拍看客户端扫描分享："
						+ Methods.shareTitle, Methods.shareTitle + Methods.shareURL);
				break;

			default:
				break;
			}
			// Cleared so this share runs only once.
			Methods.shareTitle = null;
			Methods.shareURL = null;
		} else if (Methods.isTencentBroadcastStarted) {
			// Reached on a resume after QQ login with nothing else pending; the flag is cleared
			// and the receiver removed.
			Methods.isTencentBroadcastStarted = false;
			unregisterIntentReceivers();
		}
	}

	// 主背景图片 整个活动部分不显示必须摧毁所有活动否则比较占内存
	public void showMainImage(String strActivity) {
		// Leaves web mode, brings the background image forward with a fade-in and destroys every
		// embedded child. The "nfc" key also resets the More tab styling.
		clearwView();
		if (strActivity != null && "nfc".equals(strActivity)) {
			mBtnmore.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_tab_more));
			tv_more.setTextColor(Color.WHITE);
		}
		mLayoutBottomNavigation.setVisibility(View.VISIBLE);
		mLayout_footerWebView.setVisibility(View.VISIBLE);
		mShareWView.setVisibility(View.GONE);
		ibtn_close_wView.setVisibility(View.GONE);
		System.out.println("enable=false=showMainImage");
		mLayout_mainImage.bringToFront();
		mLayout_mainImage.startAnimation(fadeInAnimation);
		mBody.removeAllViews();
		getLocalActivityManager().removeAllActivities();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
		// After a share the stop is expected and toShare is consumed; any other stop blanks the
		// web view and stops cookie syncing, ignoring any exception.
		if (!toShare) {
			try {
				if (wView != null) {
					clearwView();
					CookieSyncManager.getInstance().stopSync();
				}
			} catch (Exception e) {
			}
		}else {
			toShare = false;
		}

	}

	/**
	 * Keeps navigation inside wView and handles special schemes before a page loads.
	 */
	class AppWebViewClient extends WebViewClient {

		/**
		 * Returning true consumes the URL: tel: and sms: go to the phone and SMS helpers, .mp4 to
		 * the video player, and a logged-in app-host URL without a sid is reloaded with sid and
		 * Methods.JINGWEI appended. A URL containing "ppkclogout" logs the user out and still
		 * loads; a sid URL while logged out triggers autoSynLogin and still loads.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 作为一个浏览器打开网页，而不是跳到系统的浏览器中。
			System.out.println("shouldOverrideUrlLoading");
			Methods.nowUrl = url;
			if (url.toUpperCase().startsWith("TEL:")) {
				Methods.tel(MainActivity.this,
						url.substring(url.indexOf(":") + 1));
				return true;
			}

			else if (url.toUpperCase().startsWith("SMS:")) {
				// 解析url获取电话及内容
				url = URLDecoder.decode(url);
				// After decoding, the number lies between ':' and the first '?', unless the URL
				// starts with sms:?body; the body is everything after the first '='. E.g.
				// "sms:123?body=hi" gives 123 and "hi", "sms:?body=hi" gives an empty number and
				// "hi".
				String phone = "";
				int end = url.contains("?") ? url.indexOf("?") : url.length();
				if (!url.toUpperCase().startsWith("SMS:?BODY")) {
					phone = url.substring(url.indexOf(":") + 1, end);
				}
				String content = url.contains("=") ? url.substring(url.indexOf("=") + 1) : "";
				Methods.sendSms(MainActivity.this, phone, content);
				return true;
			}

			else if (url.endsWith(".mp4")) {
				startActivity(Methods.getVideoFileIntent(url));
				return true;
			} else if (url.contains("ppkclogout")) { // 外部登出
				Methods.mUID = null;
				Methods.mIsLogin = false;
				SharePreferencesUser spUser = new SharePreferencesUser(
						MainActivity.this);
				spUser.setIsLogin(false);
				spUser.setUserID("");
			} else if (Methods.mIsLogin && isAppHost(url)
					&& !url.contains("sid=") && !url.endsWith(".apk")) {
				// APK links are excluded from this rewrite and reach onPageStarted, which offers
				// the download.
				if (url.contains("?")) {
					url = url + "&sid=" + Methods.mUID + "&" + Methods.JINGWEI;
				} else {
					url = url + "?sid=" + Methods.mUID + "&" + Methods.JINGWEI;
				}
				view.loadUrl(url);
				return true;
			} else if (url.contains("sid=") && isAppHost(url)
					&& !Methods.mIsLogin) {
				autoSynLogin(url);
			}

			Log.i(TAG, "shouldOverrideUrlLoading:" + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Records navigation for the back logic: the first real URL is always added, later ones
		 * only when they differ from the last entry, so a reload does not grow the list. E.g.
		 * [blank] plus A gives [blank, A] with back disabled, plus B gives [blank, A, B] with back
		 * enabled, and B again changes nothing. It also adopts a sid while logged out, offers .apk
		 * downloads and swaps in the spinning refresh icon.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!url.equals(nullPage)) {
				System.out.println("onPageStarted");
				String strTmp = webViewUrlList.get(webViewUrlList.size() - 1);
				if (webViewUrlList.size() == 1) {
					webViewUrlList.add(url);
					canGoBack = false;
				} else if (!url.equals(strTmp)) {
					webViewUrlList.add(url);
					canGoBack = true;
				}
				if (webViewUrlList.size() <= 2) {
					mBackWView.setEnabled(false);
					System.out.println("mBackWView:false");
				} else {
					mBackWView.setEnabled(true);
					System.out.println("mBackWView:true");
				}
				if (!Methods.mIsLogin && isAppHost(url) && url.contains("sid=")) {
					autoSynLogin(url);
				}
				if (url.endsWith(".apk")) {
					showAPKdialog(url);
				}

				for (int i = 0; i < webViewUrlList.size(); i++) {
					System.out.println("***onPageStarted*** webViewUrlList.size="
							+ webViewUrlList.get(i));
				}
				mRefreshWView.setVisibility(View.GONE);

				// 设置旋转动画
				mRefreshRotatingWView.startAnimation(animation);
				mRefreshRotatingWView.setVisibility(View.VISIBLE);

				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("onPageFinished");
			// Restores the static refresh icon and stops the spinner started in onPageStarted.
			mRefreshWView.setVisibility(View.VISIBLE);
			// 清除旋转动画
			mRefreshRotatingWView.setVisibility(View.GONE);
			mRefreshRotatingWView.clearAnimation();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();// 证书有误时取消加载
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Restores the saved account: a logged-out account only clears the flag; an account with an
	 * empty username is restored from the stored userid without a server check; otherwise the
	 * stored sid is used only if Methods.isSidValidate accepts it, and a rejected sid is saved as
	 * logged out. MyThread calls this and does not read the result.
	 */
	private int autoLogin() { // 返回0为未登录，1为登录成功，-1为sid失效
		int result = 0;
		SharePreferencesUser util = new SharePreferencesUser(MainActivity.this);
		Account account = util.getAccount();
		if (!account.getIsLogin()) {
			Methods.mIsLogin = false;
			Log.i(TAG, "该账号已经注销了");
		} else if (account.getUsername().length() <= 0) { // 第三方账号自动登录
			Methods.mUID = account.getUserid();
			Methods.mIsLogin = true;
			Log.i(TAG, "第三方自动登录成功");
			result = 1;
		} else if (Methods.isSidValidate(account.getUserid())) { // 拍拍看 自动登录成功
			util.setIsLogin(true);
			Methods.mUID = account.getUserid();
			Methods.mIsLogin = true;
			Log.i(TAG, "自动登录成功");
			result = 1;
		} else { // 自动登录失败，sid失效
			util.setIsLogin(false);
			result = -1;
		}
		return result;
	}

	// 自动获取当前位置
	void getLocation() {
		// Runs only when the GPS setting, on by default, allows. Latitude and longitude are saved
		// to NAME_LOCATION and set Methods.JINGWEI to n1=<lat>&n2=<lng>, the query appended to
		// app-host URLs. Any exception, such as a missing map entry, is logged and leaves JINGWEI
		// unchanged.
		SharedPreferences spSetting = getSharedPreferences(
				CST_SharePreferName.NAME_SETTING, MODE_PRIVATE);
		if (spSetting.getBoolean(CST_SharePreferName.GPS, true)) {
			try {
				Map<String, Double> map = Methods.getLocation(getApplicationContext());
				String LOC_Longitude = map
						.get(CST_SharePreferName.LOC_Longitude).toString();
				String LOC_Latitude = map
						.get(CST_SharePreferName.LOC_Latitude).toString();

				SharedPreferences.Editor editor = getSharedPreferences(
						CST_SharePreferName.NAME_LOCATION, MODE_PRIVATE).edit();
				editor.putString(CST_SharePreferName.LOC_Longitude,
						LOC_Longitude).commit();// 写入
				editor.putString(CST_SharePreferName.LOC_Latitude, LOC_Latitude)
						.commit();
				// 用于创建获取位置的地址
				Methods.JINGWEI = "n1=" + LOC_Latitude + "&n2=" + LOC_Longitude;
			} catch (Exception e) {
				Log.i(TAG, "没法获取位置信息");
			}
		}
	}

	/**
	 * Decides on a worker thread whether to check for an update, then hands off to checkVersion
	 * through mhandler. A manual check (isStartCheck false) always proceeds; a startup check needs
	 * auto-update on (default) and either no stored dismissal, an unparsable one, or one at least
	 * two days old.
	 */
	public void autoCheckVersion(final Boolean isStartCheck) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences spSetting = new SharePreferenceUtil(
						MainActivity.this)
						.getPreferences(CST_SharePreferName.NAME_SETTING);
				Boolean tfUpdate = spSetting.getBoolean(
						CST_SharePreferName.AUTOUPDATE, true);
				String stroldDate = spSetting.getString(
						CST_SharePreferName.UPDATE_DIALOG, null);
				Boolean isPastTwoDay = false;
				// 之前是否有记录
				if (stroldDate != null) {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						Date oldDate = format.parse(stroldDate);
						Date thisDate = new Date();
						long l = thisDate.getTime() - oldDate.getTime();
						// Two days in milliseconds: 24 * 60 * 60 * 1000 * 2 = 172,800,000, which
						// fits in an int. A dismissal 47 hours ago gives no dialog; one 49 hours
						// ago gives a new one.
						if (l >= 24 * 60 * 60 * 1000 * 2) {
							isPastTwoDay = true;
						}
					} catch (ParseException e) {
						stroldDate = null;
						e.printStackTrace();
					}
				}
				if (!isStartCheck || (tfUpdate && (stroldDate == null || isPastTwoDay))) {
					System.out.println("+++自动更新检查+++");
					android.os.Message msg = new android.os.Message();
					msg.what = R.id.doUpdateSuccess;
					msg.obj = isStartCheck;
					mhandler.sendMessage(msg);

				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread via mhandler. A Methods.CheckVersion result of 10 or more characters
	 * is taken as the download URL of a newer version and opens the update dialog; otherwise a
	 * manual check reports the app is current when a network exists, and any check without network
	 * reports no connection.
	 */
	public void checkVersion(Boolean isStartCheck) {
		final String strURL = Methods.CheckVersion(this);
		if (strURL.length() >= 10) {
			final String updateInfo;
			final Dialog updateDialog = new ModelDialog(MainActivity.this,
					R.layout.dialog_update_apk, R.style.Theme_dialog, true);
			String strInfoXML = Methods.getXML(
					"http://scanapp.example/prot/release1.php",
					null);
			if (strInfoXML != null) {
				APKUpdateInfo apkUpdateInfo = XmlParse
						.getXmlObject(strInfoXML, APKUpdateInfo.class);
				String strUpdateInfo = apkUpdateInfo.getCbeiz();
				updateInfo = strUpdateInfo;
				// Release notes are split at the first 'W': "abcWxyz" puts "abc" in the first text
				// view and "xyz" in the second. Notes under 10 characters leave the layout's own
				// text.
				if (strUpdateInfo.length() >= 10) {
					TextView tvContent = (TextView) updateDialog
							.findViewById(R.id.content_dialog_update_apk);
					tvContent.setText(strUpdateInfo.substring(0,
							strUpdateInfo.indexOf('W')));
					TextView tvContent1 = (TextView) updateDialog
							.findViewById(R.id.content1_dialog_update_apk);
					tvContent1.setText(strUpdateInfo.substring(strUpdateInfo
							.indexOf('W') + 1));
				}
			} else {
				updateInfo = null;
			}

			Button btn_ok_update_apk = (Button) updateDialog
					.findViewById(R.id.btn_ok_update_apk);
			btn_ok_update_apk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
					Methods.startAPKdownLoadService(MainActivity.this, strURL,
							updateInfo, true);

				}
			});

			Button btn_cancel_update_apk = (Button) updateDialog
					.findViewById(R.id.btn_cancel_update_apk);
			btn_cancel_update_apk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
					// Cancelling stores the current time as yyyy-MM-dd HH:mm:ss in UPDATE_DIALOG,
					// which autoCheckVersion reads to hold off startup checks for two days.
					new SharePreferenceUtil(MainActivity.this).setPreferences(
							CST_SharePreferName.NAME_SETTING,
							CST_SharePreferName.UPDATE_DIALOG,
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.format(new Date()));
				}
			});
			updateDialog.show();

		} else if (Methods.netWorkType >= 1) {
			if (!isStartCheck) {
				Toast.makeText(MainActivity.this, "恭喜,拍拍看已是最新版本!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(MainActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Confirmation used for scanTxtType 4 and 5: the confirm button runs
	 * Methods.textHandler.handleText(), the cancel button only dismisses.
	 */
	@SuppressWarnings("deprecation")
	void openDialog(String strContent, String okTxt, String cancelTxt) {
		final ModelDialog modelDialog = new ModelDialog(MainActivity.this,
				R.layout.dialog_model, R.style.Theme_dialog);
		TextView tView = (TextView) modelDialog
				.findViewById(R.id.content_dialog_model);
		tView.setText(strContent);
		Button okButton = (Button) modelDialog
				.findViewById(R.id.btn_ok_dialog_model);
		okButton.setText(okTxt);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				modelDialog.dismiss();
				Methods.textHandler.handleText();
			}
		});
		Button cancelButton = (Button) modelDialog
				.findViewById(R.id.btn_cancel_dialog_model);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				modelDialog.dismiss();
			}
		});
		modelDialog.show();

	}

	// Android下载apk安装包
	void showAPKdialog(final String urlpath) {
		// Asks before downloading an .apk; confirming starts Methods.startAPKdownLoadService with
		// the URL and no release notes.
		final ModelDialog dialog = new ModelDialog(MainActivity.this,
				R.layout.dialog_download, R.style.Theme_dialog);
		Button btn_ok_download = (Button) dialog
				.findViewById(R.id.btn_ok_download);
		btn_ok_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Methods.startAPKdownLoadService(MainActivity.this, urlpath, null, true);
			}
		});
		Button btn_cancel_download = (Button) dialog
				.findViewById(R.id.btn_cancel_download);
		btn_cancel_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Starts ShareActivity with the current page URL and records the chosen target in
	 * Methods.shareId. Title and URL are cleared first, so onResume acts only on values set while
	 * ShareActivity is in front; toShare keeps the coming onStop from clearing the web view.
	 */
	public void shareContentIntent(int id) {
		Intent mIntent = new Intent(MainActivity.this, ShareActivity.class);
		mIntent.putExtra(CST.URL, wView.getUrl());
		Methods.shareId = id;
		Methods.shareTitle = null;
		Methods.shareURL = null;
		startActivity(mIntent);

		toShare = true;
	}

	/**
	 * Post-splash worker, started only with a network: restores login, reads the location,
	 * schedules a startup update check and runs Methods.checkScanHistory, in that order.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			Looper.prepare();
			autoLogin();
			getLocation();

			// 检查更新
			autoCheckVersion(true);

			Methods.checkScanHistory(MainActivity.this);
		}
	}

	/**
	 * Runs on the Timer's thread, so it only posts M_SPLASH_END and leaves all view work to
	 * mhandler on the main thread.
	 */
	private class MyTimeTask extends java.util.TimerTask {
		@Override
		public void run() {
			android.os.Message msg = new android.os.Message();
			msg.what = M_SPLASH_END;
			mhandler.sendMessage(msg);
		}
	}

	/* 腾讯 */
	private Tencent_AuthReceiver receiver;

	/**
	 * Listens for the com.tencent.auth.BROWSER broadcast with the share flag and text;
	 * Methods.isTencentBroadcastStarted tells onResume to unregister the receiver later.
	 */
	private void registerIntentReceivers(int flag, String strContent) {
		receiver = new Tencent_AuthReceiver(MainActivity.this, flag, strContent);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, filter);
		Methods.isTencentBroadcastStarted = true;
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Tencent Weibo request with result code 1 is handled: the authorised token is
		// exchanged for an access token and tWeiboContent is posted as json with the device IP.
		// The success toast appears only when a response comes back; every failure is printed.
		if (requestCode == M_TWEIBO_OAUTH) {

			if (resultCode == 1) {
				oAuth = (OAuthV1) data.getExtras().getSerializable("oauth");
				try {
					oAuth = OAuthV1Client.accessToken(oAuth);
					String format = "json";
					String response = null;
					TAPI tAPI = new TAPI("1.0");
					try {
						String clientip = Methods.getIpAddress();
						response = tAPI.add(oAuth, format, tWeiboContent, clientip);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (response != null) {
						Validate.Toast(MainActivity.this, "分享成功");
					}
					tAPI.shutdownConnection();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* 微信 */
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Maps the WeChat result code to a toast: OK reports success, user cancel reports
	 * cancellation, and auth denied or any other code reports failure.
	 */
	@Override
	public void onResp(BaseResp resp) {
		System.out.println("&&&&&&&&&&&&&");
		System.out.println("resp=" + resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_LONG)
					.show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(MainActivity.this, "分享被取消", Toast.LENGTH_LONG)
					.show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_LONG)
					.show();
			break;
		default:
			Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}
}
