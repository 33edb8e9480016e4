/*
 * Tests the product tab. The list loads three rows from the back end, their logos arrive later as
 * 64-pixel bitmaps, a row opens its page in the main web view, and back rebuilds the list from the
 * cached copy. Search filters rows by title without changing the cache. A search with no match
 * shows a toast and hides the list, and closing search reloads everything. Without a network the
 * tab reads the cache, or, with no cache, tries the network once more before ending with a toast.
 * Helpers wait for rows to be laid out before reading them.
 */
package com.alletec.ppk365.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.main.MainActivity;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProductListTest extends AppTestBase {
	/**
	 * The three titles a full load is expected to return, in this order.
	 */
	private static final List<String> ALL = java.util.Arrays.asList("拍拍看绿茶 500ml", "椰乡椰子汁 245ml",
			"防伪白酒 52度 500ml");

	@Test
	public void listWithPicturesRowOpensPageBackShowsCachedList() {
		notFirstRun();
		startMain();
		ProductListActivity p = openTab();
		assertEquals(ALL, titles(p, 3));
		final ListView lv = (ListView) p.findViewById(R.id.listViewProduct);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < 3; i++) {
					// Each row is rechecked until its logo bitmap is 64 pixels wide, since logos
					// load after the rows.
					if (logoWidth(lv, i) != 64) {
						return false;
					}
				}
				return true;
			}
		});

		// Row 1 is the second product, and its page is expected to be its shop URL.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		idleFor(100);
		assertEquals(View.VISIBLE, MainActivity.llytWView.getVisibility());
		assertEquals("http://shop.example/6920000000012", MainActivity.wView.getUrl());
		// The page-start callback is invoked by hand so the activity sees the page as started
		// before back is pressed.
		shadowOf(MainActivity.wView).getWebViewClient().onPageStarted(MainActivity.wView,
				MainActivity.wView.getUrl(), null);

		System.setProperty("ppk365.server", "http://127.0.0.1:1"); // the back end is gone: only the cache answers
		main.onBackPressed();
		idleFor(300);
		p = screen("product");
		assertEquals(View.GONE, MainActivity.llytWView.getVisibility());
		// The reopened list is told through its intent extra to load from local storage.
		assertEquals(R.id.doLoadLocal, p.getIntent().getIntExtra(CST_SharePreferName.PRODUCT_OBJ, 0));
		assertEquals(ALL, titles(p, 3));
		final ListView cached = (ListView) p.findViewById(R.id.listViewProduct);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logoWidth(cached, 2) == 64;
			}
		});
	}

	@Test
	public void searchFiltersByTitleNoMatchToastsAndClosingReloads() {
		notFirstRun();
		startMain();
		ProductListActivity p = openTab();
		titles(p, 3);
		View bar = p.findViewById(R.id.LayoutSearch);
		click(p.findViewById(R.id.mhead_right_img));
		assertEquals(View.VISIBLE, bar.getVisibility());
		EditText query = (EditText) p.findViewById(R.id.et_search_product);

		query.setText("椰乡");
		click(p.findViewById(R.id.lt_search_product));
		assertEquals(java.util.Arrays.asList("椰乡椰子汁 245ml"), titles(p, 1));
		// After a filtered search the stored list still holds all three products.
		assertEquals("a filtered list is not cached", 3, cachedCount());

		query.setText("咖啡");
		click(p.findViewById(R.id.lt_search_product));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "对不起,您搜索的咖啡暂无结果".equals(latestToast());
			}
		});
		// No match hides the list layout as well as showing the toast.
		assertEquals(View.GONE, p.findViewById(R.id.layout_listview_product_manager).getVisibility());

		// Tapping the right header icon again closes the bar and reloads the full list.
		click(p.findViewById(R.id.mhead_right_img));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(ALL, titles(p, 3));
		assertEquals(View.VISIBLE, p.findViewById(R.id.layout_listview_product_manager).getVisibility());
	}

	@Test
	public void withoutNetworkReadsCacheAndWithoutCacheTriesNetworkOnce() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		notFirstRun();
		startMain();
		ProductListActivity p = openTab();
		final View layout = p.findViewById(R.id.layout_listview_product_manager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout.getVisibility() == View.GONE;
			}
		});
		idleFor(300);
		assertEquals("网络连接失败，请检查网络", latestToast());
		assertEquals("no cache: the network is tried once more", 2, ShadowToast.shownToastCount());

		shadowOf(cm).setActiveNetworkInfo(wifi);
		// A connected load fills the cache. The network is then dropped again, and refreshAPNType
		// makes the app notice the change before the tab is reopened.
		titles(openTab(), 3);
		shadowOf(cm).setActiveNetworkInfo(null);
		Methods.refreshAPNType(main);
		p = openTab();
		assertEquals(ALL, titles(p, 3));
		assertEquals("网络连接失败，请检查网络", latestToast());
	}

	private ProductListActivity openTab() {
		click(main.findViewById(R.id.layout_product));
		return screen("product");
	}

	/** The titles of the list's rows, once it shows n rows. */
	private List<String> titles(ProductListActivity p, final int n) {
		// Waits until both the adapter count and the laid-out child count equal n, since
		// getChildAt only returns rows that have been laid out.
		final ListView lv = (ListView) p.findViewById(R.id.listViewProduct);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n;
			}
		});
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			titles.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_title_product_item)).getText().toString());
		}
		return titles;
	}

	private static int logoWidth(ListView lv, int row) {
		ImageView iv = (ImageView) lv.getChildAt(row).findViewById(R.id.img_icon_product_item);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	private int cachedCount() {
		String s = app().getSharedPreferences(CST_SharePreferName.NAME_PRODUCT, Context.MODE_PRIVATE)
				.getString(CST_SharePreferName.PRODUCT_OBJ, null);
		// The cache is a serialized list kept as a string, decoded with convertStringToObject so
		// its items can be counted.
		return ((List<?>) Methods.convertStringToObject(s)).size();
	}
}
