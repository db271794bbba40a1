/*
 * Binds coupon rows. The price cell shows "DiscountMoney" when it is non-empty and not "0";
 * otherwise it shows "DiscountPercent" divided by ten with one decimal place. Type name, coupon
 * name and validity period are shown as they are. When discountflag is 1, isEnabled reports every
 * row as disabled; any other value leaves this to the base adapter.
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

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;

/**
 * 
 * 优惠券
 */
@SuppressWarnings("rawtypes")
public class UserDiscountAdapter extends MyBaseAdapter {
	/**
	 * Only the value 1 changes behaviour: every row then counts as disabled.
	 */
	private int discountflag=0;
	public int getDiscountflag() {
		return discountflag;
	}
	public void setDiscountflag(int discountflag) {
		this.discountflag = discountflag;
	}
	public UserDiscountAdapter(Context context, List<? extends Map<String, ?>> datas) {
		super(context, datas);
	}

	public UserDiscountAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_user_discount, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JsonMap<String, Object> data = datas.get(position);
		String discountMoney=data.getStringNoNull("DiscountMoney");
		// Example: DiscountMoney "20" is shown as "20", while "" or "0" falls through to the
		// percentage branch.
		if (TextUtils.isEmpty(discountMoney)|| discountMoney.equals("0"))  {
			discountMoney=data.getStringNoNull("DiscountPercent");
			try {
				// An empty percentage becomes "0", so the cell shows "0.0" rather than going to
				// the catch block.
				if("".equals(discountMoney)){
					discountMoney="0";
				}
				// Example: DiscountPercent "85" parses to 85.0 and is divided to 8.5, giving
				// "8.5"; "90" gives "9.0".
				Double price_double=Double.parseDouble(discountMoney);
				price_double= price_double/10;
				DecimalFormat fmt = new DecimalFormat("0.0");
				holder.tv_price.setText(""+ fmt.format(price_double));
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure the percentage is shown as it came.
				holder.tv_price.setText(discountMoney);
			}
		}else {
			holder.tv_price.setText("" + discountMoney);
		}
		
		holder.tv_character.setText(data.getStringNoNull("DiscountTypeName"));
		holder.tv_discount_name.setText(data.getStringNoNull("Name"));
		holder.tv_discount_use_time.setText(data.getStringNoNull("PeriodOfValidity"));
		return convertView;
	}
	
	/**
	 * Checked per position, but the answer depends only on discountflag while it is 1.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (discountflag==1) {
			return  false;
		}else {
			return super.isEnabled(position);
		}
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_price)
		private TextView tv_price;
		@ViewInject(R.id.tv_character)
		private TextView tv_character;
		@ViewInject(R.id.tv_discount_name)
		private TextView tv_discount_name;
		@ViewInject(R.id.tv_discount_use_time)
		private TextView tv_discount_use_time;

		public ViewHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}
	}
}
