/*
 * Builds the attacher that matches the given list view type; the caller chains settings on it and
 * then calls start().
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Entry point of load-more: attaches to a list and calls MugenCallbacks.onLoadMore when the list
 * is scrolled to within the load-more offset of its last item. start() begins watching.
 */
public class Mugen {

    /**
     * Only the static factories create attachers.
     */
    private Mugen() {
    }

    public static RecyclerViewAttacher with(RecyclerView recyclerView, MugenCallbacks callbacks) {
        return new RecyclerViewAttacher(recyclerView, callbacks);
    }

    public static AbsListViewAttacher with(AbsListView absListView, MugenCallbacks callbacks) {
        return new AbsListViewAttacher(absListView, callbacks);
    }
}
