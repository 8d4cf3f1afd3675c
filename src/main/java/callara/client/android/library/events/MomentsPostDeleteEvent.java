/*
 * Identifies the deleted post by its parent moments id and its own post id.
 */
package callara.client.android.library.events;

/**
 * 同城萌聚帖子删除
 */
public class MomentsPostDeleteEvent {
    public long momentsId;
    public long momentsPostId;
    public MomentsPostDeleteEvent(long momentsId, long momentsPostId) {
        this.momentsId = momentsId;
        this.momentsPostId = momentsPostId;
    }
}
