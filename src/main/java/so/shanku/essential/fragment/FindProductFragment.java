/*
 * Shows a paged discovery feed and, separately, paged search results from the same GetDiscover
 * service. Feed and search each keep their own item list, loaded-page counter and more-pages flag,
 * and isSearch picks which set a request, reply or click uses. getServerData asks for the next
 * page of the current mode; callBack passes the reply to setAdapterData, which either replaces or
 * appends the list and advances the counter, then validateData swaps in the empty-state layout
 * when that list is empty. Pull-to-refresh resets the counter to 0 so the next reply replaces,
 * while load-more sends the counter unchanged to fetch the following page. Cancelling a search
 * puts the feed list back into the adapter.
 */
package so.shanku.essential.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.activity.FindDetailActivity;
import so.shanku.essential.activity.ProductDetailActivity;
import so.shanku.essential.adapter.FindProductAdapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Constant;

import telromex.util.used.view.view.XListView;

public class FindProductFragment extends BaseFragment {
    @ViewInject(R.id.head_title)
    private TextView head_title_tv;
    @ViewInject(R.id.all_layout_back)
    private ImageView back_iv;
    @ViewInject(R.id.title_menu_iv)
    private ImageView title_menu_iv;
    @ViewInject(R.id.find_page_lv)
    private XListView xListView;
    @ViewInject(R.id.title_layout)
    private RelativeLayout title_layout;
    @ViewInject(R.id.linearlayout_search)
    private LinearLayout search_layout;
    @ViewInject(R.id.do_search_iv)
    private ImageView do_search_iv;
    @ViewInject(R.id.search_ed)
    private EditText find_search_ed;
    @ViewInject(R.id.tv_search_cancel)
    private TextView cancel_search_tv;
    @ViewInject(R.id.nodata_layout)
    private LinearLayout nodataLayout;

    private FindProductAdapter findAdapter;

    /**
     * Used both as the page size sent to the server and to detect the last page in setAdapterData.
     */
    private int pageSize = 10;
    /**
     * Number of feed pages already loaded, 0-based; a request asks for this value plus one.
     */
    private int currentPage = 0;
    /**
     * Feed items in display order; the same list object is handed to the adapter, so appends show
     * after notifyDataSetChanged.
     */
    private List<JsonMap<String, Object>> datas = new ArrayList<JsonMap<String, Object>>();
    private boolean hasMorePages = true;

