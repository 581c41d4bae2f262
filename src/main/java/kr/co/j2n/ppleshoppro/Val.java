/*
 * String constants shared across the app as keys and mode values. Every value except PRF_NAME is
 * its constant's name in lower case; for example, GOODS_DETAIL is "goods_detail" and
 * INTERGRATE_MEMBER_JOIN keeps that exact spelling. Renaming a value changes what other code sends
 * or matches, because only the string is compared, not the constant.
 */
package kr.co.j2n.ppleshoppro;

public class Val {

	/**
	 * Equals the literal file name that every ShopProApplication preference accessor hard-codes.
	 * If one is changed without the other, the values end up split across two preference files.
	 */
	public static final String PRF_NAME = "commerce_preferences";

	public static final String MODE = "mode";
	public static final String USER_DATA = "user_data";
	public static final String TYPE = "type";
	public static final String TITLE = "title";

	public static final String NEW = "new";
	public static final String BEST = "best";
	public static final String CATEGORY = "category";
	public static final String NOTICE = "notice";

	public static final String GOODS_LIST = "goods_list";
	public static final String GOODS_DETAIL = "goods_detail";
	public static final String GOODS_IDX = "goods_idx";
	public static final String REVIEW_LIST = "review_list";


	public static final String STORE = "store";
	public static final String SALE = "sale";
	public static final String GOODS = "goods";
	public static final String POINT = "point";
	public static final String ORDER = "order";
	public static final String ORDER_DETAIL = "order_detail";

	public static final String QNT = "qnt";
	public static final String POSITION = "position";
	public static final String ROOM_NAME = "room_name";
	public static final String ROOM_TYPE = "room_type";


	public static final String LOGIN = "login";
	public static final String PASS = "pass";

	public static final String CART_ADD = "cart_add";
	public static final String CART_LIST = "cart_list";
	public static final String CART_DEL = "cart_del";
	public static final String MEM_INFO = "mem_info";

	public static final String OPT_LIST = "opt_list";

	public static final String QNA_LIST = "qna_list";
	public static final String QNA_WRITE = "qna_write";
	public static final String QNA_DEL = "qna_del";

	public static final String REVIEW_WRITE = "review_write";
	public static final String REVIEW_DEL = "review_del";

	public static final String SMS_AUTH = "sms_auth";
	public static final String INTERGRATE_MEMBER_JOIN = "intergrate_member_join";
	public static final String MEMBER_JOIN = "member_join";

	public static final String ORDER_STATUS = "order_status";
	public static final String ORDER_SEQ = "order_seq";
	public static final String TOTAL_REFUND = "total_refund";
	public static final String PUSH_REG = "push_reg";

	public static final String FORGET_ID = "forget_id";
	public static final String FORGET_PASS = "forget_pass";


	public static final String MYINFO = "myinfo";
	public static final String MYINFO_MODIFY = "myinfo_modify";

	public static final String SEARCH_AUTO = "search_auto";
	public static final String SEARCH_KEYWORD = "search_keyword";
}
