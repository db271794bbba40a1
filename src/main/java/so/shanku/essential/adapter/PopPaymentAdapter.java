/*
 * Builds the rows of a payment type popup from JSON maps, each row showing a logo and the Name
 * text. It parses each row's Id and picks the logo by the same id rules as the payment list, but
 * keeps no selection state. Rows are inflated from pop_paytype_item and reused through a holder
 * kept in the view's tag.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.utils.Confing;

public class PopPaymentAdapter extends MyBaseAdapter {

    public PopPaymentAdapter(Context context) {
        super(context);
    }

    public PopPaymentAdapter(Context context, List<? extends Map<String, ?>> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PopPaymentAdapterViewHolder viewHolder;
        if (convertView == null) {
            // The holder is tagged before its fields are looked up. This order works because the
            // same object is filled in right after and is already in place when it is read back.
            convertView = layoutInflater.inflate(R.layout.pop_paytype_item, null);
            viewHolder = new PopPaymentAdapterViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.payLogo_iv = (ImageView) convertView.findViewById(R.id.pay_logo);
            viewHolder.payName_tv = (TextView) convertView.findViewById(R.id.item_shopping_addorder_gvns_payment);
        } else {
            viewHolder = (PopPaymentAdapterViewHolder) convertView.getTag();
        }


        JsonMap<String, ?> map = datas.get(position);
        // A non-numeric Id is logged and leaves payId at 0. A logo then shows only if a configured
        // id equals 0.
        String payIdStr = map.getStringNoNull("Id");
        int payId = 0;
        try {
            payId = Integer.parseInt(payIdStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Ids 3 and 4 use INVISIBLE, which keeps the logo's space in the row. Any id outside the
        // listed cases leaves the reused row's previous logo visibility and image in place.
        if (payId == Confing.ZHIFUBAO_PAYID) {
            viewHolder.payLogo_iv.setVisibility(View.VISIBLE);
            viewHolder.payLogo_iv.setImageResource(R.drawable.pay_zhifubao);
        } else if (payId == 3) {
            viewHolder.payLogo_iv.setVisibility(View.INVISIBLE);
        } else if (payId == 4) {
            viewHolder.payLogo_iv.setVisibility(View.INVISIBLE);
        } else if (payId == Confing.UNION_PAYID) {
            viewHolder.payLogo_iv.setVisibility(View.VISIBLE);
            viewHolder.payLogo_iv.setImageResource(R.drawable.pay_union);
        } else if (payId == 6) {
            viewHolder.payLogo_iv.setVisibility(View.VISIBLE);
            viewHolder.payLogo_iv.setImageResource(R.drawable.pay_weichat);
        } else if(payId == Confing.WEICHAT_PAYID){
            viewHolder.payLogo_iv.setVisibility(View.VISIBLE);
            viewHolder.payLogo_iv.setImageResource(R.drawable.pay_weichat);
        }
        viewHolder.payName_tv.setText(map.getStringNoNull("Name"));
        return convertView;
    }

    /**
     * Holds the looked-up views so that reused rows skip findViewById.
     */
    class PopPaymentAdapterViewHolder{
        ImageView payLogo_iv;
        TextView payName_tv;
        ImageView pay_selected_iv;
    }
}
