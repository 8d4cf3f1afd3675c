package callara.client.android.library.entity;

import java.util.List;

/**
 * 消息气泡信息
 */
public class Bubble {
    // 气泡id
    public long id;
    // 气泡内容文本颜色
    public String textColor;
    // 气泡描边颜色
    public String strokeColor;
    // 气泡描边宽度
    public int strokeWidth;
    // 气泡内容文本外侧空白区域
    public List<Integer> edgeInsets;
    // 气泡icon名称
    public String iconName;
    // 默认气泡icon名称
    public String defaultIconName;
    // 气泡几种icon是否已下载
    public boolean downloadIcon;
    // 气泡是否下载
    public int isDownload;
    // 气泡表现内容
    public String content;
}
