/*
 * Serializable record of one game entry: identity, display text, download fields, and integer
 * codes for type, status and UI layout. The int constants name values for the type, status and
 * uiType fields. getItemTypeName turns a private item code into a label.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class GameBean implements Serializable {
    private static final long serialVersionUID = 7480356091854294724L;
    public static final int TYPE_WEB_APP = 2;

    public static final int UI_TYPE_FINE_GAME_TYPE_VIEW = 1;
    public static final int UI_TYPE_DEFAUL_GAME_TYPE_VIEW = 2;
    public static final int UI_TYPE_FIND_GAME_ARROW_VIEW = 3;

    public static final int STATUS_DOWNLOADING = 1;

    public static final int STATUS_DOWNLOAD_PAUSE = 2;
    public static final int STATUS_DOWNLOAD_COMPLETE =3;
    public static final int STATUS_INSTALLED = 4;
    public static final int STATUS_WEB_APP = 5;
    public int downloadProgress;
    public String downloadUrl;
    public String packageName;
    public int status;
    public int type;
    public String url;
    public String packageMd5;
    public long id;
    public String icon;
    public String name;
    public String introduce;
    public int uiType;

    private int item;

    /**
     * Maps item 1 to "NEW" and 2 to "HOT"; any other value, including the default 0, gives an
     * empty string.
     */
    public String getItemTypeName() {
        if (item == 1){
            return "NEW";
        }
        if (item == 2){
            return "HOT";
        }
        return "";
    }
}
