/*
 * Binds each order line item, held as a JSON map, into a row of the item_item_user_order layout.
 * Each row shows the picture, the product name, the spec text, the formatted price and an
 * X-prefixed quantity. Rows are reused through a view holder stored in the view's tag. The picture
 * is taken from the application's shared bitmap map when that map already holds the path, and is
 * otherwise fetched by the image loader with the default options and a bitmap callback.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.StringUtil;

public class ItemOrderAdapter extends MyBaseAdapter
{
    public ItemOrderAdapter(Context context)
    {
        super(context);
    }

    public ItemOrderAdapter(Context context, List<? extends Map<String, ?>> datas)
    {
        super(context, datas);
    }

    @Override public View getView(int position, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder;
        // A null view means there is no recycled row to reuse. Inflating against the parent
        // without attaching gives the row layout params that fit the list, and the holder is
        // tagged so later calls can fetch it instead of looking the views up again.
        if (view == null)
        {
            view = layoutInflater.inflate(R.layout.item_item_user_order, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        JsonMap<String, Object> jsonMap = datas.get(position);
        String pic_path = jsonMap.getStringNoNull("Path");
        // The shared map is keyed by the raw Path string. A hit sets the bitmap at once, while a
        // miss leaves the picture to the loader and its callback.
        if (MyApplication.getInstance().getBitmapHashMap().containsKey(pic_path))
        {
            viewHolder.iv_goods_logo.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(pic_path));
        }
        else
        {
            ImageLoader.getInstance().displayImage(pic_path, viewHolder.iv_goods_logo,
                                                   MyApplication.getInstance().getDefaultOption(),
                                                   new ImageLoaderBitmapCallBack());
        }
        viewHolder.tv_goods_name.setText(jsonMap.getStringNoNull("ProductName"));//商品名称
        viewHolder.tv_goods_color.setText(jsonMap.getStringNoNull("speStrName"));
        viewHolder.tv_goods_price.setText(StringUtil.getFormatMoneyWithSign(jsonMap.getStringNoNull("FactPrice")));

        // A quantity value of 2 is shown as X2.
        viewHolder.tv_goods_amount.setText("X" + jsonMap.getStringNoNull("Amount"));
        return view;
    }

    private class ViewHolder
    {
        @ViewInject(R.id.iv_goods_logo) private ImageView iv_goods_logo;
        @ViewInject(R.id.tv_goods_name) private TextView tv_goods_name;
        @ViewInject(R.id.tv_goods_color) private TextView tv_goods_color;
        @ViewInject(R.id.tv_goods_price) private TextView tv_goods_price;
        @ViewInject(R.id.tv_goods_amount) private TextView tv_goods_amount;

        /**
         * Fills each ViewInject field by finding its id in the given row, so the row must come
         * from a layout that contains all five ids.
         */
        public ViewHolder(View view)
        {
            ViewUtils.inject(this, view);
        }
    }
}
