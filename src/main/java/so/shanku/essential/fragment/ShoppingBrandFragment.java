/*
 * Top-level brand page: it loads the brand categories with one request that has no parameters and
 * lists them. Tapping a row opens ManBrandActivity with that row's "Id" and "Name" as "goods_id"
 * and "goods_name", packed in a bundle under "bundle_extra". The reply callback stores the "Info"
 * list in dataList, which the item listener indexes by position. Because the adapter is built from
 * that same list, the positions line up. The "coming online" label opens UserBrandActivity, and
 * the search bar hands off to MainActivity.
 */
package so.shanku.essential.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.util.List;

import so.shanku.essential.R;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.ManBrandActivity;
import so.shanku.essential.activity.UserBrandActivity;
import so.shanku.essential.adapter.BrandAdapter;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;

public class ShoppingBrandFragment extends BaseFragment {
    @ViewInject(R.id.title_menu_iv)
    private ImageView title_menu_iv;
    @ViewInject(R.id.all_layout_back)
    private ImageView back_iv;
    @ViewInject(R.id.head_title)
    private TextView head_title_tv;
    @ViewInject(R.id.lv_shopping_brand)
    private ListView lv_shopping_brand;
    @ViewInject(R.id.tv_coming_online)
    private TextView tv_coming_online;
    @ViewInject(R.id.linearlayout_search)
    private LinearLayout linearlayout_search;
    /**
     * Request code that the callback checks before treating a reply as the brand list.
     */
    private final int what_GetBandList = 1;
    /**
     * Null until the reply arrives; rows only exist once the callback has set the adapter, so
     * clicks never see it null.
     */
    private List<JsonMap<String, Object>> dataList;
    private BrandAdapter brandAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_brand_page_layout, container, false);
        initCompont(view);
        // The back arrow is hidden because this is a top-level page.
        back_iv.setVisibility(View.INVISIBLE);
        head_title_tv.setText(R.string.brand);
        // The request is sent before the listeners are set; they only read dataList when a row is
        // clicked.
        getData_BrandList();
        initClick();
        return view;
    }

    public void initCompont(View view) {
        ViewUtils.inject(this, view);
    }

    public void initClick() {
        tv_coming_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent lastestBrandIntent = new Intent(activity, UserBrandActivity.class);
                // Extra "msg1" set to 1 is passed to UserBrandActivity.
                lastestBrandIntent.putExtra("msg1", 1);
                activity.jumpTo(lastestBrandIntent, false);
            }
        });
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException on click.
        linearlayout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).brandFragmentSearch();
            }
        });
        lv_shopping_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The category id and name travel in a nested bundle, not as direct intent extras.
                Intent startIntent = new Intent(getActivity(), ManBrandActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", dataList.get(position).getStringNoNull("Id"));
                bundle.putString("goods_name", dataList.get(position).getStringNoNull("Name"));
                startIntent.putExtra("bundle_extra", bundle);
                activity.startActivity(startIntent);
            }
        });
    }

    /**
     * Requests GetBandList with null parameters; the result goes to callBack under
     * what_GetBandList.
     */
    private void getData_BrandList() {
        loadingToast.show();
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/VendorWebService.asmx/GetBandList");
        queue.setCallBack(callBack);
        queue.setParams(null);
        queue.setWhat(what_GetBandList);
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
                    if (entity.getWhat() == what_GetBandList) {
                        // The reply is parsed as an object whose "Info" key holds the category
                        // rows.
                        JsonMap<String, Object> data = JsonParseHelper.getJsonMap(entity.getInfo());
                        dataList = data.getList_JsonMap("Info");
                        brandAdapter = new BrandAdapter(getActivity(), dataList);
                        lv_shopping_brand.setAdapter(brandAdapter);
                    }
                }
            } else {
                ShowGetDataError.showNetError(getActivity());
            }
            loadingToast.dismiss();
        }
    };
}
