/*
 * Holds the fixed strings and numbers the networking code needs: two base hosts, relative web
 * service action paths, parameter key names and integer request identifiers. GetDataQueue gives ip
 * to its base class as the host, and each GetDataQueue also takes one action path and one
 * identifier from here. Several actions share the same path, and the identifiers share one number
 * range across the What_, what_ and WHAT_ names. Every member is a static final constant set from
 * a literal or another constant, so Java copies the values into the classes that use them, and a
 * change here means rebuilding those classes.
 */
package so.shanku.essential.getdata;

/**
 * 联网接口地址、参数key及请求标识
 */
public class GetDataConfing {
	
//********************************服务配置*********************************	
	public static final String Url_Base = "http://m.shop.example/";
	/**
	 * Host given to the base class by both GetDataQueue constructors. Each action path below
	 * starts with a slash and names a service segment and a method.
	 */
	public static final String ip = "http://service.shop.example/";

    /**
     * Service segments that begin the action paths below. The full paths repeat these segments as
     * literals rather than joining these constants, so renaming a service means editing both
     * places. That includes the ProudctWebService spelling.
     */
    public static final String C_Action_Basic = "/CommonWebService.asmx";
    public static final String U_Action_Basic = "/UserWebService.asmx";
    public static final String V_Action_Basic = "/VendorWebService.asmx";
    public static final String S_Action_Basic = "/ShoppingCartWebService.asmx";
    public static final String P_Action_Basic = "/ProudctWebService.asmx";


