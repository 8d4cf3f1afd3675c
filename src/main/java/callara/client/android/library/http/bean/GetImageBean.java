/*
 * Paged list of Media entries in medias, with inherited time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.entity.Media;

import java.util.List;

public class GetImageBean extends BasePageBean{
	public List<Media> medias;
}
