/*
 * Data holder for eighteen string fields, a list of image strings and a list of OptionData, each
 * with a getter and setter. Identity rests on GOODS_IDX alone: equals and hashCode ignore every
 * other field, so two instances with the same index count as one in sets and as map keys.
 * Instances can be flattened into an Android Parcel and rebuilt through CREATOR, with
 * writeToParcel and readFromParcel walking the fields in one shared order.
 */
package kr.co.j2n.ppleshoppro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GoodsData implements Parcelable {

    /**
     * Sole key for equals and hashCode; changing it while the object sits in a HashSet or HashMap
     * leaves it in the wrong bucket.
     */
    private String GOODS_IDX;
    private String GOODS_PTN_IDX;
    private String GOODS_NAME;
    private String GOODS_PRICE_SELL;
    private String GOODS_PRICE_RETAIL;
    private String GOODS_PTN_MNG_CODE;
    private String GOODS_KEYWORD;
    private String GOODS_DELI_DEFAULT_RULE_YN;
    private String GOODS_DELI_FEE;
    private String GOODS_DELI_FEE_EACH_YN;
    private String GOODS_DISPLAY_YN;
    private String GOODS_DT_DISPLAY;
    private String GOODS_DISPLAY_ALWAYS_YN;
    private String GOODS_DT_EXPIRE_DISPLAY;
    private String GOODS_RGDT;
    private String GOODS_PROMOTION_NO;
    private String GOODS_STOCK_TYPE;
    private String GOODS_TEMP_YN;
    /**
     * Null on an instance built with the no-argument constructor, but never null after
     * readFromParcel.
     */
    private ArrayList<String> GOODS_IMAGES;
    /**
     * Like GOODS_IMAGES, this list exists after readFromParcel and is null on a fresh bean until
     * set.
     */
    private ArrayList<OptionData> options;

    /**
     * Every field starts null; values come in through the setters.
     */
    public GoodsData() {
    }

    @Override
    public boolean equals(Object o) {
        // An instance of a subclass also passes this check and is compared by GOODS_IDX alone.
        if (o == null || !(o instanceof GoodsData))
            return false;
        GoodsData p = (GoodsData) o;
        // Null-safe comparison: two instances whose GOODS_IDX are both null are equal, so two
        // fresh beans from the no-argument constructor compare equal.
        return GOODS_IDX == null ? p.GOODS_IDX == null : GOODS_IDX.equals(p.GOODS_IDX);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal indices give equal hashes, and every instance with a null index
        // hashes to 0.
        return GOODS_IDX == null ? 0 : GOODS_IDX.hashCode();
    }

    public String getGOODS_IDX() {
        return GOODS_IDX;
    }

    public void setGOODS_IDX(String gOODS_IDX) {
        GOODS_IDX = gOODS_IDX;
    }

    public String getGOODS_PTN_IDX() {
        return GOODS_PTN_IDX;
    }

    public void setGOODS_PTN_IDX(String gOODS_PTN_IDX) {
        GOODS_PTN_IDX = gOODS_PTN_IDX;
    }

    public String getGOODS_NAME() {
        return GOODS_NAME;
    }

    public void setGOODS_NAME(String gOODS_NAME) {
        GOODS_NAME = gOODS_NAME;
    }

    public String getGOODS_PRICE_SELL() {
        return GOODS_PRICE_SELL;
    }

    public void setGOODS_PRICE_SELL(String gOODS_PRICE_SELL) {
        GOODS_PRICE_SELL = gOODS_PRICE_SELL;
    }

    public String getGOODS_PRICE_RETAIL() {
        return GOODS_PRICE_RETAIL;
    }

    public void setGOODS_PRICE_RETAIL(String gOODS_PRICE_RETAIL) {
        GOODS_PRICE_RETAIL = gOODS_PRICE_RETAIL;
    }

    public String getGOODS_PTN_MNG_CODE() {
        return GOODS_PTN_MNG_CODE;
    }

    public void setGOODS_PTN_MNG_CODE(String gOODS_PTN_MNG_CODE) {
        GOODS_PTN_MNG_CODE = gOODS_PTN_MNG_CODE;
    }

    public String getGOODS_KEYWORD() {
        return GOODS_KEYWORD;
    }

    public void setGOODS_KEYWORD(String gOODS_KEYWORD) {
        GOODS_KEYWORD = gOODS_KEYWORD;
    }

    public String getGOODS_DELI_DEFAULT_RULE_YN() {
        return GOODS_DELI_DEFAULT_RULE_YN;
    }

    public void setGOODS_DELI_DEFAULT_RULE_YN(String gOODS_DELI_DEFAULT_RULE_YN) {
        GOODS_DELI_DEFAULT_RULE_YN = gOODS_DELI_DEFAULT_RULE_YN;
    }

    public String getGOODS_DELI_FEE() {
        return GOODS_DELI_FEE;
    }

    public void setGOODS_DELI_FEE(String gOODS_DELI_FEE) {
        GOODS_DELI_FEE = gOODS_DELI_FEE;
    }

    public String getGOODS_DELI_FEE_EACH_YN() {
        return GOODS_DELI_FEE_EACH_YN;
    }

    public void setGOODS_DELI_FEE_EACH_YN(String gOODS_DELI_FEE_EACH_YN) {
        GOODS_DELI_FEE_EACH_YN = gOODS_DELI_FEE_EACH_YN;
    }

    public String getGOODS_DISPLAY_YN() {
        return GOODS_DISPLAY_YN;
    }

    public void setGOODS_DISPLAY_YN(String gOODS_DISPLAY_YN) {
        GOODS_DISPLAY_YN = gOODS_DISPLAY_YN;
    }

    public String getGOODS_DT_DISPLAY() {
        return GOODS_DT_DISPLAY;
    }

    public void setGOODS_DT_DISPLAY(String gOODS_DT_DISPLAY) {
        GOODS_DT_DISPLAY = gOODS_DT_DISPLAY;
    }

    public String getGOODS_DISPLAY_ALWAYS_YN() {
        return GOODS_DISPLAY_ALWAYS_YN;
    }

    public void setGOODS_DISPLAY_ALWAYS_YN(String gOODS_DISPLAY_ALWAYS_YN) {
        GOODS_DISPLAY_ALWAYS_YN = gOODS_DISPLAY_ALWAYS_YN;
    }

    public String getGOODS_DT_EXPIRE_DISPLAY() {
        return GOODS_DT_EXPIRE_DISPLAY;
    }

    public void setGOODS_DT_EXPIRE_DISPLAY(String gOODS_DT_EXPIRE_DISPLAY) {
        GOODS_DT_EXPIRE_DISPLAY = gOODS_DT_EXPIRE_DISPLAY;
    }

    public String getGOODS_RGDT() {
        return GOODS_RGDT;
    }

    public void setGOODS_RGDT(String gOODS_RGDT) {
        GOODS_RGDT = gOODS_RGDT;
    }

    public String getGOODS_PROMOTION_NO() {
        return GOODS_PROMOTION_NO;
    }

    public void setGOODS_PROMOTION_NO(String gOODS_PROMOTION_NO) {
        GOODS_PROMOTION_NO = gOODS_PROMOTION_NO;
    }

    public String getGOODS_STOCK_TYPE() {
        return GOODS_STOCK_TYPE;
    }

    public void setGOODS_STOCK_TYPE(String gOODS_STOCK_TYPE) {
        GOODS_STOCK_TYPE = gOODS_STOCK_TYPE;
    }

    public String getGOODS_TEMP_YN() {
        return GOODS_TEMP_YN;
    }

    public void setGOODS_TEMP_YN(String gOODS_TEMP_YN) {
        GOODS_TEMP_YN = gOODS_TEMP_YN;
    }

    public ArrayList<String> getGOODS_IMAGES() {
        return GOODS_IMAGES;
    }

    public void setGOODS_IMAGES(ArrayList<String> gOODS_IMAGES) {
        GOODS_IMAGES = gOODS_IMAGES;
    }

    public ArrayList<OptionData> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<OptionData> options) {
        this.options = options;
    }

    /**
     * No file descriptors are written, so no content flags are returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the Parcel layout and must match readFromParcel line for line; a
        // mismatch shifts every later field, e.g. swapping GOODS_NAME and GOODS_PRICE_SELL would
        // read the price into the name.
        dest.writeString(GOODS_IDX);
        dest.writeString(GOODS_PTN_IDX);
        dest.writeString(GOODS_NAME);
        dest.writeString(GOODS_PRICE_SELL);
        dest.writeString(GOODS_PRICE_RETAIL);
        dest.writeString(GOODS_PTN_MNG_CODE);
        dest.writeString(GOODS_KEYWORD);
        dest.writeString(GOODS_DELI_DEFAULT_RULE_YN);
        dest.writeString(GOODS_DELI_FEE);
        dest.writeString(GOODS_DELI_FEE_EACH_YN);
        dest.writeString(GOODS_DISPLAY_YN);
        dest.writeString(GOODS_DT_DISPLAY);
        dest.writeString(GOODS_DISPLAY_ALWAYS_YN);
        dest.writeString(GOODS_DT_EXPIRE_DISPLAY);
        dest.writeString(GOODS_RGDT);
        dest.writeString(GOODS_PROMOTION_NO);
        dest.writeString(GOODS_STOCK_TYPE);
        dest.writeString(GOODS_TEMP_YN);
        // Paired with readStringList below, which fills an existing list rather than returning
        // one.
        dest.writeStringList(GOODS_IMAGES);
        // Options are written through OptionData's own parceling and read back with
        // OptionData.CREATOR.
        dest.writeTypedList(options);
    }

    /**
     * Android uses createFromParcel to unpack a GoodsData, for instance from an Intent extra or
     * Bundle, and newArray when a typed array is needed.
     */
    public static final Parcelable.Creator<GoodsData> CREATOR = new Parcelable.Creator<GoodsData>() {

        @Override
        public GoodsData createFromParcel(Parcel source) {
            return new GoodsData(source);
        }

        @Override
        public GoodsData[] newArray(int size) {
            return new GoodsData[size];
        }
    };

    /**
     * Called by CREATOR; all state comes from readFromParcel.
     */
    public GoodsData(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Both lists are created before reading because readStringList and readTypedList fill a
        // supplied list instead of returning one.
        GOODS_IMAGES = new ArrayList<String>();
        options = new ArrayList<OptionData>();
        // Strings are read back in the same order writeToParcel wrote them.
        GOODS_IDX = in.readString();
        GOODS_PTN_IDX = in.readString();
        GOODS_NAME = in.readString();
        GOODS_PRICE_SELL = in.readString();
        GOODS_PRICE_RETAIL = in.readString();
        GOODS_PTN_MNG_CODE = in.readString();
        GOODS_KEYWORD = in.readString();
        GOODS_DELI_DEFAULT_RULE_YN = in.readString();
        GOODS_DELI_FEE = in.readString();
        GOODS_DELI_FEE_EACH_YN = in.readString();
        GOODS_DISPLAY_YN = in.readString();
        GOODS_DT_DISPLAY = in.readString();
        GOODS_DISPLAY_ALWAYS_YN = in.readString();
        GOODS_DT_EXPIRE_DISPLAY = in.readString();
        GOODS_RGDT = in.readString();
        GOODS_PROMOTION_NO = in.readString();
        GOODS_STOCK_TYPE = in.readString();
        GOODS_TEMP_YN = in.readString();
        in.readStringList(GOODS_IMAGES);
        in.readTypedList(options, OptionData.CREATOR);
    }

}
