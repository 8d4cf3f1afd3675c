/*
 * Null-safe emptiness checks for collections, in which a null collection counts as empty.
 */
package callara.client.android.utils.java;

import java.util.Collection;

public abstract class CollectionUtils {

    protected CollectionUtils() {
    };

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    /**
     * Gives false for null or for any object that is not a Collection, and only an actual
     * Collection is tested: an empty ArrayList gives true.
     */
    public static boolean isEmptyCollection(Object obj) {
        boolean result = false;
        if (obj instanceof Collection) {
            Collection<?> param = (Collection<?>) obj;
            result = isEmpty(param);
        }
        return result;
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

}