    /**
     * Action_ paths. Several repeat a GetAction_ path exactly, such as Action_userGetProvince and
     * GetAction_GetProvince, or Action_userInserAddress and GetAction_InserAddressById, so either
     * constant reaches the same method.
     */
    public static final String Action_GetContact_Us="/UserWebService.asmx/GetContact_Us";
    /**
     * Same path as GetAction_GetOrderByCreateTime, although the name mentions page numbers. The
     * two have separate identifiers, 41 and 33.
     */
    public static final String Action_GetHistoryUserOrderByPageNum="/ShoppingCartWebService.asmx/GetOrderByCreateTime";
    public static final String Action_SelectRecentOpenList="/VendorWebService.asmx/SelectRecentOpenList";
    public static final String Action_ReturnGoodsByOrderNum="/UserWebService.asmx/ReturnGoodsByOrderNum";
    public static final String Action_QueryLogisticsByOrderNum="/UserWebService.asmx/QueryLogisticsByOrderNum";
    public static final String Action_ConfirmOrdersByOrderNum="/UserWebService.asmx/ConfirmOrdersByOrderNum";
    public static final String Action_ReturnSaleGoods="/UserWebService.asmx/ReturnSaleGoods";
    public static final String Action_LoginOut="/UserWebService.asmx/LoginOut";
    public static final String Action_userUpdateUserInfo="/UserWebService.asmx/UpdateUserInfo";
    public static final String Action_userInserAddress="/UserWebService.asmx/InserAddressById";
    public static final String Action_userUpdateAddressById="/UserWebService.asmx/UpdateAddressById";
    public static final String Action_userGetDistrictByCityID="/UserWebService.asmx/GetDistrictByCityID";
    public static final String Action_userGetCityByProvinceID="/UserWebService.asmx/GetCityByProvinceID";
    public static final String Action_userGetProvince="/UserWebService.asmx/GetProvince";
    public static final String Action_userAddressById="/UserWebService.asmx/GetAddressById";
    public static final String Action_userDeleteAddressById="/UserWebService.asmx/DeleteAddressById";
    public static final String Action_userGetUserInfoByuserName="/UserWebService.asmx/GetUserInfoByuserName";
    public static final String Action_shoppingGetPayType="/ShoppingCartWebService.asmx/GetPayType";
    /**
     * The coupon pair targets CheckUseCoupon and CancelCheckUseCoupon. Their keys,
     * Key_shoppingUsedCoupon and Key_concelShoppingUsedCoupon, both hold the value addorder.
     */
    public static final String Action_shoppingUsedCoupon="/ShoppingCartWebService.asmx/CheckUseCoupon";
    public static final String Action_concelShoppingUsedCoupon="/ShoppingCartWebService.asmx/CancelCheckUseCoupon";
    public static final String Action_shoppingDeleteShoppingCartProduct="/ShoppingCartWebService.asmx/DeleteShoppingCart";
    public static final String Action_shoppingUpdateShoppingCartProductAmountById="/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById";
    /**
     * Action_shoppingEditOrderInformation targets AddOrderInformation, and
     * Action_shoppingAddOrderInformation targets AddOrderDetail. Pick by the path, not by the
     * constant name.
     */
    public static final String Action_shoppingEditOrderInformation="/ShoppingCartWebService.asmx/AddOrderInformation";
    public static final String Action_shoppingAddOrderInformation="/ShoppingCartWebService.asmx/AddOrderDetail";
    /**
     * Same path as GetAction_GetShoppingCartCouponInfoVO, yet the identifiers tied to the two
     * names differ: What_ShoppingUserCoupon is 118 and What_GetShoppingCartCouponInfoVO is 18.
     */
    public static final String Action_ShoppingUserCoupon="/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO";
    public static final String Action_GetUserRefundApplicationReject="/ShoppingCartWebService.asmx/GetUserRefundApplicationReject";
    public static final String Action_productAddUserAttention="/UserWebService.asmx/AddUserAttention";
    public static final String Action_proudctInfoByByproidandSpec="/ProudctWebService.asmx/GetProductByproidandSpec";
    /**
     * Despite the generic name, this targets GetWebAlipayConfig on the shopping cart service.
     */
    public static final String Action_GetConfigInfo="/ShoppingCartWebService.asmx/GetWebAlipayConfig";
    public static final String Action_selectAppVersionInfo="/UserWebService.asmx/SelectAppVersionInfo";
    public static final String Action_SubDistrictByDistrictId="/UserWebService.asmx/GetSubDistrictByDistrictId";
    public static final String Action_GetSendPhoneOrEmailOne="/UserWebService.asmx/GetSendPhoneOrEmailOne";//个人中心获取验证码
    public static final String Action_GetSendPhoneTwo="/UserWebService.asmx/GetSendPhoneTwo";//个人中心二次验证获取验证码
    public static final String Action_SetAddressDefault="/UserWebService.asmx/SetAddressDefault";//设置地址默认地址
    public static final String Action_GetDiscover="/ProudctWebService.asmx/GetDiscover";
    public static final String Action_GetDiscoverComment="/ProudctWebService.asmx/GetDiscoverComment";
    /**
     * Targets GetCommentsList, which has no Discover prefix, unlike the paths around it.
     */
    public static final String Action_GetDiscoverCommentsList="/ProudctWebService.asmx/GetCommentsList";
    public static final String Action_GetDiscoverCommentsListMessage="/ProudctWebService.asmx/GetDiscoverCommentsListMessage";
    public static final String Action_GetDiscoverDetails="/ProudctWebService.asmx/GetDiscoverDetails";
    public static final String Action_GetDiscoverMoreProduct="/ProudctWebService.asmx/GetDiscoverMoreProduct";
    public static final String Action_GetDiscoverPraise="/ProudctWebService.asmx/GetDiscoverPraise";
    public static final String Action_GetPushMessageDetails="/UserWebService.asmx/GetPushMessageDetails";
    public static final String Action_GetThelogin="/UserWebService.asmx/GetThelogin";
    /**
     * The path is UpdatePushMessage; the Get in the constant name is not part of it.
     */
    public static final String Action_GetUpdPushMessage="/UserWebService.asmx/UpdatePushMessage";
    public static final String Action_GetUpdUser="/UserWebService.asmx/GetUpdUser";
    public static final String Action_SelectPushMessage="/UserWebService.asmx/SelectPushMessage";

