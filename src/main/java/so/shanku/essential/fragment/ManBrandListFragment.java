/*
 * Shows the vendors of one brand type as a list sorted by their computed first letters, with a
 * letter side bar for jumping and a follow toggle on each row. onCreateView reads the "goods_id"
 * argument and requests every brand in one large page. The shared callback turns the "Info" array
 * into SortModel entries, sorts them, builds the adapter and switches the empty view. The same
 * callback also handles the follow-state reply, using the label view and vendor id that the row
 * callback stores just before sending that request. onResume and onHiddenChanged push the current
 * list back into the adapter.
 */
package so.shanku.essential.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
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

public class ManBrandListFragment extends BaseFragment {
    /**
     * Request code that lets the shared callback tell a brand-list reply apart from a follow-state
     * reply.
     */
    private final int what_SelectBrandList = 1;

    /**
     * Brand type id from the "goods_id" argument, sent to the server as BrandTypeId.
     */
    private String brandTypeId;
    /**
     * Raw reply rows; validateData checks this list, not the built entries, to decide whether the
     * empty view is shown.
     */
    private List<JsonMap<String, Object>> data_DownLoadlist;
    /**
     * Entries built from the rows; after initViews sorts them, a list-view position indexes
     * straight into this list.
     */
    private List<SortModel> SourceDateList;
    private BrandSearchAdapter brandListAdapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Label of the row whose follow state was last toggled; the follow-state reply updates it.
     */
    private TextView tv_if_attentioned;
    /**
     * Vendor id of that same row; the follow-state reply adds it to or removes it from the
     * app-wide set of followed brands.
     */
    private String vendorId;

    @ViewInject(R.id.xlistview_manbrand)
    private ListView xlistview_manbrand;

    @ViewInject(R.id.nodata_layout)
    private LinearLayout nodataLayout;

    @ViewInject(R.id.brand_select_new_sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.brand_select_new_dialog)
    private TextView dialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_brand, container, false);
        // Requires arguments with a "goods_id" entry; ShoppingBrandFragment2 passes "0".
        brandTypeId = getArguments().getString("goods_id");
        initCompont(view);
        // Parser and comparator are created before the request goes out, so they exist when its
        // reply is handled.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        getData_BrandList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first reply both are null, so there is nothing to refresh yet.
        if (SourceDateList != null && brandListAdapter != null) {
            brandListAdapter.setList(SourceDateList);
            brandListAdapter.notifyDataSetChanged();
        }
    }

    public void initCompont(View view) {
        ViewUtils.inject(this, view);
    }

    /**
     * Sends one SelectBrandList request for the current user and brand type; the result arrives in
     * callBack under what_SelectBrandList.
     */
    private void getData_BrandList() {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("Params_key", "StrTxt");
        params.put("UserInfoId", Utils.getUserId(getActivity()));
        params.put("BrandTypeId", brandTypeId);
        // Page 1 of size 1000, so a single request fetches the whole list and no paging follows.
        params.put("currentPage", 1);
        //一次根据字母搜索完成.没有更多
        params.put("pageSize", 1000);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/VendorWebService.asmx/SelectBrandList");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(what_SelectBrandList);
        getDataUtil.getData(queue);
    }

    /**
     * On a failed request it shows the network error; the loading toast is dismissed on every
     * path.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(getActivity(), entity.getInfo())) {
                    if (entity.getWhat() == what_SelectBrandList) {
                        data_DownLoadlist = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        SourceDateList = filledData(data_DownLoadlist);
                        initViews();
                        validateData();
                    } else if (entity.getWhat() == GetDataConfing.WHAT_GET_FOCUS_ON) {
                        List<JsonMap<String, Object>> jsonMap_List_JsonMap = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        try {
                            boolean isFocus = jsonMap_List_JsonMap.get(0).getBoolean("IsFocus", false);
                            if (isFocus) {
                                tv_if_attentioned.setSelected(true);
                                tv_if_attentioned.setText(R.string.attentioned);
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
            loadingToast.dismiss();
        }
    };
    /**
     * Row callback: records which label and vendor the reply should update, then asks for the
     * follow state through the host activity, passing the shared callBack.
     */
    private BrandSearchAdapter.ItemAttentionChange attentionChangeCallBack = new BrandSearchAdapter.ItemAttentionChange() {
        @Override
        public void onStatusChange(int position, TextView tv_if_attention) {
            tv_if_attentioned = tv_if_attention;
            // position is taken as an index into SourceDateList, which matches the adapter because
            // the adapter is built from the sorted list.
            vendorId = SourceDateList.get(position).getId();
            if (Utils.isHasLogin(getActivity())) {
                activity.getDate_GetFocusOn(callBack, vendorId, getActivity());
            } else {
                // When the user is not logged in, no request is sent and the login screen opens
                // instead; the stored label and id are still overwritten.
                activity.gotoLogin();
            }
        }
    };

    /**
     * Shows the no-data layout in place of the list when the reply held no rows or could not be
     * read as a list.
     */
    private void validateData() {
        if (data_DownLoadlist == null || data_DownLoadlist.isEmpty()) {
            nodataLayout.setVisibility(View.VISIBLE);
            xlistview_manbrand.setVisibility(View.GONE);
        } else {
            nodataLayout.setVisibility(View.GONE);
            xlistview_manbrand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps each row to a SortModel and gives it a section letter taken from the first character of
     * its spelling. For example, a spelling "nike" gives "N", while a spelling that starts with a
     * digit gives "#".
     */
    private List<SortModel> filledData(List<JsonMap<String, Object>> date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setId(date.get(i).getStringNoNull("VendorId"));
            sortModel.setName(date.get(i).getStringNoNull("ShopName"));
            sortModel.setIv_log_url(date.get(i).getStringNoNull("brandLog"));
            sortModel.setTv_msg(date.get(i).getStringNoNull("BusinessCategory"));
            sortModel.setFocus(date.get(i).getBoolean("IsFocus", false));
            String spelling = characterParser.getSpelling(date.get(i).getStringNoNull("ShopName"));
            String sortString = null;
            try {
                // An empty spelling throws here and that row is skipped, so the result can be
                // shorter than the input.
                sortString = spelling.substring(0, 1).toUpperCase();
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

    /**
     * Runs on each brand-list reply. It sorts the entries before building the adapter, so the side
     * bar, row clicks and follow callbacks all see the same order. It then reattaches the list
     * listeners.
     */
    private void initViews() {
        sideBar.setTextView(dialog);
        Collections.sort(SourceDateList, pinyinComparator);
        brandListAdapter = new BrandSearchAdapter(getActivity(), SourceDateList, attentionChangeCallBack);
        xlistview_manbrand.setAdapter(brandListAdapter);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = brandListAdapter.getPositionForSection(s.charAt(0));
                // -1 means no entry starts with the touched letter, so the list is not moved.
                if (position != -1) {
                    xlistview_manbrand.setSelection(position);
                }
            }
        });
        xlistview_manbrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Opens the shop for the tapped vendor, passing its id and name.
                bundle.putString("vendor_id", SourceDateList.get(position).getId());
                bundle.putString("vendor_name", SourceDateList.get(position).getName());
                activity.jumpTo(ShopActivity.class, bundle, false);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            // Before the first reply the adapter is null; the resulting exception is caught and
            // only logged.
            brandListAdapter.setList(SourceDateList);
            brandListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
