package callara.client.android.library.bean;

import java.util.List;

/**
 * Holds a result flag, a list of image URL strings and an id.
 */
public class ImageListBean {

    public boolean result;

    public List<String> mImageUrls;
    public long id;
}
