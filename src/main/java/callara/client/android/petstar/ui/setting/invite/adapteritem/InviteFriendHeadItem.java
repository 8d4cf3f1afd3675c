/*
 * Header row of an invite-friends list that inflates a fixed layout and exposes its coin-count and
 * invite-code text views for others to fill. Taps on six areas (copy code, contacts, Weibo, QQ,
 * WeChat, WeChat moments) all go to one listener, which picks an abstract hook by view ID.
 * Subclasses therefore supply only the six actions, while binding, wiring and dispatch stay here.
 */
package callara.client.android.petstar.ui.setting.invite.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class InviteFriendHeadItem extends AdapterHeadItem {
    public TextView mCoinCountView;
    public TextView mInviteCodeView;

    public InviteFriendHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.invite_friend_head;
    }

    @Override
    public void onBindViews(View convertView) {
        // Both fields stay null until the base class calls onBindViews; onUpdateViews sets
        // nothing, so filling their text is left to whoever holds this item.
        mCoinCountView = ((TextView) convertView.findViewById(R.id.invite_text));
        mInviteCodeView = ((TextView) convertView.findViewById(R.id.invite_code));
    }

    @Override
    public void onSetViews() {
        // All six areas share one listener. A new tappable area needs both a registration here and
        // a matching branch in the listener's ID chain, or its taps are ignored.
        root.findViewById(R.id.copy_invite_code_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_contact_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_sina_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_qq_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_weixin_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_weixin_monments_layout).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews() {

    }

    public abstract void onClickInviteCode();

    public abstract void onClickInviteContactFriend();

    public abstract void onClickInviteWechatFriend();

    public abstract void onClickInviteWechatMonmentFriend();

    public abstract void onClickInviteQQFriend();

    public abstract void onClickInviteWeiboFriend();

    /**
     * Dispatch goes by the tapped view's ID. A view whose ID matches none of the six branches
     * falls through and does nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.copy_invite_code_layout) {
                onClickInviteCode();
            } else if (v.getId() == R.id.invite_friend_contact_layout) {
                onClickInviteContactFriend();
            } else if (v.getId() == R.id.invite_friend_sina_layout) {
                onClickInviteWeiboFriend();
            } else if (v.getId() == R.id.invite_friend_qq_layout) {
                onClickInviteQQFriend();
            } else if (v.getId() == R.id.invite_friend_weixin_layout) {
                onClickInviteWechatFriend();
            } else if (v.getId() == R.id.invite_friend_weixin_monments_layout) {
                onClickInviteWechatMonmentFriend();
            }
        }
    };
}
