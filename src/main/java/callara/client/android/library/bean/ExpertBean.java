/*
 * Serializable expert profile with title, specialty and company text.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class ExpertBean implements Serializable {
	private static final long serialVersionUID = 8695670201307117786L;
	
	public long uid;
	public String name;
	public String icon;
	public String introduction;
	public String specialty;
	public String title;
	public String companyIntroduction;
	public String companyName;
	public int gender;

	/**
	 * Gender code 1 gives true; any other code, including 0, gives false.
	 */
	public boolean isBoy() {
		return gender == 1;
	}
}
