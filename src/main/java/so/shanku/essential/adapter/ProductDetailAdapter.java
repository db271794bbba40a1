/*
 * Supplies rows of the find_detail_relationgoods_item layout for a related-goods list. Each row is
 * reused through a view holder kept in the view's tag. getView inflates a row only when none is
 * recycled, and returns it as the layout or an earlier bind left it.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import so.shanku.essential.R;

/**
 * 发现--商品详细--商品详细--推荐商品的适配器--android
 */
public class ProductDetailAdapter extends MyBaseAdapter {

    public ProductDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflating against the parent without attaching keeps the row's layout params suited to
        // the list.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.find_detail_relationgoods_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.relation_goods_iv)
        private ImageView relation_goods_iv;

        @ViewInject(R.id.goods_name_tv)
        private TextView goods_name_tv;

        @ViewInject(R.id.goods_feature_discribe_tv)
        private TextView goods_feature_discribe_tv;

        @ViewInject(R.id.goods_price_tv)
        private TextView goods_price_tv;

        @ViewInject(R.id.goods_price_discount_tv)
        private TextView goods_price_discount_tv;

        /**
         * Injection finds each ViewInject id in the row, so the five fields are filled only if the
         * layout contains those ids.
         */
        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
