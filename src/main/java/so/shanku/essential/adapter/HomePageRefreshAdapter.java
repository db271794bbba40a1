/*
 * Builds the home feed's rows in two layouts, chosen by each item's "Type": 0 shows a shop and its
 * first product, and any other value shows a brand with a horizontal strip of products and a
 * follow label. getView reuses each row's holder, tags the row's clickable views with the row
 * position, and then binds the data. The holders' annotated click methods read that tag back and
 * pass the position and a component kind to whichever of the two listeners has been set. textViews
 * lets setStatuesChange update the collect or follow label of a row that is on screen, and
 * animPosition marks one row to play the collect animation the next time it is bound.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.StringUtil;

import telromex.util.used.view.view.HorizontalListView;

/**
 * 首页商城Item显示适配器
 */
public class HomePageRefreshAdapter extends MyBaseAdapter {

/**
 * Row that should play the collect animation on its next bind. The value -1 means no row, and it
 * is set back to -1 when the animation ends.
 */
private int animPosition=-1;

    /**
     * Read by setStatuesChange by row position: each bind puts the row's collect or follow label
     * here under its position, and drops the entry the recycled label had under an older one.
     */
    private HashMap<Integer,TextView> textViews=new HashMap<Integer, TextView>();
    public HomePageRefreshAdapter(Context c) {
        super(c);
    }

    public int getAnimPosition() {
        return animPosition;
    }

    /**
     * The animation only starts when getView next binds this position, so setting it alone changes
     * nothing on screen.
     */
    public void setAnimPosition(int animPosition) {
        this.animPosition = animPosition;
    }


