/*
 * Shows the product catalogue as a list, filled either from a copy cached in shared preferences or
 * from an XML feed fetched on a worker thread. onCreate wires the views and builds mHandler before
 * any fetch starts, because ProductThread runs getDataFromService, which reports only by posting
 * doGetting, doSuccess, doFail or doFailNet messages, and the handler then updates the UI on the
 * main thread. A successful fetch becomes row maps in setListFromNet, which also writes them back
 * to the cache, and a network failure falls back to setListFromLocal. Both paths apply the
 * search-bar keyword filter and pass rows to setDataToList, and tapping a row opens that product's
 * page in the main activity's web view.
 */
package com.alletec.ppk365.product;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.Product;
import com.alletec.ppk365.utils.DownImageLoadBitmapTask;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferenceUtil;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_ListViewName;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ProductListActivity extends Activity {

	private String TAG = "ProductListActivity";

	private View btnIsSearch;
	private LinearLayout mLayoutSearch;
	private ListView listView;

	/**
	 * Row maps last read from the cache by setListFromLocal; each map is keyed by the
	 * CST_ListViewName constants that setDataToList binds to the row views.
	 */
	private ArrayList<HashMap<String, String>> list = null;

	/**
	 * Parsed Product objects from the latest fetch. They are written on the worker thread in
	 * getDataFromService, then read and filtered in place on the main thread by setListFromNet
	 * after doSuccess arrives.
	 */
	private List<Object> productList = null;
	private EditText eText;
	private RelativeLayout btn_search;
	private Handler mHandler;
	private LinearLayout layoutListView;
	/**
	 * Raw XML of the latest fetch, kept so that isReturnSuccess can check it after it has been
	 * parsed.
	 */
	private String mXml;
	private int loadMethod = 0;
	/**
	 * Set when setListFromLocal finds no cache and starts a fetch, so a second empty-cache visit
	 * hides the list instead of fetching again.
	 */
	private boolean hasLoadFromLocal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_manager);
		// The launching intent's PRODUCT_OBJ extra picks the source: R.id.doLoadLocal reads the
		// cache, and any other value starts a network fetch.
		loadMethod = getIntent().getExtras().getInt(
				CST_SharePreferName.PRODUCT_OBJ);
		findView();
		setOnclickListener();
		// Must run before the fetch thread below starts, since getDataFromService posts to
		// mHandler.
		MyHandler();
		if (loadMethod == R.id.doLoadLocal) {
			setListFromLocal();
		} else {
			new Thread(new ProductThread()).start();
		}
	}

	private void MyHandler() {
		// Created on the main thread, so messages posted from ProductThread are handled here on
		// the UI thread, where the views may be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doGetting:
					Validate.createProgressDialog();
					break;
				case R.id.doSuccess:
					Validate.closeProgressDialog();
					setListFromNet();
					break;
				case R.id.doFail:
					Validate.closeProgressDialog();
					Validate.Toast(ProductListActivity.this, "服务错误");
					layoutListView.setVisibility(View.GONE);
					break;
				// No network: a failure toast is shown and the cached rows are used instead, which
				// may start one more fetch if the cache is empty.
				case R.id.doFailNet:
					Validate.closeProgressDialog();
					Methods.ToastFailNet(ProductListActivity.this);
					setListFromLocal();
					break;
				default:
					break;
				}
			}
		};
	}

	// 从网络接口获取商品列表信息
	void getDataFromService() {
		Message msg; // 每个线程用自己的消息
		if (Methods.netWorkType == 0) {// 无网络时改从本地读取
			msg = new Message();
			msg.what = R.id.doFailNet;
			mHandler.sendMessage(msg);
		} else {
			msg = new Message();
			msg.what = R.id.doGetting;
			mHandler.sendMessage(msg);

			// Blocking network call, which is why this method is only run from ProductThread and
			// not on the main thread.
			mXml = Methods.getXML("http://shop.example/prot/allshops.php", null);

			// Parsing happens before the success check, so productList is replaced even when
			// doFail follows.
			productList = Methods.getParserFromXmlList(mXml, Product.class,
					"item");

			// Success is judged from the raw XML rather than from the parsed list, and only
			// doSuccess leads to setListFromNet.
			if (Methods.isReturnSuccess(mXml)) {
				msg = new Message();
				msg.what = R.id.doSuccess;
				mHandler.sendMessage(msg);
			} else {
				msg = new Message();
				msg.what = R.id.doFail;
				mHandler.sendMessage(msg);
			}
		}
	}

	private void findView() {
		btnIsSearch = Methods.findHeadRightView(this, R.string.search);

		mLayoutSearch = (LinearLayout) findViewById(R.id.LayoutSearch);
		Methods.findHeadTitle(this, R.string.product);

		listView = (ListView) findViewById(R.id.listViewProduct);

		eText = (EditText) findViewById(R.id.et_search_product);
		btn_search = (RelativeLayout) findViewById(R.id.lt_search_product);

		layoutListView = (LinearLayout) findViewById(R.id.layout_listview_product_manager);

	}

	private void setOnclickListener() {
		btnIsSearch.setOnClickListener(listener);

		// 商品搜索
		btn_search.setOnClickListener(listener);

		listView.setOnItemClickListener(listenerItem);
	}

	AdapterView.OnItemClickListener listenerItem = new AdapterView.OnItemClickListener() {
		// 接口方法
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Methods.hideSoftInput(view);
			// The product code comes from the row's tv_code_product_item view, which SimpleAdapter
			// filled from TV_CODE_PRODUCT, and is appended to the site root to form the page URL.
			TextView tView = (TextView) view
					.findViewById(R.id.tv_code_product_item);
			Log.i(TAG, "点击listview：" + tView.getText().toString());
			Methods.strURL = "http://shop.example/" + tView.getText().toString();
			System.out.println("查询商品：" + Methods.strURL);
			// The shared static strURL and backToActivity are set before showWebView is called,
			// and the product tab button image is then reset to ic_tab_product.
			Methods.backToActivity = "ProductListActivity";
			Methods.mainActivity.showWebView();
			Methods.mainActivity.mBtnproduct.setImageDrawable(getResources()
					.getDrawable(R.drawable.ic_tab_product));
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Methods.hideSoftInput(v);
			switch (v.getId()) {
			case R.id.mhead_right_img: {
				// The search icon toggles the keyword bar. Hiding it also refetches, and because
				// the filter only applies while the bar is visible, that reload shows the full
				// list.
				if (mLayoutSearch.getVisibility() == View.GONE) {
					mLayoutSearch.setVisibility(View.VISIBLE);
				} else {
					mLayoutSearch.setVisibility(View.GONE);
					new Thread(new ProductThread()).start();
				}
				break;
			}
			case R.id.lt_search_product: {
				// A search refetches from the network and filters the result in setListFromNet,
				// rather than filtering the rows already on screen.
				new Thread(new ProductThread()).start();
				break;
			}
			default:
				break;
			}
		}
	};

	class ProductThread implements Runnable {
		@Override
		public void run() {
			getDataFromService();
		}
	}

	/**
	 * 从本地存储读取数据到listview
	 */
	private void setListFromLocal() {
		// 得到活动，然后再得到SharedPreferences
		SharePreferenceUtil myShare = new SharePreferenceUtil(this);
		SharedPreferences preferences = myShare
				.getPreferences(CST_SharePreferName.NAME_PRODUCT);
		String strlist = preferences.getString(CST_SharePreferName.PRODUCT_OBJ,
				null);
		if (strlist != null) {
			// The cache holds the serialized row list written by setListFromNet, so it
			// deserializes into the same map shape that setDataToList expects.
			list = (ArrayList<HashMap<String, String>>) Methods.convertStringToObject(strlist);
			{// 搜索关键字
				Iterator<HashMap<String, String>> iterator = list.iterator();
				while (iterator.hasNext()) {
					HashMap<String, String> map = iterator.next();
					// The filter applies only while the bar is visible and the keyword is
					// non-empty. String.contains is case-sensitive, so "tea" keeps "Green tea" but
					// drops "Tea set"; rows are removed through the iterator so the loop stays
					// valid.
					if (mLayoutSearch.getVisibility() == View.VISIBLE) {
						if (eText.getText().toString().length() >= 1
								&& !map.get(CST_ListViewName.TV_TITLE_PRODUCT)
										.contains(eText.getText().toString())) {
							iterator.remove();
						}
					}

				}
			}
			setDataToList(list);
			layoutListView.setVisibility(View.VISIBLE);
		} else {
			// Empty cache: the first visit starts a fetch. With netWorkType 0 that fetch posts
			// doFailNet, which calls back here, finds the flag set and hides the list, so the
			// fallback stops after one round.
			if (!hasLoadFromLocal) {
				hasLoadFromLocal = true;// 标记为已经从本地加载过一次
				new Thread(new ProductThread()).start();
			} else {
				layoutListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 从服务器端访问数据到listview
	 */
	private void setListFromNet() {
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < productList.size(); i++) {
			Product product = (Product) productList.get(i);

			String strPath;
			{// 搜索关键字
				if (mLayoutSearch.getVisibility() == View.VISIBLE) {
					// Same case-sensitive title filter as the cache path, applied to the freshly
					// parsed products.
					if (eText.getText().toString().length() >= 1
							&& !product.getTitle().contains(
									eText.getText().toString())) {
						// Removing an item shifts the later products left by one, so i-- makes the
						// next pass look at the item that moved into slot i.
						productList.remove(i);
						i--;
						continue;
					}
				}
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(CST_ListViewName.TV_CODE_PRODUCT, product.getCshangpwydm());
			map.put(CST_ListViewName.TV_TITLE_PRODUCT, product.getTitle());
			map.put(CST_ListViewName.TV_INTRO_PRODUCT, product.getCabout());

			strPath = product.getClogo();

			if (strPath.length() != 0 && !strPath.startsWith("http")) {
				strPath = "http://shop.example/" + strPath.substring(1);
			}

			map.put(CST_ListViewName.IMG_ICON_PRODUCT, strPath);
			listItem.add(map);

			// 只有在全部刷新的时候才进行本地存储
			if (mLayoutSearch.getVisibility() != View.VISIBLE
					|| eText.getText().toString().length() == 0) {
				new SharePreferenceUtil(this).setPreferences(
						CST_SharePreferName.NAME_PRODUCT,
						CST_SharePreferName.PRODUCT_OBJ,
						Methods.convertObjectToString(listItem));
			}
		}

		setDataToList(listItem);

		// No rows, whether filtered out or never returned, hides the list and toasts the current
		// keyword.
		if (listItem.size() == 0) {
			layoutListView.setVisibility(View.GONE);
			Toast.makeText(this,
					"对不起,您搜索的" + eText.getText().toString() + "暂无结果",
					Toast.LENGTH_SHORT).show();
		} else {
			layoutListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置数据到listview
	 * 
	 * @param list
	 */
	private void setDataToList(ArrayList<HashMap<String, String>> list) {
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, list,
				R.layout.list_product_item, new String[] {
						CST_ListViewName.IMG_ICON_PRODUCT,
						CST_ListViewName.TV_TITLE_PRODUCT,
						CST_ListViewName.TV_INTRO_PRODUCT,
						CST_ListViewName.TV_CODE_PRODUCT }, new int[] {
						R.id.img_icon_product_item, R.id.tv_title_product_item,
						R.id.tv_intro_product_item, R.id.tv_code_product_item }) {

			@Override
			public void setViewImage(ImageView v, String value) {
				// SimpleAdapter hands this method the IMG_ICON_PRODUCT string, a URL. Instead of
				// the default resource/URI handling, it starts one DownImageLoadBitmapTask per
				// bound image view and passes it the nullpng drawable.
				new DownImageLoadBitmapTask(ProductListActivity.this, v, true,
						null, null, getResources().getDrawable(
								R.drawable.nullpng)).execute(value);
			}
		};

		listView.setAdapter(listItemAdapter);
		Methods.setListViewHeightBasedOnChildren(listView);
	}

	/** 返回监听 */
	@Override
	public void onBackPressed() {
		// Back opens Methods.showExitDialog instead of finishing the activity.
		Methods.showExitDialog(this);
	}
	
	/** 回车键监听 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println("event.getKeyCode()：" + event.getKeyCode());
		// The keyboard is hidden, but the event is still passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {// 回车键时隐藏软键盘
			System.out.println("回车：" + event.getKeyCode());
			Methods.hideSoftInput(btnIsSearch);
		}
		return super.dispatchKeyEvent(event);
	}
}
