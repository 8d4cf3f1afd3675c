/*
 * Serializable mall section holding a layout type to match against the TYPE_ constants and title
 * and subtitle text with show flags. It also holds a color, start and end times, and the
 * MallScenes tiles it contains. getSpeNum derives a number from the private speType.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class MallScenesBean implements Serializable {
    private static final long serialVersionUID = -2468696757129718702L;
    public static final int TYPE_FOUR = 1;
    public static final int TYPE_THREE = 2;
    public static final int TYPE_TWO = 3;
    public static final int TYPE_THREE_HORIZONTAL= 4;
    public static final int TYPE_FIVE = 6;
    public static final int TYPE_LIST = 7;
    public static final int TYPE_SIX = 8;

    /**
     * These values do not follow tile counts: TYPE_ONE is 5 and TYPE_FIVE is 6, so always compare
     * against the constant.
     */
    public static final int TYPE_ONE = 5;

    public int type;
    public int timeStateType;
    public int titleIsShow; //1显示 2不显示
    public int subTitleIsShow; //1显示 2不显示
    public String title;
    public String subTitle;
    public String subUrl;
    public int subUrlOpenType;
    public List<MallScenes> scenes;
    public String color;
    public long startTime;
    public long endTime;
    private int speType; //0折扣 1秒杀
    public String speColor;
    public int modelId;

    /**
     * speType 0 gives 20, 1 gives 1, and any other value gives 0.
     */
    public int getSpeNum() {
        switch (speType) {
            case 0:
                return 20;
            case 1:
                return 1;
            default:
                return 0;
        }
    }
}
