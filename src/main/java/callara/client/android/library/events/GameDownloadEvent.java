/*
 * Attaches the downloaded game's bean; the inherited task, folder and error fields stay default
 * until assigned.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.GameBean;

/**
 * 游戏下载完成
 */
public class GameDownloadEvent extends DownloadEvent {
    public GameBean mGameBean;

    public GameDownloadEvent(GameBean gameBean) {
        this.mGameBean = gameBean;
    }
}
