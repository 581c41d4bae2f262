/*
 * Holds one delivery address as five Strings and can be sent as a Parcel. There are no setters, so
 * a value can only be set by the five-argument constructor or by reading a Parcel. Fields are
 * written and read in the order seq, name, phone, address, zip.
 */
package kr.co.j2n.ppleshoppro.models;

import android.os.Parcel;
import android.os.Parcelable;

//배송지 정보
public class OrderAddressData implements Parcelable {

	private String seq;
	private String name;
	private String phone;
	private String address;
	private String zip;

	public OrderAddressData(String seq, String name, String phone, String address, String zip) {

		this.seq = seq;
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.zip = zip;
	}

	public String getSeq() {
		return seq;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Returns the zip field. The getter name differs from the field name.
	 */
	public String getZipCode() {
		return zip;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order must match readFromParcel exactly. Swapping two writes here would swap those two
	 * values in the rebuilt object.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(seq);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(address);
		dest.writeString(zip);
	}

	public OrderAddressData(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		seq = in.readString();
		name = in.readString();
		phone = in.readString();
		address = in.readString();
		zip = in.readString();
	}


	public static final Creator<OrderAddressData> CREATOR
			= new Creator<OrderAddressData>() {
		public OrderAddressData createFromParcel(Parcel in) {
			return new OrderAddressData(in);
		}

		public OrderAddressData[] newArray(int size) {
			return new OrderAddressData[size];
		}
	};
}
