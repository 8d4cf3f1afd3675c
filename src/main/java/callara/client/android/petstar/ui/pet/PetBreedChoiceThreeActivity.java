/*
 * Shows a searchable, letter-indexed list of pet breeds for one race and lets the user pick one,
 * either returning it to the caller as an activity result or opening its wiki page. Launch extras
 * set the race and display flags. onSafeCreate builds the views and onSafePostCreate starts the
 * breed request through initData. Each cached or network result, and each search edit, goes
 * through poplulateAsync, which filters on a background queue. poplulate then sorts, builds the
 * letter-to-position map and hands both to the adapter on the UI thread. The index bar reads that
 * map to scroll, and the sticky-header adapter groups rows by the first character of each breed's
 * letter.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.support.PinyinUtils;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.slidebar.SlideBarView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PetBreedChoiceThreeActivity extends PetstarActivity {

    private RecyclerView mPinnedSectionListView;
    private int mRaceId;
    private String mRaceName;
    /**
     * Overwritten in onSafeCreate by the "icon" extra, which the launch overload without a URL
     * never sets; it becomes the icon of the synthetic "all breeds" row.
     */
    private String mRaceIcon = "";
    private PinnedSectionListAdapter mPinnedSectionListAdapter;
    private SlideBarView mIndexBarView;
    /**
     * Maps a section letter to the adapter position of the first row in that section; it is
     * replaced only on the UI thread, together with the adapter data.
     */
    private Map<String, Integer> mListSectionPos;
    private LoadingView mLoadingView;
    private TextView mSearchIcon;
    /**
     * When set, each loaded result gets an extra row that stands for the whole race rather than
     * one breed.
     */
    private boolean mIsShowAllItem;
    /**
     * Decides the type sent with the breed request: 0 when set, otherwise 2.
     */
    private boolean mIsShowOtherItem;
    /**
     * When set, tapping a row opens the breed wiki instead of returning the breed as a result.
     */
    private boolean sourceBreedWiki;
    /**
     * Last unfiltered breed list from the controller, including any "all" row; search filtering
     * always starts again from this list.
     */
    private List<PetBreedBean> mDatas;
    /**
     * Kept so a newer request, or release of the activity, can cancel the one still running.
     */
    private Controller mLastController;

    /**
     * Starts the picker for a result and passes an icon URL for the "all" row; the chosen breed
     * comes back under the "result" extra.
     */
    public static void launch(Activity activity, int requestCode,int raceId,String name,String url,boolean isShowAllItem, boolean isShowOtherItem){
        if(activity != null){
            Intent intent = new Intent(activity, PetBreedChoiceThreeActivity.class);
            intent.putExtra("raceId",raceId);
            intent.putExtra("name",name);
            intent.putExtra("icon",url);
            intent.putExtra("isShowAllItem",isShowAllItem);
            intent.putExtra("isShowOtherItem", isShowOtherItem);
            activity.startActivityForResult(intent,requestCode);
        }
    }

    /**
     * Same as the overload above but without an icon, so the "all" row gets whatever
     * getStringExtra returns for the missing "icon" key.
     */
    public static void launch(Activity activity, int requestCode,int raceId,String name,boolean isShowAllItem, boolean isShowOtherItem){
        if(activity != null){
            Intent intent = new Intent(activity, PetBreedChoiceThreeActivity.class);
            intent.putExtra("raceId",raceId);
            intent.putExtra("name",name);
            intent.putExtra("isShowAllItem",isShowAllItem);
            intent.putExtra("isShowOtherItem", isShowOtherItem);
            activity.startActivityForResult(intent,requestCode);
        }
    }

    /**
     * Starts with startActivity, so no result is delivered; the sourceBreedWiki flag makes each
     * row tap open the wiki page.
     */
    public static void launchWithBreedWiki(Activity activity,int raceId,String name,boolean isShowAllItem,boolean isShowOtherItem){
        if(activity != null){
            Intent intent = new Intent(activity, PetBreedChoiceThreeActivity.class);
            intent.putExtra("raceId",raceId);
            intent.putExtra("name",name);
            intent.putExtra("isShowAllItem",isShowAllItem);
            intent.putExtra("sourceBreedWiki",true);
            intent.putExtra("isShowOtherItem", isShowOtherItem);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mRaceId = intent.getIntExtra("raceId",0);
        mRaceName = intent.getStringExtra("name");
        mRaceIcon = intent.getStringExtra("icon");
        mIsShowAllItem = intent.getBooleanExtra("isShowAllItem", false);
        mIsShowOtherItem = intent.getBooleanExtra("isShowOtherItem", false);
        sourceBreedWiki = getIntent().getBooleanExtra("sourceBreedWiki",false);
        // A race id of 0 or less, including a missing extra, which defaults to 0, ends the screen
        // before any view is set up.
        if(mRaceId <= 0){
            finish();
        }else {
            setContentView(R.layout.activity_pet_breeds);
            initTitleBar();
            EditText searchView = (EditText) findViewById(R.id.search_view);
            mSearchIcon = (TextView) findViewById(R.id.search_icon);
            mIndexBarView = (SlideBarView) findViewById(R.id.indexbarview);
            mPinnedSectionListView = (RecyclerView) findViewById(R.id.pinned_section_list_view);
            mPinnedSectionListView.setLayoutManager(new LinearLayoutManager(getContext()));
            mLoadingView = (LoadingView) findViewById(R.id.loadingView);
            // Every edit in the search box re-filters the full list; see mFilterTextWatcher.
            searchView.addTextChangedListener(mFilterTextWatcher);
            // Scroll the list to the section of the touched index letter
            mIndexBarView.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
                @Override
                public void onLetterChange(String letter) {
                    // "#" always jumps to the top. Other letters are upper-cased to match the keys
                    // stored by poplulate and are ignored if no section starts with them, for
                    // example before data has loaded.
                    if ("#".equals(letter)) {
                        mPinnedSectionListView.scrollToPosition(0);
                    } else {
                        String s = letter.toUpperCase(Locale.getDefault());
                        if (mListSectionPos != null && mListSectionPos.containsKey(s)) {
                            int pos = mListSectionPos.get(s);
                            mPinnedSectionListView.scrollToPosition(pos);
                        }
                    }
                }
            });

            mPinnedSectionListAdapter = new PinnedSectionListAdapter();
            StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mPinnedSectionListAdapter);
            mPinnedSectionListView.addItemDecoration(decoration);
            // Inserted at index 1, after the sticky-header decoration added just above.
            mPinnedSectionListView.addItemDecoration(new DividerDecoration(getActivity(), ContextCompat.getColor(BaseApplication.app, R.color.cccccc)),1);
            mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
        }
    }

    /**
     * The breed request starts only after creation, once the views it updates exist.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    /**
     * Cancels the pending request so its callbacks no longer run after the activity is released.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    private TextWatcher mFilterTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Filters on every change, including a cleared box, which restores the full list. The
        // search icon shows only while the box is empty. Typing before any data arrives filters a
        // null mDatas, which yields an empty list and the no-data view.
        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            poplulateAsync(mDatas,false,str);
            if (TextUtils.isEmpty(str)) {
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Requests the breeds of mRaceId. Cached data arrives through onCacheComplete and fresh data
     * through onNext, and both replace mDatas. A failure shows a retry view that calls this method
     * again.
     */
    private void initData(){
        int type = 0;
        if (!mIsShowOtherItem) {
            type = 2;
        }
        // Cancelling first keeps a retry from leaving two requests that could both write mDatas.
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetBreeds(getLoginAccount(),true,mRaceId,type,new Listener<GetPetBreedsBean>() {
                    // Passing isCache=true leaves the loading view as it is, because the network
                    // result is still expected to follow.
                    @Override
                    public void onCacheComplete(Controller controller, GetPetBreedsBean result) {
                        if(mIsShowAllItem) {
                            PetBreedBean allPetBreedBean = new PetBreedBean();
                            allPetBreedBean.letter = "#";
                            // The race name is compared with a fixed string resource to choose the
                            // label; any other race gets its name inserted into a format string.
                            if(PetStringUtil.getString(R.string.pet_text_736).equals(mRaceName)) {
                                allPetBreedBean.name = PetStringUtil.getString(R.string.pet_text_500);
                            } else {
                                allPetBreedBean.name = String.format(PetStringUtil.getString(R.string.all_race_format), mRaceName);
                            }
                            allPetBreedBean.raceId = mRaceId;
                            allPetBreedBean.icon = mRaceIcon;
                            // The row is appended to the result's own list, which then becomes
                            // mDatas; sorting later places it by its letter.
                            result.breeds.add(allPetBreedBean);
                        }
                        mDatas = result.breeds;
                        poplulateAsync(result.breeds,true,null);
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onNext(Controller controller, GetPetBreedsBean result) {
                        if(mIsShowAllItem) {
                            PetBreedBean allPetBreedBean = new PetBreedBean();
                            // Unlike the cached path, which uses "#", the network result's "all"
                            // row uses the letter "*".
                            allPetBreedBean.letter = "*";
                            if(PetStringUtil.getString(R.string.pet_text_736).equals(mRaceName)) {
                                allPetBreedBean.name = PetStringUtil.getString(R.string.pet_text_500);
                            } else {
                                allPetBreedBean.name = String.format(PetStringUtil.getString(R.string.all_race_format), mRaceName);
                            }
                            allPetBreedBean.raceId = mRaceId;
                            allPetBreedBean.icon = mRaceIcon;
                            result.breeds.add(allPetBreedBean);
                        }
                        mDatas = result.breeds;
                        // isCache=false lets poplulate hide the loading view or show the no-data
                        // message.
                        poplulateAsync(result.breeds,false,null);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // The full-screen failure view appears only when nothing is shown yet. If
                        // cached rows are already visible, a toast reports the error and those
                        // rows stay.
                        if(mPinnedSectionListAdapter.isDataEmpty()){
                            mLoadingView.setLoadFailVisible(error.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    initData();
                                }
                            });
                        }else{
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                });
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(String.format(PetStringUtil.getString(R.string.bread_format),mRaceName));
        titleBar.setRightViewIsGone();
        // Back leaves without calling setResult, so a caller waiting for a result gets none.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Works off the UI thread on the shared AsyncQueueExecutor. Each branch passes poplulate a new
     * list, so sorting never reorders mDatas or the caller's list.
     */
    private void poplulateAsync(final List<PetBreedBean> petBreedBeans, final boolean isCache, final String keyword){
        AsyncQueueExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // A null source, as happens before the first load, is treated as an empty list.
                if (petBreedBeans == null) {
                    poplulate(new ArrayList<PetBreedBean>(), isCache);
                } else {
                    // Matching is a case-sensitive substring test on the breed name. For example,
                    // keyword "ter" keeps "Terrier" only if the name contains that exact lowercase
                    // text, so here it does not.
                    if(!TextUtils.isEmpty(keyword)){
                        List<PetBreedBean> filterPetBreedBeans = new ArrayList<PetBreedBean>();
                        for(PetBreedBean item : petBreedBeans){
                            if(item.name.contains(keyword)){
                                filterPetBreedBeans.add(item);
                            }
                        }
                        poplulate(new ArrayList<>(filterPetBreedBeans), isCache);
                    }else{
                        poplulate(new ArrayList<>(petBreedBeans), isCache);
                    }
                }
            }

        });
    }

    /**
     * Runs on the background thread. It sorts in place with the pinyin comparator, then records
     * where each section starts. Example: sorted letters A, A, B, C give A→0, B→2, C→3.
     */
    private void poplulate(final List<PetBreedBean> petBreedBeans, final boolean isCache){
        final Map<String, Integer> listSectionPos = new HashMap<String, Integer>();
        if (petBreedBeans.size() > 0) {
            Collections.sort(petBreedBeans,new PinyinUtils.PinyinSortIgnoreCase());
            String prev_section = "";
            for (int i = 0; i < petBreedBeans.size(); i++) {
                PetBreedBean current_item = petBreedBeans.get(i);
                String current_section = current_item.getLetter();
                // A row opens a new section only when its letter differs from the tracked one.
                if (!prev_section.equals(current_section)) {
                    listSectionPos.put(current_section, i);
                    // For letters the index bar reports as special, the tracker is set to "#"
                    // rather than to the letter itself.
                    if (!mIndexBarView.isSpecialLetter(current_section)) {
                        prev_section = current_section;
                    } else {
                        prev_section = "#";
                    }
                }
            }
        }
        // The map and the list are published together on the UI thread, so index-bar scrolling and
        // adapter positions refer to the same ordering.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Results from the cache do not touch the loading view.
                if(!isCache) {
                    if (!petBreedBeans.isEmpty()) {
                        mLoadingView.setLoading(false);
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_694));
                    }
                }
                // Copied into a fresh map, so the field is never a map the background thread still
                // holds.
                mListSectionPos = new HashMap<>(listSectionPos);
                mPinnedSectionListAdapter.setData(petBreedBeans);
            }
        });
    }

    /**
     * Used for both breed rows and sticky section headers, which is why bindData and bindTitleData
     * share the name view.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public FrescoImageView icon;

        public ItemViewHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.name);
            this.icon = (FrescoImageView) view.findViewById(R.id.icon);
        }

        /**
         * Loads the icon through its small-size URL and sets a click action that depends on how
         * the screen was launched.
         */
        public void bindData(final PetBreedBean petBreedBean) {
            name.setText(petBreedBean.name);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(petBreedBean.icon)));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if(sourceBreedWiki){
                        PublicWebViewActivity.launchBreedWiki(getActivity(),petBreedBean.id,petBreedBean.name);
                    }else{
                        // The whole bean goes back under "result", and the screen closes with
                        // RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("result", petBreedBean);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        /**
         * Headers show only the letter. The click listener is cleared because the holder type is
         * shared with breed rows.
         */
        public void bindTitleData(final PetBreedBean petBreedBean) {
            name.setText(petBreedBean.getLetter());
            itemView.setOnClickListener(null);
        }
    }

    /**
     * Keeps its own copy of the list. Headers are grouped by the first character of each row's
     * letter, as required by the sticky-headers decoration.
     */
    private class PinnedSectionListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements StickyRecyclerHeadersAdapter {

        private List<PetBreedBean> data;

        /**
         * Null becomes an empty list. The incoming list is copied, so later changes to it do not
         * reach the adapter.
         */
        public void setData(List<PetBreedBean> data){
            if(data == null){
                this.data = new ArrayList<>();
            }else{
                this.data = new ArrayList<>(data);
            }
            notifyDataSetChanged();
        }

        public List<PetBreedBean> getData(){
            return data == null ? new ArrayList<PetBreedBean>() : new ArrayList<>(data);
        }

        public boolean isDataEmpty(){
            return data == null || data.isEmpty();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView =  LayoutInflater.from(getContext()).inflate(R.layout.pet_breed_list_item, parent, false);
            return new ItemViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the numeric value of the letter's first character, so rows with "A"
            // share id 65 and one header. The "#" and "*" rows get ids 35 and 42.
            return data.get(position).getLetter().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            View convertView =  LayoutInflater.from(getContext()).inflate(R.layout.pet_breed_list_section_item, parent, false);
            return new ItemViewHolder(convertView);
        }

        /**
         * Binds the header from the row at this position, so it shows that row's letter.
         */
        @Override
        public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof ItemViewHolder){
                ((ItemViewHolder)holder).bindTitleData(data.get(position));
            }
        }
    }

}
