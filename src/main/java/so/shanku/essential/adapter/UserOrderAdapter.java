/*
 * Binds each order in a list of order maps to a row that shows the shop name, formatted total,
 * status text and a nested list of the order's detail lines. The server's ShowOrderButton map
 * decides which action buttons are shown. Every row reuses one shared click listener, which reads
 * the row index from each button's tag and the action from the button's view id. It then forwards
 * the pair to one registered callback, so the screen using this adapter handles all actions from
 * one place.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.view.ListViewNoScroll;

/**
 * <p>
 * 功能：我的订单界面
 * </p> 
 */
public class UserOrderAdapter extends MyBaseAdapter {
    /**
     * The single receiver for all row actions; while it is null, every click path checks for it
     * and does nothing.
     */
    private UserOrderItemCompountClickListener userOrderItemCompountClickListener;

    /**
     * Can be set or replaced at any time, since listeners look this field up when a click happens
     * rather than copying it when a row is bound.
     */
    public void setUserOrderItemCompountClickListener(UserOrderItemCompountClickListener userOrderItemCompountClickListener) {
        this.userOrderItemCompountClickListener = userOrderItemCompountClickListener;
    }

    public UserOrderAdapter(Context context) {
        super(context);
    }

    public UserOrderAdapter(Context context, List<? extends Map<String, ?>> datas) {
        super(context, datas);
    }

    /**
     * Holds the row's views, filled in by the xUtils annotation injection, so that they are looked
     * up once per inflated row instead of on every bind.
     */
    private class ViewHolder{
        @ViewInject(R.id.tv_shop_name)
        private TextView tv_shop_name;
        @ViewInject(R.id.listview_item_order)
        private ListViewNoScroll listview_item_order;
        @ViewInject(R.id.tv_goods_allmoney)
        private TextView tv_goods_allmoney;//商品总额
        @ViewInject(R.id.tv_pay_style)
        private TextView tv_pay_style;//订单状态
        @ViewInject(R.id.tv_order_cancel)
        private TextView tv_order_cancel;//取消订单
        @ViewInject(R.id.tv_order_pay)
        private TextView tv_order_pay;//去付款
        @ViewInject(R.id.tv_order_detail)
        private TextView tv_order_detail;//订单详情
        @ViewInject(R.id.tv_fund_return)
        private TextView tv_fund_return;//退款
        @ViewInject(R.id.tv_goods_return)
        private TextView tv_goods_return;//退货
        @ViewInject(R.id.tv_goods_wuliu)
        private TextView tv_goods_wuliu;//查看物流
        @ViewInject(R.id.tv_goods_receive_confirm)
        private TextView tv_goods_receive_confirm ;//确认收货
        @ViewInject(R.id.tv_do_goods_return)
        private TextView tv_do_goods_return;//物流退货
        @ViewInject(R.id.reject_reason_tv)
        private TextView reject_reason_tv;//拒绝原因
        @ViewInject(R.id.linear_goto_shop)
        private LinearLayout linear_goto_shop;

        public ViewHolder(View v) {
            ViewUtils.inject(this,v);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means no recycled row is available. A new one is inflated and its holder is
        // stored as the tag; otherwise the holder saved earlier is read back.
        if(view == null){
            view = layoutInflater.inflate(R.layout.item_user_order,parent,false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The item-click callback below has its own parameter named position that shadows this
        // one. This copy lets it report the order row instead of the index of the tapped detail
        // line.
        final int itemPosition = position;
        JsonMap<String, ?> data = datas.get(position);
        data.getStringNoNull("VendorId");
        holder.tv_shop_name.setText(data.getStringNoNull("VendorName"));
        holder.tv_goods_allmoney.setText(StringUtil.getFormatMoneyWithSign(data.getStringNoNull("RealTotal")));
        holder.tv_pay_style.setText(data.getStringNoNull("StrOrderStatus"));
        List<JsonMap<String, Object>> listOrderDetail = data.getList_JsonMap("OrderdetailList");
        // A fresh detail adapter is built on every bind, so a recycled row always shows the
        // current order's lines and never the lines of the order it showed before.
        ItemOrderAdapter itemOrderAdapter = new ItemOrderAdapter(context,listOrderDetail);
        holder.listview_item_order.setAdapter(itemOrderAdapter);
        // Tapping any detail line, whatever its index, is reported as SEE_DETAIL for the whole
        // order. That is the same action the tv_order_detail button sends.
        holder.listview_item_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(userOrderItemCompountClickListener!=null){
                    userOrderItemCompountClickListener.userOrderItemCompountClick(itemPosition, Constant.UserOrderItemType.SEE_DETAIL);
                }
            }
        });
        JsonMap<String, Object> mapShowOrderBtn = data.getJsonMap("ShowOrderButton");
        // Each button is shown only when its flag is true, passing false as the default for a
        // missing flag. For example, an order whose map has IsPay true and no other flags shows
        // only the pay button. Using GONE rather than INVISIBLE lets the buttons that remain close
        // up the space.
        holder.tv_order_cancel.setVisibility(mapShowOrderBtn.getBoolean("IsCancel", false) ? View.VISIBLE : View.GONE);
        holder.tv_order_pay.setVisibility(mapShowOrderBtn.getBoolean("IsPay", false) ? View.VISIBLE : View.GONE);
        holder.tv_order_detail.setVisibility(mapShowOrderBtn.getBoolean("IsDetail", false) ? View.VISIBLE : View.GONE);
        holder.tv_fund_return.setVisibility(mapShowOrderBtn.getBoolean("IsRefundMoney", false) ? View.VISIBLE : View.GONE);
        holder.tv_goods_return.setVisibility(mapShowOrderBtn.getBoolean("IsSalesReturn", false) ? View.VISIBLE : View.GONE);
        holder.tv_goods_wuliu.setVisibility(mapShowOrderBtn.getBoolean("IsSeeLogistics", false) ? View.VISIBLE : View.GONE);
        holder.tv_goods_receive_confirm.setVisibility(mapShowOrderBtn.getBoolean("IsCinfirmReceipt", false) ? View.VISIBLE : View.GONE);
        holder.tv_do_goods_return.setVisibility(mapShowOrderBtn.getBoolean("IsReturnGoods", false) ? View.VISIBLE : View.GONE);
        holder.reject_reason_tv.setVisibility(mapShowOrderBtn.getBoolean("IsShowReject", false) ? View.VISIBLE : View.GONE);

