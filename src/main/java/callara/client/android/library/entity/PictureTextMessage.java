/*
 * Picture-and-text message body: a headline image, its size string and a list of articles.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.PictureTextInfoBean;

import java.util.List;

public class PictureTextMessage {
    //头条图
    public String image;
    //头条图片尺寸
    public String size;
    //图文咨询列表
    public List<PictureTextInfoBean> articles;
}