    /**
     * Search-mode counterparts of datas, currentPage and hasMorePages, kept apart so a search does
     * not discard the loaded feed.
     */
    private List<JsonMap<String, Object>> searchDatas = new ArrayList<JsonMap<String, Object>>();
    private int searchCurrentPage = 0;
    private boolean searchHasMorePages = true;
    /**
     * Chooses which list, counter and parameters every request and click uses; a reply is taken
     * only while the mode that asked for it is still on (what 122 for search, 121 otherwise).
     */
    private boolean isSearch = false;
    /**
     * Trimmed search text sent as Title on every search-mode request, including later pages.
     */
    private String searchKeyStr = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.findproduct_fragment_layout,
                container, false);
        initCompont(view);
        find_search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i,
                                          KeyEvent keyEvent) {
                boolean flag = false;
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    flag = true;
                }
                return flag;
            }
        });
        return view;
    }

    /**
     * A blank or whitespace-only key only shows a toast and leaves the mode unchanged; otherwise
     * search mode starts over from page 0, so the reply replaces any earlier results.
     */
    private void startSearch() {
        searchKeyStr = find_search_ed.getText().toString().trim();
        if (TextUtils.isEmpty(searchKeyStr)) {
            toast.showToast(R.string.search_key_null);
        } else {
            isSearch = true;
            searchCurrentPage = 0;
            getServerData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back_iv.setVisibility(View.INVISIBLE);
        head_title_tv.setText(R.string.find);
        title_menu_iv.setImageResource(R.drawable.search);
        title_menu_iv.setVisibility(View.VISIBLE);

        findAdapter = new FindProductAdapter(activity);
        findAdapter.setItemClickListener(goodsPicItemClickListener);
        xListView.setAdapter(findAdapter);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(loadMoreListener);
        // First load is always in feed mode, since isSearch starts false.
        getServerData();
    }

    private void getServerData() {
        loadingToast.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        if (isSearch) {
            // The server pages from 1; for example after two search pages have loaded,
            // searchCurrentPage is 2 and page 3 is requested.
            params.put("currentPage", searchCurrentPage + 1);
            params.put("pageSize", pageSize);
            params.put("Title", searchKeyStr);
        } else {
            params.put("currentPage", currentPage + 1);
            params.put("pageSize", pageSize);
        }

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetDiscover");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        // The what code records which mode sent the request so callBack can check it against the
        // mode current when the reply arrives.
        queue.setWhat(isSearch ? 122 : GetDataConfing.What_GetDiscover);
        getDataUtil.getData(queue);
    }

    /**
     * Shows the list or the empty-state layout depending on whether the current mode's list has
     * any items.
     */
    private void validateData() {
        if (isSearch) {
            if (searchDatas != null && searchDatas.size() != 0) {
                xListView.setVisibility(View.VISIBLE);
                nodataLayout.setVisibility(View.GONE);
            } else {
                xListView.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (datas != null && datas.size() != 0) {
                xListView.setVisibility(View.VISIBLE);
                nodataLayout.setVisibility(View.GONE);
            } else {
                xListView.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            // Both pull indicators are stopped first, whatever the outcome, so a failed or ignored
            // reply does not leave them spinning.
            xListView.stopLoadMore();
            xListView.stopRefresh();
            if (entity.isOk()) {
                if (ShowGetDataError.isCodeSuccess(activity, entity.getInfo())) {
                    if (entity.what == (isSearch ? 122 : GetDataConfing.What_GetDiscover)) {
                        List<JsonMap<String, Object>> temp_data = JsonParseHelper
                                .getJsonMap_List_JsonMap(entity.getInfo(),
                                        "Info");
                        setAdapterData(temp_data);
                        validateData();
                    }
                }
            } else {
                ShowGetDataError.showNetError(activity);
            }
            loadingToast.dismiss();
        }
    };

    private void setAdapterData(List<JsonMap<String, Object>> temp_data) {
        // A page counts as the last when it is empty or not a multiple of pageSize. With pageSize
        // 10, a reply of 7 turns load-more off and one of 10 keeps it on; a full final page
        // therefore needs one more, empty, request before load-more turns off.
        if (temp_data.size() == 0 || temp_data.size() % pageSize != 0) {
            xListView.setPullLoadEnable(false);
            if (isSearch) {
                searchHasMorePages = false;
            } else {
                hasMorePages = false;
            }
        } else {
            xListView.setPullLoadEnable(true);
            if (isSearch) {
                searchHasMorePages = true;
            } else {
                hasMorePages = true;
            }
        }

        if (isSearch) {
            // Counter 0 means a fresh load (first page, new search or refresh), so the list is
            // replaced and the adapter re-attached; otherwise the page is appended.
            if (searchCurrentPage == 0) {
                searchDatas = temp_data;
                findAdapter.setDatas(searchDatas);
                xListView.setAdapter(findAdapter);
                findAdapter.notifyDataSetChanged();
            } else {
                searchDatas.addAll(temp_data);
                findAdapter.notifyDataSetChanged();
            }
            // The counter advances after every applied reply, even an empty one, so the next
            // load-more asks for the following page number.
            searchCurrentPage++;
        } else {
            if (currentPage == 0) {
                datas = temp_data;
                findAdapter.setDatas(datas);
                xListView.setAdapter(findAdapter);
                findAdapter.notifyDataSetChanged();
            } else {
                datas.addAll(temp_data);
                findAdapter.notifyDataSetChanged();
            }
            currentPage++;
        }
    }

    /**
     * MORE_CLICK opens the item's discovery detail by its Id and Title; RECOMMANDOODS opens the
     * product at childPosition in the item's ProductList. Both read from the list of the current
     * mode, matching what the adapter shows; other types do nothing.
     */
    private FindProductAdapter.ItemClickListener goodsPicItemClickListener = new FindProductAdapter.ItemClickListener() {
        @Override
        public void onItemClickListener(Constant.FindItemCompontType type,
                                        int itemPosition, int childPosition) {
            if (type == Constant.FindItemCompontType.MORE_CLICK) {
                JsonMap<String, Object> jsonMap_temp;
                if (isSearch) {
                    jsonMap_temp = searchDatas.get(itemPosition);
                } else {
                    jsonMap_temp = datas.get(itemPosition);
                }
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", jsonMap_temp.getStringNoNull("Id"));
                bundle.putString("goods_name", jsonMap_temp.getStringNoNull("Title"));
                activity.jumpTo(FindDetailActivity.class, bundle, false);
            } else if (type == Constant.FindItemCompontType.RECOMMANDOODS) {
                // 可购买商品
                String goodsId = (isSearch ? searchDatas : datas).get(itemPosition)
                        .getList_JsonMap("ProductList").get(childPosition)
                        .getStringNoNull("ProductId");
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", goodsId);
                activity.jumpTo(ProductDetailActivity.class, bundle, false);
            }
        }
    };

    private XListView.IXListViewListener loadMoreListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Only the active mode's counter is reset, so the reply replaces that mode's list and
            // leaves the other untouched.
            if (isSearch) {
                searchCurrentPage = 0;
            } else {
                currentPage = 0;
            }
            getServerData();
        }

        @Override
        public void onLoadMore() {
            // Sends the current counter, which setAdapterData already advanced past the last
            // loaded page.
            getServerData();
        }
    };

    private void initCompont(View view) {
        ViewUtils.inject(this, view);
    }

    @OnClick(R.id.do_search_iv)
    public void do_search_iv_click(View view) {
        startSearch();
    }

    /**
     * Only swaps the title bar for the search bar; no request is sent until a search is started.
     */
    @OnClick(R.id.title_menu_iv)
    public void title_menu_iv_click(View view) {
        title_layout.setVisibility(View.GONE);
        search_layout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_search_cancel)
    public void cancel_search_tv_click(View view) {
        // A counter above 0 means a search reply was shown, so the adapter holds search results;
        // they are cleared and the feed list and its load-more state are restored.
        if (searchCurrentPage > 0) {
            searchCurrentPage = 0;
            searchDatas.clear();
            searchKeyStr = "";
            findAdapter.setDatas(datas);
            xListView.setAdapter(findAdapter);
            findAdapter.notifyDataSetChanged();
            xListView.setPullLoadEnable(hasMorePages);
        }

        title_layout.setVisibility(View.VISIBLE);
        search_layout.setVisibility(View.GONE);
        // Clearing the mode here also makes callBack drop any search reply still in flight, since
        // its what code no longer matches.
        isSearch = false;
        validateData();
    }
}
