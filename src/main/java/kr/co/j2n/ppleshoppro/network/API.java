/*
 * Collects endpoint URLs as static final strings, computed once at class initialization by
 * appending paths to a shared base. BASE_PPLE_URL is the root, BASE_URL adds shop/, and
 * PRODUCT_URL adds product/1/. Product, cart and search endpoints build on PRODUCT_URL, while user
 * and my-page ones build on BASE_URL.
 */
package kr.co.j2n.ppleshoppro.network;

public class API {

    public final static String BASE_PPLE_URL = System.getProperty("shop.host", "http://api.shop.example") + "/app/";

    public final static String BASE_URL = BASE_PPLE_URL + "shop/";

    public final static String PRODUCT_URL = BASE_URL + "product/1/";

    public final static String GOODS_CAT_URL = PRODUCT_URL + "list/";

    public final static String QNA = PRODUCT_URL + "qna/";
    public final static String QNA_WRITE = PRODUCT_URL + "qna/write";
    public final static String QNA_DEL = PRODUCT_URL + "qna/delete/";
    public final static String QNA_LIST = PRODUCT_URL + "qna/list/";

    public final static String REVIEW = PRODUCT_URL + "review/";
    public final static String REVIEW_WRITE = PRODUCT_URL + "review/write";
    public final static String REVIEW_DEL = PRODUCT_URL + "review/delete/";
    public final static String REVIEW_LIST = PRODUCT_URL + "review/list/";

    public final static String GOODS_BEST = PRODUCT_URL + "best/list/";
    public final static String GOODS_SALE = PRODUCT_URL + "sale/list/";
    public final static String GOODS_NEW = PRODUCT_URL + "new/list/";
    public final static String GOODS_DETAIL = PRODUCT_URL + "detail/";

    public final static String SEARCH = PRODUCT_URL + "search/";
    public final static String SEARCH_KEYWORD = PRODUCT_URL + "search/keyword/";
    public final static String SEARCH_AUTO = PRODUCT_URL + "search/auto/";

    /**
     * Unlike the other list endpoints, this one ends in a fixed 0 segment rather than a slash.
     */
    public final static String CATEGORY = PRODUCT_URL + "category/list/0";

    public final static String CART = PRODUCT_URL + "cart/";
    public final static String CART_ADD = PRODUCT_URL + "cart/add";
    public final static String CART_LIST = PRODUCT_URL + "cart/list/";
    public final static String CART_DEL = PRODUCT_URL + "cart/del/";

    public final static String USER = BASE_URL + "user/";

    public final static String LOGIN = BASE_URL + "user/login";
    public final static String JOIN = BASE_URL + "user/join";
    public final static String FORGET_ID = BASE_URL + "user/forget/id";
    public final static String FORGET_PASS = BASE_URL + "user/forget/pass";
    public final static String CHANGE_PASS = BASE_URL + "user/password/change";

    public final static String MYPAGE = BASE_URL + "mypage/";
    public final static String MY_INFO = BASE_URL + "mypage/information";
    public final static String MY_REVIEW = BASE_URL + "mypage/review/list/";
    public final static String MY_QNA = BASE_URL + "mypage/qna/list/";
    public final static String MY_COUPON = BASE_URL + "mypage/coupon/list/";
    public final static String MY_POINT = BASE_URL + "user/point/list/";

    public final static String MY_INFO_MODIFY = BASE_URL + "user/information/change";

    public final static String ORDER_STATUS = BASE_URL + "mypage/product/";
    public final static String ORDER_DETAIL = BASE_URL + "mypage/product/detail/";
    public final static String ORDER_CANCEL = BASE_URL + "mypage/order/cancel/";
    public final static String SECTION_REFUND = BASE_URL + "mypage/order/refund/";
    public final static String TOTAL_REFUND = BASE_URL + "mypage/order/refund/all/";

    public final static String INFORMATION = BASE_URL + "information";

    public final static String NOTICE = BASE_URL + "notice/list/";

    /**
     * A format pattern with three positional arguments that String.format fills in order. It skips
     * the /app/ prefix and reads shop.host separately, so it follows the same property as the
     * others.
     */
    public final static String IMAGE_URL = System.getProperty("shop.host", "http://api.shop.example") + "/get/image/%1$s/%2$s/%3$s";

    /**
     * Reads the same shop.host property but has a different default host. Setting the property
     * points payment at the same host as the API, while the defaults differ.
     */
    public final static String PAYMENT = System.getProperty("shop.host", "http://pay.shop.example") + "/_Pay/MobilePayStart.php";

    public final static String INTERGRATE_JOIN = BASE_PPLE_URL + "user/reg";
    public final static String SMS_AUTH = BASE_PPLE_URL + "user/auth";

    public final static String PUSH_REG = BASE_PPLE_URL + "user/push/reg";
}
