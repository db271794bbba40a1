/*
 * Shared string keys for passing extras between screens, an int code, action strings, and enums
 * that name which part of a list item was tapped, so one click handler can switch on the value.
 */
package so.shanku.essential.utils;

public class Constant {

	/**
	 * 跳转activit传参时候，bundle的键
	 */
	public static final String BUNDLE_EXTRA="bundle_extra"; 
	/**
	 * banner 图片链接
	 */
	public static final String IMAGE_JSON_STR="image_json_str";
	/**
	 * 商品颜色
	 */
	public static final String COLOR_JSON_STR="color_json_str";
	/**
	 * 点击的图片位置
	 */
    public static final String IMAGE_POSITION="image_position";
    
    /**
     * Extra keys for goods and vendor identity and price; sender and receiver must use the same
     * constant, because a key that differs reads as absent.
     */
    public static final String GOODS_ID = "goods_id";
    
    public static final String VENDOR_ID = "vendor_id";
    
    public static final String GOODS_NAME = "goods_name";
    
    public static final String VENDOR_NAME = "vendor_name";
    
    public static final String GOODS_PRICE = "goods_price";
    
    /**
     * Plain int with no range check; its meaning rests on matching use by the code that sends and
     * the code that receives it.
     */
    public static final int SELECT_COLOR_SIZE=1;//颜色尺码选择
    
    /**
     * Action strings work only by exact match between the code that sends them and the code that
     * listens for them.
     */
    public static final String ACT_WEIXINPAYCODE="payresult";//支付返回
    public static final String ACT_PAY_OVER = "pay_over";  
    public static final String ACT_WEIXINLAUNCHER = "launcher";    
    
    
    /** 首页商品的操作item */
    public enum HomeItemCompontType {
    								/**
    								 * Adding or reordering constants shifts their ordinal values,
    								 * which matters wherever ordinals are stored or compared.
    								 */
    								SHOPPINGMAIL_LOGO,
    								GOODS_IMAGE,
    								COLLECT,
    								ADD2CART,
    								FREE_SEND,
    								SCAN_DETAIL,
    								SHARE,
    								ATTENTION,
    								RECOMMANDOODS,//为您推荐
    								}
    
    /** 购物车商品的操作item */
    public enum ShopCartItemCompontType {
    								/** 选中品牌商品 */
    								SELECT_GOODS_BRAND,
    								/** 点击品牌名 */
    								CLICK_BRAND_NAME,
    								/** 选中商品项 */
    								SELECT_GOODS_ITEM,
    								/** 点击进入商品详情 */
    								CLICK_GOODS_ITEM,
    								/** 数量+ */
    								ADD_NUM,
    								/** 数量- */
    								SUB_NUM,
    								/** 数量修改 */
    								NUM_EDIT,
    								}
    
    /**
     * RECOMMANDOODS here is a separate constant from the one in HomeItemCompontType, and the two
     * never compare equal.
     */
    public enum FindItemCompontType {
    								MORE_CLICK,
    								RECOMMANDOODS//为您推荐
    								}
    /** 购物车数量变化 */
    public static final String ACAT_SHOPCARTNUMCHANGE="shopCartNumChange";
    // 订单Item操作按钮种类
    public enum UserOrderItemType { SEELogistics,  //查看物流
    	                            ORDER_CONFIRM, //确认收货
     						    	CANCEL_ORDER, //取消订单 
     						    	FUND_RETURN,  //退款
     						        GOODS_RETURN, //退货
     						    	SEE_DETAIL,//查看详情
     						    	GOTO_PAY,//去支付
     						    	DO_GOODS_RETURN,//退货操作
    	                            SCAN_REJECT_REASON,//查看拒绝原因
    	                            SEE_BRAND,//查看品牌
    	                            	
     }
}
