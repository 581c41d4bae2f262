/*
 * Holds one address entry: a zip code and two address strings, set once in the constructor, which
 * takes zip first, and read back only through getters.
 */
package kr.co.j2n.ppleshoppro.models;

public class AddressData {

	private String address;
	private String zip;
	private String new_address;
	
	public AddressData(String zip, String address, String new_address) {
		this.address = address;
		this.zip = zip;
		this.new_address = new_address;
	}
	
	public String getNewAddress(){
		return new_address;
	}

	public String getAddress(){
		return address;
	}
	
	public String getZipCode(){
		return zip;
	}
}
