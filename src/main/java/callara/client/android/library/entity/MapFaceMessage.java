/*
 * Message body naming a sticker by its set id, picture id and name.
 */
package callara.client.android.library.entity;

public class MapFaceMessage {
    // 贴图集id
    public long mapsId;
    // 贴图id
    public long picId;
    // 贴图名字
    public String name;
}
