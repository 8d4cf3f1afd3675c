/*
 * Base class for socket bodies whose toString builds JSON from the runtime class's own declared
 * fields, skipping nulls.
 */
package callara.client.android.library.socket.bean;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessageBody {

    // 将子类声明的非空字段转为 JSON 字符串
    @Override
    public String toString() {
        String json = "";
        try {
            // Only the concrete subclass's fields are seen, not inherited ones, and primitives are
            // boxed so zeros still appear: a body with type 1 and msgid 0 yields both keys. Any
            // caught exception makes the result the empty string.
            Field[] fields = this.getClass().getDeclaredFields();
            JSONObject obj = new JSONObject();
            for (Field field : fields) {
                if (field.get(this) != null) {
                    obj.put(field.getName(), field.get(this));
                }
            }
            json = obj.toString();
        } catch (JSONException | IllegalAccessException | IllegalArgumentException e) {
        }
        return json;
    }

}
