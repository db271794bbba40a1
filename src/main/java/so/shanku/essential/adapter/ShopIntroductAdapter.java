/*
 * Lists a shop's branch stores from JSON maps, showing the name, the address and, when present, a
 * telephone number. getView reuses a holder created through xUtils injection. A click on the phone
 * view passes its displayed text to the TelPhoneClick callback, if one is set.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;

/**
 *
 * @Title: ShopIntroductAdapter.java
 * @Package: so.shanku.essential.adapter
 * @Description: 商家介绍中分店列表的适配器
 */
public class ShopIntroductAdapter extends MyBaseAdapter {
    public ShopIntroductAdapter(Context context) {
        super(context);
    }

    public ShopIntroductAdapter(Context context, List<? extends Map<String, ?>> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            // Inflating with the parent and attachToRoot false gives the item the list's layout
            // params without adding it to the parent; the adapter view adds it itself.
            convertView = layoutInflater.inflate(R.layout.item_shop_introduct, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows must be JsonMap instances.
        JsonMap<String, ?> item = datas.get(position);
        viewHolder.tv_shopintroduct_name.setText(item.getStringNoNull("StoreName"));
        String phone = item.getStringNoNull("StoreTel");
        // Both branches set the visibility because a recycled view may have been hidden by an
        // earlier row with no phone; an empty StoreTel hides the view, so it cannot be clicked.
        if (TextUtils.isEmpty(phone)) {
            viewHolder.tv_shopintroduct_phone.setVisibility(View.GONE);
        } else {
            viewHolder.tv_shopintroduct_phone.setVisibility(View.VISIBLE);
            viewHolder.tv_shopintroduct_phone.setText(phone);
        }
        viewHolder.tv_shopintroduct_address.setText(item.getStringNoNull("StoreAddress"));
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_shopintroduct_name)
        private TextView tv_shopintroduct_name;

        @ViewInject(R.id.tv_shopintroduct_address)
        private TextView tv_shopintroduct_address;

        @ViewInject(R.id.tv_shopintroduct_phone)
        private TextView tv_shopintroduct_phone;

        public ViewHolder(View convertView) {
            ViewUtils.inject(this, convertView);
        }

        @OnClick(R.id.tv_shopintroduct_phone)
        public void tv_shopintroduct_phone(View v) {
            // The number sent is the view's current text, which binding set from StoreTel; with no
            // callback set, the click does nothing.
            if (telPhoneClick != null)
                telPhoneClick.telPhoneClick(((TextView) v).getText().toString());
        }
    }

    //电话点击回调接口
    public interface TelPhoneClick {
        void telPhoneClick(String p);
    }

    private TelPhoneClick telPhoneClick;

    public void setTelPhoneClick(TelPhoneClick telPhoneClick) {
        this.telPhoneClick = telPhoneClick;
    }
}
