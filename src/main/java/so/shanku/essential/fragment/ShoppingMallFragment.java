/*
 * Runs the shopping mall screen, where a chain of service requests fills a top category list, a
 * row of group tabs, classify and brand filter grids, and a paged product grid. Loading starts in
 * onCreateView with the top categories, and every response passes through the one shared callback,
 * which routes it by request code and starts the next requests, ending with a product list load.
 * The flag field picks which product query getdata_GridView builds: group browsing, sorting,
 * keyword search or the filter panel. Each user action sets flag and its related fields, then asks
 * for page one again. The product list and the paging counter are shared by the request builder,
 * the response handler and the pull-to-refresh listener, and currentLayoutVisibily keeps at most
 * one of three overlay panels open.
 */
package so.shanku.essential.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.gridview.GridViewNoScroll;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.activity.ProductDetailActivity;
import so.shanku.essential.adapter.RelationGoodsAdapter;
import so.shanku.essential.adapter.SimpleBrandGridAdater;
import so.shanku.essential.adapter.SimpleGridAdater;
import so.shanku.essential.adapter.TopCenterAdapter;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.view.NoTouchLinearLayout;

import telromex.util.used.view.view.gridview.PLA_AdapterView;
import telromex.util.used.view.view.gridview.XGridView;

/**
 * 商城
 */
public class ShoppingMallFragment extends BaseFragment {

	@ViewInject(R.id.gridview_classify)// 分类GridView
	private GridViewNoScroll gridview_classify;

	@ViewInject(R.id.gridview_brand)// 品牌GridView
	private GridViewNoScroll gridview_brand;

	@ViewInject(R.id.gridview_shoping)// 商城列表 GridView
	private XGridView gridview_shoping;

	@ViewInject(R.id.lv_top_center_select)
	private ListView lv_top_center_select;

	@ViewInject(R.id.do_search_iv)
	private ImageView do_search_iv;
	@ViewInject(R.id.tv_order)
	private TextView tv_order;

	@ViewInject(R.id.tv_select)
	private TextView tv_select;

	@ViewInject(R.id.shoppingMall_order_layout)
	private NoTouchLinearLayout shoppingMall_order_layout;

	@ViewInject(R.id.shoppingMall_rightSide_layout)
	private NoTouchLinearLayout shoppingMall_rightSide_layout;

	@ViewInject(R.id.iv_search_brand)
	private ImageView iv_search_brand;

	@ViewInject(R.id.linearlayout_search)
	private LinearLayout linearlayout_search;

	@ViewInject(R.id.search_ed)
	private EditText search_ed;

	@ViewInject(R.id.tv_search_cancel)
	private TextView tv_search_cancel;

	@ViewInject(R.id.tv_sell_highest)
	private TextView tv_sell_highest;// 排序 销量最高

	@ViewInject(R.id.tv_online_newest)
	private TextView tv_online_newest;// 排序 上架最新

	@ViewInject(R.id.tv_price_high_to_low)
	private TextView tv_price_high_to_low;// 排序 价格从高到低

	@ViewInject(R.id.tv_price_low_to_high)
	private TextView tv_price_low_to_high;// 排序 价格从低到高

	@ViewInject(R.id.btn_right_cancel)
	private Button btn_right_cancel;// 筛选 取消

	@ViewInject(R.id.btn_right_confirm)
	private Button btn_right_confirm;// 筛选 确定

	@ViewInject(R.id.tv_cancel_left)
	private TextView tv_cancel_left;

	@ViewInject(R.id.tv_cancel_right)
	private TextView tv_cancel_right;

	@ViewInject(R.id.linearlayout_shoping)
	private LinearLayout linearlayout_shoping;
	@ViewInject(R.id.horizontalScrollView)
	private HorizontalScrollView horizontalScrollView;
	@ViewInject(R.id.linear_top)
	private LinearLayout linear_top;// 顶部条目布局
	@ViewInject(R.id.relativelayout_top)
	private RelativeLayout relativelayout_top;// 搜索、分类布局

	@ViewInject(R.id.iv_up_or_down)
	private ImageView iv_up_or_down;// 顶部按钮旁的箭头

	@ViewInject(R.id.view_below_lv)
	private View view_below_lv;// 弹出来的listView 变暗的View

	@ViewInject(R.id.tv_classfiy)
	private TextView tv_classfiy;// 选择时的分类