    @Override
    public int getItemViewType(int position) {
        // ListView needs values from 0 to getViewTypeCount()-1, so "Type" must be 0 or 1.
        return datas.get(position).getInt("Type");
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // Type 0 gets the shop layout; every other type falls through to the brand layout.
        if(getItemViewType(position)==0) {
            ShoppingHolder shoppingHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.homepage_refresh_item, null);
                shoppingHolder = new ShoppingHolder();
                initCompont(convertView, shoppingHolder);
                convertView.setTag(shoppingHolder);
            } else {
                shoppingHolder = (ShoppingHolder) convertView.getTag();

            }
            // Tags are set on every bind, not only on inflation, so a recycled view reports the
            // position it shows now, not the one it was made for.
            setItemTag(position, shoppingHolder);
            bindData(position, shoppingHolder);
        }else {
            RecommandItemViewHolder recommandItemViewHolder=null;
            if(convertView==null){
                convertView=layoutInflater.inflate(R.layout.item_manbrand_list,arg2,false);
                recommandItemViewHolder=new RecommandItemViewHolder();
                ViewUtils.inject(recommandItemViewHolder,convertView);
                convertView.setTag(recommandItemViewHolder);
            }else{
                recommandItemViewHolder=(RecommandItemViewHolder)convertView.getTag();
            }
            setRecommandItemTag(position,recommandItemViewHolder);
            bindDataRecommandDatas(position,recommandItemViewHolder);
        }
        return convertView;
    }

    /**
     * Stores the row position on the brand row's views; the click handlers in
     * RecommandItemViewHolder cast it back to int.
     */
    private void setRecommandItemTag(int position, RecommandItemViewHolder recommandItemViewHolder) {
        recommandItemViewHolder.brandLogo.setTag(position);
        recommandItemViewHolder.hlv_manbrandList.setTag(position);
        recommandItemViewHolder.iv_if_attention.setTag(position);
        recommandItemViewHolder.tv_if_attention.setTag(position);
    }

    /**
     * Loads the logo from the application's bitmap map when the path is already there, and
     * otherwise through ImageLoader. Builds a fresh product strip adapter, fills the name and
     * category, and sets the follow label from validateAttendBrands on the item's "id".
     */
    private void bindDataRecommandDatas(int position, RecommandItemViewHolder recommandItemViewHolder) {
        JsonMap<String, ?> data;
        data=datas.get(position);
        String brandLogoPath=data.getStringNoNull("brandLogo");
        if(MyApplication.getInstance().getBitmapHashMap().containsKey(brandLogoPath)){
            recommandItemViewHolder.brandLogo.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(brandLogoPath));
        }else{
            ImageLoader.getInstance().displayImage(brandLogoPath,recommandItemViewHolder.brandLogo,MyApplication.getInstance().getBrandDefaultOption(),new ImageLoaderBitmapCallBack());
        }
        List<JsonMap<String,Object>> dataHLV=data.getList_JsonMap("ProductList");
        // A new adapter is made on every bind, so a recycled row never shows the previous row's
        // products. It is given the row position through setParentPosition.
        RecommandGoodsAdapter manBrandHLVAdapter=new RecommandGoodsAdapter(context);
        manBrandHLVAdapter.setDatas(dataHLV);
        manBrandHLVAdapter.setParentPosition(position);
        recommandItemViewHolder.hlv_manbrandList.setAdapter(manBrandHLVAdapter);
        recommandItemViewHolder.tv_name.setText(data.getStringNoNull("ShopName"));
        recommandItemViewHolder.tv_msg.setText(data.getStringNoNull("BusinessCategory"));
        String vendorId=data.getStringNoNull("id");
        boolean isSelected=MyApplication.getInstance().validateAttendBrands(vendorId);
        recommandItemViewHolder.tv_if_attention.setSelected(isSelected);
        // A recycled label may still be stored under the position it showed before. Example: a
        // label bound at 3 and reused at 12 has its entry for 3 removed, then is stored under 12,
        // so setStatuesChange(3, …) cannot change row 12.
        textViews.values().remove(recommandItemViewHolder.tv_if_attention);
        textViews.put(position,recommandItemViewHolder.tv_if_attention);
        if(isSelected){
            recommandItemViewHolder.tv_if_attention.setText(R.string.attentioned);
        }else{
            recommandItemViewHolder.tv_if_attention.setText(R.string.attention);
        }
    }

    /**
     * Fields are filled by ViewUtils.inject from the brand row layout, and the annotated methods
     * are wired to those views as listeners.
     */
    private class RecommandItemViewHolder{
        @ViewInject(R.id.iv_head)
        private ImageView brandLogo;
        @ViewInject(R.id.hlv_manbrandList)
        private HorizontalListView hlv_manbrandList;
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_msg)
        private TextView tv_msg;
        @ViewInject(R.id.iv_if_attention)
        private ImageView iv_if_attention;
        @ViewInject(R.id.tv_if_attention)
        private TextView tv_if_attention;

        @OnItemClick(R.id.hlv_manbrandList)
        public void hlv_manbrandList_item_click(AdapterView<?> parent, View view, int viewPagerPosition, long id){
            if(goodsPicItemClickListener!=null){
                goodsPicItemClickListener.goodsPicItemClick((int)parent.getTag(), Constant.HomeItemCompontType.RECOMMANDOODS,viewPagerPosition);
            }
        };
        @OnClick(R.id.iv_head)
        public void iv_head_click(View v){
            if(itemCompountClickListener!=null){
                itemCompountClickListener.itemCompountClick((int)v.getTag(), Constant.HomeItemCompontType.SHOPPINGMAIL_LOGO);
            }
        }
        @OnClick(R.id.tv_if_attention)
        public void tv_if_attention_click(View v){
            if(itemCompountClickListener!=null){
                itemCompountClickListener.itemCompountClick((int)v.getTag(), Constant.HomeItemCompontType.ATTENTION);
            }
        }
    }
    /**
     * Updates one row's label in place, without a rebind. itemPosition must have been bound,
     * because otherwise textViews.get returns null. For type 0 the text is read back from the
     * item's data, so the caller must update FocusOnNum before calling. Other types switch between
     * the followed and follow strings.
     */
    public void setStatuesChange(int itemPosition,boolean isSelected) {
        textViews.get(itemPosition).setSelected(isSelected);
        JsonMap<String, ?> jsonMap=datas.get(itemPosition);
        if(jsonMap.getInt("Type")==0) {
            JsonMap<String, ?> productInfo_jsonMap;
            // Throws if ProductList is empty.
            productInfo_jsonMap = jsonMap.getList_JsonMap("ProductList").get(0);
            textViews.get(itemPosition).setText(productInfo_jsonMap.getStringNoNull("FocusOnNum"));
        }else{
            if(isSelected){
                textViews.get(itemPosition).setText(R.string.attentioned);
            }else{
                textViews.get(itemPosition).setText(R.string.attention);
            }
        }
    }
    /**
     * Shows the overlay image, plays zoom_exit on it, then hides it and clears animPosition so
     * later rebinds of the row do not replay it.
     */
    private void startAnimation(final ShoppingHolder shoppingHolder) {
        shoppingHolder.iv_anim_collection.setVisibility(View.VISIBLE);
        Animation animout = AnimationUtils.loadAnimation(context, R.anim.zoom_exit);
        shoppingHolder.iv_anim_collection.startAnimation(animout);
        animout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shoppingHolder.iv_anim_collection.setVisibility(View.GONE);
                animPosition=-1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }
    /**
     * 数据绑定
     *
     * @param shoppingHolder
     */
    private void bindData(int position, ShoppingHolder shoppingHolder) {
        // Only the row set through setAnimPosition animates; every other bind skips this.
        if(animPosition==position){
            startAnimation(shoppingHolder);
        }
        JsonMap<String, ?> shopData;
        JsonMap<String, ?> productInfo_jsonMap;
        shopData=datas.get(position);
        shoppingHolder.shoppingMall_name_tv.setText(shopData.getStringNoNull("ShopName"));
        String brandLogoPath=shopData.getStringNoNull("brandLogo");
        if(MyApplication.getInstance().getBitmapHashMap().containsKey(brandLogoPath)){
            shoppingHolder.shoppingMail_img_iv.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(brandLogoPath));
        }else{
            ImageLoader.getInstance().displayImage(brandLogoPath,shoppingHolder.shoppingMail_img_iv,MyApplication.getInstance().getBrandDefaultOption(),new ImageLoaderBitmapCallBack());
        }
        //直接取第一个商品
        productInfo_jsonMap=shopData.getList_JsonMap("ProductList").get(0);
        shoppingHolder.shoppingMall_time.setText(productInfo_jsonMap.getStringNoNull("Hours"));
        // Pictures and all product text come from the first product only, in the same way as the
        // count read in setStatuesChange.
        List<JsonMap<String, Object>> productPics=productInfo_jsonMap.getList_JsonMap("ProductPicList");
        shoppingHolder.goods_discribe_tv.setText(productInfo_jsonMap.getStringNoNull("SalesName"));
        shoppingHolder.goods_feature_discribe_tv.setText(productInfo_jsonMap.getStringNoNull("describe"));
        shoppingHolder.add_cart_tv.setText(StringUtil.getFormatMoneyWithSign(productInfo_jsonMap.getStringNoNull("Price")));
        shoppingHolder.collect_tv.setText(productInfo_jsonMap.getStringNoNull("FocusOnNum"));
        // A missing isCollection reads as false, so the label is unselected.
        shoppingHolder.collect_tv.setSelected(productInfo_jsonMap.getBoolean("isCollection",false));
        // Same re-keying as in bindDataRecommandDatas: the collect label moves from its old
        // position's entry to this one.
        textViews.values().remove(shoppingHolder.collect_tv);
        textViews.put(position,shoppingHolder.collect_tv);
        // If there are pictures, a new pager adapter is built for this row. If there are none, the
        // pager is hidden and the placeholder image is shown.
        if(productPics.size()!=0){
            shoppingHolder.no_pic_iv.setVisibility(View.GONE);
            shoppingHolder.home_goods_pic_vp.setVisibility(View.VISIBLE);
            GoodsRefreshPicAdapter goodsPicAdapter=new GoodsRefreshPicAdapter(context, productPics);
            goodsPicAdapter.setParentPosition(position);
            // The callback's position parameter shadows the row position, and it is forwarded
            // unchanged with GOODS_IMAGE.
            goodsPicAdapter.setOnItemClickListener(new GoodsRefreshPicAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, int viewPagerPosition) {
                    if(goodsPicItemClickListener!=null){
                        goodsPicItemClickListener.goodsPicItemClick(position,Constant.HomeItemCompontType.GOODS_IMAGE,viewPagerPosition);
                    }
                }
            });
            // A recycled row's indicator container may still hold dots from the adapter it had
            // before, so it is cleared before the new adapter is given it.
            shoppingHolder.view_ind_layout.removeAllViews();
            goodsPicAdapter.setIndContainerView(shoppingHolder.view_ind_layout);
            shoppingHolder.home_goods_pic_vp.setAdapter(goodsPicAdapter);
            shoppingHolder.home_goods_pic_vp.setOnPageChangeListener(goodsPicAdapter);
            // Starts on the first picture even when the recycled pager was left on another page.
            shoppingHolder.home_goods_pic_vp.setCurrentItem(0);
        }else{
            shoppingHolder.no_pic_iv.setVisibility(View.VISIBLE);
            shoppingHolder.home_goods_pic_vp.setVisibility(View.GONE);
        }
        String freeMsg=shopData.getStringNoNull("LogisticsSet");
        // INVISIBLE rather than GONE keeps the view's space, so rows with and without a logistics
        // message lay out alike.
        if(TextUtils.isEmpty(freeMsg)){
            shoppingHolder.free_send_tv.setVisibility(View.INVISIBLE);
        }else{
            shoppingHolder.free_send_tv.setText(freeMsg);
            shoppingHolder.free_send_tv.setVisibility(View.VISIBLE);
        }
        String goodsRetain=productInfo_jsonMap.getStringNoNull("Number");
        // Stock count is formatted into the product_retain string and then animated through
        // MyApplication; without a count the view hides but keeps its space.
        if(!TextUtils.isEmpty(goodsRetain)){
            String strFormat=context.getString(R.string.product_retain);
            shoppingHolder.goods_retain_tv.setText(String.format(strFormat,goodsRetain));
            shoppingHolder.goods_retain_tv.setVisibility(View.VISIBLE);
            MyApplication.getInstance().startAnimation(shoppingHolder.goods_retain_tv);
        }else{
            shoppingHolder.goods_retain_tv.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 初始化控件
     *
     * @param convertView
     * @param shoppingHolder
     */
    private void initCompont(View convertView, ShoppingHolder shoppingHolder) {
        // Fills the holder's annotated fields from convertView and wires its annotated click
        // methods.
        ViewUtils.inject(shoppingHolder, convertView);
    }
    /**
     * 设置Tag
     *
     * @param position
     * @param shoppingHolder
     */
    private void setItemTag(int position, ShoppingHolder shoppingHolder) {
        shoppingHolder.shoppingMail_img_iv.setTag(position);
        shoppingHolder.home_goods_pic_vp.setTag(position);
        shoppingHolder.free_send_tv.setTag(position);
        shoppingHolder.scan_detail_tv.setTag(position);
        shoppingHolder.add_cart_tv.setTag(position);
        shoppingHolder.collect_tv.setTag(position);
        shoppingHolder.share_iv.setTag(position);
        shoppingHolder.goods_feature_discribe_tv.setTag(position);
    }
    /**
     * Fields are filled by ViewUtils.inject from homepage_refresh_item, and each click method
     * sends its row position with one HomeItemCompontType.
     */
    public class ShoppingHolder {
        @ViewInject(R.id.shoppingMall_time)
        TextView shoppingMall_time;
        @ViewInject(R.id.iv_anim_collection)
        ImageView iv_anim_collection;
        @ViewInject(R.id.brandName_tv)
        TextView shoppingMall_name_tv;
        @ViewInject(R.id.brandLogo_iv)
        ImageView shoppingMail_img_iv;
        @ViewInject(R.id.view_ind_layout)
        LinearLayout view_ind_layout;
        @ViewInject(R.id.home_goods_pic_vp)
        ViewPager home_goods_pic_vp;
        @ViewInject(R.id.goods_feature_discribe_tv)
        TextView goods_feature_discribe_tv;
        @ViewInject(R.id.goods_discribe_tv)
        TextView goods_discribe_tv;
        @ViewInject(R.id.free_send_tv)
        TextView free_send_tv;
        @ViewInject(R.id.scan_detail_tv)
        TextView scan_detail_tv;
        @ViewInject(R.id.add_cart_tv)
        TextView add_cart_tv;
        @ViewInject(R.id.collect_tv)
        TextView collect_tv;
        @ViewInject(R.id.share_iv)
        ImageView share_iv;
        @ViewInject(R.id.goods_retain_tv)
        TextView goods_retain_tv;
        @ViewInject(R.id.no_pic_iv)
        ImageView no_pic_iv;

        @OnClick(R.id.brandLogo_iv)
        public void shoppingMail_img_iv_click(View v) {
            if(itemCompountClickListener!=null){
                itemCompountClickListener.itemCompountClick((Integer)v.getTag(), Constant.HomeItemCompontType.SHOPPINGMAIL_LOGO);
            }
        }
        @OnClick(R.id.goods_feature_discribe_tv)
        public void goods_feature_discribe_tv_click(View v) {
            // Tapping the feature description reports SCAN_DETAIL, the same kind as the scan
            // detail button.
            if(itemCompountClickListener!=null){
                itemCompountClickListener.itemCompountClick((Integer)v.getTag(), Constant.HomeItemCompontType.SCAN_DETAIL);
            }
        }
        @OnClick(R.id.share_iv)
        public void share_iv_click(View v) {
            if(itemCompountClickListener!=null){
                itemCompountClickListener.itemCompountClick((Integer)v.getTag(), Constant.HomeItemCompontType.SHARE);
            }
        }
        @OnClick(R.id.collect_tv)
        public void collect_tv_click(View v) {
            if(itemCompountClickListener!=null){
                itemCompountClickListener.itemCompountClick((Integer)v.getTag(), Constant.HomeItemCompontType.COLLECT);
            }
        }
        @OnClick(R.id.add_cart_tv)
        public void add_cart_tv_click(View v) {
            if(itemCompountClickListener!=null){
                itemCompountClickListener.itemCompountClick((Integer)v.getTag(), Constant.HomeItemCompontType.ADD2CART);
            }
        }
        @OnClick(R.id.free_send_tv)
        public void free_send_tv_click(View v) {
            if(itemCompountClickListener!=null){
                itemCompountClickListener.itemCompountClick((Integer)v.getTag(), Constant.HomeItemCompontType.FREE_SEND);
            }
        }
        @OnClick(R.id.scan_detail_tv)
        public void scan_detail_tv_click(View v) {
            if(itemCompountClickListener!=null){
                itemCompountClickListener.itemCompountClick((Integer)v.getTag(), Constant.HomeItemCompontType.SCAN_DETAIL);
            }
        }
    }
    /**
     * While this is null, all component clicks from both row types are ignored.
     */
    private ItemCompountClickListener itemCompountClickListener;
    public void setItemCompountClickListener(ItemCompountClickListener itemCompountClickListener) {
        this.itemCompountClickListener = itemCompountClickListener;
    }
    /**
     * Receives the row position and which part of the row was tapped.
     */
    public interface ItemCompountClickListener{
        void itemCompountClick(int position, Constant.HomeItemCompontType compontType);
    }
    /**
     * While this is null, taps on pictures and on strip products are ignored.
     */
    private GoodsPicItemClickListener goodsPicItemClickListener;
    public void setGoodsPicItemClickListener(GoodsPicItemClickListener goodsPicItemClickListener) {
        this.goodsPicItemClickListener = goodsPicItemClickListener;
    }
    /**
     * Receives the row position, the tapped component kind, and the index of the picture or
     * product inside that row.
     */
    public static interface GoodsPicItemClickListener{
        public void goodsPicItemClick(int position, Constant.HomeItemCompontType compontType, int viewPagerPosition);
    }
}
