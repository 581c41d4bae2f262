/*
 * Gathers the sign-up fields as plain strings and makes them Parcelable, so the whole object can
 * travel in an Intent extra between screens. writeToParcel and the Parcel constructor form a pair:
 * the five strings go out and come back in one fixed order.
 */
package kr.co.j2n.ppleshoppro.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the join steps collect, handed from step to step as the "user_data" extra.
 */
public class UserRegistrationData implements Parcelable {

	private String phoneNumber;
	private String email;
	private String password;
	private String password2;
	private String name;

	public UserRegistrationData() {

	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in UserRegistrationData(Parcel). Adding or swapping a
		// field on one side only shifts every later value into the wrong field.
		dest.writeString(phoneNumber);
		dest.writeString(email);
		dest.writeString(password);
		dest.writeString(password2);
		dest.writeString(name);
	}

	public UserRegistrationData(Parcel in) {
		phoneNumber = in.readString();
		email = in.readString();
		password = in.readString();
		password2 = in.readString();
		name = in.readString();
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild the object on the
	 * receiving side.
	 */
	public static final Parcelable.Creator<UserRegistrationData> CREATOR = new Parcelable.Creator<UserRegistrationData>() {
		@Override
		public UserRegistrationData createFromParcel(Parcel in) {
			return new UserRegistrationData(in);
		}

		@Override
		public UserRegistrationData[] newArray(int size) {
			return new UserRegistrationData[size];
		}
	};
}
