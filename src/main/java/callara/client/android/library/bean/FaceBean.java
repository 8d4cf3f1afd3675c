/*
 * Serializable sticker pack entry with images, a download link, author details and a price. status
 * 1 means free and 2 priced; buyStatus 1 means not bought and 2 bought.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class FaceBean implements Serializable {
	private static final long serialVersionUID = 4077191132688141465L;
	
	public long id;
	public String name;
	public String icon;
	public String image;
	public String content;
	public String downloadUrl;
	public int type;
	public int status; // 1免费 2价格
	public int gold;
	public int download;
	public int buyStatus; // 1未购买 2已购买
	public long buyTime;
	public int oldGold;
	public String authorName;
	public String authorIcon;
	public String authorContent;
}
