/*
 * Extends HasClickAdapter for the recipient list on the order page, adding selection and
 * default-address styling on top of the view the superclass builds. The adapter keeps its own
 * reference to the data list, so getSelectPosition and getView read the list's current isSelect
 * and isDefault flags.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.essential.R;

/**
 * 
 * @Title: ShoppingUserRecipientAdapter.java
 * @Package: so.shanku.essential.adapter
 * @Description: 提交订单页面的收件人信息适配器
 * 
 */
public class ShoppingUserRecipientAdapter extends HasClickAdapter {

    private List<JsonMap<String, Object>> data;
	private int selectPosition;
	
	public int getSelectPosition() {
		// Scans the whole list and returns the last index whose isSelect is true, or -1 when none
		// is or the list is empty. For flags false, true, false, true it returns 3. The result is
		// also stored in selectPosition.
		selectPosition = -1;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getBoolean("isSelect")) {
				selectPosition = i;
			}
		}
		return selectPosition;
	}
	private int defaultImgResource;
    public ShoppingUserRecipientAdapter(Context context,
                                        List<JsonMap<String, Object>> data, int resource, String[] from, int[] to,
            int defaultImgResource, int clickViewId, ItemOneViewClickListener listener) {
        super(context, data, resource, from, to, defaultImgResource, clickViewId,
                listener);
        this.data = data;
        this.defaultImgResource = defaultImgResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        ImageView iv = (ImageView) v
                .findViewById(R.id.i_s_u_r_i_ib_chooice);
        TextView name = (TextView)v.findViewById(R.id.i_s_u_r_i_tv_recipient_name);
        // The name colour is set in both cases, so a recycled view does not keep the red of a
        // default recipient.
        if(data.get(position).getBoolean("isDefault")){
        	name.setTextColor(name.getResources().getColor(R.color.textcolorred1));
        }else{
        	name.setTextColor(name.getResources().getColor(R.color.TextColorBlack));
        }
        // When defaultImgResource equals 1 the choice icon is hidden; otherwise its selected state
        // mirrors isSelect.
        if(1 == defaultImgResource){
        	iv.setVisibility(View.GONE);
        }else{
        if (iv != null) {
        	iv.setSelected(data.get(position).getBoolean("isSelect"));
        }
        }

        return v;
    }

}
