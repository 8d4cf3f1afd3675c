/*
 * Marker event with no fields that needs no arguments to create.
 */
package callara.client.android.library.events.message;

/**
 * 上传日志事件
 *
 */
public class UploadFileLogEvent {
    public UploadFileLogEvent() {
    }
}
