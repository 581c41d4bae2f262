/*
 * Mutable holder of nine string fields and a list of SelOptionData, with a getter and setter for
 * each, that can be written to and rebuilt from an Android Parcel. Because a Parcel carries no
 * field names, writeToParcel and readFromParcel must walk the fields in one shared order, and
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package kr.co.j2n.ppleshoppro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CartData implements Parcelable {

    private String CART_IDX;
    private String CART_GOODS_IDX;
    private String CART_QNTT;
    private String GOODS_NAME;
    private String GOODS_PRICE_RETAIL;
    private String GOODS_PRICE_PURCHASING;
    private String GOODS_DELI_FEE;
    private String CART_RGDT;
    private String GOODS_IMAGES;
    /**
     * Null on an instance built with the no-argument constructor; an instance rebuilt from a
     * Parcel always has a list, since readFromParcel creates one before reading.
     */
    private ArrayList<SelOptionData> GOODS_OPTION;

    /**
     * Every field starts null; values come in through the setters.
     */
    public CartData() {
    }

    public String getCART_IDX() {
        return CART_IDX;
    }

    public void setCART_IDX(String cART_IDX) {
        CART_IDX = cART_IDX;
    }

    public String getCART_GOODS_IDX() {
        return CART_GOODS_IDX;
    }

    public void setCART_GOODS_IDX(String cART_GOODS_IDX) {
        CART_GOODS_IDX = cART_GOODS_IDX;
    }

    public String getCART_QNTT() {
        return CART_QNTT;
    }

    public void setCART_QNTT(String cART_QNTT) {
        CART_QNTT = cART_QNTT;
    }

    public String getGOODS_NAME() {
        return GOODS_NAME;
    }

    public void setGOODS_NAME(String gOODS_NAME) {
        GOODS_NAME = gOODS_NAME;
    }

    public String getGOODS_PRICE_RETAIL() {
        return GOODS_PRICE_RETAIL;
    }

    public void setGOODS_PRICE_RETAIL(String gOODS_PRICE_RETAIL) {
        GOODS_PRICE_RETAIL = gOODS_PRICE_RETAIL;
    }

    public String getGOODS_PRICE_PURCHASING() {
        return GOODS_PRICE_PURCHASING;
    }

    public void setGOODS_PRICE_PURCHASING(String gOODS_PRICE_PURCHASING) {
        GOODS_PRICE_PURCHASING = gOODS_PRICE_PURCHASING;
    }

    public String getGOODS_DELI_FEE() {
        return GOODS_DELI_FEE;
    }

    public void setGOODS_DELI_FEE(String gOODS_DELI_FEE) {
        GOODS_DELI_FEE = gOODS_DELI_FEE;
    }

    public String getCART_RGDT() {
        return CART_RGDT;
    }

    public void setCART_RGDT(String cART_RGDT) {
        CART_RGDT = cART_RGDT;
    }

    public String getGOODS_IMAGES() {
        return GOODS_IMAGES;
    }

    public void setGOODS_IMAGES(String gOODS_IMAGES) {
        GOODS_IMAGES = gOODS_IMAGES;
    }

    public ArrayList<SelOptionData> getGOODS_OPTION() {
        return GOODS_OPTION;
    }

    public void setGOODS_OPTION(ArrayList<SelOptionData> gOODS_OPTION) {
        GOODS_OPTION = gOODS_OPTION;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the Parcel layout: readFromParcel reads the same fields in exactly this
        // sequence, so adding or moving a field means changing both methods together.
        dest.writeString(CART_IDX);
        dest.writeString(CART_GOODS_IDX);
        dest.writeString(CART_QNTT);
        dest.writeString(GOODS_NAME);
        dest.writeString(GOODS_PRICE_RETAIL);
        dest.writeString(GOODS_PRICE_PURCHASING);
        dest.writeString(GOODS_DELI_FEE);
        dest.writeString(CART_RGDT);
        dest.writeString(GOODS_IMAGES);
        // Each option is written through SelOptionData's own parceling and read back with
        // SelOptionData.CREATOR.
        dest.writeTypedList(GOODS_OPTION);
    }

    /**
     * Android uses createFromParcel to rebuild a CartData, for instance from an Intent extra or
     * Bundle, and newArray when a typed array is needed.
     */
    public static final Parcelable.Creator<CartData> CREATOR = new Parcelable.Creator<CartData>() {

        @Override
        public CartData createFromParcel(Parcel source) {
            return new CartData(source);
        }

        @Override
        public CartData[] newArray(int size) {
            return new CartData[size];
        }
    };

    /**
     * Called by CREATOR; all state comes from readFromParcel.
     */
    public CartData(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // The list is created first because readTypedList fills a supplied list instead of
        // returning a new one.
        GOODS_OPTION = new ArrayList<SelOptionData>();
        CART_IDX = in.readString();
        CART_GOODS_IDX = in.readString();
        CART_QNTT = in.readString();
        GOODS_NAME = in.readString();
        GOODS_PRICE_RETAIL = in.readString();
        GOODS_PRICE_PURCHASING = in.readString();
        GOODS_DELI_FEE = in.readString();
        CART_RGDT = in.readString();
        GOODS_IMAGES = in.readString();
        in.readTypedList(GOODS_OPTION, SelOptionData.CREATOR);
    }
}