    public static final String Action_GetReturnAddress="/UserWebService.asmx/GetReturnAddress";

    /**
     * GetAction_ paths, in the same format as the Action_ group. The groups overlap on the
     * province, city, district, address insert and user info update paths and on the cart coupon
     * info path.
     */
    public static final String GetAction_AddShoppingCart = "/ShoppingCartWebService.asmx/AddShoppingCart";
    public static final String GetAction_AddUserOpinion = "/UserWebService.asmx/AddUserOpinion";
    public static final String GetAction_CheckLogin = "/UserWebService.asmx/CheckLogin";
    public static final String GetAction_CheckRegister = "/UserWebService.asmx/CheckRegister";
    public static final String GetAction_GetAddresslistByUsername = "/UserWebService.asmx/GetAddresslistByUsername";
    public static final String GetAction_GetBandHotList = "/VendorWebService.asmx/GetBandHotList";
    public static final String GetAction_GetBandList = "/VendorWebService.asmx/GetBandList";
    public static final String GetAction_GetCityByProvinceID = "/UserWebService.asmx/GetCityByProvinceID";
    public static final String GetAction_GetCouponItemVO = "/UserWebService.asmx/GetCouponItemVO";
    public static final String GetAction_GetDistrictByCityID = "/UserWebService.asmx/GetDistrictByCityID";
    public static final String GetAction_GetFocusOn = "/VendorWebService.asmx/GetFocusOn";
    public static final String GetAction_GetFocusVendorVO = "/UserWebService.asmx/GetFocusVendorVO";
    public static final String GetAction_GetHelpCenter = "/UserWebService.asmx/GetHelpCenter";
    public static final String GetAction_GetOrderByCreateTime = "/ShoppingCartWebService.asmx/GetOrderByCreateTime";
    public static final String GetAction_GetOrderByOrderNum = "/ShoppingCartWebService.asmx/GetOrderByOrderNum";
    public static final String GetAction_GetProdctInfo = "/ProudctWebService.asmx/GetProudctInfo";
    public static final String GetAction_GetProductDetails = "/ProudctWebService.asmx/GetProductDetails";
    public static final String GetAction_GetProudctCategroyList = "/ProudctWebService.asmx/GetProudctCategroyList";
    public static final String GetAction_GetProvince = "/UserWebService.asmx/GetProvince";
    public static final String GetAction_GetPushMessageCount = "/UserWebService.asmx/GetPushMessageCount";
    public static final String GetAction_GetShoppingCartCount = "/ShoppingCartWebService.asmx/GetShoppingCartCount";
    public static final String GetAction_GetShoppingCartCouponInfoVO = "/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO";
    public static final String GetAction_GetUserAttentionProduct = "/UserWebService.asmx/GetUserAttentionProduct";
    public static final String GetAction_GetVendorDescribeVO = "/ProudctWebService.asmx/GetVendorDescribeVO";
    public static final String GetAction_GetVendorDetails = "/VendorWebService.asmx/GetVendorDetails";
    public static final String GetAction_GetVendorList = "/VendorWebService.asmx/GetVendorList";
    public static final String GetAction_GetWeiXinPrePayNum = "/ShoppingCartWebService.asmx/GetWeiXinPrePayNum";
    /**
     * The path is GetYinLianPrePayNum, without the word Order from the constant name.
     */
    public static final String GetAction_GetYinLianOrderPrePayNum = "/ShoppingCartWebService.asmx/GetYinLianPrePayNum";
    public static final String GetAction_InserAddressById = "/UserWebService.asmx/InserAddressById";
    public static final String GetAction_RegisterTempUserInfo = "/UserWebService.asmx/RegisterTempUserInfo";
    public static final String GetAction_ResultRegistView = "/UserWebService.asmx/ResultRegistView";
    public static final String GetAction_SelectAppAbout = "/UserWebService.asmx/SelectAppAbout";
    /**
     * This and GetAction_ShopingSelectBrandList both call a method named SelectBrandList, but on
     * two different services, VendorWebService here and ProudctWebService there.
     */
    public static final String GetAction_SelectBrandList = "/VendorWebService.asmx/SelectBrandList";
    public static final String GetAction_SelectOrdersBySearch = "/ShoppingCartWebService.asmx/SelectOrdersBySearch";
    public static final String GetAction_SelectProudctCategroyList = "/ProudctWebService.asmx/SelectProudctCategroyList";
    public static final String GetAction_SelectSecondCategroyList = "/ProudctWebService.asmx/SelectSecondCategroyList";
    public static final String GetAction_SelectTheThirdCategroyList = "/ProudctWebService.asmx/SelectTheThirdCategroyList";
    public static final String GetAction_SelectVendorPostList = "/ProudctWebService.asmx/SelectVendorPostList";
    public static final String GetAction_SelectVendorProductList = "/VendorWebService.asmx/SelectVendorProductList";
    public static final String GetAction_SelectsearchBrandList = "/ProudctWebService.asmx/SelectsearchBrandList";
    public static final String GetAction_SelectsearchProductList = "/ProudctWebService.asmx/SelectsearchProductList";
    public static final String GetAction_SendMessagePasswrod = "/UserWebService.asmx/SendMessagePasswrod";
    public static final String GetAction_SendMessagePhone = "/UserWebService.asmx/SendMessagePhone";
    public static final String GetAction_ShopingSelectBrandList = "/ProudctWebService.asmx/SelectBrandList";
    public static final String GetAction_ShoppingCartByUserAccountList = "/ShoppingCartWebService.asmx/ShoppingCartByUserAccountList";
    public static final String GetAction_SubmitPassWrod = "/UserWebService.asmx/SubmitPassWrod";
    public static final String GetAction_SumitForgetphone = "/UserWebService.asmx/SumitForgetphone";
    public static final String GetAction_UpdateOrdersbyOrderNum = "/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum";
    public static final String GetAction_UpdateShoppingCartCheckend = "/ShoppingCartWebService.asmx/UpdateShoppingCartCheckend";
    public static final String GetAction_UpdateShoppingCartListCheckend = "/ShoppingCartWebService.asmx/UpdateShoppingCartListCheckend";
    public static final String GetAction_UpdateUserHeaderPic = "/UserWebService.asmx/UpdateUserHeaderPic";
    public static final String GetAction_UpdateUserInfo = "/UserWebService.asmx/UpdateUserInfo";
    public static final String GetAction_UpdateUserPassword = "/UserWebService.asmx/UpdateUserPassword";

