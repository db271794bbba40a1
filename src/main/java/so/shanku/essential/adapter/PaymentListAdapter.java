/*
 * Lists payment methods held as JSON maps, one row per method with a logo, the Name text and a
 * selection marker. The marker uses the view's selected state and is on only for the row whose
 * list position equals selectedPosition. setSelected changes that position and then asks for a
 * redraw. Each row's Id is parsed as an integer and compared with the configured payment ids and a
 * few fixed numbers to decide whether a logo shows and which one.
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

public class PaymentListAdapter extends MyBaseAdapter {

    /**
     * The value -1 matches no position, so no row shows as selected until setSelected is called.
     */
    private int selectedPosition = -1;

    public PaymentListAdapter(Context context) {
        super(context);
    }

    public PaymentListAdapter(Context context, List<? extends Map<String, ?>> datas) {
        super(context, datas);
    }

    /**
     * position is a list position, not a payment Id. notifyDataSetChanged redraws the rows so the old
     * marker clears.
     */
    public void setSelected(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentListAdapterViewHolder paymentListAdapterViewHolder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params from the XML are not applied
            // to the row.
            convertView = layoutInflater.inflate(R.layout.item_shopping_zhifu_peisong_way, null);
            paymentListAdapterViewHolder = new PaymentListAdapterViewHolder();
            convertView.setTag(paymentListAdapterViewHolder);
            paymentListAdapterViewHolder.payLogo_iv = (ImageView) convertView.findViewById(R.id.pay_logo);
            paymentListAdapterViewHolder.payName_tv = (TextView) convertView.findViewById(R.id.item_shopping_addorder_gvns_payment);
            paymentListAdapterViewHolder.pay_selected_iv = (ImageView) convertView.findViewById(R.id.pay_select_iv);
        } else {
            paymentListAdapterViewHolder = (PaymentListAdapterViewHolder) convertView.getTag();
        }

        // Both branches are needed because rows are recycled. A row reused from the selected
        // position would otherwise keep its marker.
        if (selectedPosition == position) {
            paymentListAdapterViewHolder.pay_selected_iv.setSelected(true);
        } else {
            paymentListAdapterViewHolder.pay_selected_iv.setSelected(false);
        }

        JsonMap<String, ?> map = datas.get(position);
        String payIdStr = map.getStringNoNull("Id");
        // A non-numeric Id is logged and leaves payId at 0. A logo then shows only if one of the
        // configured ids equals 0.
        int payId = 0;
        try {
            payId = Integer.parseInt(payIdStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Ids 3 and 4 hide the logo with INVISIBLE, which keeps its space in the row. Id 6 and the
        // configured ids show a drawable. Any other id leaves the logo's visibility and image as
        // the reused row last had them.
        if (payId == Confing.ZHIFUBAO_PAYID) {
            paymentListAdapterViewHolder.payLogo_iv.setVisibility(View.VISIBLE);
            paymentListAdapterViewHolder.payLogo_iv.setImageResource(R.drawable.pay_zhifubao);
        } else if (payId == 3) {
            paymentListAdapterViewHolder.payLogo_iv.setVisibility(View.INVISIBLE);
        } else if (payId == 4) {
            paymentListAdapterViewHolder.payLogo_iv.setVisibility(View.INVISIBLE);
        } else if (payId == Confing.UNION_PAYID) {
            paymentListAdapterViewHolder.payLogo_iv.setVisibility(View.VISIBLE);
            paymentListAdapterViewHolder.payLogo_iv.setImageResource(R.drawable.pay_union);
        } else if (payId == 6) {
            paymentListAdapterViewHolder.payLogo_iv.setVisibility(View.VISIBLE);
            paymentListAdapterViewHolder.payLogo_iv.setImageResource(R.drawable.pay_weichat);
        }else if(payId == Confing.WEICHAT_PAYID){
            paymentListAdapterViewHolder.payLogo_iv.setVisibility(View.VISIBLE);
            paymentListAdapterViewHolder.payLogo_iv.setImageResource(R.drawable.pay_weichat);
        }
        paymentListAdapterViewHolder.payName_tv.setText(map.getStringNoNull("Name"));
        return convertView;
    }

    /**
     * Caches the looked-up views so that a reused row skips findViewById.
     */
    class PaymentListAdapterViewHolder{
        ImageView payLogo_iv;
        TextView payName_tv;
        ImageView pay_selected_iv;
    }
}
