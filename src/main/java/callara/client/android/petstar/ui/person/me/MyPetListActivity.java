/*
 * Hosts a MyPetListFragment that lists the logged-in account's pets. It runs either as a plain
 * list or, when started for a result, in choose mode with a preselected pet id. The fragment is
 * created once in onSafeCreate and is reused after a restore. It is filled from the account in
 * onSafePostCreate and refilled on each AccountPetInfoChangeEvent while the screen is registered
 * on the common event bus.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.account.Account;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.MyPetListFragment;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPetListActivity extends PetstarActivity {

    /**
     * Intent extra keys that launchToChoice writes and onSafeCreate reads.
     */
    public static final String ISCHOOSE = "is_choose";
    public static final String PETID = "pet_id";

    public static final  String RESULT_NAME_FROM_CHOOSE = "result_from_choose";

    private MyPetListFragment mPetListFragment;
    private boolean mIsChoose;
    private long mDefaultChoicePetId;

    /**
     * Choose mode is started for a result, so the caller receives it under requestCode; petId is
     * the pet shown as already chosen.
     */
    public static void launchToChoice(Activity context, long petId, int requestCode){
        if(context != null){
            Intent intent = new Intent(context, MyPetListActivity.class);
            intent.putExtra(ISCHOOSE, true);
            intent.putExtra(PETID, petId);
            context.startActivityForResult(intent, requestCode);
        }
    }

    public static void launch(Activity context){
        if(context != null){
            context.startActivity(new Intent(context, MyPetListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        if(getIntent() != null){
            mIsChoose = getIntent().getBooleanExtra(ISCHOOSE, false);
            // An absent extra gives 0 and plain mode.
            mDefaultChoicePetId = getIntent().getLongExtra(PETID, 0);
        }
        setContentView(R.layout.activity_me_pets);
        initTitleBar();
        // After a restore the system has already re-added the fragment, so reuse it.
        mPetListFragment = (MyPetListFragment) getSupportFragmentManager().findFragmentById(R.id.pets_framelayout);
        if(mPetListFragment != null){
            return;
        }
        // Plain mode uses the factory without arguments; choose mode passes the flag and the
        // preselected pet.
        if(mIsChoose == false){
            mPetListFragment = MyPetListFragment.newMyPetsInstance();
        }else{
            mPetListFragment = MyPetListFragment.newMyPetsInstance(mIsChoose, mDefaultChoicePetId);
        }
        // commitAllowingStateLoss adds the fragment without throwing even if the activity state
        // has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.pets_framelayout, mPetListFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        Account account = getLoginAccount();
        // Runs after onSafeCreate has assigned mPetListFragment, either with a fresh instance or
        // with the restored one.
        mPetListFragment.setData(account.getPets());
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // The title depends on whether the screen was opened for choosing or for browsing.
        if(mIsChoose){
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        }else {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1246));
        }
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Re-reads the pets from the login account whenever pet info changes, so the list stays
     * current while the screen is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event){
        if(mPetListFragment != null){
            Account account = getLoginAccount();
            mPetListFragment.setData(account.getPets());
        }
    }
}
