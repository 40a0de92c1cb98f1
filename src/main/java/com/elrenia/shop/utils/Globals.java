/*
 * Holds the app's shared constants: a fixed server base, endpoint URLs built by appending paths to
 * it, page and result-code numbers, Universal Image Loader display options and a list of sample
 * image URLs. Each endpoint is a plain static string fixed when the class loads. local() can
 * redirect one only when a caller passes the URL through it at request time. The option objects
 * and the image array are static but not final, so a single assignment anywhere changes them for
 * every user in the process.
 */
package com.elrenia.shop.utils;

import android.graphics.Bitmap;

import com.elrenia.shop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Declared final so it cannot be extended. All members are static and are reached as Globals.NAME.
 * No constructor is declared, so Java's implicit public one still applies, though an instance
 * carries no state.
 */
public final class Globals {
	/**
	 * Base for most endpoints below. It ends in a slash, so constants append paths without a
	 * leading one. Those that append a path starting with a slash, such as RECHARGE_MONEY,
	 * PAY_APP, WECHAT_PAY, IS_QIANDAO and QIAN_DAO, get two slashes after the host, which local()
	 * collapses because its pattern takes one or more slashes.
	 */
	public static final String HOST = "http://203.0.113.10/";

	/**
	 * Same server on port 8080. local() also matches this form through its optional port group, so
	 * a URL starting with it goes to the same override host as HOST, and the port is not kept in
	 * the result.
	 */
	public static final String IMG_HOST = "http://203.0.113.10:8080/";

	// 系统属性 shop.host（如 http://127.0.0.1:8099/）把固定的服务器和图片地址指向本机；不设置时地址不变
	public static String local(String url) {
		// Reads a JVM system property, which is null unless something in the process has set it.
		// In that case, and also when url is null, the method returns its argument untouched, so
		// callers can wrap every URL in local() without checking whether the override is active.
		String host = System.getProperty("shop.host");
		// The anchored pattern changes only a URL that begins with the fixed server address, with
		// a last octet of 10 or 1, an optional :8080 port and then one or more slashes. Those
		// slashes are consumed, so the property value must end with its own slash. Worked case:
		// with the property set to a host ending in '/', local(RECHARGE_MONEY) strips the server
		// prefix and both slashes and yields that host followed by 'shop/customer/payment.shtml'.
		// PAY, which sits on a different host, comes back unchanged. Because replaceFirst parses
		// its replacement, a '$' or '\' in the property value acts as a group reference or escape,
		// not as literal text.
		return host == null || url == null ? url : url.replaceFirst("^http://203\\.0\\.113\\.(10|1)(:8080)?/+", host);
	}

	/**
	 * The endpoint constants from here on are concatenated once when the class loads and never
	 * change, so setting shop.host later does not alter them. A caller that wants the override
	 * must call local(INDEX). With an override value ending in '/', that returns the value
	 * followed by 'shop/customer/app/cindex.shtml'.
	 */
	public static final String INDEX = HOST + "shop/customer/app/cindex.shtml";
	public static final String TYPE = HOST + "shop/customer/app/menu.shtml";
	public static final String TYPE_SELECT_HOST = HOST
			+ "shop/customer/app/indexType.shtml";
	// app登陆接口
	public static final String LOGIN = HOST + "shop/customer/app/login.shtml";
	// 获取验证码
	public static final String URL_CODE = HOST
			+ "shop/customer/app/getSMSCode.shtml";
	// 注册
	public static final String URL_REGISTER = HOST
			+ "shop/customer/app/register.shtml";
	// 忘记密码
	public static final String FINDPWD = HOST
			+ "shop/customer/app/findpassword.shtml";
	// 搜索
	public static final String SEARCH = HOST
			+ "shop/customer/app/productWords.shtml";
	// 购物车
	public static final String SHOPINGCART = HOST
			+ "shop/customer/app/cart.shtml";
	// 购物车添加
	public static final String ADDSHOPINGCART = HOST
			+ "shop/customer/app/cart/add.shtml";
	// 更新购物车数量
	public static final String UPDATE_SHOPINGCART = HOST
			+ "shop/customer/app/cart/updateCount.shtml";
	// 删除购物车中商品
	public static final String DELETE_SHOPCART_GOODS = HOST
			+ "shop/customer/app/cart/delete.shtml";
	// 支付
	public static final String PAY = "http://www.store.example/shop/customer/payment.shtml";
	// 商品详情
	public static final String SHOP_DETAIL = HOST
			+ "shop/customer/app/product.shtml";
	// 地址
	public static final String ADDRESS_INFO = HOST
			+ "shop/common/app/queryAreaList.shtml";
	// 充值
	public static final String RECHARGE_MONEY = HOST
			+ "/shop/customer/payment.shtml";

