/*
 * Column names for goods rows in the recent and wish tables. DataSource writes every constant here
 * in addRecentGoods and addWishGoods, lists them in goodsAllColumns and reads all but DATE by name
 * in getGoods, so renaming or adding one means changing all four places. Each value equals its
 * constant name except DATE, which is lower case; GOODS_IMAGES holds a JSON array string.
 */
package kr.co.j2n.ppleshoppro.db.col;

public class GoodsCol {

    public static final String GOODS_IDX = "GOODS_IDX";
    public static final String GOODS_NAME = "GOODS_NAME";
    public static final String GOODS_PTN_IDX = "GOODS_PTN_IDX";
    public static final String GOODS_PRICE_SELL = "GOODS_PRICE_SELL";
    public static final String GOODS_PRICE_RETAIL = "GOODS_PRICE_RETAIL";
    public static final String GOODS_PTN_MNG_CODE = "GOODS_PTN_MNG_CODE";
    public static final String GOODS_KEYWORD = "GOODS_KEYWORD";
    public static final String GOODS_DELI_DEFAULT_RULE_YN = "GOODS_DELI_DEFAULT_RULE_YN";
    public static final String GOODS_DELI_FEE = "GOODS_DELI_FEE";
    public static final String GOODS_DELI_FEE_EACH_YN = "GOODS_DELI_FEE_EACH_YN";
    public static final String GOODS_DISPLAY_YN = "GOODS_DISPLAY_YN";
    public static final String GOODS_DT_DISPLAY = "GOODS_DT_DISPLAY";
    public static final String GOODS_DISPLAY_ALWAYS_YN = "GOODS_DISPLAY_ALWAYS_YN";
    public static final String GOODS_DT_EXPIRE_DISPLAY = "GOODS_DT_EXPIRE_DISPLAY";
    public static final String GOODS_RGDT = "GOODS_RGDT";
    public static final String GOODS_PROMOTION_NO = "GOODS_PROMOTION_NO";
    public static final String GOODS_STOCK_TYPE = "GOODS_STOCK_TYPE";
    public static final String GOODS_TEMP_YN = "GOODS_TEMP_YN";
    public static final String GOODS_IMAGES = "GOODS_IMAGES";
    public static final String DATE = "date";
}
