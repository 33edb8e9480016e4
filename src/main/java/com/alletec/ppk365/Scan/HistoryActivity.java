/*
 * Shows the saved scan history newest first, five rows at a time. initData turns the records into
 * allRows, and initAdapter puts the first five into shownRows for the adapter. Each load-more
 * click then appends up to five more after a 500 ms delay. Tapping a row publishes its code and
 * format flag through Methods, and the main activity then shows the result.
 */
package com.alletec.ppk365.Scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.main.ListViewAdapter;
import com.alletec.ppk365.model.ScanRecord;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.cst.CST_ListViewName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private TextView tvNoRecord;
	private ListView listView;
	public List<ScanRecord> list;
	private LinearLayout layoutNullData;
	/**
	 * allRows holds every record, newest first. shownRows is the leading slice that backs the
	 * adapter.
	 */
	private List<Map<String, String>> allRows;
	private List<Map<String, String>> shownRows;
	private View loadMoreView;
	private TextView loadMoreButton;
	private ListViewAdapter adapter;
	private View footerView;
	/**
	 * Updated in onScroll. After a page loads, it is used to keep the list positioned near where
	 * the user was.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private Handler mHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		listView = (ListView) findViewById(R.id.list_view_scan_history);
		Methods.findHeadTitle(this, R.string.title_history_scan);
		layoutNullData = (LinearLayout) findViewById(R.id.layout_null_data_history);
		footerView=findViewById(R.id.layout_footer_scan_history);
		initData();

		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (TextView) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("加载中...");
				// The 500 ms delay lets the "loading" text show before the rows are appended.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (loadData()) {

							adapter.notifyDataSetChanged();
							Methods.setListViewHeightBasedOnChildren(listView);
							// Example: with visibleLastIndex 5 and 6 visible items, position 0 is
							// selected.
							listView.setSelection(visibleLastIndex
									- visibleItemCount + 1);
							if(allRows.size()>shownRows.size()){
								loadMoreButton.setText("加载更多");
							} else{
								listView.removeFooterView(loadMoreView);
							}
						} else {
							listView.removeFooterView(loadMoreView);
						}
					}
				}, 500);

			}
		});
		// The first page holds five rows, so the footer is added only when at least six records
		// exist. With exactly five there is nothing more to load.
		if (list != null && list.size() >= 6) {
			listView.addFooterView(loadMoreView);
		}
		initAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		Methods.setListViewHeightBasedOnChildren(listView);
	}
	/**
	 * Walks the records backwards so index 0 of allRows is the newest scan. A null history shows the
	 * empty-data layout instead of the list.
	 */
	void initData(){
		list = Methods.getScanHistory(this); 
		allRows=new ArrayList<Map<String, String>>();
		if (list != null) {
			for(int i=list.size()-1;i>=0;i--){
				Map<String, String> map=new HashMap<String, String>();
				map.put(CST_ListViewName.TV_TITLE_SCAN_HISTORY, list.get(i).getTitle());
				map.put(CST_ListViewName.TV_CODE_SCAN_HISTORY, list.get(i).getTxt());
				map.put(CST_ListViewName.TV_DATE_SCAN_HISTORY, list.get(i).getDate());
				map.put(CST_ListViewName.IMG_SCAN_HISTORY, list.get(i).getImg());
				map.put(CST_ListViewName.TV_ISONEDFORMAT_SCAN_HISTORY, list.get(i).getIsOneDFormat());
				allRows.add(map);
			}
			layoutNullData.setVisibility(LinearLayout.GONE);
			listView.setVisibility(ListView.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			Methods.setListViewHeightBasedOnChildren(listView);
			listView.setOnItemClickListener(this);
		} else {
			layoutNullData.setVisibility(LinearLayout.VISIBLE);
			footerView.setVisibility(View.GONE);
			listView.setVisibility(ListView.GONE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			TextView tvCode = (TextView) view.findViewById(R.id.tv_scan_code);
			String isOneD = ((TextView) view
					.findViewById(R.id.tv_scan_isOneDFormat)).getText()
					.toString();

			// The hidden column holds "1" for one-dimensional codes. Any other text counts as not
			// one-dimensional.
			Methods.isOneDFormats = "1".equals(isOneD);

			String code = tvCode.getText().toString();
			Log.i("xx", tvCode.getText().toString());
			Methods.strURL = code;
			Methods.backToActivity = "HistoryActivity";
			// Text that is neither a web link nor a one-dimensional code opens OtherResultActivity
			// inside the main activity. Everything else goes through showResult.
			if ((!code.startsWith("http")) && (Methods.isOneDFormats == false)) {
				Methods.mainActivity.mLayoutBottomNavigation
						.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(HistoryActivity.this, OtherResultActivity.class);
				Methods.mainActivity.SwitchActivity(intent,
						"OtherResultActivity");
				Methods.mainActivity.mBtnhistory.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_tab_history));
				return;
			}
			Methods.mainActivity.showResult();
		} catch (Exception e) {
			return;
		}
	}
	@Override
	public void onBackPressed() {
		Methods.showExitDialog(this);
	}
	private void initAdapter() {
		if (list != null) {
			if (shownRows == null) {
				shownRows = new ArrayList<Map<String, String>>();
			}
			// Shows the first min(5, list size) rows of allRows.
			for (int i = 0; i < 5 && i <list.size(); i++) {
				shownRows.add(allRows.get(i));
			}
			adapter = new ListViewAdapter(shownRows, HistoryActivity.this);
		}
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		System.out.println("onScroll+++visibleLastIndex+++" + visibleLastIndex);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only logs when scrolling stops with the footer as the last visible item. Loading itself
		// is triggered by the footer click.
		int itemsLastIndex = adapter.getCount()-1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			Log.i("LOADMORE", "loading...");
		}
	}
	/**
	 * Appends up to five rows starting at the current adapter count and returns whether any were
	 * added. Example: count 5 with 12 records adds rows 5 to 9; the next call adds rows 10 and 11.
	 * A count of 0, or all rows already shown, returns false.
	 */
	private boolean  loadData() {
		int count = adapter.getCount();
		boolean flag = false;
		if(count>=1 && count<list.size()){
			for(int i=count;i<count+5;i++){
				if(i+1>list.size()){
					break;
				}
				adapter.addItem(allRows.get(i));
				flag = true;
			}
		}
		return flag;
	}

	
}
