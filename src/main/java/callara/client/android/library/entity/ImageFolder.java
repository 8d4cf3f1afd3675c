/*
 * Groups media files under a folder, with folders equal when their paths match ignoring case.
 */
package callara.client.android.library.entity;

import java.util.List;

public class ImageFolder {
    public List<Media> medias;
    public String name;
    public String path;
    public int size;

    public Media getCover() {
        // With no media, a placeholder Media with null strings and time 0 is returned instead of
        // null.
        if (medias != null && medias.size() > 0) {
            return medias.get(0);
        } else {
            return new Media(null, null, null, 0);
        }
    }

    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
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
            // Case is folded per character so paths that equals treats as the same also hash
            // alike.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
        }
        return h;
    }
}
