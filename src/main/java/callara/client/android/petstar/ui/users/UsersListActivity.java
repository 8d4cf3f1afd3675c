/*
 * Shows one user list for the given uid, choosing the UsersListFragment factory and the title from
 * the type extra. If the uid is missing or not positive, the screen finishes at once before any
 * layout is set. Otherwise the layout and title are set in onSafeCreate, and the fragment is
 * attached in onSafePostCreate.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class UsersListActivity extends PetstarActivity {

    /**
     * Values of the "type" extra. With no extra, the type is read as TYPE_FANS.
     */
    public static final int TYPE_ATTENTION = 0; //关注
    public static final int TYPE_FANS = 1; //粉丝
    public static final int TYPE_FRIENDS = 2; //朋友
    public static final int TYPE_COMMON_ATTENTION = 3; //共同关注

    private UsersListFragment mUsersListFragment;

    private long mUid;

    private int mType;

    public static void launch(Activity activity, long uid, int type) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UsersListActivity.class)
                    .putExtra("uid", uid)
                    .putExtra("type", type));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUid = getIntent().getLongExtra("uid", -1);
        // A missing extra reads as -1. Returning here skips the layout and the title bar.
        if (mUid <= 0) {
            finish();
            return;
        }
        mType = getIntent().getIntExtra("type", TYPE_FANS);
        setContentView(R.layout.activity_users_list);
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initData() {
        if (mType == TYPE_FANS) {
            mUsersListFragment = UsersListFragment.newFansUsersInstance(mUid);
        } else if (mType == TYPE_ATTENTION) {
            mUsersListFragment = UsersListFragment.newAttentionUsersInstance(mUid);
        } else if (mType == TYPE_FRIENDS) {
            mUsersListFragment = UsersListFragment.newFriendUsersInstance(mUid);
        } else if (mType == TYPE_COMMON_ATTENTION) {
            mUsersListFragment = UsersListFragment.newCommonAttentionUsersInstance(mUid);
        }
        // commitAllowingStateLoss still commits after the state has been saved, at the cost of
        // losing this transaction if the activity is later restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.user_list, mUsersListFragment)
                .commitAllowingStateLoss();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        String mine = "";
        // The prefix is added only when the list is the signed-in user's own and the language is
        // not English.
        boolean isMine = getLoginAccount().getUid() == mUid;
        if(isMine&&!LanguageUtil.isCurrentUseEnglish()){
            mine = PetStringUtil.getString(R.string.pet_text_1217);
        }else{
            mine = "";
        }


        if (mType == TYPE_FANS) {
            titleBar.setTitleView(mine+PetStringUtil.getString(R.string.pet_text_468));
        } else if (mType == TYPE_ATTENTION) {
            titleBar.setTitleView(mine + PetStringUtil.getString(R.string.pet_text_300));
        } else if (mType == TYPE_COMMON_ATTENTION) {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_252));
        } else{
            titleBar.setTitleView(mine + PetStringUtil.getString(R.string.pet_text_301));
        }
        titleBar.setRightViewIsGone();
    }
}