        // Tags must be rewritten on every bind, because a recycled row keeps the tags from its
        // last position. Without this, a click would act on the wrong order.
        setViewTag(holder, position);
        setClickListener(holder);

        return view;
    }

    private void setClickListener(ViewHolder holder) {
        holder.tv_order_cancel.setOnClickListener(onClickListener);
        holder.tv_order_pay.setOnClickListener(onClickListener);
        holder.tv_order_detail.setOnClickListener(onClickListener);
        holder.tv_fund_return.setOnClickListener(onClickListener);
        holder.tv_goods_return.setOnClickListener(onClickListener);
        holder.tv_goods_wuliu.setOnClickListener(onClickListener);
        holder.tv_goods_receive_confirm.setOnClickListener(onClickListener);
        holder.tv_do_goods_return.setOnClickListener(onClickListener);
        holder.reject_reason_tv.setOnClickListener(onClickListener);

        holder.linear_goto_shop.setOnClickListener(onClickListener);
    }

    private void setViewTag(ViewHolder holder, int position) {
        holder.tv_order_cancel.setTag(position);
        holder.tv_order_pay.setTag(position);
        holder.tv_order_detail.setTag(position);
        holder.tv_fund_return.setTag(position);
        holder.tv_goods_return.setTag(position);
        holder.tv_goods_wuliu.setTag(position);
        holder.tv_goods_receive_confirm.setTag(position);
        holder.tv_do_goods_return.setTag(position);
        holder.reject_reason_tv.setTag(position);
        holder.linear_goto_shop.setTag(position);
        holder.listview_item_order.setTag(position);

    }

    /**
     * One instance is shared by all rows. It finds the row from the Integer tag written in
     * setViewTag and the action from the clicked view's id. For example, tapping pay in row 3
     * calls the receiver with 3 and GOTO_PAY.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The cast relies on setViewTag having boxed an int into the tag. Any view reaching
            // here without that tag would fail the cast or the lookup.
            Integer tag = (Integer) v.getTag();
            JsonMap<String, ?> data = datas.get(tag);
            switch (id) {
                //取消订单
                case R.id.tv_order_cancel:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.CANCEL_ORDER);
                    }
                    break;
                //去付款
                case R.id.tv_order_pay:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.GOTO_PAY);
                    }
                    break;
                //物流退货
                case R.id.tv_do_goods_return:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.DO_GOODS_RETURN);
                    }

                    break;
                //查看物流
                case R.id.tv_goods_wuliu:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.SEELogistics);
                    }

                    break;
                //确认收货
                case R.id.tv_goods_receive_confirm:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.ORDER_CONFIRM);
                    }

                    break;
                //退款
                case R.id.tv_fund_return:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.FUND_RETURN);
                    }

                    break;
                //退货
                case R.id.tv_goods_return:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.GOODS_RETURN);
                    }

                    break;
                //订单详情
                case R.id.tv_order_detail:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.SEE_DETAIL);
                    }

                    break;
                //拒绝原因
                case R.id.reject_reason_tv:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.SCAN_REJECT_REASON);
                    }

                    break;
                // Tapping the shop header area sends SEE_BRAND with the same row index as the
                // buttons.
                case R.id.linear_goto_shop:
                    if (userOrderItemCompountClickListener != null) {
                        userOrderItemCompountClickListener.userOrderItemCompountClick(tag, Constant.UserOrderItemType.SEE_BRAND);
                    }
                    break;
            }

        }
    };

    /**
     * Implemented by the owner of the list. The position is the index into the adapter's data
     * list, and the type names the action that was tapped.
     */
    public interface UserOrderItemCompountClickListener{
        void userOrderItemCompountClick(int position, Constant.UserOrderItemType type);
    }
}
