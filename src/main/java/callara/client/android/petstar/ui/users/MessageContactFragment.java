/*
 * Builds a three-page pager of user lists under a tab strip and keeps each page's list fragment in
 * mFragments so that selecting a tab can start that list's loading. The adapter creates fragments
 * in getItem, but it also records whatever the fragment manager hands back in instantiateItem.
 * That way the array holds the live fragments even when they were restored rather than newly made.
 * Page indexes run 0 (following), TAB_FANS, TAB_FRIENDS, in the same order as the tab titles.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;

/**
 * The contacts tab of the messages screen: the users one follows, one's fans and one's friends,
 * each a MessageUserListFragment that loads when its tab is first shown. A row opens the chat.
 */
public class MessageContactFragment extends PetstarFragment {

    /**
     * Page indexes; page 0, the following list, has no constant and is the default branch of
     * getItem.
     */
    private static final int TAB_FANS = 1;
    private static final int TAB_FRIENDS = 2;

    /**
     * One slot per page, filled by the adapter; a slot stays null until its page is instantiated,
     * which onPageSelected checks before calling into it.
     */
    private final MessageUserListFragment[] mFragments = new MessageUserListFragment[3];

    public static MessageContactFragment newInstance() {
        return new MessageContactFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_contact, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // A limit of 2 keeps all three pages alive once made, so switching tabs does not destroy
        // and recreate the lists; their loading still waits for a selection.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ContactPagerAdapter(getChildFragmentManager()));
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabstrip);
        tabStrip.setViewPager(viewPager);
        // Selecting a page asks its list to load; the first page is shown without a selection
        // change, so it relies on the flag it got in getItem.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mFragments[position] != null) {
                    mFragments[position].initData();
                }
            }
        });
    }

    private class ContactPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are read once per adapter; their order fixes the page order, and their count is
         * the page count.
         */
        private final String[] TITLES = {PetStringUtil.getString(R.string.message_contact_attentions),
                PetStringUtil.getString(R.string.message_contact_fans),
                PetStringUtil.getString(R.string.message_contact_friends)};

        ContactPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * The first tab loads by itself, the others when selected.
         */
        @Override
        public Fragment getItem(int position) {
            // Positions other than TAB_FANS and TAB_FRIENDS fall to the following list, which with
            // a count of 3 is only position 0; the two lists made with false wait for initData.
            if (position == TAB_FANS) {
                mFragments[position] = MessageUserListFragment.newFansInstance(false);
            } else if (position == TAB_FRIENDS) {
                mFragments[position] = MessageUserListFragment.newFriendsInstance(false);
            } else {
                mFragments[position] = MessageUserListFragment.newAttentionsInstance(true);
            }
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager calls getItem only when it has no fragment for this position,
            // for example not after a restore, so the returned item, not getItem's result, is what
            // the array must hold.
            Object item = super.instantiateItem(container, position);
            mFragments[position] = (MessageUserListFragment) item;
            return item;
        }
    }
}
