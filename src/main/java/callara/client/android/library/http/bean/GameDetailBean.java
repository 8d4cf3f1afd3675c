/*
 * Holds game details, including download progress, a download URL, package name and package
 * checksum.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class GameDetailBean {

	public long id;
	public String icon;
	public String name;
	public int type;
	public String url;
	public String content;
	public int status;
    public String introduce;
	public String size;
	public String banner;
	public List<String> imageUrls;
	public int item;
	public String packageName;
    public int downloadProgress;
    public String downloadUrl;
    public String packageMd5;

	/**
	 * Only type 1 returns true; every other value, including the default 0, returns false.
	 */
	public boolean isFindGame() {
		return type == 1;
	}

}
