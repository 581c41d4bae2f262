/*
 * Holds one ordered goods item as 11 Strings and can be sent as a Parcel. MypageOrderData writes a
 * list of these with writeTypedList and reads them back through CREATOR, so each item's fields sit
 * inline inside the order's Parcel. For that reason, writeToParcel and readFromParcel must keep
 * the same field order, or every value read after the item is misplaced, including the order's
 * status.
 */
package kr.co.j2n.ppleshoppro.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 주문 상품 내용
 */
public class OrderGoodsData implements Parcelable {
	
	private String ODS_IDX;
	private String ODS_GOODS_IDX;
	private String ODS_GOODS_TEXT;
	/**
	 * Price and quantity are kept as Strings, and nothing here checks that ODS_TOTAL_PRICE relates
	 * to ODS_UNIT_PRICE and ODS_QUANTITY. Any arithmetic happens in the caller after it parses
	 * these values.
	 */
	private String ODS_UNIT_PRICE;
	private String ODS_TOTAL_PRICE;
	private String ODS_QUANTITY;
	private String ODS_CANCEL_YN;
	private String ODS_DELI_STAT;
	private String ODS_CANCEL_REQ_YN;
	private String ODS_OPT;
	private String GOODS_IMAGE;//상품 이미지URL
	
	
	public String getODS_IDX() {
		return ODS_IDX;
	}
	public void setODS_IDX(String oDS_IDX) {
		ODS_IDX = oDS_IDX;
	}
	public String getODS_GOODS_IDX() {
		return ODS_GOODS_IDX;
	}
	public void setODS_GOODS_IDX(String oDS_GOODS_IDX) {
		ODS_GOODS_IDX = oDS_GOODS_IDX;
	}
	public String getODS_GOODS_TEXT() {
		return ODS_GOODS_TEXT;
	}
	public void setODS_GOODS_TEXT(String oDS_GOODS_TEXT) {
		ODS_GOODS_TEXT = oDS_GOODS_TEXT;
	}
	public String getODS_UNIT_PRICE() {
		return ODS_UNIT_PRICE;
	}
	public void setODS_UNIT_PRICE(String oDS_UNIT_PRICE) {
		ODS_UNIT_PRICE = oDS_UNIT_PRICE;
	}
	public String getODS_TOTAL_PRICE() {
		return ODS_TOTAL_PRICE;
	}
	public void setODS_TOTAL_PRICE(String oDS_TOTAL_PRICE) {
		ODS_TOTAL_PRICE = oDS_TOTAL_PRICE;
	}
	public String getODS_QUANTITY() {
		return ODS_QUANTITY;
	}
	public void setODS_QUANTITY(String oDS_QUANTITY) {
		ODS_QUANTITY = oDS_QUANTITY;
	}
	public String getODS_CANCEL_YN() {
		return ODS_CANCEL_YN;
	}
	public void setODS_CANCEL_YN(String oDS_CANCEL_YN) {
		ODS_CANCEL_YN = oDS_CANCEL_YN;
	}
	public String getODS_DELI_STAT() {
		return ODS_DELI_STAT;
	}
	public void setODS_DELI_STAT(String oDS_DELI_STAT) {
		ODS_DELI_STAT = oDS_DELI_STAT;
	}
	public String getODS_CANCEL_REQ_YN() {
		return ODS_CANCEL_REQ_YN;
	}
	public void setODS_CANCEL_REQ_YN(String oDS_CANCEL_REQ_YN) {
		ODS_CANCEL_REQ_YN = oDS_CANCEL_REQ_YN;
	}
	public String getODS_OPT() {
		return ODS_OPT;
	}
	public void setODS_OPT(String oDS_OPT) {
		ODS_OPT = oDS_OPT;
	}
	public String getGOODS_IMAGE() {
		return GOODS_IMAGE;
	}
	public void setGOODS_IMAGE(String gOODS_IMAGE) {
		GOODS_IMAGE = gOODS_IMAGE;
	}
	/**
	 * Leaves all 11 fields null for filling through the setters.
	 */
	public OrderGoodsData() {
		
	}
	
	public OrderGoodsData(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the 11 Strings from ODS_IDX to GOODS_IMAGE. readFromParcel reads the same 11 in the
	 * same order. Adding a field to only one of the two methods shifts each later value by one
	 * position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ODS_IDX);
		dest.writeString(ODS_GOODS_IDX);
		dest.writeString(ODS_GOODS_TEXT);
		dest.writeString(ODS_UNIT_PRICE);
		dest.writeString(ODS_TOTAL_PRICE);
		dest.writeString(ODS_QUANTITY);
		dest.writeString(ODS_CANCEL_YN);
		dest.writeString(ODS_DELI_STAT);
		dest.writeString(ODS_CANCEL_REQ_YN);
		dest.writeString(ODS_OPT);
		dest.writeString(GOODS_IMAGE);
	}
	
	/**
	 * Reads exactly 11 values. This lets the caller's readTypedList continue at the next item, or
	 * at the order's status, in the right place.
	 */
	private void readFromParcel(Parcel in) {
		ODS_IDX = in.readString();
		ODS_GOODS_IDX = in.readString();
		ODS_GOODS_TEXT = in.readString();
		ODS_UNIT_PRICE = in.readString();
		ODS_TOTAL_PRICE = in.readString();
		ODS_QUANTITY = in.readString();
		ODS_CANCEL_YN = in.readString();
		ODS_DELI_STAT = in.readString();
		ODS_CANCEL_REQ_YN = in.readString();
		ODS_OPT = in.readString();
		GOODS_IMAGE = in.readString();	
	}
		
	/**
	 * MypageOrderData.readFromParcel passes this creator to readTypedList, which calls
	 * createFromParcel once per written element.
	 */
	public static final Parcelable.Creator<OrderGoodsData> CREATOR = new Parcelable.Creator<OrderGoodsData>() {
		public OrderGoodsData createFromParcel(Parcel in) {
			return new OrderGoodsData(in);
		}
	
		public OrderGoodsData[] newArray(int size) {
			return new OrderGoodsData[size];
		}
	};

}
