/*
 * Holds one order record and carries it between Android components as a Parcel. Setters and the
 * getters fill or read each field one at a time. The order's goods travel as a nested list of
 * OrderGoodsData. writeToParcel and readFromParcel must handle the fields in exactly the same
 * order, because a Parcel stores values by position and not by name. CREATOR is the entry point
 * Android uses to rebuild an instance, and it reads through the Parcel constructor.
 */
package kr.co.j2n.ppleshoppro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 주문내역 내용
 */
public class MypageOrderData implements Parcelable {
	
	/**
	 * Every order field is a String, including the amounts and the fields named as timestamps.
	 * Nothing in this class parses or checks them, so callers must do any number or date
	 * conversion themselves.
	 */
	private String ODB_IDX;
	private String ODB_RGDT_UNIX_TIMESTAMP;
	private String ODB_PAYMETHOD;
	private String ODB_DELI_FEE;
	private String ODB_PAY_AMOUNT;
	private String ODB_PAY_YN;
	private String ODB_PAYDT_UNIX_TIMESTAMP;
	private String ODB_SENDER_NAME;
	private String ODB_SENDER_EMAIL;
	private String ODB_SENDER_TEL;
	private String ODB_RECIEVER_NAME;
	private String ODB_RECIEVER_TEL;
	private String ODB_RECIEVER_POST1;
	private String ODB_RECIEVER_POST2;
	private String ODB_RECIEVER_ADDR;
	private String ODB_TITLE;
	private String ODB_MSG;
	/**
	 * This is null after the no-arg constructor until setOrderGoodsList is called. After a Parcel
	 * read it is a list that is never null. The setter stores the list passed in and the getter
	 * returns that same list, so changes a caller makes to it show up here.
	 */
	private ArrayList<OrderGoodsData> orderGoodsList;
	private String status;

