/*
 * Describes one product option node and can be sent as a Parcel. An option can hold a list of
 * further options in VAL and a single nested option in VAL_CHILD, so one instance can be the root
 * of a tree. Parceling walks that tree recursively: writeToParcel and readFromParcel handle the 13
 * Strings, qty, VAL and VAL_CHILD in the same fixed order at every level. qty is the only field
 * that is not a String.
 */
package kr.co.j2n.ppleshoppro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 상품 옵션 내용
 */
public class OptionData implements Parcelable {
	
	private String OPT_IDX;
	private String OPT_PTN_IDX;
	private String OPT_GOODS_IDX;
	private String OPT_REF_OPT_IDX;
	private String OPT_ESSENTIAL_YN;
	private String OPT_KEY_OR_VAL;
	private String OPT_TEXT;
	private String OPT_END_OF_LEAF_YN;
	private String OPT_PRICE_DEPENDENCY_YN; 
	private String STCK_IDX; 
	private String STCK_UNLIMIT_AMOUNT_YN; 
	private String STCK_AMOUNT; 
	private String STCK_PRICE_PER_ADD; 
	/**
	 * VAL and VAL_CHILD make the type recursive. Each nested OptionData is parceled with its own
	 * VAL and VAL_CHILD, so the write depth equals the nesting depth. An option must not contain
	 * itself anywhere below itself, otherwise writing never reaches an end.
	 */
	private ArrayList<OptionData> VAL; 
	private OptionData VAL_CHILD; 
	
	/**
	 * qty starts at 0 for a new instance and is carried through the Parcel as an int. The stock
	 * fields next to it stay Strings.
	 */
	private int qty;//옵션 선택한 수량

	public String getOPT_IDX() {
		return OPT_IDX;
	}

	public void setOPT_IDX(String oPT_IDX) {
		OPT_IDX = oPT_IDX;
	}

	public String getOPT_PTN_IDX() {
		return OPT_PTN_IDX;
	}

	public void setOPT_PTN_IDX(String oPT_PTN_IDX) {
		OPT_PTN_IDX = oPT_PTN_IDX;
	}

	public String getOPT_GOODS_IDX() {
		return OPT_GOODS_IDX;
	}

	public void setOPT_GOODS_IDX(String oPT_GOODS_IDX) {
		OPT_GOODS_IDX = oPT_GOODS_IDX;
	}

	public String getOPT_REF_OPT_IDX() {
		return OPT_REF_OPT_IDX;
	}

	public void setOPT_REF_OPT_IDX(String oPT_REF_OPT_IDX) {
		OPT_REF_OPT_IDX = oPT_REF_OPT_IDX;
	}

	public String getOPT_ESSENTIAL_YN() {
		return OPT_ESSENTIAL_YN;
	}

	public void setOPT_ESSENTIAL_YN(String oPT_ESSENTIAL_YN) {
		OPT_ESSENTIAL_YN = oPT_ESSENTIAL_YN;
	}

	public String getOPT_KEY_OR_VAL() {
		return OPT_KEY_OR_VAL;
	}

	public void setOPT_KEY_OR_VAL(String oPT_KEY_OR_VAL) {
		OPT_KEY_OR_VAL = oPT_KEY_OR_VAL;
	}

	public String getOPT_TEXT() {
		return OPT_TEXT;
	}

	public void setOPT_TEXT(String oPT_TEXT) {
		OPT_TEXT = oPT_TEXT;
	}

	public String getOPT_END_OF_LEAF_YN() {
		return OPT_END_OF_LEAF_YN;
	}

	public void setOPT_END_OF_LEAF_YN(String oPT_END_OF_LEAF_YN) {
		OPT_END_OF_LEAF_YN = oPT_END_OF_LEAF_YN;
	}

	public String getOPT_PRICE_DEPENDENCY_YN() {
		return OPT_PRICE_DEPENDENCY_YN;
	}

	public void setOPT_PRICE_DEPENDENCY_YN(String oPT_PRICE_DEPENDENCY_YN) {
		OPT_PRICE_DEPENDENCY_YN = oPT_PRICE_DEPENDENCY_YN;
	}

	public ArrayList<OptionData> getVAL() {
		return VAL;
	}

	public void setVAL(ArrayList<OptionData> vAL) {
		VAL = vAL;
	}

	public OptionData getVAL_CHILD() {
		return VAL_CHILD;
	}

