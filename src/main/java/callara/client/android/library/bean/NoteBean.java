/*
 * Carries a single nickname string.
 */
package callara.client.android.library.bean;

public class NoteBean {
    public String nickName;
}
