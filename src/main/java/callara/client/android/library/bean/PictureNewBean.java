/*
 * Holds one picture of a multi-image news item: id, caption text and image.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class PictureNewBean implements Serializable {
	private static final long serialVersionUID = -8204684087823691070L;

	public long id;
	public String content;
	public String image;
}
