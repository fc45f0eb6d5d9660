/*
 * Central string constants for the app. Every server endpoint appends a path to URL, which adds
 * the API prefix to SERVER, so changing SERVER moves all of them together; IMAGE_URL uses SERVER
 * without that prefix. SERVER is read once from the garrivex.server system property when the class
 * first loads, falling back to a built-in default, so setting the property later has no effect.
 * ISLOG is mutable and gates all output from MyLog. SHARE_ORDER_URL ends with an open orderId
 * parameter, so callers append the order ID to it. The upgrade-related fields hold fixed strings
 * and are not final, so other code can reassign them.
 */
package com.garrivex.util;

/**
 * 常量类
 */
public class Constants {
    /**
     * 是否显示日志
     */
    public static boolean ISLOG = false;

    /**
     * 服务器地址, 可由系统属性 garrivex.server 指定
     */
    public static final String SERVER = System.getProperty("garrivex.server", "http://203.0.113.10:8080");
    /**
     * 基url
     */
    public static final String URL = SERVER + "/citymall/api";
    /**
     * 首页轮播图片
     */
    public static final String LUN_BO_URL = URL + "/setting/adList.shtml";
    /**
     * 首页轮播图片最新版本
     */
    public static final String GET_VERSION_URL = URL + "/setting/getVersion.shtml";
    /**
     * 首页商品分类
     */
    public static final String HOME_CLASS_URL = URL + "/shopping/categoryList.shtml";
    /**
     * 首页商品列表
     */
    public static final String HOME_GOOD_URL = URL + "/shopping/homePageList.shtml";
    /**
     * 搜索商品列表
     */
    public static final String GOOD_SEARCH_URL = URL + "/shopping/goodsListByCategory.shtml";


    /**
     * 登录url
     */
    public static final String LOGIN_URL = URL + "/user/login.shtml";
    /**
     * 请求验证码url
     */
    public static final String GET_CODE_URL = URL + "/user/getCode.shtml";
    /**
     * 注册url
     */

    public static final String REGISTER_URL = URL + "/user/register.shtml";

    /**
     * 重置密码url
     */
    public static final String RESET_PASSWORD_URL = URL + "/user/resetPwd.shtml";

    /**
     * 完善信息url
     */
    public static final String PERFECT_INFO_URL = URL + "/user/editShopInfo.shtml";
    /**
     * 修改密码
     */
    public static final String MODIFY_PASSWORD_URL = URL + "/user/modifyPwd.shtml";

    /**
     * 编辑商家信息url
     */
    public static final String EDIT_SELLER_INFO_URL = URL + "/user/editShopUser.shtml";

    /**
     * 编辑个人信息url
     */
    public static final String EDIT_INFO_URL = URL + "/user/edit.shtml";
    /**
     * 地址列表url
     */
    public static final String ADDRESS_LIST_URL = URL + "/shopping/addressList.shtml";
    /**
     * 删除地址url
     */
    public static final String DELETE_ADDRESS_URL = URL + "/shopping/deleteAddress.shtml";
    /**
     * 保存默认地址url
     */
    public static final String DEFAULT_ADDRESS_URL = URL + "/shopping/defaultAddress.shtml";

    /**
     * 订单页面 获取默认地址url
     */
    public static final String GET_DEFAULT_ADDRESS_URL = URL + "/shopping/defaultAddress.shtml";
    /**
     * 订单页面 获取默认地址列表 url
     */
    public static final String GET_ADDRESS_LIST_URL = URL + "/shopping/addressList.shtml";
    /**
     * 订单页面 获取默认地址列表 删除默认地址 修改地址后 返回的地址列表url
     */
    public static final String CHOOSE_ADDRESS_URL = URL + "/shopping/choiceAddress.shtml";
    /**
     * 修改默认收货地址url
     */
    public static final String EDIT_ADDRESS_URL = URL + "/shopping/updateAddress.shtml";
    /**
     * 交易中订单列表 已完成订单列表url
     */
    public static final String ORDER_LIST_URL = URL + "/shopping/buyOrderList.shtml";
    /**
     * 订单页面 保存订单 url
     */
    public static final String COMMIT_ORDER_URL = URL + "/shopping/saveOrder.shtml";
    /**
     * 订单列表页面 取消订单url
     */
    public static final String CANCEL_ORDER_URL = URL + "/shopping/cancelOrder.shtml";
    /**
     * 订单列表页面 删除订单url
     */
    public static final String DELETE_ORDER_URL = URL + "/shopping/deleteOrder.shtml";
    /**
     * 订单列表页面 获取未完成订单数量url
     */
    public static final String UNFINISH_ORDER_NUM_URL = URL + "/shopping/orderCnt.shtml";
    /**
     * 订单列表页面 更新订单产品状态url
     */
    public static final String UPDATE_STATE_URL = URL + "/shopping/saveOrderState.shtml";

    /**
     * 订单列表页面 评论订单 url
     */
    public static final String COMMENT_ORDER_URL = URL + "/shopping/commentOrder.shtml";
    /**
     * 订单详情页面url
     */
    public static final String ORDER_DETAIL_URL = URL + "/shopping/orderDetail.shtml";
    /**
     * 版本升级信息url
     */
    public static String UPGRADE_URL = "upgradeUrl";
    /**
     * 版本升时消息 连接提示
     */
    public static String NOTIFICATION_NAME = "notificationName";

    /**
     * 版本升时 软件名称
     */

    public static String SOFTWARE_NAME = "示例商城";
    /**
     * 版本升级时要写入本地事的文件名
     */
    public static String APK_NAME = "shop.apk";

    /**
     * 系统消息模块提示语 url
     */
    public static final String GET_TIPS_URL = URL + "/setting/getTips.shtml";
    /**
     * 系统消息模块提反馈意见 url
     */
    public static final String FEED_BACK_URL = URL + "/setting/feedBack.shtml";
    /**
     * 系统消息模块关于我们url
     */
    public static final String ABOUT_US_URL = URL + "/setting/aboutus.shtml";

    /**
     * ifeng服务器接口
     */
    public static final String IFENG_URL = "http://203.0.113.20:8080/mobile-admin-manager/switch?name=fresh";

    /**
     * 支付宝服务端接口获取TOKEN url
     */
    public static final String PAY_ALI_URL = URL + "/alipay/getToken.shtml";
    /**
     * 分享订单url
     */
    public static final String SHARE_ORDER_URL = URL + "/shopping/shareOrder.shtml?orderId=";


    //图片及订单url
    /**
     * 图片服务器URL
     */
    public static final String IMAGE_URL = SERVER + "/citymall";
    /**
     * Unlike IMAGE_URL and the endpoints, this address is fixed and does not follow the
     * garrivex.server property.
     */
    public static final String WEB_URL = "http://www.shop.example";


    /**
     * 广播常量
     */
    public static final String INTENT_ACTION = "com.garrivex.change";
    /**
     * MyReceiver sends this value, then SHOU_YE, in the INTENT_RECEIVER extra of two separate
     * INTENT_ACTION broadcasts after a state -1 notification, so each receiver of that action can
     * tell the two apart.
     */
    public static final String ORDER_NUM = "orderNum";
    /**
     * Second value for the same extra; it goes out in its own broadcast after ORDER_NUM rather
     * than in the same intent.
     */
    public static final String SHOU_YE = "shouye";
    /**
     * Extra key under which those broadcasts carry ORDER_NUM or SHOU_YE; a listener registered for
     * INTENT_ACTION reads this key to see which update was requested.
     */
    public static final String INTENT_RECEIVER = "receiverString";
    public static final String SHOP_CART_NUM = "shopCartNum";
}
