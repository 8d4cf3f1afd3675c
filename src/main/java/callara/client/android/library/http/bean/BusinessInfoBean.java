/*
 * Describes a business with contact, media and location fields, and keeps a collect flag as an int
 * behind boolean accessors.
 */
package callara.client.android.library.http.bean;

import java.io.Serializable;
import java.util.List;

public class BusinessInfoBean implements Serializable {

    private static final long serialVersionUID = 4118688900189576462L;

    public long id;

    /**
     * Stored as a long; getLat divides it by one million to get degrees.
     */
    public long lat;
	
	public long lng;

    public String name;

    public String address;

    public String icon;

    public int isCollect;

    public List<String> images;

    public String introduce;
    
    public String tel;
    
    public String openTime;

    /**
     * Only the exact value 1 counts as collected, so 0, 2 or any other number reads false.
     */
    public boolean isCollect() {
        return isCollect == 1;
    }

    /**
     * Goes through setCollect, so an unexpected stored value such as 2 becomes 1 after one toggle.
     */
    public void toggleCollect() {
        if (isCollect()) {
            setCollect(false);
        } else {
            setCollect(true);
        }
    }

    public void setCollect(boolean isCollect) {
        if (isCollect) {
            this.isCollect = 1;
        } else {
            this.isCollect = 0;
        }
    }
    
    /**
     * Multiplying by 1.0f makes the division float arithmetic, which is then widened to double, so
     * the result has float precision.
     */
    public double getLat(){
    	return 1.0f*lat/1000000;
    }
    
    /**
     * Same rescaling as getLat: a stored lng of 120500000 yields 120.5.
     */
    public double getLng(){
    	return 1.0f*lng/1000000;
    }
}
