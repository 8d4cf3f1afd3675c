/*
 * Base for a model-backed list row: onBindViews stores the row view, onUpdateViews records the
 * current model and position, and onSetViews registers click and long-click listeners that pass
 * those fields to the abstract handlers. onBindViews must run before onSetViews, which
 * dereferences root.
 */
package callara.client.android.uilibrary.adapter.item;

import android.support.annotation.LayoutRes;
import android.view.View;

import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class AdapterItem<T> {
    protected View root;
    protected T model;
    protected int position;

    public void onBindViews(View root) {
        this.root = root;
    }

    public void onSetViews() {
        if (hasOnClickItemListener()) {
            // The listener reads model and position at click time, so later onUpdateViews calls
            // take effect without registering again.
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onClickItem(model, position);
                }
            });
        }

        if (hasOnLongClickItemListener()) {
            root.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    onLongClickItem(model, position);
                    // Returning true consumes the long press, so the click handler does not also
                    // fire for it.
                    return true;
                }
            });
        }
    }

    public void onUpdateViews(T model, int position) {
        this.model = model;
        this.position = position;
    }

    public T getModel() {
        return model;
    }

    public int getPosition() {
        return position;
    }

    public View getItemView() {
        return root;
    }

    /**
     * Overriding either check to return false leaves that listener unregistered.
     */
    public boolean hasOnClickItemListener() {
        return true;
    }

    public boolean hasOnLongClickItemListener() {
        return true;
    }

    @LayoutRes
    public abstract int getLayoutResId();

    public abstract void onClickItem(T model, int position);

    public abstract void onLongClickItem(T model, int position);
}
