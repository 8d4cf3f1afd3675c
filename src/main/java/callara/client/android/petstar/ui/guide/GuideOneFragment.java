/*
 * First guide page: it only inflates a static layout; no views are wired up, and the view-created
 * hook just calls the parent.
 */
package callara.client.android.petstar.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;

public class GuideOneFragment extends PetstarFragment {
    public static GuideOneFragment newInstance() {
        return new GuideOneFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the container is ignored, so the root layout parameters in the XML are
        // not applied.
        return inflater.inflate(R.layout.fragment_guide_1, null);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
    }
}
