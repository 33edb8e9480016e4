/*
 * Shows a help screen with eight fixed question-and-answer rows, each showing a title and an
 * answer body that a tap expands or collapses. onCreate inflates the layout, sets the header title
 * and back handler, then calls bindDataToList, which builds the rows as maps keyed by TITLE and
 * CONTENT and hands them to a SimpleAdapter. The header back button and the back key both route to
 * Methods.mainActivity.clickToShowMore instead of finishing the activity.
 */
package com.alletec.ppk365.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelperActivity extends Activity 
	implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * TITLE and CONTENT are map keys. bindDataToList uses the same fields to fill each row map and
	 * to build the adapter's from-array, so the two always agree.
	 */
	private String TITLE = "title";
	private String CONTENT = "content";
	
	/**
	 * Holds one map per help row, in display order. It is rebuilt from scratch on each
	 * bindDataToList call.
	 */
	private List<Map<String, String>> list;
	
	private ListView listView;
	
	private TextView tvTitle;
	
	private View mBtnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper);
		
		listView = (ListView) findViewById(R.id.list_view_helper);
		tvTitle = (TextView) findViewById(R.id.mhead_title_tv);
		String title = getResources().getString(R.string.title_activity_helper);
		tvTitle.setText(title);
		
		// Methods.findHeadLeftView supplies the header's left view. Its clicks reach onClick,
		// which acts only on the id mhead_left_img.
		mBtnBack = Methods.findHeadLeftView(this, 0);
		mBtnBack.setOnClickListener(this);
		
		bindDataToList();
	}

    /**
     * Builds eight maps in display order, each holding a numbered question under TITLE and its
     * answer under CONTENT. SimpleAdapter pairs the from and to arrays by index, so TITLE goes
     * into tv_title_helper_item_list and CONTENT into tv_content_helper_item_list.
     */
    void bindDataToList() {
    	list = new ArrayList<Map<String, String>>();
    	 
    	Map<String, String> map = new HashMap<String, String>();
    	map.put(TITLE, "1、什么是二维码？");
    	map.put(CONTENT, "二维码又叫二维条码，它是用某种特定的几何图形按一定规律在平面"
    			+ "（二维方向上）分布的黑白相间的图形记录数据符号信息，可理解为多个条形码的"
    			+ "组合。二维码信息容量大，编码范围广，容错能力强，译码可靠，且具有很好的"
    			+ "防伪特性。二维码可存储的信息包括网址、名片、文本信息、特定代码等。");
    	list.add(map);
    	 
    	Map<String, String> map1 = new HashMap<String, String>();
    	map1.put(TITLE, "2、如何扫描二维码？");
    	map1.put(CONTENT, "打开拍拍看客户端，点击扫描按钮，软件将打开手机摄像头。将摄像头"
    			+ "对准二维码，并使二维码图形落在扫描框内，调整手机与二维码的距离，直至"
    			+ "摄像头对焦清晰，拍拍看客户端将自动识别二维码的相关信息。");
    	list.add(map1);
    	 
    	Map<String, String> map2 = new HashMap<String, String>();
    	map2.put(TITLE, "3、拍拍看支持哪些商品防伪？");
    	map2.put(CONTENT, "拍拍看客户端以某品牌防伪标签为基础，支持目前市场上带有某品牌二维码"
    			+ "防伪标签的商品。");
    	list.add(map2);
    	
    	Map<String, String> map3 = new HashMap<String, String>();
    	map3.put(TITLE, "4、拍拍看客户端如何辨别商品的真假？");
    	map3.put(CONTENT, "扫描二维码防伪标签后，拍拍看将为您打开该商品的防伪核对页面。"
    			+ "随机抽查页面中标签照片上的3-5条纤维，观察其形状、位置、方向是否与"
    			+ "商品标签上的纤维相符，若相符，则是正品，否则谨防假冒！");
    	list.add(map3);
    	 
    	Map<String, String> map4 = new HashMap<String, String>();
    	map4.put(TITLE, "5、拍拍看注册会员有哪些权利？");
    	map4.put(CONTENT, "注册成为拍拍看会员，可扫描领取商品积分，参与商品的幸运抽奖，"
    			+ "对商品质量问题发起投诉，同时还可以参与厂商发起的会员线上活动。");
    	list.add(map4);
    	
    	Map<String, String> map5 = new HashMap<String, String>();
    	map5.put(TITLE, "6、使用拍拍看客户端会收费吗？");
    	map5.put(CONTENT, "通过本地下载或应用商店下载、安装拍拍看客户端的过程完全免费，"
    			+ "示例网络科技有限公司不会收取您的任何费用！（通过运营商的无线网络使用拍"
    			+ "拍看客户端，会产生少量的流量费用，此费用由相关的网络运营商收取，具体收费标"
    			+ "准请咨询当地运营商。）");
    	list.add(map5);
    	 
    	Map<String, String> map6 = new HashMap<String, String>();
    	map6.put(TITLE, "7、积分有什么好处，如何获得积分？");
    	map6.put(CONTENT, "积分是由拍拍看合作厂商为注册用户提供的扫描查询馈赠，积分积累"
    			+ "到一定量可以换取厂商提供的实物礼品。扫描商品时，在商品详细页面点击领取"
    			+ "积分，即可获得该商品的积分。");
    	list.add(map6);
    	
    	Map<String, String> map7 = new HashMap<String, String>();
    	map7.put(TITLE, "8、如何使用积分兑换礼品？");
    	map7.put(CONTENT, "如果您扫描某种商品得到的积分达到该商品的兑换额度，"
    			+ "即可兑换礼品。具体的积分兑换额度，请参照该商品的积分兑换规则。");
    	list.add(map7);
    	
        ListAdapter adapter = new SimpleAdapter(
    			this,
    			list,
    			R.layout.list_helper_item,
    			new String[] {TITLE, CONTENT},
    			new int[] {R.id.tv_title_helper_item_list, R.id.tv_content_helper_item_list}
    	        );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Runs after setAdapter and the click listener, so the list it works on already has its
        // adapter.
        Methods.setListViewHeightBasedOnChildren(listView);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks up the arrow and content block inside the tapped row's own view, so only that row
		// changes. Visibility is the only state kept: a hidden body becomes VISIBLE with the
		// bg_arrow_round_d arrow, and a visible one becomes GONE with bg_arrow_round.
		View viewArrow = view
				.findViewById(R.id.viewArrow);
		LinearLayout mLayoutContent = (LinearLayout) view
				.findViewById(R.id.layoutContent);
		if (mLayoutContent.getVisibility() == View.VISIBLE) {
			mLayoutContent.setVisibility(View.GONE);
			viewArrow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_arrow_round));
		} else {
			mLayoutContent.setVisibility(View.VISIBLE);
			viewArrow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_arrow_round_d));
			mLayoutContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key does not finish this activity and
		// behaves the same as the header back button.
		Methods.mainActivity.clickToShowMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mhead_left_img:
			Methods.mainActivity.clickToShowMore();
		break;
		
		default:
			break;
		}
	}
}