	public String getODB_IDX() {
		return ODB_IDX;
	}
	public void setODB_IDX(String oDB_IDX) {
		ODB_IDX = oDB_IDX;
	}
	public String getODB_RGDT_UNIX_TIMESTAMP() {
		return ODB_RGDT_UNIX_TIMESTAMP;
	}
	public void setODB_RGDT_UNIX_TIMESTAMP(String oDB_RGDT_UNIX_TIMESTAMP) {
		ODB_RGDT_UNIX_TIMESTAMP = oDB_RGDT_UNIX_TIMESTAMP;
	}
	public String getODB_PAYMETHOD() {
		return ODB_PAYMETHOD;
	}
	public void setODB_PAYMETHOD(String oDB_PAYMETHOD) {
		ODB_PAYMETHOD = oDB_PAYMETHOD;
	}
	public String getODB_DELI_FEE() {
		return ODB_DELI_FEE;
	}
	public void setODB_DELI_FEE(String oDB_DELI_FEE) {
		ODB_DELI_FEE = oDB_DELI_FEE;
	}
	public String getODB_PAY_AMOUNT() {
		return ODB_PAY_AMOUNT;
	}
	public void setODB_PAY_AMOUNT(String oDB_PAY_AMOUNT) {
		ODB_PAY_AMOUNT = oDB_PAY_AMOUNT;
	}
	public String getODB_PAY_YN() {
		return ODB_PAY_YN;
	}
	public void setODB_PAY_YN(String oDB_PAY_YN) {
		ODB_PAY_YN = oDB_PAY_YN;
	}
	public String getODB_PAYDT_UNIX_TIMESTAMP() {
		return ODB_PAYDT_UNIX_TIMESTAMP;
	}
	public void setODB_PAYDT_UNIX_TIMESTAMP(String oDB_PAYDT_UNIX_TIMESTAMP) {
		ODB_PAYDT_UNIX_TIMESTAMP = oDB_PAYDT_UNIX_TIMESTAMP;
	}
	public String getODB_SENDER_NAME() {
		return ODB_SENDER_NAME;
	}
	public void setODB_SENDER_NAME(String oDB_SENDER_NAME) {
		ODB_SENDER_NAME = oDB_SENDER_NAME;
	}
	public String getODB_SENDER_EMAIL() {
		return ODB_SENDER_EMAIL;
	}
	public void setODB_SENDER_EMAIL(String oDB_SENDER_EMAIL) {
		ODB_SENDER_EMAIL = oDB_SENDER_EMAIL;
	}
	public String getODB_SENDER_TEL() {
		return ODB_SENDER_TEL;
	}
	public void setODB_SENDER_TEL(String oDB_SENDER_TEL) {
		ODB_SENDER_TEL = oDB_SENDER_TEL;
	}
	public String getODB_RECIEVER_NAME() {
		return ODB_RECIEVER_NAME;
	}
	public void setODB_RECIEVER_NAME(String oDB_RECIEVER_NAME) {
		ODB_RECIEVER_NAME = oDB_RECIEVER_NAME;
	}
	public String getODB_RECIEVER_TEL() {
		return ODB_RECIEVER_TEL;
	}
	public void setODB_RECIEVER_TEL(String oDB_RECIEVER_TEL) {
		ODB_RECIEVER_TEL = oDB_RECIEVER_TEL;
	}
	public String getODB_RECIEVER_POST1() {
		return ODB_RECIEVER_POST1;
	}
	public void setODB_RECIEVER_POST1(String oDB_RECIEVER_POST1) {
		ODB_RECIEVER_POST1 = oDB_RECIEVER_POST1;
	}
	public String getODB_RECIEVER_POST2() {
		return ODB_RECIEVER_POST2;
	}
	public void setODB_RECIEVER_POST2(String oDB_RECIEVER_POST2) {
		ODB_RECIEVER_POST2 = oDB_RECIEVER_POST2;
	}
	public String getODB_RECIEVER_ADDR() {
		return ODB_RECIEVER_ADDR;
	}
	public void setODB_RECIEVER_ADDR(String oDB_RECIEVER_ADDR) {
		ODB_RECIEVER_ADDR = oDB_RECIEVER_ADDR;
	}
	public String getODB_TITLE() {
		return ODB_TITLE;
	}
	public void setODB_TITLE(String oDB_TITLE) {
		ODB_TITLE = oDB_TITLE;
	}
	public String getODB_MSG() {
		return ODB_MSG;
	}
	public void setODB_MSG(String oDB_MSG) {
		ODB_MSG = oDB_MSG;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public ArrayList<OrderGoodsData> getOrderGoodsList() {
		return orderGoodsList;
	}
	public void setOrderGoodsList(ArrayList<OrderGoodsData> orderGoodsList) {
		this.orderGoodsList = orderGoodsList;
	}
	
	/**
	 * Leaves every field null so that the setters can fill the object in any order.
	 */
	public MypageOrderData() {
		
	}
	
	/**
	 * Only CREATOR calls this constructor. It fills the fields by reading them in the same order
	 * that writeToParcel wrote them.
	 */
	public MypageOrderData(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because the object holds only Strings and a list of Parcelables, with no file
		// descriptors.
		return 0;
	}

	/**
	 * Writes the 17 header Strings, then the goods list, then status. If a field is added to this
	 * method but not to readFromParcel, every later value shifts. For example, an extra String
	 * written after ODB_MSG would be read back as the list's element count.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ODB_IDX);
		dest.writeString(ODB_RGDT_UNIX_TIMESTAMP);
		dest.writeString(ODB_PAYMETHOD);
		dest.writeString(ODB_DELI_FEE);
		dest.writeString(ODB_PAY_AMOUNT);
		dest.writeString(ODB_PAY_YN);
		dest.writeString(ODB_PAYDT_UNIX_TIMESTAMP);
		dest.writeString(ODB_SENDER_NAME);
		dest.writeString(ODB_SENDER_EMAIL);
		dest.writeString(ODB_SENDER_TEL);
		dest.writeString(ODB_RECIEVER_NAME);
		dest.writeString(ODB_RECIEVER_TEL);
		dest.writeString(ODB_RECIEVER_POST1);
		dest.writeString(ODB_RECIEVER_POST2);
		dest.writeString(ODB_RECIEVER_ADDR);
		dest.writeString(ODB_TITLE);
		dest.writeString(ODB_MSG);
		// writeTypedList writes an element count and then calls OrderGoodsData.writeToParcel for
		// each element. Each item's fields therefore sit inline here, before status.
		dest.writeTypedList(orderGoodsList);
		dest.writeString(status);
	}
	
	private void readFromParcel(Parcel in) {
		// A fresh empty list is made before reading, so readTypedList has a target to fill and the
		// result is never null.
		orderGoodsList = new ArrayList<OrderGoodsData>();
		ODB_IDX = in.readString();
		ODB_RGDT_UNIX_TIMESTAMP = in.readString();
		ODB_PAYMETHOD = in.readString();
		ODB_DELI_FEE = in.readString();
		ODB_PAY_AMOUNT = in.readString();
		ODB_PAY_YN = in.readString();
		ODB_PAYDT_UNIX_TIMESTAMP = in.readString();
		ODB_SENDER_NAME = in.readString();
		ODB_SENDER_EMAIL = in.readString();
		ODB_SENDER_TEL = in.readString();
		ODB_RECIEVER_NAME = in.readString();
		ODB_RECIEVER_TEL = in.readString();
		ODB_RECIEVER_POST1 = in.readString();
		ODB_RECIEVER_POST2 = in.readString();
		ODB_RECIEVER_ADDR = in.readString();
		ODB_TITLE = in.readString();
		ODB_MSG = in.readString();
		// Each element is rebuilt with OrderGoodsData.CREATOR. status can only be read correctly
		// if every item consumed exactly the values it wrote.
		in.readTypedList(orderGoodsList, OrderGoodsData.CREATOR);
		status = in.readString();		
	}
	
	/**
	 * The Parcelable contract requires this static field. createFromParcel rebuilds one order, and
	 * newArray sizes arrays for typed-array reads.
	 */
	public static final Parcelable.Creator<MypageOrderData> CREATOR = new Parcelable.Creator<MypageOrderData>() {
		public MypageOrderData createFromParcel(Parcel in) {
			return new MypageOrderData(in);
		}

		public MypageOrderData[] newArray(int size) {
			return new MypageOrderData[size];
		}
	};
}