	public void setVAL_CHILD(OptionData vAL_CHILD) {
		VAL_CHILD = vAL_CHILD;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getSTCK_IDX() {
		return STCK_IDX;
	}

	public void setSTCK_IDX(String sTCK_IDX) {
		STCK_IDX = sTCK_IDX;
	}

	public String getSTCK_UNLIMIT_AMOUNT_YN() {
		return STCK_UNLIMIT_AMOUNT_YN;
	}

	public void setSTCK_UNLIMIT_AMOUNT_YN(String sTCK_UNLIMIT_AMOUNT_YN) {
		STCK_UNLIMIT_AMOUNT_YN = sTCK_UNLIMIT_AMOUNT_YN;
	}

	public String getSTCK_AMOUNT() {
		return STCK_AMOUNT;
	}

	public void setSTCK_AMOUNT(String sTCK_AMOUNT) {
		STCK_AMOUNT = sTCK_AMOUNT;
	}

	public String getSTCK_PRICE_PER_ADD() {
		return STCK_PRICE_PER_ADD;
	}

	public void setSTCK_PRICE_PER_ADD(String sTCK_PRICE_PER_ADD) {
		STCK_PRICE_PER_ADD = sTCK_PRICE_PER_ADD;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(OPT_IDX);
		dest.writeString(OPT_PTN_IDX);
		dest.writeString(OPT_GOODS_IDX);
		dest.writeString(OPT_REF_OPT_IDX);
		dest.writeString(OPT_ESSENTIAL_YN);
		dest.writeString(OPT_KEY_OR_VAL);
		dest.writeString(OPT_TEXT);
		dest.writeString(OPT_END_OF_LEAF_YN);
		dest.writeString(OPT_PRICE_DEPENDENCY_YN);
		dest.writeString(STCK_IDX);
		dest.writeString(STCK_UNLIMIT_AMOUNT_YN);
		dest.writeString(STCK_AMOUNT);
		dest.writeString(STCK_PRICE_PER_ADD);
		dest.writeInt(qty);
		// Writes a count and then each element through OptionData.writeToParcel. This is the first
		// point of recursion.
		dest.writeTypedList(VAL);
		// writeParcelable writes the class name before the contents so the reader can find the
		// matching CREATOR. A null VAL_CHILD is written as null and comes back as null. The flag
		// is handed to the child's writeToParcel, which does not use flags.
		dest.writeParcelable(VAL_CHILD, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	/**
	 * Leaves every String and both nested fields null and qty at 0, for filling through the
	 * setters.
	 */
	public OptionData() {
		
	}
	
	public OptionData(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads back in writeToParcel's order: 13 Strings, qty, VAL, then VAL_CHILD. Changing the
	 * order in only one of the two methods misreads every later value, including the values of
	 * every nested option.
	 */
	private void readFromParcel(Parcel in) {
		
		// A fresh empty list is made before reading, so VAL is never null after a Parcel read,
		// even where the sender's VAL was null.
		VAL = new ArrayList<OptionData>();
		
		OPT_IDX = in.readString();
		OPT_PTN_IDX = in.readString();
		OPT_GOODS_IDX = in.readString();
		OPT_REF_OPT_IDX = in.readString();
		OPT_ESSENTIAL_YN = in.readString();
		OPT_KEY_OR_VAL = in.readString();
		OPT_TEXT = in.readString();
		OPT_END_OF_LEAF_YN = in.readString();
		OPT_PRICE_DEPENDENCY_YN = in.readString();
		STCK_IDX = in.readString();
		STCK_UNLIMIT_AMOUNT_YN = in.readString();
		STCK_AMOUNT = in.readString();
		STCK_PRICE_PER_ADD = in.readString();
		qty = in.readInt();
		in.readTypedList(VAL, OptionData.CREATOR);
		// The OptionData class loader lets readParcelable resolve the class name written for
		// VAL_CHILD.
		VAL_CHILD = in.readParcelable(OptionData.class.getClassLoader());
	}


	/**
	 * The Parcelable contract requires this field. readFromParcel also uses it for the elements of
	 * VAL, so one creator rebuilds every level of the tree.
	 */
	public static final Parcelable.Creator<OptionData> CREATOR = new Parcelable.Creator<OptionData>() {
		public OptionData createFromParcel(Parcel in) {
			return new OptionData(in);
		}

		public OptionData[] newArray(int size) {
			return new OptionData[size];
		}
	};
	
	
}
