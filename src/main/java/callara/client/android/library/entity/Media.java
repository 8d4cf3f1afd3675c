/*
 * Describes a local image or video file by path, thumbnail, name, time, MIME type, duration and a
 * degree value. The shorter constructors delegate to the full one, defaulting mimeType to null and
 * duration and degree to 0. Equality and hashing go by path with case ignored, and isVideo accepts
 * only the video/mp4 type, in any letter case.
 */
package callara.client.android.library.entity;

import java.io.Serializable;

public class Media implements Serializable {

    private static final long serialVersionUID = 6317704036557815306L;

    public String path;
    public String thumb;
    public String name;
    public long time;
    public String mimeType;
    public long duration;
    public int degree;

    public Media(String path, String thumb, String name, long time) {
        this(path, thumb, name, time, null, 0, 0);
    }

    public Media(String path, String thumb, String name, long time, int degree) {
        this(path, thumb, name, time, null, 0, degree);
    }

    public Media(String path, String thumb, String name, long time,
            String mimeType, long duration) {
        this(path, thumb, name, time, mimeType, duration, 0);
    }

    public Media(String path, String thumb, String name, long time,
            String mimeType, long duration, int degree) {
        this.path = path;
        this.thumb = thumb;
        this.name = name;
        this.time = time;
        this.mimeType = mimeType;
        this.duration = duration;
        this.degree = degree;
    }

    @Override
    public boolean equals(Object o) {
        try {
            Media other = (Media) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (path == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < path.length(); i++) {
            // Upper-casing then lower-casing each character gives paths that equalsIgnoreCase
            // treats as equal the same hash, for example "A.jpg" and "a.JPG".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
        }
        return h;
    }

    public boolean isVideo() {
        // Calling equalsIgnoreCase on the constant means a null mimeType returns false instead of
        // throwing.
        return "video/mp4".equalsIgnoreCase(mimeType);
    }

}
