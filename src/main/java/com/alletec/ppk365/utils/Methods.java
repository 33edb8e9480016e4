/*
 * Holds app-wide mutable state in public static fields, plus static helpers that activities and
 * services use to share it. Server calls go through getXML, which POSTs form fields to a URL
 * rewritten by serverUrl and returns the body. Callers then check that body with isReturnSuccess
 * or turn it into model objects through XmlParse. Scan history is one JSON array string in shared
 * preferences: putScanHistory appends the current strURL, checkScanHistory trims, getScanHistory
 * reads, all under the class lock. The cached UserCenter is Java-serialized to Base64 and updated
 * read-modify-write by setMessage, setComplaint and setAddress, which need mainActivity set.
 */
package com.alletec.ppk365.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alletec.ppk365.R;
import com.alletec.ppk365.Scan.CaptureActivity;
import com.alletec.ppk365.Scan.TextHandler;
import com.alletec.ppk365.main.MainActivity;
import com.alletec.ppk365.model.APKVersion;
import com.alletec.ppk365.model.LoginBean;
import com.alletec.ppk365.model.ScanRecord;
import com.alletec.ppk365.model.UserCenter;
import com.alletec.ppk365.setting.UpdateAppActivity;
import com.alletec.ppk365.user.UserManagerActivity;
import com.alletec.ppk365.utils.cst.CST;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;
import com.alletec.ppk365.utils.service.UpgradeService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局状态与公共方法（全部静态）
 */
public class Methods {
	/**
	 * Main screen. login_QQ_WEIBO calls it without a null check, showExitDialog prefers it as
	 * dialog owner, getAutoDirectory falls back to its files dir, and the user-center setters do
	 * nothing while it is null.
	 */
	public static MainActivity mainActivity;
	public static CaptureActivity captureActivity;
	/**
	 * Text of the latest scan result; putScanHistory saves it as a record and does nothing while
	 * it is null.
	 */
	public static String strURL;
	public static String backToActivity;
	/**
	 * In-memory login state; login_QQ_WEIBO sets it together with the persisted copy in
	 * SharePreferencesUser.
	 */
	public static boolean mIsLogin = false;
	public static String mUID;
	/** 0 无网络, 1 wifi, 2 移动网络, 3 其他连接 */
	public static int netWorkType = 0;
	/**
	 * Whether the current scan was a one-dimensional barcode; putScanHistory stores it as "1" or
	 * "0".
	 */
	public static boolean isOneDFormats = false;
	public static String shareTitle, shareURL;
	public static int shareId;
	public static boolean isShowingWview = false;
	public static boolean firstStartWview = true;
	/** 下载进度 0-100，由 UpgradeService 写入，UpdateAppActivity 另一线程轮询 */
	public static volatile int downloadCount = 0;
	/**
	 * Set to true by startAPKdownLoadService before the service starts; volatile so the service
	 * and activity threads see the change.
	 */
	public static volatile boolean openDownload = false;
	/**
	 * APK address of the current download, set at the same time as openDownload.
	 */
	public static String httpUrl;
	/**
	 * Expected local APK path; startAPKdownLoadService predicts it so the progress page has a name
	 * before the service writes the real one.
	 */
	public static File apkDownFile;
	/** 位置参数 "n1=纬度&n2=经度" */
	public static String JINGWEI = "";
	public static int scanTimes = 0, allscanTimes = 0;
	public static String mainBGImage;
	public static String getPwdPhone;
	public static boolean flashLightState = false;
	public static boolean isFlashLightChanged = false;
	public static boolean isShareFromMore = false;
	public static boolean isTencentBroadcastStarted = false;
	public static boolean isFirstStartAPP = false;
	public static boolean isFirstShowUpdateAppActivity = false;
	/**
	 * Image path of the current scan; putScanHistory stores it with the record, then clears it so
	 * a later scan without an image doesn't reuse it.
	 */
	public static String mScanBitmapPath;
	public static String nowUrl;
	public static TextHandler textHandler;

