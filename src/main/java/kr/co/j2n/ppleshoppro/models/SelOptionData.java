/*
 * Carries a chosen option's name, quantity and stock index as strings and implements Parcelable so
 * it can be passed between Android components. writeToParcel and readFromParcel must handle the
 * fields in the same order (name, quantity, stock index), or values land in the wrong fields.
 */
package kr.co.j2n.ppleshoppro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SelOptionData implements Parcelable {
	
	private String OPT_NAME;
	private String OPT_QUANTITY;
	private String OPT_STOCK_IDX;
	
	public SelOptionData(){
		
	}
	
	public String getOPT_NAME()
	{
		return OPT_NAME;
	}
	
	public void setOPT_NAME(String OPT_NAME)
	{
		this.OPT_NAME = OPT_NAME;
	}
	
	public String getOPT_QUANTITY()
	{
		return OPT_QUANTITY;
	}
	
	public void setOPT_QUANTITY(String OPT_QUANTITY)
	{
		this.OPT_QUANTITY = OPT_QUANTITY;
	}
	
	public String getOPT_STOCK_IDX()
	{
		return OPT_STOCK_IDX;
	}
	
	public void setOPT_STOCK_IDX(String OPT_STOCK_IDX)
	{
		this.OPT_STOCK_IDX = OPT_STOCK_IDX;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel; writeString accepts null, so unset fields come
		// back null.
		dest.writeString(OPT_NAME);
		dest.writeString(OPT_QUANTITY);
		dest.writeString(OPT_STOCK_IDX);
	}
	
	public SelOptionData(Parcel in) {
		readFromParcel(in);
	}
	 
	private void readFromParcel(Parcel in){
		OPT_NAME = in.readString();
		OPT_QUANTITY = in.readString();
		OPT_STOCK_IDX = in.readString();
	}
	
	/**
	 * Parcelable requires this creator for unmarshalling; newArray only allocates an array,
	 * leaving its slots null.
	 */
	public static final Parcelable.Creator<SelOptionData> CREATOR = new Parcelable.Creator<SelOptionData>() {
        @Override
        public SelOptionData createFromParcel(Parcel in) {
            return new SelOptionData(in);
        }

        @Override
        public SelOptionData[] newArray(int size) {
            return new SelOptionData[size];
        }
    };
}
