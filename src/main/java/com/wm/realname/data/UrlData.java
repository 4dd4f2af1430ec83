/*
 * Holds the server addresses the app calls, as public static final String constants that other
 * classes read directly. Most share the host in URL_PREFIX, but every constant spells out its full
 * address rather than being built from that prefix, so moving to another host means editing each
 * literal. Because these are compile-time constants, Java copies their values into every class
 * that uses them, so a changed value only takes effect once those classes are recompiled too. Some
 * entries hold identical addresses, for example URL_SIGN and URL_COIN, so changing one does not
 * change the other.
 */
package com.wm.realname.data;

/**
 * 
 * 接口地址常量
 *
 */
public class UrlData {
	
	/***************************接口地址前缀********************************/
	//官网
	public static final String URL_PREFIX = "http://www.walletapp.example/";

    //游戏联运
    public static final String APP_GAME_URL = "http://m.17173.com";

	//web后台订单查询地址
    public static final String URL_GIVELIST = "http://admin.walletapp.example/Public/getcoinlist/idcard/";
    /**
     * This address and the one above end in "idcard/" with a trailing slash, so a value
     * concatenated onto the string becomes the last path segment. For example, URL_GIVELIST +
     * "123" gives ".../getcoinlist/idcard/123". Adding a second slash would produce an empty
     * segment.
     */
    public static final String URL_ORDERLIST = "http://admin.walletapp.example/Public/getbuylist/idcard/";
    /**
     * Follows the same pattern as the two addresses above: callers append one value after the
     * final slash, and nothing in this class checks or encodes that value.
     */
    public static final String URL_SPENDLIST = "http://admin.walletapp.example/Public/getconsumelist/idcard/";



	/***************************接口地址********************************/
	//获取游戏列表
    public static final String APP_LIST = "http://www.walletapp.example/Gameapi/GamesList/getGamesList";
    /**
     * The three values "1", "2" and "3" are kept as Strings and grouped with APP_LIST. Callers
     * comparing them must use equals rather than ==, and they must stay distinct from one another.
     */
    public static final String APP_LIST_TJ = "1";
    /**
     * Must differ from APP_LIST_TJ and APP_LIST_KF.
     */
    public static final String APP_LIST_ZX = "2";
    /**
     * Must differ from APP_LIST_TJ and APP_LIST_ZX.
     */
    public static final String APP_LIST_KF = "3";

    //绑定手机号
	public static final String MOBILE_PHONE_VALIDATE = "http://www.walletapp.example/Appapi/BindingTel";
	
	//游戏详情
	public static final String URL_GETGAME_INFO = "http://www.walletapp.example/Gameapi/GamesList/gameDetail";
	//刷二维码联机次数
	public static final String URL_GETQRCODE = "http://www.walletapp.example/Appapi/GetQrcode";
	//获取安全中心密保问题接口
	public static final String URL_GETALLQUESTION = "http://www.walletapp.example/Appapi/Password/getAllQuestion";
	//提交设置密保问题接口
	public static final String URL_GETSETQUESTION = "http://www.walletapp.example/Appapi/Password/getSetQuestion";
	//设置新密码接口
	public static final String URL_SETPAYMENTPWD = "http://www.walletapp.example/Appapi/Password/setPaymentPwd";
	//支付回调地址
	public static final String URL_SMB_ALIPAY_NOTIFY = "http://www.walletapp.example/Appapi/SmbPaymentNotify/index";
	//微信支付订单号
	public static final String URL_GETWXORDER = "http://www.walletapp.example/Appapi/Wechat/getWeOrderNo"; 
	//查看余额接口
	public static final String URL_GETSTOCK = "http://www.walletapp.example/Appapi/Wallet/getstock"; 
	//签到接口
	public static final String URL_SIGN = "http://www.walletapp.example/Appapi/Coin"; 
	//校验两次密码接口
	public static final String URL_GETWALLETPWD = "http://www.walletapp.example/Appapi/Password/getPwd"; 
	//修改钱包密码接口
	public static final String URL_CHANGEWALLETPWD = "http://www.walletapp.example/Appapi/Password/editPaymentPwd"; 
	//创建用户接口
	public static final String URL_GETUSER = "http://www.walletapp.example/Appapi/UserManage/createUser"; 
	//安全邮箱中心
	public static final String URL_MAILBOX = "http://www.walletapp.example/Appapi/Security/addSeqEmail"; 
	//是否启用安全邮箱
	public static final String URL_MAILBOX_STATE = "http://www.walletapp.example/Appapi/Security/checkEmailStatus"; 
	//获取海报
	public static final String URL_HOME = "http://www.walletapp.example/Appapi/DisplayPic/getHomePic"; 
	//获取提现价目表接口
	public static final String URL_WALLET_PRICE = "http://www.walletapp.example/Appapi/Wallet/getPriceList"; 
	//获取支付订单号接口
	public static final String URL_WALLET_GETORDER = "http://www.walletapp.example/Appapi/Wallet/getOrderNo"; 
	//提交订单状态接口
	public static final String URL_WALLET_SUBMINT = "http://www.walletapp.example/Appapi/Wallet/noticeOrderState"; 
	//非扣款以外的验证
	public static final String URL_CHECKCONSUME = "http://www.walletapp.example/Appapi/CheckConsume"; 
	