	// 地址管理保存
	public static final String ADDRESS_SAVE = HOST
			+ "shop/customer/app/address/save.shtml";
	// 修改密码
	public static final String UPDATEPWD = HOST
			+ "shop/customer/app/changePassword.shtml";
	// 地址增删改查
	// 地址列表
	public static final String ADDRESS_LIST = HOST
			+ "shop/customer/app/address.shtml";
	// 设置默认地址
	public static final String ADDRESS_DEFAULT = HOST
			+ "shop/customer/app/address/setDefault.shtml";
	// 删除常用地址
	public static final String ADDRESS_DELETE = HOST
			+ "shop/customer/app/address/delete.shtml";
	// 信息管理
	// 保存信息管理
	public static final String UPDATE_USERINFO = HOST
			+ "shop/customer/app/member/save.shtml";
	// 添加收藏
	public static final String PRODUCTCOLLECT = HOST
			+ "shop/customer/app/userProductAttention.shtml";
	// 取消收藏
	public static final String DISPRODUCTCOLLECT = HOST
			+ "shop/customer/app/disUserProductAttention.shtml";
	// 添加店铺收藏
	public static final String SHOPCOLLECT = HOST
			+ "shop/customer/app/shop_collect.shtml";
	// 个人信息
	public static final String USER_INFO = HOST
			+ "shop/customer/app/member/info.shtml";
	// 收藏产品列表
	public static final String PRODUCTCOLLECTLIST = HOST
			+ "shop/customer/app/favorite.shtml";
	// 申请退货
	public static final String RETURNGOODS = HOST
			+ "shop/customer/app/returnProduct.shtml";
	// 退货和退款列表
	public static final String RETURNLIST = HOST
			+ "shop/customer/app/refund_list.shtml";
	// 退款撤销
	public static final String RETURNCANCLE = HOST
			+ "shop/customer/app/refund_closed.shtml";
	// 退货退款详情
	public static final String RETURNDETAILS = HOST
			+ "shop/customer/app/refund/detail.shtml";

	/***************************** 热点 ************************************************************* */
	// 全部店家
	public static final String HOT_DISTRIBUTOR = HOST
			+ "shop/customer/app/hotspotMore.shtml";
	// 首页
	public static final String HOT_INDEX = HOST
			+ "shop/customer/app/hotspot.shtml";
	// 点赞
	public static final String HOT_DZ = HOST
			+ "shop/customer/app/hotspotAttention.shtml";
	// 热点详情
	public static final String HOT_DETAIL = HOST
			+ "shop/customer/app/hotspotDetail.shtml";

	// 发表热点
	public static final String HOT_PAGE = HOST
			+ "shop/customer/app/hotspotpage.shtml";
	// 关注
	public static final String HOT_GZ = HOST
			+ "shop/customer/app/praiseMerchant.shtml";
	// 帮助中心
	public static final String HOT_HELPCENTER = HOST
			+ "shop/customer/app/helpcenter.shtml";
	// 我的精选
	public static final String HOT_shoping = HOST
			+ "shop/customer/app/view_shop/products.shtml";

	// 优惠商品接口
	public static final String HOT_getFullcutProducts = HOST
			+ "shop/customer/app/getFullcutProducts.shtml";

	// 优惠列表接口
	public static final String HOT_discountIndex = HOST
			+ "shop/customer/app/discountIndex.shtml";