	@ViewInject(R.id.classify)
	private TextView classify;// 分类文字

	@ViewInject(R.id.et_price_from)
	private EditText et_price_from;// 筛选 价格

	@ViewInject(R.id.et_price_to)
	private EditText et_price_to;// 筛选价格

	@ViewInject(R.id.tv_shopping_radiobutton)
	private TextView addButton;// 动态添加的按钮
	private View view_tv;// textView的view
	@ViewInject(R.id.nodata_layout)
	private LinearLayout nodata_layout;// 无数据显示

	/**
	 * -1 means no panel is open; only setCurrentLayoutVisibily changes this value.
	 */
	private int currentLayoutVisibily = -1;// 0-topCenterListView的可见性 1-order的布局的可见性 2-rightSide的布局的可见性
	/**
	 * Rows asked for per product request; it also marks the last page, because a reply shorter
	 * than this, or empty, stops load-more.
	 */
	private int pageSize = 10;
	private List<JsonMap<String, Object>> topCenterData;// topCenter的数据源
	private List<JsonMap<String, Object>> classfyDatas;
	private List<JsonMap<String, Object>> brandDatas;
	private List<JsonMap<String, Object>> mainBrandsDatas;
	/**
	 * Once the first page arrives, this is the same list the parser returned and the adapter
	 * holds, so clearing or extending it changes what the grid shows after a notify.
	 */
	private List<JsonMap<String, Object>> data_DownLoadlist;// 商品列表的数据源
	private HashMap<Integer, List<JsonMap<String, Object>>> datas;

	private TopCenterAdapter topCenterAdapter;
	private SimpleGridAdater simpleGridClassifyAdater;
	private SimpleBrandGridAdater simpleGridBrandAdater;

	/**
	 * Index into classfyDatas of the highlighted cell; it is reset to -1 whenever a new classify
	 * list arrives, because old indices no longer match.
	 */
	private int selectClassfy = -1;// 0 以后分别表示选择的分类
	/**
	 * Index into brandDatas of the highlighted brand cell, or -1 for none; it is reset the same
	 * way when brand data reloads.
	 */
	private int selectBrands = -1;
	private String minPrice = "";// 最小价格
	private String maxPrice = "";// 最大价格
	private int currentSelectBrands = 0;// 现在选择的品牌

	/**
	 * Brand cell now highlighted, kept so its highlight can be cleared when another cell is
	 * tapped.
	 */
	private View lastView = null;
	/**
	 * Classify cell now highlighted, used the same way for the classify grid.
	 */
	private View lastClassifyView = null;

	/**
	 * Sent only in mode 1; every other mode sends 0.
	 */
	private int sort = 0;// 排序方式

	private String key = "";// 搜索关键字
	private String brandId = "";// 品牌id
	/**
	 * fatherId comes from the chosen top category and groupName from the chosen tab; modes 0, 1
	 * and 3 send both, while search blanks them.
	 */
	private String fatherId = "";// 父分类id
	private String categoryId = "";// 分类id
	private String groupName = "";// 主要品牌

	/**
	 * The flag value from the moment the search bar opened, so cancelling a search can reload the
	 * query that was showing before.
	 */
	private int oldFlag = 0;// 标志位
	private int flag = 0;// 标志位 0-选择分类 1-排序 2-搜索 3-筛选 这几个都对应不同的请求

	/**
	 * Child index of the selected tab in linearlayout_shoping; it is reset to 0 each time the tabs
	 * are rebuilt.
	 */
	public int rb_last_checkId = 0;// 原来选中的按钮；