	//卡片去激活，被挤号验证
	public static final String URL_CHECKCONSUMENEW = "http://www.walletapp.example/Appapi/CheckConsumeNew";

	//银联和支付宝的扣款
	public static final String URL_CONSUME = "http://www.walletapp.example/Appapi/ConsumeNew"; 
	//获取验证码接口
	public static final String URL_SMSSEND = "http://www.walletapp.example/Appapi/SmsSendNew"; 
	//成功扣款后的通知接口
	public static final String URL_SUCCESSNOTIFY = "http://www.walletapp.example/Appapi/SuccessNotify"; 
	//解绑手机接口
	public static final String URL_UNBUNDINGTEL = "http://www.walletapp.example/Appapi/UnbundingTel"; 
	//注册时查重接口
	public static final String URL_CHECKPERSONINFO = "http://www.walletapp.example/Appapi/CheckPersonInfo"; 
	//卡片盒图片
	public static final String URL_WALLET = "http://www.walletapp.example/Appapi/DisplayPic/getWalletPic"; 
	//校验金币接口
	public static final String URL_COIN = "http://www.walletapp.example/Appapi/Coin"; 
	//获取时间接口
	public static final String URL_GETTIME = "http://www.walletapp.example/Appapi/Coin/getTime"; 
	//支付宝第一次获取订单号地址
	public static final String URL_WALLET_GETFIRSTORDER = "http://www.walletapp.example/Appapi/Wallet/getFirstOrderNo"; 
	//微信获取第一次获取订单号地址
	public static final String URL_WXPAY_FIRST_ORDER = "http://www.walletapp.example/Appapi/Wechat/getWeFirstOrderNo"; 
	//获取跳转地址
	public static final String URL_GETJUMPLIST = "http://www.walletapp.example/Appapi/GetJumpList/index"; 
	//检测照片是否存在
	public static final String URL_CHECKPHOTOEXSIT = "http://www.walletapp.example/Appapi/CheckAllParams"; 
	//注册时查重接口升级版 
	public static final String URL_CHECK_PERSONINFONEW = "http://www.walletapp.example/Appapi/CheckPersonInfoNew"; 
	
	//微信支付成功后回调 
	public static final String URL_WXPAY_STATE = "http://www.walletapp.example/Appapi/Wechat/noticeOrderState"; 
	
	/***************************便利点********************************/
	//查询附近卡店 
	public static final String URL_CAFE_SEARCH = "http://www.walletapp.example/Appapi/GetStoreInfo/storeSearch"; 
	//附近卡店列表
	public static final String URL_CAFE_EXPRESS = "http://www.walletapp.example/Appapi/GetStoreInfo/index";
	//卡店详情页面 
	public static final String URL_CAFE_DETAILS = "http://www.walletapp.example/Appapi/GetStoreInfo/storeDetail";
	//获取单个卡店信息
	public static final String URL_CAFE_ONESTORE = "http://www.walletapp.example/Appapi/GetStoreInfo/getOneStore";
	//获取卡店活动
	public static final String URL_CAFE_ACTIVITY = "http://www.walletapp.example/Appapi/GetStoreInfo/getStoreActivity";
	//搜索游戏
	public static final String URL_GETGAME_SEARCH = "http://www.walletapp.example/Gameapi/GamesList/gameSearch";
	//获取游戏横幅
	public static final String URL_GETGAME_BANNER = "http://www.walletapp.example/Gameapi/GamesList/getGameBanner";
	
	//卡店已接单请求接口 (创了卡没扣款)
	public static final String URL_APPCONSUME = "http://www.walletapp.example/Appapi/AppConsume";
	/***************************WIFI卡********************************/
	
	//目标跳转地址
	public static final String WIFI_CONNECTED_GOTO_URL = "http://www.baidu.com/";
	
	
	
	
	//在线客服登录接口
	public static final String URL_KEFU_LOGIN = "http://www.walletapp.example/Appapi/Kefu/login";
	//在线客服留言接口
	public static final String URL_KEFU_SEND = "http://www.walletapp.example/Appapi/Kefu/send";
}