	/**
	 * Milliseconds, applied by both getXML and downloadFile; a timeout becomes null from getXML
	 * and an IOException from downloadFile.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	private static final Pattern HTTP_URL = Pattern.compile("(?i)^https?://[^/?#]*(.*)$");
	private static final String SCAN_HISTORY_KEY = "records";
	/**
	 * Applied only when checkScanHistory runs; putScanHistory itself appends without trimming.
	 */
	private static final int SCAN_HISTORY_MAX = 100;
	/**
	 * Matched exactly and case-sensitively by checkBarcodeFormat.
	 */
	private static final Set<String> ONE_D_FORMATS = new HashSet<String>(Arrays.asList(
			"EAN_13", "EAN_8", "UPC_A", "UPC_E", "CODE_39", "CODE_93", "CODE_128", "ITF",
			"CODABAR", "RSS_14", "RSS_EXPANDED", "UPC_EAN_EXTENSION"));

	/* ---------------- 网络 ---------------- */

	/**
	 * 系统属性 ppk365.server 设置时，把 http(s)://任意主机/路径?参数 改发到 ppk365.server/路径?参数
	 */
	public static String serverUrl(String url) {
		// Read on every call, so setting or clearing the property affects the next request; null
		// or empty leaves every URL as passed.
		String server = System.getProperty("ppk365.server");
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		Matcher m = HTTP_URL.matcher(url);
		// Non-http(s) strings, such as relative paths, are returned unchanged.
		if (!m.matches()) {
			return url;
		}
		String rest = m.group(1);
		if (!rest.startsWith("/")) {
			rest = "/" + rest;
		}
		// Only one trailing slash is dropped, so a server value ending in "/" joined with
		// "/prot/x.php" keeps a single slash between them.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + rest;
	}

