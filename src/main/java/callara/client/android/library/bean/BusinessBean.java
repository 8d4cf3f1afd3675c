/*
 * Serializable business entry with address, category and distance; coordinates are stored as
 * scaled integers.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class BusinessBean implements Serializable {
	private static final long serialVersionUID = -3531225201242853819L;
	
	public long id;
	public String name;
	public String icon;
	public String address;
	public String categoryDesc;
	/**
	 * Defaults to -1 when no distance is assigned.
	 */
	public int distance = -1;
	private long lat;
	private long lng;
	
	/**
	 * Stored as degrees times one million, so 31230000 yields about 31.23.
	 */
	public double getLat() {
		return (float)lat / 1000000;
	}
	
	public double getLng() {
		return (float)lng / 1000000;
	}
}
