/*
 * Callback a DroppyMenuPopup invokes after closing, with the tapped view and the item's counting
 * index.
 */
package callara.client.android.uilibrary.droppy;

import android.view.View;

/**
 * Told which menu item was tapped; id is the item's index among the items, separators not counted.
 */
public interface DroppyClickCallbackInterface {

    void call(View v, int id);
}
