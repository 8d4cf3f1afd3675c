/*
 * Serializable delivery address. Its default flag is a private int that only isDefaultAddress and
 * setDefaultAddress reach. True maps to 1 and false to 0, and any other stored value reads as
 * false.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class DeliveryAddressBean implements Serializable {
	private static final long serialVersionUID = -5924173515838534002L;
	
	public String name;
	public String mobile;
	public String area;
	public String address;
	public int cityId;
	public long id;
	private int isDefault;
	public String post;
	
	public boolean isDefaultAddress() {
		return isDefault == 1;
	}
	
	public void setDefaultAddress(boolean defaultAddress) {
		if (defaultAddress) {
			isDefault = 1;
		} else {
			isDefault = 0;
		}
	}
}
