/*
 * Serializable holder for a single converted human age value.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * 转化人的年龄bean
 */
public class AgeConvertBean implements Serializable {

	private static final long serialVersionUID = -1010933070023483379L;
	
	public int humanAge;

}