    /**
     * What_ identifiers share one number space with the lowercase what_ block and
     * WHAT_GET_FOCUS_ON. Across all three, each value appears once, covering 1 to 46 and 98 to 134
     * with 47 to 97 unused. A new identifier needs a number outside the taken ones to stay
     * distinct.
     */
    public static final int What_GetContact_Us=40;
    public static final int What_GetUserRefundApplicationReject=133;
    public static final int What_GetReturnAddress=134;
    /**
     * Fills 18, between what_GetAddresslistByUsername (17) and what_SelectsearchProductList (19)
     * in the lowercase block.
     */
    public static final int What_GetShoppingCartCouponInfoVO = 18;
    public static final int What_ShoppingUserCoupon=118;
    public static final int What_CheckUseCoupon=113;
    public static final int What_GetDiscoverCommentsListMessage=37;
    public static final int What_GetPushMessageDetails=129;
    public static final int What_GetUpdPushMessage=130;
    public static final int What_SelectPushMessage=131;
    public static final int What_SelectRecentOpenList=132;
    public static final int What_GetSendPhoneOrEmailOne=38;
    public static final int What_GetSendPhoneTwo=39;


    public static final int What_GetUpdUser=128;
    public static final int What_GetThelogin=127;
    public static final int What_GetDiscoverPraise=124;
    public static final int What_GetDiscoverCommentsList=125;
    public static final int What_GetDiscoverComment=126;
    public static final int What_GetDiscoverMoreProduct=123;
    public static final int What_GetDiscoverDetails=122;
    public static final int What_GetDiscover=121;
    public static final int What_ConfirmOrdersByOrderNum=44;
    public static final int What_QueryLogisticsByOrderNum=43;
    public static final int What_ReturnGoodsByOrderNum=42;
    public static final int What_GetHistoryUserOrderByPageNum=41;
    public static final int What_userDeleteAddressById=120;
    public static final int What_productAddUserAttention=119;
    public static final int What_concelShoppingUsedCoupon=117;
    public static final int What_shoppingGetPayType=116;
    public static final int What_shoppingAddOrderInformation=115;
    public static final int What_shoppingEditOrderInformation=114;
    public static final int What_shoppingDeleteShoppingCartProduct=112;
    public static final int What_shoppingUpdateShoppingCartProductAmountById=110;
    public static final int What_UpdateShoppingCartCheckend = 111;
    public static final int What_UpdateShoppingCartListCheckend = 109;
    public static final int What_proudctInfoByByproidandSpec = 108;
    public static final int What_AddShoppingCart = 107;
    public static final int What_ShoppingCartByUserAccountList = 106;
    public static final int What_GetProductDetails = 101;
    public static final int What_GetProudctCategroyList = 102;
    public static final int What_SelectVendorProductList = 104;
    /**
     * The 98 to 105 run is spread over this block in no numeric order. 105 is held by the one name
     * spelled WHAT_GET_FOCUS_ON.
     */
    public static final int What_GetPushMessageCount = 98;
    public static final int What_GetShoppingCartCount = 99;
    public static final int What_GetVendorDetails = 103;
    public static final int WHAT_GET_FOCUS_ON = 105;
    public static final int What_LoginOut=46;
    public static final int What_ReturnSaleGoods=45;

