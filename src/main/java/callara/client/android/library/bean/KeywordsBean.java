/*
 * Wraps a keyword list; the second constructor stores the given list reference without copying it.
 */
package callara.client.android.library.bean;

import java.util.List;

public class KeywordsBean {
    public List<String> keywords;

    public KeywordsBean() {

    }

    public KeywordsBean(List<String> keywords) {
        this.keywords = keywords;
    }

}
