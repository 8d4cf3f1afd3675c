/*
 * Plain data holder for one task record, with getters and setters for its nine fields and two
 * helpers. getIdValue turns the nullable row key into a primitive. toJsonString exports the object
 * through a Gson that keeps only @Expose fields, writes nulls and pretty-prints. Because every
 * field here is exposed, the JSON contains all nine, with an unset _id written as null.
 */
package callara.client.android.library.db.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class TaskModel {
    @Expose
    private Long _id;
    @Expose
    private long taskId;
    @Expose
    private String icon;
    @Expose
    private int taskType;
    @Expose
    private String taskName;
    @Expose
    private int coinCount;
    @Expose
    private int limitCount;
    @Expose
    private int finishCount;
    @Expose
    private String helpUrl;

    public TaskModel() {
    }

    public TaskModel(Long _id) {
        this._id = _id;
    }

    /**
     * Fills every field in one call, with arguments in field declaration order.
     */
    public TaskModel(Long _id, long taskId, String icon, int taskType, String taskName, int coinCount, int limitCount, int finishCount,
                     String helpUrl) {
        this._id = _id;
        this.taskId = taskId;
        this.icon = icon;
        this.taskType = taskType;
        this.taskName = taskName;
        this.coinCount = coinCount;
        this.limitCount = limitCount;
        this.finishCount = finishCount;
        this.helpUrl = helpUrl;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getTaskId() {
        return this.taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTaskType() {
        return this.taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getCoinCount() {
        return this.coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public int getLimitCount() {
        return this.limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public int getFinishCount() {
        return this.finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public String getHelpUrl() {
        return this.helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    /**
     * Returns -1 while _id is null, so callers can check for an unsaved task without unboxing.
     */
    public long getIdValue() {
        if (_id == null) {
            return -1;
        }
        return _id.longValue();
    }

    public String toJsonString() {
        return getGson().toJson(this);
    }

    /**
     * A new Gson is built on each call. The builder options match MessageModel's, so both models
     * serialize the same way.
     */
    private Gson getGson() {
        return new GsonBuilder()
                // 不导出实体中没有用@Expose注解的属性
                .excludeFieldsWithoutExposeAnnotation()
                // 输出Null值的属性
                .serializeNulls()
                // 格式化输出
                .setPrettyPrinting()
                .create();
    }

}
