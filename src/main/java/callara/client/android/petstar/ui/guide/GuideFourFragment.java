/*
 * Last guide page: it inflates its layout and closes the whole guide when its done button is
 * clicked.
 */
package callara.client.android.petstar.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class GuideFourFragment extends PetstarFragment {
    public static GuideFourFragment newInstance() {
        return new GuideFourFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root ignores container, so the root layout parameters in the XML
        // are not applied.
        return inflater.inflate(R.layout.fragment_guide_4, null);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        Button mDoneView = (Button) view.findViewById(R.id.done);
        mDoneView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Finishes the host activity, which ends the entire guide, not only this page.
                getActivity().finish();
            }
        });
    }
}
