/*
 * Shows one product's details and lets the user share it, favourite it, add it to the cart, or
 * move on to related products. A goods id from the launching intent drives a detail request, and
 * the shared callBack routes every server reply by its request code. The detail header sits either
 * alone in a ScrollView or as the header of a paged related-goods grid, depending on the
 * MoreAndProduct field. Paging state (currentPage, datas) is reset through resetData whenever the
 * activity switches to another product. The cart count lives in MyApplication: it is fetched on
 * restart and shown on resume.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.WrapperView;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.adapter.GoodsPicAdapter;
import so.shanku.essential.adapter.RelationGoodsAdapter;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.BadgeView;
import so.shanku.essential.view.MyViewPager;

import telromex.util.used.view.view.gridview.PLA_AdapterView;
import telromex.util.used.view.view.gridview.XGridView;

public class ProductDetailActivity extends BaseUIActivity implements PLA_AdapterView.OnItemClickListener {

    /**
     * Detail record from the last GetProductDetails reply; the click handlers read it, so it is
     * null until the first detail reply has been parsed.
     */
    private JsonMap goodsDatas;
    private GoodsPicAdapter goodsPicAdapter;
    private String goods_id;
    @ViewInject(R.id.home_goods_pic_vp)
    private MyViewPager home_goods_pic_vp;
    @ViewInject(R.id.brandLogo_iv)
    private ImageView brandLogo_iv;
    @ViewInject(R.id.brandName_tv)
    private TextView brandName_tv;
    @ViewInject(R.id.shoppingMall_time)
    private TextView shoppingMall_time;// 营业时间
    @ViewInject(R.id.share_iv)
    private ImageView share_iv;
    @ViewInject(R.id.scan_detail_tv)
    private TextView scan_detail_tv;
    @ViewInject(R.id.collect_tv)
    private TextView collect_tv;
    @ViewInject(R.id.goods_discribe_tv)
    private TextView goods_discribe_tv;
    @ViewInject(R.id.goods_feature_discribe_tv)
    private TextView goods_feature_discribe_tv;
    @ViewInject(R.id.free_send_tv)
    private TextView free_send_tv;
    @ViewInject(R.id.no_pic_iv)
    private ImageView no_pic_iv;
    @ViewInject(R.id.goods_retain_tv)
    private TextView goods_retain_tv;
    /**
     * Count of related-goods pages already received; a request asks for page currentPage + 1.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Bound through the afinal annotation, not the xUtils one that addHead processes; onCreate
     * uses it before addHead runs.
     */
    @net.tsz.afinal.annotation.view.ViewInject(id = R.id.gridview_product_detail)
    private XGridView gridview_product_detail;
    private RelationGoodsAdapter productDetailAdapter;
    private List<JsonMap<String, Object>> datas;
    @ViewInject(R.id.add_cart_tv)
    private TextView add_cart_tv;
    /**
     * Count badge drawn over the cart menu button; created in setCartShopping.
     */
    private BadgeView shopping_cart_badge;
    /**
     * Last shown cart count; onResume overwrites the initial 1 with the MyApplication value before
     * the user can tap the cart.
     */
    private int shoppingCartNum = 1;
    /**
     * Both ids come from the detail record and are sent with every related-goods request.
     */
    private String vendorId;
    private String catorgaryId;
    @ViewInject(R.id.view_ind_layout)
    LinearLayout view_ind_layout;
    @ViewInject(R.id.relation_goods_layout)
    private LinearLayout relation_goods_layout;
    /**
     * Holds the inflated detail header; refreshGoodsDetail moves it between linearLayout and
     * only_webView_layout.
     */
    private WrapperView wrapperView;
    @net.tsz.afinal.annotation.view.ViewInject(id = R.id.only_webView)
    private ScrollView only_webView_layout;
    @ViewInject(R.id.iv_anim_collection)
    private ImageView iv_anim_collection;


    /**
     * Empty container added as the grid's header; it receives wrapperView only when related goods
     * are shown.
     */
    private LinearLayout linearLayout;

    /**
     * The order matters: linearLayout must exist before addHead adds it as the grid header, and
     * goods_id must be read before getGoodsDetial sends it. The launching intent must carry a
     * Bundle under "bundle_extra" with a "goods_id" string.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        gridview_product_detail.setOnItemClickListener(this);
        // Only load-more paging is used, so onRefresh in loadMoreListener stays empty.
        gridview_product_detail.setPullRefreshEnable(false);
        gridview_product_detail.setPullLoadEnable(true);
        linearLayout = new LinearLayout(this);

        setCartShopping();
        setCenter_title(R.string.app_name);
        addHead();

        goods_id = getIntent().getBundleExtra("bundle_extra").getString("goods_id");
        productDetailAdapter = new RelationGoodsAdapter(this);
        productDetailAdapter.setShowDiscri(true);
        gridview_product_detail.setAdapter(productDetailAdapter);
        gridview_product_detail.setXListViewListener(loadMoreListener);
        getGoodsDetial();

    }

    /**
     * Reuses this activity for a new product: the old picture dots are cleared, paging is reset if
     * a related list was loaded, and the new id's details are requested.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 移除上一个商品的所有点
        view_ind_layout.removeAllViews();
        // datas is only set after the first related-goods page arrives, and resetData would clear
        // a null list otherwise.
        if (datas != null) {
            resetData();
        }

        goods_id = intent.getBundleExtra("bundle_extra").getString("goods_id");
        getGoodsDetial();
    }

    /**
     * The cart may have changed in another screen, so the count is fetched again; the reply
     * updates MyApplication and the badge.
     */
    protected void onRestart() {
        super.onRestart();
        getShopCartNum();
    }


    // ------------------------------------------------
    // 设置购物车按钮
    // ------------------------------------------------
    /**
     * 设置购物车按钮及数量角标
     */
    public void setCartShopping() {
        // shoppingClick opens the cart, or shows a toast if the count is zero.
        setBtn_menu(R.drawable.shopping_cart_lightgray, shoppingClick);
        shopping_cart_badge = new BadgeView(this, btn_menu);
        shopping_cart_badge.setTextSize(10);
    }

    /**
     * 获得当前购物车数量
     */
    private void getShopCartNum() {
        // The reply is handled in callBack under What_GetShoppingCartCount, which stores the Count
        // in MyApplication.
        Map<String, Object> params;
        // 1、获取购物车数量
        params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("UserAccount", Utils.getUserAccount(this));

        GetDataQueue queue = new GetDataQueue();
        queue.setCallBack(callBack);
        queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartCount");
        queue.setWhat(GetDataConfing.What_GetShoppingCartCount);
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);
    }


    /**
     * Reads the app-wide count so every screen shows the same number. Counts above 99 show "...":
     * 120 gives "...", while 5 gives "5".
     */
    public void refreshShoppingCartNum() {
        shoppingCartNum = MyApplication.getInstance().getShopcart_num();
        if (shoppingCartNum > 99) {
            shopping_cart_badge.setText("...");
        } else {
            shopping_cart_badge.setText(shoppingCartNum + "");
        }
        shopping_cart_badge.show();
    }

    View.OnClickListener shoppingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty cart only shows a toast and never opens ShopCartActivity.
            if (shoppingCartNum == 0) {
                toast.showToast(R.string.shoppingCart_null);
                return;
            }
            jumpTo(ShopCartActivity.class);
        }
    };

    /**
     * 获取商品详情
     */
    private void getGoodsDetial() {
        // The loading toast is dismissed at the end of every callBack.onLoaded, whether the reply
        // succeeded or not.
        loadingToast.show();
        Map<String, Object> params;
        params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");

        // The user name is only sent when logged in, so anonymous requests carry just the id.
        if (Utils.isHasLogin(this)) {
            params.put("UserName", Utils.getUserAccount(this));
        }
        params.put("Id", goods_id);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetProductDetails");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_GetProductDetails);
        getDataUtil.getData(queue);
    }

    /**
     * 获取商品推荐
     */
    private void getRelationGoods() {
        // 获取相关商品
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        // The server counts pages from 1 while currentPage counts pages received: with currentPage
        // 0 the request asks for page 1, and after two pages it asks for page 3.
        params.put("currentPage", currentPage + 1);// 当前页数
        params.put("pageSize", pageSize);// 每页记录数
        // vendorId and catorgaryId are only set in refreshGoodsDetail, so this request must follow
        // a parsed detail reply.
        params.put("VendorId", vendorId);// 供应商Id
        params.put("CategoryId", catorgaryId);// 类目id
        params.put("ProuctId", goods_id);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetProudctCategroyList");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_GetProudctCategroyList);
        getDataUtil.getData(queue);
    }

    /**
     * Inflates the detail header and its sticky bar into one WrapperView, then injects the
     * xUtils-annotated fields from that view, which is why those fields are usable after this
     * call. Only the empty linearLayout goes into the grid now; wrapperView is placed later.
     */
    public void addHead() {
        View viewHead = getLayoutInflater().inflate(R.layout.head_product_detail, null);
        View view = getLayoutInflater().inflate(R.layout.home_page_stick_head, null);
        wrapperView = new WrapperView(this);
        wrapperView.update(viewHead, view, null, 0);
        gridview_product_detail.addHeaderView(linearLayout);
        ViewUtils.inject(this, wrapperView);
    }

    /**
     * Single handler for every request here, told apart by entity.what. A bad code or a network
     * failure still stops the grid's load-more spinner for related-goods requests, so the grid
     * never stays stuck loading.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                // 验证Code是否正确
                if (ShowGetDataError.isCodeSuccess(mContext, entity.getInfo())) {
                    if (entity.what == GetDataConfing.What_GetProudctCategroyList) {
                        stopload();
                        // 商品推荐
                        List<JsonMap<String, Object>> data_server = JsonParseHelper.getJsonMap_List_JsonMap(
                                entity.getInfo(), "Info");
                        setData(data_server);
                        validateData(data_server);
                    } else if (entity.what == GetDataConfing.What_GetShoppingCartCount) {
                        // 查询购物车数量
                        List<JsonMap<String, Object>> jsonList = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),
                                "Info");
                        // Only the first Info entry is read; its Count replaces the app-wide cart
                        // count.
                        int num = jsonList.get(0).getInt("Count");
                        MyApplication.getInstance().setShopcart_num(num);
                        refreshShoppingCartNum();

                    } else if (entity.what == GetDataConfing.What_AddShoppingCart) {
                        // 添加至购物车
                        JsonMap<String, Object> jsonMap = JsonParseHelper.getJsonMap(entity.getInfo());
                        String msg = jsonMap.getString("Msg");
                        toast.showToast(msg);
                        // The cart count is raised by one locally rather than fetched again.
                        MyApplication.getInstance().addShopCartNum();
                        refreshShoppingCartNum();
                    } else if (entity.what == GetDataConfing.What_GetProductDetails) {
                        // 商品详情

                        try {
                            // An empty Info list, or any exception thrown while filling the views,
                            // lands in the catch: the user sees a server error and the screen
                            // closes.
                            goodsDatas = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),
                                    "Info").get(0);
                            refreshGoodsDetail(goodsDatas);
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast.showToast(R.string.server_error);
                            finish();
                        }
                    } else if (entity.what == GetDataConfing.What_productAddUserAttention) {
                        // 品牌与 商品的关注操作
                        JsonMap<String, Object> jm = JsonParseHelper.getJsonMap(entity.getInfo());

                        try {
                            String msg = jm.getString("Msg");

                            // The reply text decides the new state. Matching programe_like_s marks
                            // the product as favourited and plays the animation, matching
                            // programe_like_n clears it, and any other text changes nothing.
                            if (msg.equals(getString(R.string.programe_like_s))) {
                                updateCollectionStatues(true);
                                startAnimation();
                            } else if (msg.equals(getString(R.string.programe_like_n))) {
                                updateCollectionStatues(false);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    if (entity.what == GetDataConfing.What_GetProudctCategroyList) {
                        stopload();
                    }
                }
            } else {
                if (entity.what == GetDataConfing.What_GetProudctCategroyList) {
                    stopload();
                }
                ShowGetDataError.showNetError(mContext);
            }

            loadingToast.dismiss();
        }
    };

    private XGridView.IXListViewListener loadMoreListener = new XGridView.IXListViewListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            getRelationGoods();
        }
    };

    @OnClick(R.id.share_iv)
    public void share_iv_click(View v) {
        // Uses the first picture's path as the share image, or an empty string when the product
        // has no pictures. goodsDatas must already be loaded.
        List<JsonMap<String, Object>> pics = goodsDatas.getList_JsonMap("ProductPicList");
        String shareLogo = pics.isEmpty() ? "" : pics.get(0).getStringNoNull("Path");
        String shareTitle = goodsDatas.getStringNoNull("SalesName");
        String shareContent = goodsDatas.getStringNoNull("describe");

        String shareUrl = "Product/Index?productId=" + goods_id;

        MyApplication.getInstance().showShareCompont(this, shareLogo, shareUrl, shareTitle, shareContent);

    }

    @OnClick(R.id.collect_tv)
    public void collect_tv_click(View v) {
        // Passes the shared callBack, so the reply arrives in onLoaded and updates the favourite
        // state there.
        changeGoodsCollect(goods_id, callBack);

    }

    @OnClick(R.id.add_cart_tv)
    public void add_cart_tv_click(View v) {

        // Taps before the detail has loaded do nothing.
        if (goodsDatas != null) {
            int stock = goodsDatas.getInt("Stock");
            if (stock < 1) {
                toast.showToast(R.string.product_sales_over);
                return;
            } else {
                String goodsName = goodsDatas.getStringNoNull("SalesName");
                // A product without specs goes straight into the cart with quantity 1. Otherwise
                // SelectGoodsParamsActivity opens with the spec JSON, the IsSelectStock flag, and
                // the id, name and price, under request code SELECT_COLOR_SIZE.
                if (goodsDatas.getList_JsonMap("SpecLst").isEmpty()) {
                    // 直接前购物车
                    add2Cart(goods_id, goodsName);
                } else {
                    // 显示选择颜色和尺寸的控件
                    String json_str = goodsDatas.getString("SpecLst");
                    Intent intent = new Intent(this, SelectGoodsParamsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg1", goodsDatas.getInt("IsSelectStock"));// 是否显示选择库存
                    bundle.putString("color_json_str", json_str);
                    bundle.putString("goods_id", goods_id);
                    bundle.putString("goods_name", goodsName);
                    bundle.putString("goods_price", goodsDatas.getStringNoNull("Price"));

                    intent.putExtra("bundle_extra", bundle);
                    startActivityForResult(intent, Constant.SELECT_COLOR_SIZE);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                }
            }
        }

    }

    /**
     * 未选颜色和尺码时，添加至购物车
     */
    private void add2Cart(String goods_id, String goodsName) {
        // Sends an empty spec string and an amount of 1; the reply shows the server message and
        // raises the cart count.
        loadingToast.show();
        loadingToast.update(R.string.add2cart_ing);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "addShopping");
        params.put("UserAccount", Utils.getUserAccount(this));
        params.put("proId", goods_id);
        params.put("proName", goodsName);
        params.put("speStr", "");
        params.put("Amount", 1);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_AddShoppingCart);
        getDataUtil.getData(queue);
    }

    @OnClick(R.id.brandLogo_iv)
    public void brandLogo_iv_click(View v) {
        // Opens the brand using the vendor id from the last detail reply and the name currently
        // shown.
        scanBrand_click(vendorId, brandName_tv.getText().toString());
    }

    @OnClick(R.id.free_send_tv)
    public void free_send_tv_click(View v) {

    }

    @OnClick(R.id.scan_detail_tv)
    public void scan_detail_tv_click(View v) {
        // Passes the goods id as msg1 and the shop name as msg2.
        Intent intent = new Intent(this, DetailReturnGoodsActivity.class);
        intent.putExtra("msg1", goods_id);
        intent.putExtra("msg2", goodsDatas.getStringNoNull("ShopName"));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the cached count at once; onRestart fetches the server count when the screen comes
        // back into view.
        refreshShoppingCartNum();
    }

    /**
     * 改变商品收藏的状态
     */
    private void updateCollectionStatues(boolean b) {
        // Changes the visible count by one instead of fetching it again: with 12 favourites, a
        // favourite reply shows 13 and an unfavourite reply shows 11.
        collect_tv.setSelected(b);
        if (b) {
            collectionNum++;
        } else {
            collectionNum--;
        }
        collect_tv.setText(collectionNum + "");
    }

    /**
     * Favourite count shown on collect_tv; set from UserAttentionCount on every detail load.
     */
    int collectionNum;

    /**
     * Shows the overlay icon for one run of zoom_exit and hides it again when the animation ends.
     */
    private void startAnimation() {
        Animation animout = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);

        iv_anim_collection.setVisibility(View.VISIBLE);
        iv_anim_collection.startAnimation(animout);

        animout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_anim_collection.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Fills every header view from one detail record. MoreAndProduct set to empty or "0" means no
     * related goods: the header goes alone into the ScrollView and the grid is hidden. Any other
     * value places the header in the grid and starts paging.
     */
    private void refreshGoodsDetail(JsonMap jm) {
        if (TextUtils.isEmpty(jm.getStringNoNull("MoreAndProduct"))
                || "0".equalsIgnoreCase(jm.getStringNoNull("MoreAndProduct"))) {
            // Both containers are emptied before wrapperView is added again, because a view can
            // have only one parent and this method runs again for every product.
            only_webView_layout.removeAllViews();
            linearLayout.removeAllViews();
            only_webView_layout.addView(wrapperView);
            only_webView_layout.setVisibility(View.VISIBLE);
            gridview_product_detail.setVisibility(View.GONE);
        } else {
            only_webView_layout.removeAllViews();
            linearLayout.removeAllViews();
            linearLayout.addView(wrapperView);
            only_webView_layout.setVisibility(View.GONE);
            gridview_product_detail.setVisibility(View.VISIBLE);
        }

        List<JsonMap<String, Object>> productPics = jm.getList_JsonMap("ProductPicList");
        if (productPics.size() != 0) {
            no_pic_iv.setVisibility(View.GONE);
            home_goods_pic_vp.setVisibility(View.VISIBLE);
            goodsPicAdapter = new GoodsPicAdapter(this, productPics);
            goodsPicAdapter.setIndContainerView(view_ind_layout);
            home_goods_pic_vp.setAdapter(goodsPicAdapter);
            // Opens the pager at a multiple of the picture count, not at 0: with 3 pictures it
            // starts at item 300.
            home_goods_pic_vp.setCurrentItem(productPics.size() * 100);
            home_goods_pic_vp.setOnPageChangeListener(goodsPicAdapter);
        } else {
            no_pic_iv.setVisibility(View.VISIBLE);
            home_goods_pic_vp.setVisibility(View.GONE);
            // Clears the dots left by a previous product when this one has no pictures.
            view_ind_layout.removeAllViews();
        }

        setCenter_title(jm.getStringNoNull("ShopName"));

        int stock = jm.getInt("Stock");
        // Stock below 4 shows a warning. Zero or less shows the sold-out text; 1 to 3 shows the
        // formatted count, so a stock of 2 puts "2" into product_retain. Stock of 4 or more hides
        // the label but keeps its space.
        if (stock < 4) {
            goods_retain_tv.setVisibility(View.VISIBLE);
            if (stock < 1) {
                goods_retain_tv.setText(R.string.salve_over);
                MyApplication.getInstance().startAnimation(goods_retain_tv);
            } else {
                String strFormat = getString(R.string.product_retain);
                String goods_retain_str = String.format(strFormat, stock + "");
                goods_retain_tv.setText(goods_retain_str);
                MyApplication.getInstance().startAnimation(goods_retain_tv);
            }
        } else {
            goods_retain_tv.setVisibility(View.INVISIBLE);
        }
        String freeMsg = jm.getStringNoNull("LogisticsSet");
        if (TextUtils.isEmpty(freeMsg)) {
            free_send_tv.setVisibility(View.INVISIBLE);
        } else {
            free_send_tv.setText(freeMsg);
        }
        goods_discribe_tv.setText(jm.getStringNoNull("SalesName"));
        goods_feature_discribe_tv.setText(jm.getStringNoNull("describe"));
        boolean isShelves = jm.getBoolean("IsShelves");
        // An item that is not on the shelf gets a disabled button with the sales_off text instead
        // of its price.
        if (isShelves) {
            add_cart_tv.setEnabled(true);
            add_cart_tv.setText(StringUtil.getFormatMoneyWithSign(jm.getStringNoNull("Price")));
        } else {
            add_cart_tv.setText(R.string.sales_off);
            add_cart_tv.setEnabled(false);
        }
        // A non-numeric count throws here; the caller's catch then closes the screen with a server
        // error.
        collectionNum = Integer.parseInt(jm.getStringNoNull("UserAttentionCount"));
        collect_tv.setText(collectionNum + "");
        collect_tv.setSelected(jm.getBoolean("IsAttention", false));
        brandName_tv.setText(jm.getStringNoNull("ShopName"));
        shoppingMall_time.setText(jm.getStringNoNull("Hours"));

        String brandLogoPath = jm.getStringNoNull("brandLogo");
        // A logo bitmap already held in the app's cache, keyed by path, is used directly;
        // otherwise ImageLoader fetches it.
        if (MyApplication.getInstance().getBitmapHashMap().containsKey(brandLogoPath)) {
            brandLogo_iv.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(brandLogoPath));
        } else {
            ImageLoader.getInstance().displayImage(brandLogoPath, brandLogo_iv,
                    MyApplication.getInstance().getBrandDefaultOption(), new ImageLoaderBitmapCallBack());
        }

        // Must be stored before getRelationGoods below, which sends both.
        vendorId = jm.getStringNoNull("VendorId");
        catorgaryId = jm.getStringNoNull("CategoryId");

        // The same MoreAndProduct test as at the top, so related goods are only requested when the
        // grid is the visible container.
        if (!TextUtils.isEmpty(jm.getStringNoNull("MoreAndProduct"))
                && !"0".equalsIgnoreCase(jm.getStringNoNull("MoreAndProduct"))) {
            getRelationGoods();
            relation_goods_layout.setVisibility(View.VISIBLE);
        } else {
            relation_goods_layout.setVisibility(View.GONE);
        }

    }

    /**
     * 填充数据
     */
    private void setData(List<JsonMap<String, Object>> data_server) {
        // The first page replaces the list and sets the adapter again; later pages are appended to
        // datas and only a redraw is asked for. currentPage counts the pages received.
        if (currentPage == 0) {
            datas = data_server;
            productDetailAdapter.setDatas(data_server);
            gridview_product_detail.setAdapter(productDetailAdapter);
        } else {
            datas.addAll(data_server);
            productDetailAdapter.notifyDataSetChanged();
        }
        currentPage++;
    }

    private void setRefreshStatus(boolean isCanPull) {
        gridview_product_detail.setPullLoadEnable(isCanPull);
    }

    /**
     * 根据获取的数据判断 是否需要上拉刷新
     */
    private void validateData(List<JsonMap<String, Object>> data_server) {
        // A short or empty page means there is nothing more to load. With pageSize 10, 10 items
        // keeps load-more on and 7 turns it off. A last page of exactly 10 keeps it on until the
        // next request returns empty. onCreate and resetData turn loading on; this only turns it off.
        if (data_server.size() == 0 || data_server.size() % pageSize != 0) {
            setRefreshStatus(false);
        }
    }

    /**
     * Ends the grid's load-more spinner; called for every related-goods reply, including failed
     * ones.
     */
    private void stopload() {
        gridview_product_detail.stopLoadMore();
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Grid positions include two rows before the first product, so position 2 maps to datas
        // index 0. The tapped product then replaces this one without opening a new screen.
        goods_id = datas.get(position - 2).getStringNoNull("ProductId");
        resetData();
        getGoodsDetial();
    }

    /**
     * Returns paging to its first page and turns load-more back on. datas must be non-null, which
     * onNewIntent checks and a grid tap implies.
     */
    private void resetData() {
        currentPage = 0;
        datas.clear();
        productDetailAdapter.notifyDataSetChanged();
        setRefreshStatus(true);
    }
}
