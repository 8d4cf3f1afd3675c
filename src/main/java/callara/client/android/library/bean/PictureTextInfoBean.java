/*
 * Holds a picture-and-text link: title, icon, URL and the open type to use.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class PictureTextInfoBean implements Serializable{
	private static final long serialVersionUID = -3048235374292396915L;
	
	public int openType;
	public String title;
	public String icon;
	public String url;
}
