/*
 * Shows brands matching a typed name, grouped by the first letter of each name's pinyin spelling,
 * and lets the user open a brand's shop or follow/unfollow it. Each search or follow request goes
 * through getDataUtil and comes back to the shared callBack, which tells the two apart by the
 * request's what code. A search reply is turned into SortModel rows by filledData and then
 * displayed by initViews. A follow tap in the adapter reaches attentionChangeCallBack, which
 * stores the row's label and vendor id for callBack to update once the reply arrives.
 */
package so.shanku.essential.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.ShopActivity;
import so.shanku.essential.adapter.BrandSearchAdapter;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.utils.searchUtils.CharacterParser;
import so.shanku.essential.utils.searchUtils.PinyinComparator;
import so.shanku.essential.utils.searchUtils.SideBar;
import so.shanku.essential.utils.searchUtils.SortModel;

public class BrandSearchFragment extends BaseFragment {
	@ViewInject(R.id.do_search_iv)
	private ImageView do_search_iv;
	@ViewInject(R.id.tv_search_cancel)
	private TextView tv_search_cancel;
	@ViewInject(R.id.linearlayout_search)
	private LinearLayout linearlayout_search;
	@ViewInject(R.id.search_ed)
	private EditText search_ed;
	@ViewInject(R.id.brand_select_new_sidrbar)
	private SideBar sideBar;
	@ViewInject(R.id.brand_select_new_dialog)
	private TextView dialog;
	@ViewInject(R.id.xlistview_brand_search)
	private ListView xlistview_brand_search;
	private BrandSearchAdapter searchBrandAdapter;
	/**
	 * Starts empty, so the first request sent from onCreateView carries an empty Name; later it is
	 * copied from the edit text on the search key or search button.
	 */
	private String searchWord = "";
	private List<JsonMap<String, Object>> dataSearch;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Built by filledData on each search result and shared by the adapter, the item click handler
	 * and attentionChangeCallBack, so positions in those handlers index this list.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * Together with vendorId, set by attentionChangeCallBack just before a follow request and read
	 * by callBack when the reply comes; a second tap before that reply overwrites both, so the
	 * reply updates the latest tapped row.
	 */
	private TextView tv_if_attentioned;
	private String vendorId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_brand_search, container, false);
		// Injection must run before any annotated view field is used in the lines below.
		initCompont(view);
		linearlayout_search.setVisibility(View.VISIBLE);
		search_ed.setHint(R.string.search_brand);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		getData_Search();
		search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the keyboard's search action starts a request; returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchWord = search_ed.getText().toString();
					getData_Search();
					flag = true;
				}
				return flag;
			}
		});
		return view;
	}

	@OnClick(R.id.do_search_iv)
	public void do_search_iv_click(View view) {
		searchWord = search_ed.getText().toString();
		getData_Search();
	}

	/**
	 * Casts the host to MainActivity, so this fragment only works inside that activity; it
	 * switches it to item 3.
	 */
	@OnClick(R.id.tv_search_cancel)
	public void cancel_search_tv_click(View view) {
		((MainActivity) activity).setSelectItem(3);
	}

	public void initCompont(View view) {
		ViewUtils.inject(this, view);
	}

	/**
	 * Runs after every search reply: it re-registers both listeners, sorts SourceDateList in place
	 * and wraps it in a new adapter, so SourceDateList must already be set by filledData.
	 */
	private void initViews() {

		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				int position = searchBrandAdapter.getPositionForSection(s
						.charAt(0));
				// The adapter returns -1 when no row starts with the touched letter; the list then
				// stays where it is.
				if (position != -1) {
					xlistview_brand_search.setSelection(position);
				}

			}
		});

		xlistview_brand_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("vendor_id", SourceDateList.get(position).getId());
				bundle.putString("vendor_name", SourceDateList.get(position).getName());
				activity.jumpTo(ShopActivity.class, bundle, false);
			}
		});

		// Sorting happens before the adapter is built, so the positions the adapter reports match
		// SourceDateList indices used by the click and follow handlers.
		Collections.sort(SourceDateList, pinyinComparator);
		searchBrandAdapter = new BrandSearchAdapter(getActivity(),
				SourceDateList,attentionChangeCallBack);
		xlistview_brand_search.setAdapter(searchBrandAdapter);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(
			List<JsonMap<String, Object>> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {

			SortModel sortModel = new SortModel();

			sortModel.setId(date.get(i).getStringNoNull("id"));
			sortModel.setName(date.get(i).getStringNoNull("ShopName"));
			sortModel.setIv_log_url(date.get(i).getStringNoNull("brandLogo"));
			sortModel.setTv_msg(date.get(i).getStringNoNull("BusinessCategory"));
			sortModel.setFocus(date.get(i).getBoolean("isFocusOn", false));
			// 汉字转换成拼音
			String pinyin = characterParser.getSpelling(date.get(i)
					.getStringNoNull("ShopName"));
			String sortString;
			try {
				// An empty spelling makes substring throw; the catch below logs it and the brand
				// is left out, so the result can be shorter than the input. Example: a spelling
				// starting "apple" gives "A", one starting with "3" gives "#".
				sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母

				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}

				mSortList.add(sortModel);
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		}
		return mSortList;

	}

	public void getData_Search() {

		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("UserInfoId", Utils.getUserId(getActivity()));
		params.put("Name", searchWord);
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/ProudctWebService.asmx/SelectsearchBrandList");
		queue.setWhat(GetDataConfing.what_SelectsearchBrandList);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(getActivity(),
						entity.getInfo())) {
					// A search reply replaces the whole list and rebuilds the views rather than
					// appending.
					if (entity.what == GetDataConfing.what_SelectsearchBrandList) {
						dataSearch = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");

						SourceDateList = filledData(dataSearch);
						initViews();
					} else if (entity.getWhat() == GetDataConfing.WHAT_GET_FOCUS_ON) {
						JsonMap<String, Object> jsonMap = JsonParseHelper
								.getJsonMap(entity.getInfo());
						try {
							// Only a Msg equal to the localized attention_success text counts as
							// now followed; any other message is treated as unfollowed, and the
							// application's followed-brand set is updated to match.
							if (jsonMap.getStringNoNull("Msg").equals(
									getString(R.string.attention_success))) {
								tv_if_attentioned.setSelected(true);
								tv_if_attentioned
										.setText(R.string.attentioned);
								MyApplication.getInstance().addAttendBrands(vendorId);
							} else {
								tv_if_attentioned.setSelected(false);
								tv_if_attentioned.setText(R.string.attention);
								MyApplication.getInstance().removeAttendBrands(vendorId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(getActivity());
			}
			// Reached after every reply, success or failure, so the loading indicator started in
			// getData_Search always closes.
			loadingToast.dismiss();
		}
	};
	private BrandSearchAdapter.ItemAttentionChange attentionChangeCallBack = new BrandSearchAdapter.ItemAttentionChange() {

		@Override
		public void onStatusChange(int position, TextView tv_if_attention) {

			tv_if_attentioned=tv_if_attention;
			vendorId = SourceDateList.get(position).getId();
			// A user who is not logged in is sent to login and no follow request is made.
			if (Utils.isHasLogin(getActivity())) {
				((MainActivity)getActivity()).getDate_GetFocusOn(callBack, vendorId, getActivity());
			} else {
				activity.gotoLogin();
			}
		}
	};
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-binds the current list so rows redraw; before the first search reply the adapter is
		// still null, and the resulting exception is caught and logged.
		try {
			searchBrandAdapter.setList(SourceDateList);
			searchBrandAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