	// 35折商品列表接口
	public static final String HOT_replacement = HOST
			+ "shop/customer/app/replacementActivity.shtml";

	// 商户优惠活动
	public static final String HOT_GetMercharntDiscounts = HOST
			+ "shop/customer/app/getMercharntDiscounts.shtml";

	// 优惠商品
	public static final String HOT_GetDiscountProducts = HOST
			+ "shop/customer/app/getDiscountProducts.shtml";

	// 保存评论接口
	public static final String HOT_SAVE_COMMENT = HOST
			+ "shop/customer/comment/app/saveComment.shtml";
	// 搜索商家列表
	public static final String SEARCH_SHOP_LIST = HOST
			+ "shop/customer/app/findAllMerchartByName.shtml";
	// 评论列表
	public static final String COMMENTS = HOST
			+ "shop/customer/comment/app/queryCommentByApproachtype.shtml";

	// 保存评论列表
	public static final String SAVECOMMENTS = HOST
			+ "shop/customer/comment/app/saveComments.shtml";

	// 取消订单
	public static final String CANCLE_ORDER = HOST
			+ "shop/customer/app/order/delete.shtml";

	// 确认收货
	public static final String HAS_RECEIVE = HOST
			+ "shop/customer/app/order/confirm_receipt.shtml";

	// 购买商品保存
	public static final String ORDER_CREATE = HOST
			+ "shop/customer/app/order/create.shtml";
	// 优惠券
	public static final String COUPON_LIST = HOST
			+ "shop/customer/app/bonus.shtml";

	// 购买前订单信息
	public static final String ORDER_PREPARED = HOST
			+ "shop/customer/app/checkout.shtml";

	// 订单信息
	public static final String ORDER_ALL = HOST
			+ "shop/customer/app/order.shtml";
	// 问题反馈
	public static final String FEEDBACK = HOST
			+ "shop/customer/app/saveFeedBack.shtml";

	// 版本更新
	public static final String UPDATE_APP = HOST
			+ "shop/customer/app/version.shtml";

	// app支付
	public static final String PAY_APP = HOST
			+ "/shop/customer/app/wxPay.shtml";

	// 订单信息
	public static final String URL_ORDER = HOST + "shop/order/app/sales.shtml";

	// 登录地址
	public static final String URL_LOGIN = HOST + "shop/app/login.shtml";


	// 我的关注
	public static final String ATTENTION_COUNT = HOST
			+ "shop/customer/app/member/attentionCount.shtml";
	// 热点商家
	public static final String HOT_DISTRIBUTOR_INFO = HOST
			+ "shop/customer/app/distributorInfo.shtml";
	// 热点加入
	public static final String HOT_DISTRIBUTOR_JOIN = HOST
			+ "shop/customer/distribution.shtml";

	// 热点商家 我的下级
	public static final String HOT_DISTRIBUTOR_LOWER = HOST
			+ "shop/customer/app/lowerDiscributor.shtml";

	// 热点商家 商家产品浏览
	public static final String HOT_DISTRIBUTOR_PRODUCT = HOST
			+ "shop/customer/app/distributorProduct.shtml";

	// 热点商家 产品推广
	public static final String HOT_DISTRIBUTOR_RECOMMEND = HOST
			+ "shop/customer/app/distributorRecommend.shtml";
	// 热点商家 产品推广添加
	public static final String HOT_DISTRIBUTOR_SaveRecommend = HOST
			+ "shop/customer/app/saveRecommend.shtml";
	
	// 热点商家 产品推广产品列表
	public static final String HOT_DISTRIBUTOR_MyRecommend = HOST
			+ "shop/customer/app/myRecommend.shtml";
	
	// 热点商家 我的推广
	public static final String HOT_DISTRIBUTOR_MyGoods = HOST
			+ "shop/customer/app/myGoods.shtml";

	// 热点商家 分销商统计
	public static final String HOT_DISTRIBUTOR_TONGJI = HOST
			+ "shop/customer/app/myDiscributorTj.shtml";

	// 收支信息
	public static final String WALLET_INDEX = HOST
			+ "shop/customer/app/wallet/home.shtml";
	// 微信支付
	public static final String WECHAT_PAY = HOST
			+ "/shop/customer/app/wxPay.shtml";

