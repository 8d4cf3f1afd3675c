/*
 * Pairs one view with the skin attributes meant for it; apply hands that view to each attribute in
 * list order, and equality and hash go by the view reference alone, so sets or maps of holders
 * keep one entry per view.
 */
package callara.client.android.petstar.ui.skin;

import android.view.View;

import java.util.List;

/**
 * A view and its skinnable attributes. Two SkinViews are equal when they hold the same view.
 */
public class SkinView {
    public View view;
    public List<SkinAttr> attrs;

    public SkinView(View view, List<SkinAttr> attrs) {
        this.view = view;
        this.attrs = attrs;
    }

    public void apply() {
        // A holder with no view or no list is skipped quietly instead of failing.
        if (view == null || attrs == null) {
            return;
        }
        for (SkinAttr attr : attrs) {
            attr.apply(view);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SkinView)) {
            return false;
        }
        return view == ((SkinView) o).view;
    }

    @Override
    public int hashCode() {
        return view == null ? 0 : view.hashCode();
    }
}
