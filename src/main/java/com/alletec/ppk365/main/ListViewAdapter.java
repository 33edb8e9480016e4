/*
 * Turns a list of string maps into rows of the scan history list, with one inflated row per
 * position. Each row shows a thumbnail, loaded asynchronously, and four text fields. Built rows
 * are kept in a cache keyed by position, so a row is inflated and filled once and then returned
 * again on later calls. Tapping a thumbnail opens ShowBarcodeImage with the row's image path,
 * content and code-type flag as extras.
 */
package com.alletec.ppk365.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.LoadBitmapWithScaleTask;
import com.alletec.ppk365.utils.cst.CST;
import com.alletec.ppk365.utils.cst.CST_ListViewName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义LisViewAdapter(扫码历史记录界面适配器)
 * 
 */
public class ListViewAdapter extends BaseAdapter {

	private List<Map<String,String>> items;
	private LayoutInflater inflater;
	private Context context;
//	 存放View容器
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();    
	
    public ListViewAdapter(List<Map<String,String>> data,Context context){
		this.context = context;
		this.items = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while items are not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored; rows are reused from viewCache instead.
		View v = viewCache.get(position);
        if (v == null) { 
			v = inflater.inflate(R.layout.list_scan_history, null);
			Map<String,String> thisMap = items.get(position);
			 final ImageView img = (ImageView)v.findViewById(R.id.img_scan_barcode);
				// Starts an async load of the stored image path into img, passing 55 by 55 size
				// arguments and the barcode drawable.
				LoadBitmapWithScaleTask task = new LoadBitmapWithScaleTask(img,
						55, 55,context.getResources().getDrawable(R.drawable.barcode));
				task.execute(thisMap.get(CST_ListViewName.IMG_SCAN_HISTORY));
			// The values are copied into finals so the click listener captures this row's data
			// rather than later rows'.
			final String imagePath = thisMap.get(CST_ListViewName.IMG_SCAN_HISTORY);
				final String strContent = thisMap.get(CST_ListViewName.TV_CODE_SCAN_HISTORY);
				final String isOneCode = thisMap.get(CST_ListViewName.TV_ISONEDFORMAT_SCAN_HISTORY);//注意是否是一维码
			
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(context, ShowBarcodeImage.class);
						mIntent.putExtra("BARCODE",imagePath);
						mIntent.putExtra(CST.URL, strContent);
						mIntent.putExtra("CODETYPE", isOneCode);
						context.startActivity(mIntent);
						
					}
				});	
			
			TextView tvTitle = (TextView)v.findViewById(R.id.tv_scan_title);
			tvTitle.setText(thisMap.get(CST_ListViewName.TV_TITLE_SCAN_HISTORY));
			TextView tvCode = (TextView)v.findViewById(R.id.tv_scan_code);
			tvCode.setText(thisMap.get(CST_ListViewName.TV_CODE_SCAN_HISTORY));
			TextView tvDate = (TextView)v.findViewById(R.id.tv_scan_time);
			tvDate.setText(thisMap.get(CST_ListViewName.TV_DATE_SCAN_HISTORY));
			TextView tvIsOneDFormat = (TextView)v.findViewById(R.id.tv_scan_isOneDFormat);
			tvIsOneDFormat.setText(thisMap.get(CST_ListViewName.TV_ISONEDFORMAT_SCAN_HISTORY));
        }
		
		viewCache.put(position, v);
		return v;
		
	}

	/**
	 * 添加一个元素
	 */
	public void addItem(Map<String,String> item) {
		// Appends to the shared list. As with any BaseAdapter, notifyDataSetChanged must be called
		// before the list view shows the new row.
		items.add(item);
	}

	/**
	 * These scroll callbacks are empty, and the class does not implement a scroll listener
	 * interface.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