	// 分享码
	public static final String SHARE_URL = HOST + "shop/appCode.html";

	// 抢菜广场
	public static final String HOT_GROUPON_INDEX = HOST
			+ "shop/customer/app/grouponIndex.shtml";

	// 广场页投票列表
	public static final String HOT_GROUPON_VOTE = HOST
			+ "shop/customer/app/grouponVote.shtml";
	// 今日精选
	public static final String HOT_GROUPON_24 = HOST
			+ "shop/customer/app/groupon24.shtml";

	// 众筹列表
	public static final String HOT_GROUPON_ZC = HOST
			+ "shop/customer/app/grouponZC.shtml";

	// 活动产品列表
	public static final String HOT_GROUPON_MORE = HOST
			+ "shop/customer/app/moreActivityProduct.shtml";

	// 活动产品产品列表
	public static final String HOT_GROUPON_TIME = HOST
			+ "shop/customer/app/grouponTime.shtml";

	// 众筹投票列表
	public static final String HOT_GROUPON_ZCVOTE = HOST
			+ "shop/customer/app/grouponZCVote.shtml";

	// 发起众筹
	public static final String HOT_GROUPON_ADDZC = HOST
			+ "shop/customer/app/addCrowdFund.shtml";

	// 热推
	public static final String HOT_replacementItem_list = HOST
			+ "shop/customer/app/replacementItem/list.shtml";

	// 更多便捷推荐
	public static final String HOT_BKTJProducts = HOST
			+ "shop/customer/"+"/app/moreBktj.shtml";

	// 编辑估价单
	public static final String HOT_replacementItem_save = HOST
			+ "shop/customer/app/replacementItem/save.shtml";

	// 我的估价列表
	public static final String HOT_replacementItemComment_syncList = HOST
			+ "shop/customer/app/replacementItemComment/syncList.shtml";

	// 发表特价的评论
	public static final String HOT_replacementItemComment_save = HOST
			+ "shop/customer/app/replacementItemComment/save.shtml";
	// 删除估价单
	public static final String HOT_replacementItem_delete = HOST
			+ "shop/customer/app/replacementItem/delete.shtml";
	// 35折活动页
	public static final String HOT_replacement_index = HOST
			+ "shop/customer/app/replacementActivity/index.shtml";

	/**
	 * Shared page size of 12. As a constant it cannot change at runtime, and editing it here
	 * changes it for every caller at once.
	 */
	public static final int pageSize = 12;
	/**
	 * Key literal kept in one place, so code that stores and reads under this name agrees on the
	 * exact spelling 'currMain'.
	 */
	public static final String CURR_MAIN = "currMain";

	// 是否签到接口
	public static final String IS_QIANDAO = HOST
			+ "/shop/customer/app/ifSign.shtml";

	// 签到接口
	public static final String QIAN_DAO = HOST
			+ "/shop/customer/app/everyOneSign.shtml";
	
	// 我的余额
	public static final String COUPON_EXTRA = HOST
			+ "shop/customer/app/bonus/balance.shtml";
	
	// 我的积分
	public static final String COUPON_JFZH = HOST
			+ "shop/customer/app/bonus/t_points.shtml";
	// 跳转时回调返回码
	public static final int REQUEST_CODE = 1;
	/**
	 * The same value, 101, that ConfirmDialog passes literally to setResult for both of its
	 * buttons. A caller comparing resultCode with RESULT_CODE therefore matches either choice and
	 * must read the 'code' extra to tell them apart.
	 */
	public static final int RESULT_CODE = 101;

