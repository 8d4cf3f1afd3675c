/*
 * Fence-exit event pairing a pet id with a content string, both set once.
 */
package callara.client.android.library.events.hardware;

/**
 * 设备出围栏事件
 *
 */
public class DeviceOverFenceEvent {
    public long petId;
    public String content;

    public DeviceOverFenceEvent(long petId, String content) {
        this.petId = petId;
        this.content = content;
    }
}