	/** POST 表单（UTF-8），返回应答正文；无法连接或出错返回 null */
	public static String getXML(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Null params send an empty body. Each key and value is URL-encoded as UTF-8 and a
			// null value becomes empty, so {a="x y", b=null} gives "a=x+y&b=", in the map's
			// iteration order.
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			// Encoded before connecting so the exact byte length is known for
			// setFixedLengthStreamingMode.
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length header instead of buffering or chunking; it must be set
			// before getOutputStream.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// Any status other than 200 returns null, the same as a connection failure, so callers
			// can't tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// The whole body is buffered in memory and decoded as UTF-8, whatever charset the
				// server declares.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copyStream(in, bytes);
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any exception, including a malformed URL or a timeout, is logged and turned into
			// null.
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 下载文件到应用目录，返回本地路径 */
	public static String downloadFile(Context ctx, String url) throws IOException {
		// The local name is the last path segment without its query, with characters other than
		// letters, digits, dot, underscore and hyphen replaced by "_". For example "a/app
		// v2.apk?t=1" becomes "app_v2.apk", and a URL ending in "/" falls back to "download".
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		name = name.replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() == 0) {
			name = "download";
		}
		// An existing file of the same name in the app's files dir is overwritten.
		File file = new File(ctx.getFilesDir(), name);
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			// Unlike getXML, failures are thrown: a non-200 status gives an IOException naming the
			// status and the caller's original URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copyStream(in, out);
			} finally {
				in.close();
				out.close();
			}
		} finally {
			conn.disconnect();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Copies in 8 KiB chunks until end of stream; it closes neither stream, so the callers do.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	public static Object getParserFromXmlObject(String xml, Class<?> c) {
		return XmlParse.getXmlObject(xml, c);
	}

	/** 每个 <item>（itemTag 为 null 时）解析为一个对象；xml 为 null 时返回空表 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getParserFromXmlList(String xml, Class<?> c, String itemTag) {
		List<T> list = new ArrayList<T>();
		if (xml == null) {
			return list;
		}
		// Plain substring search, not an XML parser: the opening tag must be exactly "<tag>", with
		// no attributes or spaces.
		String tag = (itemTag == null) ? "item" : itemTag;
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int from = 0;
		while (true) {
			int start = xml.indexOf(open, from);
			if (start < 0) {
				break;
			}
			// An opening tag with no matching close ends the scan, keeping the items found so far.
			int end = xml.indexOf(close, start + open.length());
			if (end < 0) {
				break;
			}
			// The text between the tags goes to XmlParse; "<item>a</item><item>b</item>" yields
			// two objects built from "a" and "b".
			list.add((T) XmlParse.getXmlObject(xml.substring(start + open.length(), end), c));
			// The search resumes after the close tag, so a nested tag of the same name is cut at
			// its first close.
			from = end + close.length();
		}
		return list;
	}

	/** 返回的 isSuccess 为 1 */
	public static boolean isReturnSuccess(String xml) {
		if (xml == null) {
			return false;
		}
		// Only the first pair of isSuccess tags counts. The inner text is trimmed, so " 1 " passes
		// but "01" or "true" don't.
		int start = xml.indexOf("<isSuccess>");
		int end = xml.indexOf("</isSuccess>");
		return start >= 0 && end > start
				&& "1".equals(xml.substring(start + "<isSuccess>".length(), end).trim());
	}

	public static void refreshAPNType(Context ctx) {
		// A negative result is taken as no connection; any type other than wifi or mobile maps to
		// 3.
		int type = Validate.getAPNType(ctx);
		if (type < 0) {
			netWorkType = 0;
		} else if (type == ConnectivityManager.TYPE_WIFI) {
			netWorkType = 1;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			netWorkType = 2;
		} else {
			netWorkType = 3;
		}
	}

	/** 允许在主线程访问网络 */
	public static void solveThreadProblem() {
		// Replaces the calling thread's policy with one that permits everything, so getXML can run
		// on that thread without StrictMode stopping it.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/** 本机第一个非回环 IPv4 地址，没有时返回 "" */
	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// Interfaces and addresses are taken in the order the system lists them. IPv6 and
			// loopback addresses are skipped, and any exception ends the search with "".
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** sid 是否仍对应一个用户 */
	public static boolean isSidValidate(String sid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", sid);
		// A network failure makes getXML return null, which isReturnSuccess reports as false, so
		// an unreachable server also reads as an invalid sid.
		return isReturnSuccess(getXML("http://shop.example/prot/newpersonal.php", map));
	}

	public static LoginBean LoginToServer(Context ctx, String user, String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserName", user);
		map.put("Pwd", pwd);
		String xml = getXML("https://app.example/prot/login.php", map);
		// Null means no response or a non-200 status; any other body is parsed whatever it
		// contains.
		if (xml == null) {
			return null;
		}
		return XmlParse.getXmlObject(xml, LoginBean.class);
	}

	/** 第三方账号以 sid 登录，并打开用户中心 */
	public static void login_QQ_WEIBO(Activity activity, String sid) {
		// Memory and preferences are both updated before switching, so the user screen opened
		// below already sees the user as logged in.
		mIsLogin = true;
		mUID = sid;
		SharePreferencesUser spUser = new SharePreferencesUser(activity);
		spUser.setIsLogin(true);
		spUser.setUserID(sid);

		Intent intent = new Intent(activity, UserManagerActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(CST_SharePreferName.USERMAIN_OBJ, R.id.doLoadNet);
		// mainActivity must be set; it is used here without a null check.
		mainActivity.SwitchActivity(intent, "UserManagerActivity");
	}

	/** 有更新版本时返回 APK 地址，否则返回 "" */
	public static String CheckVersion(Context ctx) {
		String xml = getXML("http://scanapp.example/prot/release1.php", null);
		if (xml == null) {
			return "";
		}
		APKVersion version = XmlParse.getXmlObject(xml, APKVersion.class);
		// Only a reply whose isSuccess is "1" and that carries an APK URL goes on to the version
		// comparison.
		if (!"1".equals(version.getIsSuccess()) || version.getCphpurl() == null) {
			return "";
		}
		try {
			// The remote version must parse as an integer and be strictly greater than the
			// installed versionCode. Remote "12" with local 11 returns the URL; "12" with 12, or
			// "1.2", returns "".
			int remote = Integer.parseInt(version.getNbanbh().trim());
			int local = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			return (remote > local) ? version.getCphpurl() : "";
		} catch (NumberFormatException e) {
			return "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/* ---------------- 页面头部 ---------------- */

	public static TextView findHeadTitle(Activity activity, int stringId) {
		TextView title = (TextView) activity.findViewById(R.id.mhead_title_tv);
		// A stringId of 0 keeps the title's current text; the view is returned either way, and is
		// null when the layout lacks it.
		if (title != null && stringId != 0) {
			title.setText(stringId);
		}
		return title;
	}

	public static View findHeadLeftView(Activity activity, int stringId) {
		return findHeadView(activity, R.id.mhead_left_layout, R.id.mhead_left_img,
				R.id.mhead_left_layout_tv, stringId);
	}

	public static View findHeadRightView(Activity activity, int stringId) {
		return findHeadView(activity, R.id.mhead_right_layout, R.id.mhead_right_img,
				R.id.mhead_right_layout_tv, stringId);
	}

	/** 显示头部按钮（点击 id 为 imgId 的视图），有文字时标上文字 */
	private static View findHeadView(Activity activity, int layoutId, int imgId, int tvId,
			int stringId) {
		// The container is made visible even when the clickable view is missing and null is
		// returned.
		View layout = activity.findViewById(layoutId);
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}
		View view = activity.findViewById(imgId);
		if (view == null) {
			return null;
		}
		view.setVisibility(View.VISIBLE);
		View tv = activity.findViewById(tvId);
		// The label is the clickable view itself when that is a TextView, otherwise the separate
		// text view if that is a TextView.
		TextView label = (view instanceof TextView) ? (TextView) view
				: (tv instanceof TextView) ? (TextView) tv : null;
		if (label != null) {
			if (stringId != 0) {
				label.setText(stringId);
				label.setVisibility(View.VISIBLE);
			} else if (label != view) {
				label.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/* ---------------- 界面 ---------------- */

	/** 退出对话框：确定结束程序，取消关闭对话框 */
	public static void showExitDialog(Activity activity) {
		// mainActivity is preferred so that finish() closes the main screen even when another
		// activity asks.
		final Activity owner = (mainActivity != null) ? mainActivity : activity;
		if (owner == null) {
			return;
		}
		final ModelDialog dialog = new ModelDialog(owner, R.layout.dialog_back,
				R.style.Theme_dialog);
		// The dialog_back layout must contain both button ids, because the findViewById results
		// are used without null checks.
		dialog.findViewById(R.id.btn_ok_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				owner.finish();
				// Killing the process after finish() ends every activity and service in it, not
				// just the owner.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dialog.findViewById(R.id.btn_cancel_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void ToastFail(Context ctx) {
		toast(ctx, "获取数据失败，请稍后重试");
	}

	public static void ToastFailNet(Context ctx) {
		toast(ctx, "网络连接失败，请检查网络");
	}

	/** 非主线程调用时转到主线程显示 */
	private static void toast(final Context ctx, final String text) {
		// Toast needs a Looper thread, so calls from background threads, such as those running
		// getXML, are posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the view's window token, so the view should belong to the window that holds the
			// keyboard.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** ListView 嵌在 ScrollView 中时，按全部子项设置高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// A width spec of 0 is UNSPECIFIED, so each item is measured at its natural width and long
		// text isn't wrapped.
		setListHeight(listView, 0, 0);
	}

	/** 按屏幕宽度测量子项（多行文字），再加 extra 像素 */
	public static void setListViewHeightBasedOnChildren1(Activity activity, ListView listView,
			int extra) {
		// Before layout the list reports width 0, so the full screen width is used instead.
		int width = listView.getWidth();
		if (width <= 0) {
			width = activity.getResources().getDisplayMetrics().widthPixels;
		}
		// AT_MOST lets multi-line text wrap within that width and grow taller.
		setListHeight(listView, View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				extra);
	}

	private static void setListHeight(ListView listView, int widthSpec, int extra) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int total = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A fresh view is built for every item, with no recycled view, so the cost grows with
			// the item count.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// When no layout params are set, the height is left unchanged.
		if (params == null) {
			return;
		}
		// The height is the item heights, plus one divider between each pair, plus extra. Three
		// 100px items, 2px dividers and extra 10 give 300 + 4 + 10 = 314; an empty adapter gives
		// just extra.
		params.height = total + listView.getDividerHeight() * Math.max(count - 1, 0) + extra;
		listView.setLayoutParams(params);
	}

	/** 手机号码 */
	public static boolean isRegexPhone(String s) {
		// matches() covers the whole string: exactly 11 digits, a leading 1 and a second digit of
		// 3–9. Spaces, a + prefix or a second digit of 2 fail.
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/* ---------------- Intent ---------------- */

	private static void start(Context ctx, Intent intent) {
		// A Context that isn't an Activity, such as a service or the application, has no task to
		// start into, so NEW_TASK is added.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public static void tel(Context ctx, String phone) {
		// ACTION_DIAL only fills in the dialer, so the user still places the call; the number is
		// not encoded.
		start(ctx, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void sendSms(Context ctx, String phone, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		// sms_body pre-fills the message text in the messaging app.
		intent.putExtra("sms_body", text);
		start(ctx, intent);
	}

	public static void sendEMailNoFile(Context ctx, String to, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		start(ctx, intent);
	}

	/** 带附件发邮件；没有可用应用时抛出 ActivityNotFoundException */
	public static void sendEmail(Context ctx, String subject, String text, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		start(ctx, intent);
	}

	public static void copy(String text, Context ctx) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static Intent getVideoFileIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Only builds the intent; the caller starts it.
		intent.setDataAndType(Uri.parse(url), "video/*");
		return intent;
	}

	/** 从相册选图，结果的 getData() 为图片 Uri */
	public static void intentImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void APKopenFile(Context ctx, File file) {
		if (file == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is always added, unlike start(), so any Context works.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/** 启动 APK 下载服务，openProgressScreen 时同时打开下载进度页 */
	public static void startAPKdownLoadService(Context ctx, String url, String info,
			boolean openProgressScreen) {
		// The shared fields are set before the service starts, since UpgradeService and the
		// progress page read them.
		openDownload = true;
		httpUrl = url;
		if (openProgressScreen) {
			// The progress is reset only when the page will show it, so a download without the
			// page leaves the last value.
			downloadCount = 0;
			isFirstShowUpdateAppActivity = true;
			// 进度页一打开就读取文件名；服务下载时写入它实际使用的文件
			String name = url.substring(url.lastIndexOf('/') + 1);
			int q = name.indexOf('?');
			// The query is cut off, but unlike downloadFile the name is not otherwise changed.
			apkDownFile = new File(getAutoDirectory(), (q >= 0) ? name.substring(0, q) : name);
		}

		Intent service = new Intent(ctx, UpgradeService.class);
		service.putExtra(CST.URL, url);
		service.putExtra(CST.UPDATE_INFO, info);
		ctx.startService(service);

		if (openProgressScreen) {
			Intent intent = new Intent(ctx, UpdateAppActivity.class);
			intent.putExtra(CST.UPDATE_INFO, info);
			start(ctx, intent);
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context ctx, Class<?> c) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// Matches on the fully qualified class name of each running service the system
				// reports.
				if (c.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** 最近一次已知位置；没有位置时返回空 Map */
	public static Map<String, Double> getLocation(Context ctx) {
		Map<String, Double> map = new HashMap<String, Double>();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked, and the newest fix by timestamp wins whatever its
		// accuracy.
		for (String provider : lm.getProviders(true)) {
			try {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null && (best == null || loc.getTime() > best.getTime())) {
					best = loc;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		// The keys are present only when some provider had a fix, so an empty map means no fix at
		// all.
		if (best != null) {
			map.put(CST_SharePreferName.LOC_Longitude, best.getLongitude());
			map.put(CST_SharePreferName.LOC_Latitude, best.getLatitude());
		}
		return map;
	}

	/* ---------------- 扫描 ---------------- */

	/** 一维码格式 */
	public static boolean checkBarcodeFormat(String formatName) {
		return formatName != null && ONE_D_FORMATS.contains(formatName);
	}

	/** 解码图片，失败返回 null */
	public static Result decodeFromBitmap(Bitmap bitmap, Map<DecodeHintType, ?> hints) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Copies every ARGB pixel into one int array of width × height ints before binarizing.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			// The hints pass to the reader as given. Not finding a code throws ReaderException,
			// which becomes null.
			return new MultiFormatReader().decode(binaryBitmap, hints);
		} catch (ReaderException e) {
			return null;
		}
	}

	/** 程序的存储目录（以 / 结尾），不存在时创建 */
	public static String getAutoDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory(), "ppk365");
		// If the external folder can't be created, the app's internal files dir is used, but only
		// when mainActivity is set; otherwise the external path is returned even though it doesn't
		// exist.
		if (!dir.isDirectory() && !dir.mkdirs() && mainActivity != null) {
			dir = mainActivity.getFilesDir();
		}
		// The trailing separator lets callers append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	public static void saveMyBitmap(String path, Bitmap bitmap, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(path));
		try {
			// The format follows the extension: a case-insensitive ".png" gives PNG, which ignores
			// quality, and anything else gives JPEG.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			// A false return from compress becomes an IOException; the stream is closed either
			// way.
			if (!bitmap.compress(format, quality, out)) {
				throw new IOException("compress failed: " + path);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/** 保存图片到系统相册 */
	public static boolean savePicToAlbum(Context ctx, String path) {
		if (path == null || !new File(path).exists()) {
			return false;
		}
		// The whole image is decoded into memory, and an unreadable file gives false.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return false;
		}
		try {
			String uri = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap,
					new File(path).getName(), null);
			// Success means MediaStore returned a URI for the new entry; the file name becomes its
			// title.
			return uri != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 保存本次扫描结果到历史记录 */
	public static synchronized void putScanHistory(Context ctx) {
		if (strURL == null) {
			return;
		}
		// The three history methods are static synchronized and share the class lock, so their
		// read-modify-write cycles don't overwrite each other.
		SharePreferenceUtil spUtil = new SharePreferenceUtil(ctx);
		JSONArray records = readScanHistory(spUtil);
		String title;
		// Case-sensitive: text starting with "http" gets the fixed URL title. Other text uses its
		// trimmed first line, so " abc", a newline, then " def" is titled "abc".
		if (strURL.startsWith("http")) {
			title = "网址";
		} else {
			title = strURL.trim();
			int nl = title.indexOf('\n');
			if (nl >= 0) {
				title = title.substring(0, nl).trim();
			}
		}
		try {
			JSONObject record = new JSONObject();
			record.put("title", title);
			record.put("txt", strURL);
			record.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			record.put("img", mScanBitmapPath == null ? "" : mScanBitmapPath);
			record.put("oneD", isOneDFormats ? "1" : "0");
			// Appended at the end, keeping the oldest first; the count isn't checked here.
			records.put(record);
		} catch (JSONException e) {
			// On a JSON error nothing is saved and mScanBitmapPath is kept.
			e.printStackTrace();
			return;
		}
		spUtil.setPreferences(CST_SharePreferName.NAME_SCAN_HISTORY, SCAN_HISTORY_KEY,
				records.toString());
		// 图片只属于这一次扫描
		mScanBitmapPath = null;
	}

	/** 历史记录，最早的在前；没有记录时返回 null */
	public static synchronized List<ScanRecord> getScanHistory(Context ctx) {
		JSONArray records = readScanHistory(new SharePreferenceUtil(ctx));
		// Returns null rather than an empty list when there are no records or none is a JSON
		// object, so callers must test for null.
		if (records.length() == 0) {
			return null;
		}
		List<ScanRecord> list = new ArrayList<ScanRecord>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.optJSONObject(i);
			if (r == null) {
				continue;
			}
			ScanRecord record = new ScanRecord();
			record.setTitle(r.optString("title"));
			record.setTxt(r.optString("txt"));
			record.setDate(r.optString("date"));
			record.setImg(r.optString("img"));
			// Missing fields read as "", except oneD, which defaults to "0".
			record.setIsOneDFormat(r.optString("oneD", "0"));
			list.add(record);
		}
		return list.isEmpty() ? null : list;
	}

	/** 历史记录最多保留 SCAN_HISTORY_MAX 条，删去最早的记录及其图片 */
	public static synchronized void checkScanHistory(Context ctx) {
		SharePreferenceUtil spUtil = new SharePreferenceUtil(ctx);
		JSONArray records = readScanHistory(spUtil);
		// With 103 records, drop is 3: entries 0–2, the oldest, are removed and their image files
		// deleted, while 3–102 are kept.
		int drop = records.length() - SCAN_HISTORY_MAX;
		if (drop <= 0) {
			return;
		}
		JSONArray kept = new JSONArray();
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.optJSONObject(i);
			if (i >= drop) {
				kept.put(r);
			} else if (r != null && r.optString("img").length() > 0) {
				// The delete result is ignored, so a missing image doesn't stop the trim.
				new File(r.optString("img")).delete();
			}
		}
		spUtil.setPreferences(CST_SharePreferName.NAME_SCAN_HISTORY, SCAN_HISTORY_KEY,
				kept.toString());
	}

	private static JSONArray readScanHistory(SharePreferenceUtil spUtil) {
		String str = spUtil.getPreferences(CST_SharePreferName.NAME_SCAN_HISTORY).getString(
				SCAN_HISTORY_KEY, null);
		// Missing or unparseable history reads as an empty array, so the next write replaces
		// corrupt data.
		if (str != null) {
			try {
				return new JSONArray(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONArray();
	}

	/* ---------------- 缓存 ---------------- */

	/** 序列化对象为 Base64 字符串 */
	public static String convertObjectToString(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Java serialization: an object that isn't Serializable throws an IOException and null
			// is returned.
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			// Base64.DEFAULT wraps lines; convertStringToObject decodes with the same flag.
			return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object convertStringToObject(String str) {
		if (str == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(str, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 读过消息：未读数设为 n，欢迎消息记为已读 */
	public static void setMessage(int n) {
		if (mainActivity == null) {
			return;
		}
		SharePreferenceUtil spUtil = new SharePreferenceUtil(mainActivity);
		// Written even when no UserCenter is cached, so the welcome message counts as read either
		// way.
		spUtil.setPreferences(CST_SharePreferName.NAME_USERMAIN,
				CST_SharePreferName.USERMAIN_MESSAGE, 1);
		UserCenter userCenter = readUserCenter(spUtil);
		if (userCenter != null) {
			// Counts are kept as strings in the cached object, which is written back whole.
			userCenter.setMessageCenter(String.valueOf(n));
			writeUserCenter(spUtil, userCenter);
		}
	}

	/** 读过一条投诉回复：未读回复数减一 */
	public static void setComplaint() {
		if (mainActivity == null) {
			return;
		}
		SharePreferenceUtil spUtil = new SharePreferenceUtil(mainActivity);
		UserCenter userCenter = readUserCenter(spUtil);
		if (userCenter != null) {
			int count;
			try {
				// A non-numeric count is treated as 0, and the result never drops below 0: "3"
				// becomes "2" and "0" stays "0".
				count = Integer.parseInt(userCenter.getComplaint().trim());
			} catch (NumberFormatException e) {
				count = 0;
			}
			userCenter.setComplaint(String.valueOf(Math.max(count - 1, 0)));
			writeUserCenter(spUtil, userCenter);
		}
	}

	/** 默认收货地址（null 表示没有地址） */
	public static void setAddress(String text) {
		if (mainActivity == null) {
			return;
		}
		SharePreferenceUtil spUtil = new SharePreferenceUtil(mainActivity);
		UserCenter userCenter = readUserCenter(spUtil);
		if (userCenter != null) {
			// Null is stored as "".
			userCenter.setAddress(text == null ? "" : text);
			writeUserCenter(spUtil, userCenter);
		}
	}

	private static UserCenter readUserCenter(SharePreferenceUtil spUtil) {
		SharedPreferences sp = spUtil.getPreferences(CST_SharePreferName.NAME_USERMAIN);
		// Null when nothing is stored, the data won't deserialize or it isn't a UserCenter; the
		// setters above then change nothing.
		Object obj = convertStringToObject(sp.getString(CST_SharePreferName.USERMAIN_OBJ, null));
		return (obj instanceof UserCenter) ? (UserCenter) obj : null;
	}

	private static void writeUserCenter(SharePreferenceUtil spUtil, UserCenter userCenter) {
		spUtil.setPreferences(CST_SharePreferName.NAME_USERMAIN,
				CST_SharePreferName.USERMAIN_OBJ, convertObjectToString(userCenter));
	}
}