	/**
	 * Default options: memory and disk caching are on, and the gray drawable shows both while
	 * loading and after a failure. IN_SAMPLE_INT decodes at an integer subsample to fit the target
	 * view. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, so a 1000 x 1000 bitmap
	 * takes 2,000,000 bytes rather than 4,000,000, at the cost of any transparency.
	 */
	public static DisplayImageOptions picOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).showImageOnLoading(R.drawable.drawable_gray)
			.showImageOnFail(R.drawable.drawable_gray).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Same caching, placeholders and RGB_565 format as picOptions, but images are drawn through
	 * RoundedBitmapDisplayer with a corner radius of 20 pixels. No imageScaleType is set, so the
	 * builder's default scale type applies instead of IN_SAMPLE_INT.
	 */
	public static DisplayImageOptions picYJOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).showImageOnLoading(R.drawable.drawable_gray)
			.showImageOnFail(R.drawable.drawable_gray).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(20)).build();

	/**
	 * Memory cache only. Without cacheOnDisk, a bitmap evicted from memory is decoded again from
	 * its source the next time it is shown. No scale type is set here either.
	 */
	public static DisplayImageOptions localOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).showImageOnLoading(R.drawable.drawable_gray)
			.showImageOnFail(R.drawable.drawable_gray)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Twenty-two sample image URLs in a mutable public array. The run at indices 8 to 10 repeats
	 * at 11 to 13 and again at 14 to 16, so code that picks by index shows identical pictures
	 * there. None of these URLs start with the fixed server address, so local() returns them
	 * unchanged.
	 */
	public static String[] imgArr = {
			"http://c.hiphotos.baidu.com/image/pic/item/00e93901213fb80ee1dfb63134d12f2eb83894ce.jpg",
			"http://www.netbian.com/d/file/20150519/f2897426d8747f2704f3d1e4c2e33fc2.jpg",
			"http://www.netbian.com/d/file/20130502/701d50ab1c8ca5b5a7515b0098b7c3f3.jpg",
			"http://www.netbian.com/d/file/20110418/48d30d13ae088fd80fde8b4f6f4e73f9.jpg",
			"http://www.netbian.com/d/file/20150318/869f76bbd095942d8ca03ad4ad45fc80.jpg",
			"http://www.netbian.com/d/file/20110424/b69ac12af595efc2473a93bc26c276b2.jpg",
			"http://www.netbian.com/d/file/20140522/3e939daa0343d438195b710902590ea0.jpg",
			"http://www.netbian.com/d/file/20141018/7ccbfeb9f47a729ffd6ac45115a647a3.jpg",
			"http://www.netbian.com/d/file/20140724/fefe4f48b5563da35ff3e5b6aa091af4.jpg",
			"http://www.netbian.com/d/file/20140529/95e170155a843061397b4bbcb1cefc50.jpg",
			"http://g.hiphotos.baidu.com/image/pic/item/94cad1c8a786c917914baed1cd3d70cf3ac7578a.jpg",
			"http://www.netbian.com/d/file/20140724/fefe4f48b5563da35ff3e5b6aa091af4.jpg",
			"http://www.netbian.com/d/file/20140529/95e170155a843061397b4bbcb1cefc50.jpg",
			"http://g.hiphotos.baidu.com/image/pic/item/94cad1c8a786c917914baed1cd3d70cf3ac7578a.jpg",
			"http://www.netbian.com/d/file/20140724/fefe4f48b5563da35ff3e5b6aa091af4.jpg",
			"http://www.netbian.com/d/file/20140529/95e170155a843061397b4bbcb1cefc50.jpg",
			"http://g.hiphotos.baidu.com/image/pic/item/94cad1c8a786c917914baed1cd3d70cf3ac7578a.jpg",
			"http://h.hiphotos.baidu.com/image/pic/item/9922720e0cf3d7ca14dcc750f71fbe096b63a9ea.jpg",
			"http://d.hiphotos.baidu.com/album/w=2048;q=75/sign=5985d0b7a50f4bfb8cd0995437774381/faf2b2119313b07e1107ef200dd7912397dd8c64.jpg",
			"http://pic.dofay.com/2013/07/72293400gw1e2hfh0vy70j.jpg",
			"http://www.iyi8.com/uploadfile/2015/0419/20150419104022562.jpg",
			"http://b.hiphotos.baidu.com/image/h%3D200/sign=c45d23cbb0fb4316051f7d7a10a44642/5882b2b7d0a20cf4c89dbddf74094b36acaf99a5.jpg" };

}