    public static final int What_SelectVendorPostList = 100;

//********************************* 创建model时用的常量********************************
	public static final String Key_SetAddressDefault= "addressDefault";//设置默认地址的key
    /**
     * Parameter key names, and several share a value. StrTxt is held by Key_Str,
     * Key_GetYinLianOrderPrePayNum and Key_GetWeiXinPrePayNum. Addorder is held by
     * Key_shoppingUsedCoupon, Key_concelShoppingUsedCoupon, Key_Addorder and
     * Key_ShoppingUserCoupon. UserInfo is held by User_Key, Key_productAddUserAttention,
     * Key_userGetUserInfoByuserName and Key_userUpdateUserInfo.
     */
    public static final String Key_Str = "StrTxt";
    public static final String Phone_Key="Phone";
    public static final String Key_GetYinLianOrderPrePayNum = "StrTxt";

    public static final String Key_GetWeiXinPrePayNum = "StrTxt";
    public static final String Key_shoppingAddOrderInformation="addorderdetail";
	public static final String Key_shoppingUsedCoupon="addorder";
	public static final String Key_concelShoppingUsedCoupon="addorder";
	public static final String Key_shoppingUpdateShoppingCartProductAmountById = "updateAmount";
	public static final String Key_shoppingDeleteShoppingCartProduct = "shoppingId";
	public static final String Key_Addorder = "addorder";
	/**
	 * A separate userInfo literal, not a reference to User_Key, so it keeps its value if User_Key
	 * changes.
	 */
	public static final String Key_productAddUserAttention = "userInfo";
	public static final String Key_proudctInfoByByproidandSpec = "ProIdandSpec";
	
	
	public static final String Key_ShoppingUserCoupon="addorder";
	public static final String Key_SubDistrictByDistrictId="DistrictId";//根据区域ID获取下级区域
	public static final String User_Key = "userInfo";
	public static final String Key_userAddressById = "addressbyid";//根据id获取地址信息
	public static final String Key_addressbyuserid = "addressbyuserid";//根据id获取地址信息
	public static final String Key_userDeleteAddressById = "addressId";//根据id删除收货地址
	public static final String Key_userGetUserInfoByuserName = "userInfo";//根据帐号密码获取用户信息
	public static final String Key_userGetDistrictByCityID = "CityID";//根据城市ID获取下级区域
	public static final String Key_userGetCityByProvinceID = "ProvinceID";//根据省份id获取下级城市
	public static final String Key_userInserAddress = "inseradres";//添加收货地址
	public static final String Key_userUpdateAddressById = "updateadresbyid";//修改收货地址
	/**
	 * Refers to User_Key, so it is the constant userInfo and changes whenever User_Key changes.
	 */
	public static final String Key_userUpdateUserInfo = User_Key;//修改用户个人信息
	public static final String Key_AddShoppingCart = "addShopping";//添加购物车到服务器保存



//**********************请求标识*********
	
