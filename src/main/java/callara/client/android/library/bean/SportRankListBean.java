/*
 * Ranking page with current score and rank; count defaults to 100.
 */
package callara.client.android.library.bean;

import java.util.List;

public class SportRankListBean {
    public int currentScore;
    public int currentRank;
    public int count = 100;
    public List<SportRankBean> sportsRanks;
}
