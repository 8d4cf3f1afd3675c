/*
 * Builds a fixed list of six Filter entries from paired id and name arrays, shows it horizontally
 * and highlights the entry matching mChoiceFilterId. Tapping a new entry records it, redraws the
 * list and passes a new GPUImageFilter to the listener; "original" passes null. Tapping the
 * current entry asks the listener to flip the option mode. isOption itself is only stored here:
 * the fragment reports the opposite of it but changes it only when the host calls setIsOption.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.entity.Filter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The photo filters, "original" first. Choosing a filter applies it; choosing the applied filter
 * again opens or closes its strength bar (the option mode).
 */
public class FiltersFragment extends PetstarFragment {

    public interface FiltersFragmentListener {
        void onChoiceFilter(GPUImageFilter filter);

        void onOptionFilter(boolean isOption);

        void onCloseFilters();
    }

    /**
     * The ids fix the order in getFilters and the cases in createFilter, so adding a filter means
     * changing both.
     */
    private static final int FILTER_ORIGINAL = 0;
    private static final int FILTER_SEPIA = 1;
    private static final int FILTER_GRAYSCALE = 2;
    private static final int FILTER_VIGNETTE = 3;
    private static final int FILTER_TOON = 4;
    private static final int FILTER_SKETCH = 5;

    private FiltersFragmentListener mFiltersFragmentListener;
    private FiltersAdapter mFiltersAdapter;
    /**
     * Starts at "original", so the first entry shows as selected. Only taps change it.
     */
    private int mChoiceFilterId = FILTER_ORIGINAL;
    /**
     * The host's option state. onClickItem reads it, and only setIsOption writes it.
     */
    private boolean isOption;

    public static FiltersFragment newInstance(boolean isHighScreenMode) {
        FiltersFragment fragment = new FiltersFragment();
        Bundle args = new Bundle();
        args.putBoolean("isHighScreenMode", isHighScreenMode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFiltersFragmentListener(FiltersFragmentListener listener) {
        mFiltersFragmentListener = listener;
    }

    public boolean isOption() {
        return isOption;
    }

    public void setIsOption(boolean isOption) {
        this.isOption = isOption;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prettify_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.close);
        if (getArguments().getBoolean("isHighScreenMode")) {
            close.setVisibility(View.GONE);
        } else {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mFiltersFragmentListener != null) {
                        mFiltersFragmentListener.onCloseFilters();
                    }
                }
            });
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mFiltersAdapter = new FiltersAdapter(getFilters());
        recyclerView.setAdapter(mFiltersAdapter);
    }

    private List<Filter> getFilters() {
        // ids and names must have the same length and order, because the loop pairs them by index.
        // Index 3 gives FILTER_VIGNETTE with filter_vignette.
        int[] ids = new int[]{FILTER_ORIGINAL, FILTER_SEPIA, FILTER_GRAYSCALE, FILTER_VIGNETTE, FILTER_TOON, FILTER_SKETCH};
        int[] names = new int[]{R.string.filter_original, R.string.filter_sepia, R.string.filter_grayscale,
                R.string.filter_vignette, R.string.filter_toon, R.string.filter_sketch};
        List<Filter> filters = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Filter filter = new Filter();
            filter.filterId = ids[i];
            filter.name = PetStringUtil.getString(names[i]);
            filters.add(filter);
        }
        return filters;
    }

    /**
     * Makes a new instance on every call, so each choice gives the host its own filter. The
     * "original" id and unknown ids return null, meaning no filter.
     */
    private GPUImageFilter createFilter(int filterId) {
        switch (filterId) {
            case FILTER_SEPIA:
                return new GPUImageSepiaFilter();
            case FILTER_GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case FILTER_VIGNETTE:
                return new GPUImageVignetteFilter();
            case FILTER_TOON:
                return new GPUImageToonFilter();
            case FILTER_SKETCH:
                return new GPUImageSketchFilter();
            default:
                return null;
        }
    }

    /**
     * Only the adapter needs freeing; this fragment starts no request.
     */
    public void release() {
        releaseCommonAdapter(mFiltersAdapter);
    }

    private class FiltersAdapter extends CommonRcvAdapter<Filter> {

        FiltersAdapter(List<Filter> data) {
            super(data);
        }

        @Override
        public AdapterItem<Filter> onCreateItem(int viewType) {
            return new AdapterItem<Filter>() {
                private TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.prettify_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    // Filter cells show only the name; the icon of the shared item layout is
                    // hidden.
                    root.findViewById(R.id.icon).setVisibility(View.GONE);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(Filter model, int position) {
                    super.onUpdateViews(model, position);
                    name.setText(model.name);
                    // The cell's selected state marks the chosen filter. notifyDataSetChanged in
                    // onClickItem refreshes it for every cell.
                    getItemView().setSelected(model.filterId == mChoiceFilterId);
                }

                @Override
                public void onClickItem(Filter model, int position) {
                    // Without a listener, taps do nothing at all, not even a change of selection.
                    if (mFiltersFragmentListener == null) {
                        return;
                    }
                    if (model.filterId == mChoiceFilterId) {
                        // The original photo has no strength to set.
                        if (model.filterId != FILTER_ORIGINAL) {
                            // Reports the opposite of the stored flag. Unless the host calls
                            // setIsOption, every repeat tap reports the same value, for example
                            // true each time while isOption stays false.
                            mFiltersFragmentListener.onOptionFilter(!isOption);
                        }
                    } else {
                        // Records the choice before the redraw, so the new entry shows as
                        // selected.
                        mChoiceFilterId = model.filterId;
                        // Redraws every cell so the previous highlight is cleared.
                        notifyDataSetChanged();
                        mFiltersFragmentListener.onChoiceFilter(createFilter(model.filterId));
                    }
                }

                @Override
                public void onLongClickItem(Filter model, int position) {
                }
            };
        }
    }
}