	private RelationGoodsAdapter gridAdapter;// 商品adapter
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopping_mall_page_layout,
				container, false);
		// Binds the injected views and @OnClick handlers; this must run before any field below is
		// touched.
		initCompont(view);
		shoppingMall_rightSide_layout.setTouchOutSideCancel(true);
		shoppingMall_order_layout.setTouchOutSideCancel(true);

		// Starts the load chain; the product grid fills only after the top category and group
		// replies have arrived.
		getData_TopCenter();
		// Pull-down refresh reloads page one and pull-up loads the next page.
		gridview_shoping.setXListViewListener(list_loadMoreListener);
		itemClick();
		return view;
	}

	// 一定要添加完之后再设置选中的
	public void addRadioButton() {
		horizontalScrollView.setVisibility(View.VISIBLE);
		horizontalScrollView.setSmoothScrollingEnabled(true);// 平滑滚动
		// One tab per group, appended to whatever the row already holds; the top category click
		// removes all children before asking for new groups.
		for (int i = 0; i < mainBrandsDatas.size(); i++) {
			view_tv = getActivity().getLayoutInflater().inflate(
					R.layout.tv_shopping_radiogroup, null);
			addButton = (TextView) view_tv.findViewById(R.id.tv_shopping_radiobutton);
			addButton.setText(mainBrandsDatas.get(i).getStringNoNull("GroupName"));
			// The tag is the group index, which is also the child index, so the click handler can
			// find both the group data and the tab view from it.
			addButton.setTag(i);//设置对应的tag
			addButton.setOnClickListener(addButtonClick);
		
			// Up to five tabs split the screen width evenly, e.g. 1080px and 3 groups gives 360px
			// each; with more than five, each gets 216px and the row scrolls. An empty list skips
			// the loop, so no division by zero happens.
			if (mainBrandsDatas.size() <= 5) {
				view_tv.setLayoutParams(new LinearLayout.LayoutParams(
						(MyApplication.getInstance().getScreenWidth()) / mainBrandsDatas.size(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				view_tv.setLayoutParams(new LinearLayout.LayoutParams(
						MyApplication.getInstance().getScreenWidth() / 5,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			linearlayout_shoping.addView(view_tv);
		}
		// The first tab starts selected, which matches rb_last_checkId 0 and the callback taking
		// groupName from the first group.
		if (linearlayout_shoping.getChildCount() > 0) {
			linearlayout_shoping.getChildAt(0).setSelected(true);
		}
	}

	View.OnClickListener addButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the tab that is already selected does nothing.
			Integer i = (Integer) v.getTag();//获取TextView的位置
			if (i != rb_last_checkId) {//除去选择之前选择的之后        其余的加载新的数据 并且设置为选中状态 可以共用 改变滚动位置
				// A tab change always returns to plain group browsing and drops any sort, search
				// or filter mode.
				flag = 0;// 选择的时候flag设置为0
				linearlayout_shoping.getChildAt(rb_last_checkId).setSelected(false);//旧的取消
				linearlayout_shoping.getChildAt(i).setSelected(true);
				// 点击时滚动到对应位置
				if((rb_last_checkId >= 2 || i >= 3) && (mainBrandsDatas.size() - rb_last_checkId - 1 >= 2 || mainBrandsDatas.size() - i - 1>= 3)){
					//当按钮挨着边界的时候 就不滚动了
					int x = MyApplication.getInstance().getScreenWidth()/5 * (i - rb_last_checkId);
					// Scrolls a fifth of the screen per tab moved, but only when the tabs are away
					// from the row ends: with 8 tabs on 1080px, moving from 0 to 4 passes both
					// tests and scrolls 4×216=864px, while 0 to 1 fails the first test and stays
					// put.
					horizontalScrollView.smoothScrollBy(x, 0);
				}
				if(i == 0){//选中的是第一个按钮的时候 不显示分类
					classify.setVisibility(View.GONE);
				}else{
					classify.setVisibility(View.VISIBLE);
				}
				// groupName must be set before the three requests, because each of them reads it.
				groupName = mainBrandsDatas.get(i).getStringNoNull("GroupName");
				getdata_GridView(true);
				getData_RightSelect(groupName);
				getData_RightBrandSelect();
				// Updated last, so the deselect above still used the old index.
				rb_last_checkId = i;// 现在的和以后的
			}
		}
	};

	public void initCompont(View view) {
		// xUtils fills every @ViewInject field from the inflated view and connects the @OnClick
		// methods.
		ViewUtils.inject(this, view);
	}
	
	/**
	 * 点击搜索按钮
	 */
	@OnClick(R.id.do_search_iv)//点击搜索按钮
	public void do_search_iv_click(View view){
		flag = 2;
		// Marks that a search ran, so cancelling the search knows it has to reload.
		searchflag = flag;//同步设置搜索时的标志位
		key = search_ed.getText().toString();
		getdata_GridView(true);
		
	}
	
	@OnClick(R.id.tv_order)// 点击排序
	public void tv_order_click(View view) {
		setCurrentLayoutVisibily(1);
	}

	@OnClick(R.id.iv_search_brand)// 点击品牌搜索
	public void iv_search_brand_click(View view) {
		search_ed.setHint(R.string.search_shopping);
		// Saved before any search can overwrite flag.
		oldFlag = flag;// 保存原来的标志位
		linearlayout_search.setVisibility(View.VISIBLE);
		relativelayout_top.setVisibility(View.GONE);
		horizontalScrollView.setVisibility(View.GONE);
		lv_top_center_select.setVisibility(View.GONE);
		view_below_lv.setVisibility(View.GONE);
		shoppingMall_order_layout.setVisibility(View.GONE);
		// Hides every panel directly without updating currentLayoutVisibily.
		shoppingMall_rightSide_layout.setVisibility(View.GONE);// 三个布局的全部取消可见
		
		// A new listener replaces the old one on each open; the keyboard search action does the
		// same as the search icon.
		search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					flag = 2;
					searchflag = flag;//同步设置搜索时的标志位
					key = search_ed.getText().toString();
					getdata_GridView(true);
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * Nonzero (2) once a search has run since the bar opened; cancel sets it back to 0.
	 */
	private int searchflag;
	@OnClick(R.id.tv_search_cancel)// 点击搜索的取消
	private void tv_search_cancel_click(View view) {
		linearlayout_search.setVisibility(View.GONE);
		relativelayout_top.setVisibility(View.VISIBLE);
		horizontalScrollView.setVisibility(View.VISIBLE);
		search_ed.setText("");
		// Reloads only when a search replaced the grid, e.g. filter mode 3, then a search, then
		// cancel brings back mode 3 with the stored filter values; without a search the grid still
		// shows the old results.
		if(searchflag != 0){
			flag = oldFlag;//还原搜索之前选择的标志位 例如如果是筛选界面点击搜索 则标志位还原为3
			getdata_GridView(true);
		}
		searchflag=0;
	}

	// 点击销量最高
	@OnClick(R.id.tv_sell_highest)
	public void tv_sell_highest_click(View view) {
		// Each sort choice switches to mode 1 with its code and reloads from page one; the closing
		// toggle hides the sort panel when that panel is the open one.
		flag = 1;
		sort = 1;// 排序方式为销量降序
		getdata_GridView(true);
		setCurrentLayoutVisibily(1);
	}

	// 上架最新
	@OnClick(R.id.tv_online_newest)
	public void tv_online_newest_click(View view) {
		flag = 1;
		sort = 2;// 排序方式为上架降序
		getdata_GridView(true);
		setCurrentLayoutVisibily(1);

	}

	// 价格从高到低
	@OnClick(R.id.tv_price_high_to_low)
	public void tv_price_high_to_low_click(View view) {
		flag = 1;
		sort = 3;// 排序方式为价格降序
		getdata_GridView(true);
		setCurrentLayoutVisibily(1);
	}

	// 价格从低到高
	@OnClick(R.id.tv_price_low_to_high)
	public void tv_price_low_to_high_click(View view) {
		flag = 1;
		sort = 4;// 排序方式为价格升序
		getdata_GridView(true);
		setCurrentLayoutVisibily(1);
	}

	// 点击筛选
	@OnClick(R.id.tv_select)
	public void tv_select_click(View view) {
		// Opens the filter panel, or closes it if it is already open.
		setCurrentLayoutVisibily(2);

	}

	// 点击取消后取消排序栏的可见性
	@OnClick(R.id.tv_cancel_right)
	public void tv_cancel_right_click(View view) {
		setCurrentLayoutVisibily(1);
	}

	// 点击取消后取消右侧滑动栏的可见性
	@OnClick(R.id.tv_cancel_left)
	public void tv_cancel_left_click(View view) {
		setCurrentLayoutVisibily(2);
	}

	@OnClick(R.id.tv_classfiy)
	public void tv_classfiy_click(View view) {
		setCurrentLayoutVisibily(0);
	}

	// 以下点击确定的时候flag 就设置为3 然后直接加载listView

	// 点击筛选 确定
	@OnClick(R.id.btn_right_confirm)
	public void btn_right_confirm_click(View view) {
		
		// Prices are sent as the raw text typed in; an empty field means no bound.
		minPrice = et_price_from.getText().toString();
		maxPrice = et_price_to.getText().toString();
		
		if(selectClassfy != -1){//如果选择分类了
			// Turns the highlighted index into the service id of that category.
			categoryId = classfyDatas.get(selectClassfy).getString("id");
		}else{//没选择分类
			categoryId = "";
		}
		
		if(selectBrands != -1){//如果选择品牌了
			brandId = brandDatas.get(selectBrands).getString("id");
		}else{//没选择品牌
			brandId = "";
		}
		// Any filter value switches to mode 3; with none chosen and both price fields empty, the
		// grid goes back to plain group browsing in mode 0.
		if(selectClassfy != -1 || selectBrands != -1 || !TextUtils.isEmpty(minPrice) || !TextUtils.isEmpty(maxPrice)){//当以上不是直接加载的时候  则按照筛选结果加载
			flag = 3;
			getdata_GridView(true);
		}else{//当都没选择的时候  并且价格也没输入的时候   就调用直接加载的方法
			flag = 0;
			getdata_GridView(true);
		}
		// The filter panel is the open one here, so this toggle closes it.
		setCurrentLayoutVisibily(2);
	}

	// 点击取消后取消右侧滑动栏的可见性
	@OnClick(R.id.btn_right_cancel)
	private void btn_right_cancel_click(View view) {
		setCurrentLayoutVisibily(2);
	}

	/**
	 * Resets the filter inputs and highlights without asking for new products.
	 */
	public void clearRightSelect() {
		minPrice = "";
		maxPrice = "";
		et_price_from.setText("");
		et_price_to.setText("");
		//选择了马上取消掉选择的状态
		lastClassifyView.setSelected(false);
		selectClassfy = -1;
		lastView.setSelected(false);
		selectBrands = -1;

	}
	/**
	 * 布局可见性
	 * @param type  0-topCenterListView 1-order的布局 2-rightSide的布局 
	 */
	private void setCurrentLayoutVisibily(int type) {
		// 0-topCenterListView 1-order的布局 2-rightSide的布局
		if (currentLayoutVisibily == type) {//当现在显示的布局点击第一次显示  下一次点击就隐藏
			if (currentLayoutVisibily == 0) {
				lv_top_center_select.setVisibility(View.GONE);
				view_below_lv.setVisibility(View.GONE);
				iv_up_or_down.setImageResource(R.drawable.pop_down);
			} else if (currentLayoutVisibily == 1) {
				shoppingMall_order_layout.setVisibility(View.GONE);
			} else if (currentLayoutVisibily == 2) {
				shoppingMall_rightSide_layout.setVisibility(View.GONE);
			}
			currentLayoutVisibily = -1;//还原状态为-1
		} else {
			//当点击显示其他布局的时候 需要先隐藏旧的布局
			if (currentLayoutVisibily == 0) {
				lv_top_center_select.setVisibility(View.GONE);
				view_below_lv.setVisibility(View.GONE);
				iv_up_or_down.setImageResource(R.drawable.pop_down);
			} else if (currentLayoutVisibily == 1) {
				shoppingMall_order_layout.setVisibility(View.GONE);
			} else if (currentLayoutVisibily == 2) {
				shoppingMall_rightSide_layout.setVisibility(View.GONE);
			}
			//显示新布局
			if (type == 0) {
				lv_top_center_select.setVisibility(View.VISIBLE);
				view_below_lv.setVisibility(View.VISIBLE);
				iv_up_or_down.setImageResource(R.drawable.pop_up);
			} else if (type == 1) {
				shoppingMall_order_layout.setVisibility(View.VISIBLE);
			} else if (type == 2) {
				shoppingMall_rightSide_layout.setVisibility(View.VISIBLE);
			}

			// Example: sort panel open (1), then filter tapped (2) hides sort, shows filter and
			// records 2; tapping filter again hides it and sets the state back to -1.
			currentLayoutVisibily = type;

		}
	}

	/**
	 * Wires the item listeners of the classify grid, brand grid, product grid and top category
	 * list.
	 */
	public void itemClick() {
		/**
		 * 左右分类 品牌的点击事件
		 */
		gridview_classify
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping the highlighted cell clears it, and tapping another cell moves
						// the highlight; only confirm applies the choice.
						if (selectClassfy == position) {// 如果选的是上一次选的 设置为取消可见 并且 还原状态
							lastClassifyView.setSelected(false);
							selectClassfy = -1;
						} else {
							if (lastClassifyView != null) {// 第一次不对上一次的lastClassifyView 操作
								lastClassifyView.setSelected(false);
							}
							view.setSelected(true);
							selectClassfy = position;
							lastClassifyView = view;
						}
					}
				});
		gridview_brand
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same toggle logic for brands, tracked through lastView.
						if (selectBrands == position) {
							lastView.setSelected(false);
							selectBrands = -1;
						} else {
							if (lastView != null) {
								lastView.setSelected(false);
							}
							view.setSelected(true);
							selectBrands = position;
							lastView = view;
						}
					}
				});
		
		gridview_shoping.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's position p maps to list index p-1, so a tap at position 1 opens the
				// first product.
				Bundle bundle = new Bundle();
				bundle.putString(
						"goods_id",
						data_DownLoadlist.get(position - 1).getStringNoNull(
								"ProductId"));
				activity.jumpTo(ProductDetailActivity.class, bundle,false);
			}
		});
		
		
		lv_top_center_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tabs are about to be rebuilt with the first one selected, so the tracked
				// index must match.
				rb_last_checkId = 0;//初始化 每次重新添加HorizontalScrollView 的第一个被选中
				flag = 0;//选择的时候将标志位设置为0
				//选中之后直接移除所有的View 然后再重新添加
				linearlayout_shoping.removeAllViews();
				 topCenterAdapter.setSelectIndex(position);
				 topCenterAdapter.notifyDataSetChanged();
				lv_top_center_select.setVisibility(View.GONE);
				view_below_lv.setVisibility(View.GONE);
				// After the new fatherId is stored, the group request's reply rebuilds the tabs
				// and reloads the filters and products.
				fatherId = topCenterData.get(position).getStringNoNull("id");
				
				getData_RgSecondSelect(fatherId);
				iv_up_or_down.setImageResource(R.drawable.pop_down);
				tv_classfiy.setText((topCenterData.get(position)).getStringNoNull("name"));
			}
		});
		
	}

	// 获取最上方topCenterListView的数据
	private void getData_TopCenter() {
		// Takes no parameters; the reply chooses the first category and starts the group request.
		loadingToast.show();
		GetDataQueue entity = new GetDataQueue();
		entity.setActionName("/ProudctWebService.asmx/SelectProudctCategroyList");
		entity.setCallBack(callBack);
		entity.setParams(null);
		entity.setWhat(GetDataConfing.what_SelectProudctCategroyList);
		getDataUtil.getData(entity);

	}
	
	/**
	 *  获取品牌中部筛选栏的数据
	 * @param id
	 */
	private void getData_RgSecondSelect(String id) {
		// Asks for the groups under top category id; the reply builds the tab row and then starts
		// the classify, brand and product loads.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("Id", id);
		GetDataQueue entity = new GetDataQueue();
		entity.setActionName("/ProudctWebService.asmx/SelectSecondCategroyList");
		entity.setCallBack(callBack);
		entity.setParamsNoJson(params);
		entity.setWhat(GetDataConfing.what_SelectSecondCategroyList);
		getDataUtil.getData(entity);
	}
	/**
	 * 获取右侧品牌筛选栏的数据
	 */
	private void getData_RightBrandSelect() {
		// Reads the fatherId and groupName fields, so both must already hold the current choice.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("CategroyId", fatherId);
		params.put("GroupName", groupName);
		GetDataQueue entity = new GetDataQueue();
		entity.setActionName("/ProudctWebService.asmx/SelectBrandList");
		entity.setCallBack(callBack);
		entity.setParamsNoJson(params);
		entity.setWhat(GetDataConfing.what_ShopingSelectBrandList);
		getDataUtil.getData(entity);
		
	}
	/**
	 *  获取右侧顶部 分类栏的数据
	 * @param groupName
	 */
	private void getData_RightSelect(String groupName) {
		// Uses the groupName argument together with the fatherId field; the reply replaces the
		// classify grid and clears its selection.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("GroupName", groupName);
		params.put("fatherId", fatherId);
		GetDataQueue entity = new GetDataQueue();
		entity.setActionName("/ProudctWebService.asmx/SelectTheThirdCategroyList");
		entity.setCallBack(callBack);
		entity.setParamsNoJson(params);
		entity.setWhat(GetDataConfing.what_SelectTheThirdCategroyList);
		getDataUtil.getData(entity);

	}

	/**
	 * 获取GridView的数据
	 */
	private void getdata_GridView(boolean chearAllData){
		//如果是刷新的时候    还原最后一页 都返回第一页  移除所有原来的数据  以及 设置 ismore 和 page 还原最初状态
		loadingToast.show();
		// A fresh query clears the shared list in place, so the grid empties at once, and it
		// resets paging and turns pull actions back on.
		if(chearAllData){
			if(data_DownLoadlist != null && !data_DownLoadlist.isEmpty()){
				data_DownLoadlist.clear();//移除集合的全部数据
			}
			if(gridAdapter != null){
			gridAdapter.setDatas(data_DownLoadlist);
			gridAdapter.notifyDataSetChanged();
			}
			ismore = 0;// 还原为可以加载更多
			// With page 0 the request asks for page 1, and the reply replaces the adapter instead
			// of appending.
			page = 0;
			// 设置到gridview可以了可加载数据 上拉 下拉
			gridview_shoping.setPullRefreshEnable(true);
			gridview_shoping.setPullLoadEnable(true);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		// Each mode sends the full parameter set, with unused filters blank, so nothing from
		// another mode carries over.
		if (flag == 0) {// 点击分类 品牌的时候  key=""  Statprice=""   Endprice=""   brandId="" categoryId=""  Sort=0
			params.put("Sort", 0);// Sort 在上拉的时候如果有加载更多 则没什么变化 
			//因此在这如果采取刷新的方式 则上拉加载更多就是点击的时候才同步设置为0
			params.put("currentPage", page + 1);
			params.put("pageSize", pageSize);
			params.put("Key", "");
			params.put("Statprice", "");
			params.put("Endprice", "");
			params.put("brandId", "");
			params.put("fatherId", fatherId);
			params.put("GroupName", groupName);
			params.put("categoryId", "");
		//----------------------不同的点击 会重置params的参数
		} else if (flag == 1) {// 点击降序和升序的时候  key=""  Statprice=""   Endprice=""  brandId=""  categoryId="" Sort=sort
			params.put("Sort", sort);// 根据接口协议 使用sort 的变量 分别从 1.2.3.4使用
			params.put("currentPage", page + 1);
			params.put("pageSize", pageSize);
			params.put("Key", "");
			params.put("Statprice", "");
			params.put("Endprice", "");
			params.put("brandId", "");
			params.put("fatherId", fatherId);
			params.put("GroupName", groupName);
			params.put("categoryId", "");
		} else if (flag == 2) {// 根据搜索的关键词来搜索  brandId=""  fatherId=""  GroupName=""  categoryId="" Statprice=""
			// Search clears the category and group fields, so results are not limited to the
			// current tab.
			params.put("Sort", 0);
			params.put("currentPage", page + 1);
			params.put("pageSize", pageSize);
			params.put("Key", key);
			params.put("Statprice", "");
			params.put("Endprice", "");
			params.put("brandId", "");
			params.put("fatherId", "");
			params.put("GroupName", "");
			params.put("categoryId", "");
		} else if (flag == 3) {// 按照筛选结果的关键词来搜索   key=""    Sort=0
			params.put("Sort", 0);
			params.put("currentPage", page + 1);
			params.put("pageSize", pageSize);
			params.put("Key", "");
			// Filter mode sends the values stored when the filter was confirmed.
			params.put("Statprice", minPrice);
			params.put("Endprice", maxPrice);
			params.put("brandId", brandId);
			params.put("fatherId", fatherId);
			params.put("GroupName", groupName);
			params.put("categoryId", categoryId);
		}
		GetDataQueue entity = new GetDataQueue();
		entity.setCallBack(callBack);
		entity.setActionName("/ProudctWebService.asmx/SelectsearchProductList");
		entity.setWhat(GetDataConfing.what_SelectsearchProductList);// 设置参数19
		entity.setParamsNoJson(params);
		getDataUtil.getData(entity);
	}

	private void setAdatper_singleSortlist(List<JsonMap<String, Object>> data) {
		//当下载的数据为0 或者 下载的数据条数不是pageSize的整数倍的时候  就说明没有更多数据了 因此判定 ismore为1
		if (data.size() == 0 || data.size() % pageSize != 0) {
			ismore = 1;
			gridview_shoping.setPullLoadEnable(false);
		}

		// The first page takes over the returned list and builds a new adapter; later pages append
		// and notify.
		if (page == 0) {//只要在下载第一页数据的时候
			data_DownLoadlist = data;//初始化要下载的数据
			gridAdapter = new RelationGoodsAdapter(getActivity());
			gridAdapter.setDatas(data);
			gridAdapter.setShowDiscri(true);//设置显示  高亮以及主页和其他的展示界面有点区别
			gridview_shoping.setAdapter(gridAdapter);
		} else {//如果之后的按页数下载数据则直接返回结果
			data_DownLoadlist.addAll(data);
			gridAdapter.notifyDataSetChanged();
		}
		// Counts pages received for the current query, which is where the next currentPage comes
		// from.
		page++;
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// isOk concerns the transport; the next check decides whether the reply body is used.
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(getActivity(),
						entity.getInfo())) {
					// Every reply handled here carries its rows under Info.
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					if (entity.what == GetDataConfing.what_SelectProudctCategroyList) {
						topCenterData = data;
						topCenterAdapter = new TopCenterAdapter(getActivity(), data);
						lv_top_center_select.setAdapter(topCenterAdapter);
						// 默认选中第一个分类
						fatherId = data.get(0).getStringNoNull("id");//设置父类的id
						getData_RgSecondSelect(fatherId);
					} else if (entity.what == GetDataConfing.what_SelectTheThirdCategroyList) {
						classfyDatas = data;
						// Old indices point into the replaced list, so the selection is dropped.
						selectClassfy = -1;
						simpleGridClassifyAdater = new SimpleGridAdater(
								getActivity(), data);
						gridview_classify.setAdapter(simpleGridClassifyAdater);
					} else if (entity.what == GetDataConfing.what_ShopingSelectBrandList) {// 品牌
						brandDatas = data;
						selectBrands = -1;
						simpleGridBrandAdater = new SimpleBrandGridAdater(
								getActivity(), data);
						gridview_brand.setAdapter(simpleGridBrandAdater);
					} else if (entity.what == GetDataConfing.what_SelectsearchProductList) {// 获取的Json数据
						// Fills or extends the grid, then switches between the grid and the
						// no-data view.
						setAdatper_singleSortlist(data);
						invalidateListData();
					} else if (entity.what == GetDataConfing.what_SelectSecondCategroyList) {
						// Holds the group list that the tabs and tab clicks index into.
						mainBrandsDatas = data;
						addRadioButton();//添加按钮但是没有添加数据
						//初始化按钮数据
						//第一个按钮所在的布局
						// A top category without groups lists all its goods, with an empty groupName.
						groupName = mainBrandsDatas.isEmpty() ? "" : mainBrandsDatas.get(0).getStringNoNull("GroupName");//数据封装 用于下次选择的时候所使用的groupName
						// Classify, brand and product requests all read groupName and fatherId, so
						// they come after both are set.
						getData_RightSelect(groupName);// 加载左边分类的数据
						classify.setVisibility(View.GONE);//加载数据的时候不显示文字
						getData_RightBrandSelect();//加载 品牌数据
						getdata_GridView(true);// 只有在加载radioGroup的数据的时候才可以
					}
				}
			} else {
				ShowGetDataError.showNetError(getActivity());
			}
			// Runs for every reply: hides the loading toast, stops both pull indicators and
			// refreshes the empty-state view.
			loadingToast.dismiss();
			gridview_shoping.stopLoadMore();
			gridview_shoping.stopRefresh();
			invalidateListData();
		}
	};
	
	// 查询商品数据的XLIstView监听器
	XGridView.IXListViewListener list_loadMoreListener = new XGridView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Refresh restarts the current query from page one.
			getdata_GridView(true);
		}

		@Override
		public void onLoadMore() {
			// Load-more keeps the list and asks for the next page of the same mode.
			getdata_GridView(false);
		}
	};
	
	/**
	 * Starts at 0, meaning nothing loaded yet; getdata_GridView(true) sets it back to 0 and each
	 * product reply adds one.
	 */
	private int page = 0;
	private int ismore = 0;
	//在没有数据的时候 显示无数据的界面
	private void invalidateListData()
	{
		// A null list (before the first product reply) and an empty list both show the no-data
		// layout.
		if(data_DownLoadlist == null || data_DownLoadlist.size() < 1){
			gridview_shoping.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			gridview_shoping.setVisibility(View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
		}
	}
}
