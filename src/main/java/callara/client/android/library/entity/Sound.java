/*
 * Describes a sound by name, icon, file name and thumbnail.
 */
package callara.client.android.library.entity;

public class Sound {
    public String name;
    public String icon;
    public String fileName;
    public String thumb;
}
