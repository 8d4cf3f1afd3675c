/*
 * Shows a horizontal list of voices that starts with one null entry, which stands for "no voice",
 * and then appends whatever ResourceController's getAllFunnyVoices delivers for the login account.
 * Both the row update and the row click branch on that null. The null row shows an empty image and
 * the "none" string, and it reports (null, null) to the listener. A real Sound shows its thumb
 * file and reports its icon plus its sound file. The listener is set from outside and may be null,
 * in which case taps do nothing. The adapter is handed to releaseCommonAdapter when the fragment
 * is released.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Sound;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The funny voices that call a pet to look at the camera: "none" first, then the voices unpacked
 * from the app's assets.
 */
public class FunnyVoicesFragment extends PetstarFragment {

    /**
     * Receives the user's pick. Both arguments are null for the "none" row, and voiceFile is also
     * null when the Sound's fileName does not exist on disk, so a null file has to be read as "no
     * sound to play".
     */
    public interface FunnyVoicesFragmentListener {
        void onChoiceVoice(String iconPath, File voiceFile);
    }

    /**
     * Optional, and checked before every use, so taps are simply dropped until a host sets it.
     */
    private FunnyVoicesFragmentListener mFunnyVoicesFragmentListener;
    private VoicesAdapter mVoicesAdapter;

    public static FunnyVoicesFragment newInstance() {
        return new FunnyVoicesFragment();
    }

    public void setFunnyVoicesFragmentListener(FunnyVoicesFragmentListener listener) {
        mFunnyVoicesFragmentListener = listener;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prettify_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The layout is shared with the sticker groups list, whose close button has no use in this
        // list.
        view.findViewById(R.id.close).setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The null added first is the "none" choice. It stays at position 0 because addDatas
        // appends the loaded voices after it.
        List<Sound> sounds = new ArrayList<>();
        sounds.add(null);
        mVoicesAdapter = new VoicesAdapter(sounds);
        recyclerView.setAdapter(mVoicesAdapter);

        // Only onNext is handled here, so the list keeps just the "none" row until a result
        // arrives.
        ResourceController.getInstance().getAllFunnyVoices(getLoginAccount(), new Listener<List<Sound>>() {
            @Override
            public void onNext(Controller controller, List<Sound> result) {
                // A null result leaves the list as it is instead of clearing the "none" row.
                if (result != null) {
                    mVoicesAdapter.addDatas(result);
                }
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseCommonAdapter(mVoicesAdapter);
    }

    private class VoicesAdapter extends CommonRcvAdapter<Sound> {

        VoicesAdapter(List<Sound> data) {
            super(data);
        }

        @Override
        public AdapterItem<Sound> onCreateItem(int viewType) {
            return new AdapterItem<Sound>() {
                private FrescoImageView icon;
                private TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.prettify_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(Sound model, int position) {
                    super.onUpdateViews(model, position);
                    // Uri.EMPTY clears any thumbnail a recycled row was still showing from an
                    // earlier Sound.
                    if (model == null) {
                        icon.setImageURI(Uri.EMPTY);
                        name.setText(PetStringUtil.getString(R.string.funny_voice_none));
                    } else {
                        // thumb is taken as a local file path, not a URL.
                        icon.setImageURI(Uri.fromFile(new File(model.thumb)));
                        name.setText(model.name);
                    }
                }

                @Override
                public void onClickItem(Sound model, int position) {
                    // With no listener the tap is ignored, for both the "none" row and real
                    // voices.
                    if (mFunnyVoicesFragmentListener == null) {
                        return;
                    }
                    if (model == null) {
                        mFunnyVoicesFragmentListener.onChoiceVoice(null, null);
                    } else {
                        // fileName is treated as a path on disk. The exists check means the
                        // listener never receives a File that is missing, only null.
                        File voiceFile = new File(model.fileName);
                        mFunnyVoicesFragmentListener.onChoiceVoice(model.icon, voiceFile.exists() ? voiceFile : null);
                    }
                }

                @Override
                public void onLongClickItem(Sound model, int position) {
                }
            };
        }
    }
}
