/*
 * Holds one pet's notice history: finish times, last and next times, interval days, type, and
 * immune stage and brand.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class PetNoticeHistoryBean implements Serializable {
    private static final long serialVersionUID = -1708190263549367871L;

    public long agoFinishTime;
    public long lastFinishTime;
    public long lastTime;
    public long nextTime;
    public int noticeDay;
    public int type;
    public int immuneStage;
    public int immuneBrand;
    public long petId;
}