	public static final int what_ResultRegistView=1;//注册会员信息
	public static final int what_CheckRegister=2;//检查注册用户名
	public static final int what_CheckLogin=3;//会员登录
	public static final int what_UpdateUserInfo=4;//会员完善资料
	public static final int what_SendMessagePasswrod=5;//获取验证码
	public static final int what_SubmitPassWrod=6;//验证码提交
	public static final int what_UpdateUserPassword=7;//修改密码
	public static final int what_UpdateUserHeaderPic=8;//更换头像
	public static final int what_SelectProudctCategroyList=9;
	/**
	 * Derived from the line above: 9 + 1 = 10 here, and the next line gives 10 + 1 = 11. Setting
	 * what_SelectProudctCategroyList to 11 would turn these into 12 and 13, the same numbers as
	 * what_GetProvince and what_GetCityByProvinceID.
	 */
	public static final int what_ShopingSelectBrandList= what_SelectProudctCategroyList+1;
	public static final int what_SelectTheThirdCategroyList=what_ShopingSelectBrandList+1;
	/**
	 * Explicit numbers resume at 12, right after the derived 11.
	 */
	public static final int what_GetProvince=12;  //获取省份信息
	public static final int what_GetCityByProvinceID=13;//根据省份ID获取城市信息
	public static final int what_GetDistrictByCityID=14;//根据城市Id获取地区信息
	public static final int what_GetVendorList=15;
	public static final int what_InserAddressById=16;//添加收货地址
	public static final int what_GetAddresslistByUsername=17;//获取地址列表信息
	public static final int what_SelectsearchProductList=19;//搜索商品
	/**
	 * Declared before 20, so position in the file does not follow value. Check the numbers, not
	 * the order, when adding an identifier.
	 */
	public static final int what_RegisterTempUserInfo=21;//忘记密码
	public static final int what_SelectSecondCategroyList=20;//商品二级分类列表
	public static final int what_SelectsearchBrandList = 22;//搜索品牌
	public static final int what_GetUserAttentionProduct=23;//获取用户关注的商品
	public static final int what_GetFocusVendorVO=24;//获取用户关注的店铺
	public static final int what_GetCouponItemVO=25;//获取用户优惠券信息
	public static final int what_SelectAppAbout=26;//关于我们
	public static final int what_SendMessagePhone=27;//向手机发送验证码
	public static final int what_SumitForgetphone=28;//提交忘记密码的信息
	public static final int what_AddUserOpinion=29;//提交用户意见和建议
	public static final int what_GetVendorDescribeVO=30;//获取活动内容或者帮助中心的内容
	public static final int what_GetHelpCenter=31;//获取帮助中心内容
	public static final int what_GetProdctInfo=32;
	public static final int what_GetOrderByCreateTime=33;//获取所有订单
	public static final int what_GetOrderByOrderNum=34;
	public static final int what_UpdateOrdersbyOrderNum=35;//修改订单状态
	/**
	 * Highest lowercase value. 37 to 46 continue under What_ names further up.
	 */
	public static final int what_SelectOrdersBySearch=36;//模糊查询订单

}
