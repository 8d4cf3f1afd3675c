package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageChatItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the chats from users the account does not follow; the screen closes itself once that list
 * loads empty.
 */
public class UnAttentionChatsActivity extends PetstarActivity {

    /**
     * A null activity is ignored, so callers need not check before launching.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UnAttentionChatsActivity.class));
        }
    }

    private RecordListAdapter mRecordsListAdapter;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_unattention_chat);
        initTitleBar();
        RecyclerView lv = (RecyclerView) findViewById(R.id.listview_messages);

        lv.setLayoutManager(new LinearLayoutManager(getContext()));
        lv.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // With no item animator, the whole-list swaps from setData do not animate on every reload.
        lv.setItemAnimator(null);

        // Starts with no data; rows only arrive through reLoadMessageData, first called from
        // onSafeResume.
        mRecordsListAdapter = new RecordListAdapter(null);
        lv.setAdapter(mRecordsListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so change events only reload while
        // the screen is alive.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1453));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_78));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The right button marks every listed chat as read; with an empty list nothing is
                // sent.
                if (!mRecordsListAdapter.isDataEmpty()) {
                    // A copy of the adapter data is passed, so later setData calls do not change
                    // the list handed to the controller.
                    MessagingController.getInstance().setReadedUnAttention(getLoginAccount(), new ArrayList<>(mRecordsListAdapter.getData()), null);
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Reloads on every resume, so chats changed on another screen show up on return.
        reLoadMessageData();
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    /**
     * Also called for each ChatRecordChangeEvent, so deletes and top changes made here come back
     * through the event and refresh the list.
     */
    public void reLoadMessageData() {
        ChatController.getInstance().getUnAttentionChats(getLoginAccount(), mMessagingListener);
    }

    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {
        @Override
        public void onNext(Controller controller, List<ChatModel> result) {
            // An empty result finishes the activity, so deleting the last chat closes this screen.
            mRecordsListAdapter.setData(result);
            if (mRecordsListAdapter.isDataEmpty()) {
                finish();
            }
        }
    };

    /**
     * Delivered on the main thread, so the reload and adapter update run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        reLoadMessageData();
    }

    private class RecordListAdapter extends CommonRcvAdapter<ChatModel> {

        protected RecordListAdapter(List<ChatModel> mData) {
            super(mData);
        }

        @Override
        public AdapterItem<ChatModel> onCreateItem(int type) {
            return new MessageChatItem() {
                @Override
                public void onClickItem(ChatModel item, int position) {
                    // Only a positive chater id with chater type 1 opens a user conversation;
                    // other rows ignore taps.
                    if (item.getChaterId() > 0 && item.getChaterType() == 1) {
                        UserBean user = item.getChaterBean();
                        UserMessageActivity.launch(UnAttentionChatsActivity.this.getActivity(), user);
                    }
                }

                @Override
                public void onLongClickItem(ChatModel item, int position) {
                    // Long press here always offers delete only; the top option is never shown on
                    // this screen.
                    longOnClick(item, true, false);
                }

                @Override
                public boolean isUnAttention() {
                    return true;
                }
            };
        }

        /**
         * Builds the long-press menu from the two flags; with both false no dialog is shown.
         */
        private void longOnClick(final ChatModel chatModel, boolean canDelete, boolean canTop) {
            final long topTime;
            // Id -2000 stands for the grouped unfollowed-chats entry, whose top state is kept in
            // ChatPreferencesStore rather than on the model.
            if (chatModel.getChaterId() == -2000L) {
                topTime = ChatPreferencesStore.getUnAttentionChatIsTop(getLoginAccount());
            } else {
                topTime = chatModel.getIsTop();
            }
            // A top time above zero means the chat is pinned, which picks the label shown for the
            // top option.
            String top = topTime > 0 ? PetStringUtil.getString(R.string.pet_text_234) : PetStringUtil.getString(R.string.pet_text_1264);
            String[] items = null;
            if (canDelete && canTop) {
                items = new String[]{top, PetStringUtil.getString(R.string.pet_text_48)};
            } else if (canTop) {
                items = new String[]{top};
            } else if (canDelete) {
                items = new String[]{PetStringUtil.getString(R.string.pet_text_48)};
            }
            if (items == null || items.length == 0) {
                return;
            }
            new YourPetDialogBuilder(UnAttentionChatsActivity.this.getActivity())
                    .items(items)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The choice is matched by its label text, so the delete entry and the
                            // top entry must keep different strings.
                            if (PetStringUtil.getString(R.string.pet_text_48).equals(text)) {
                                if (chatModel.getChaterId() == -2000L) {
                                    // For the grouped -2000 entry the current unfollowed chats are
                                    // fetched again and each is deleted in turn.
                                    ChatController.getInstance().getUnAttentionChats(getLoginAccount(), new Listener<List<ChatModel>>() {
                                        @Override
                                        public void onNext(Controller controller, List<ChatModel> result) {
                                            for (ChatModel chatModel : result) {
                                                deleteChatRecord(chatModel);
                                            }
                                        }
                                    });
                                } else {
                                    deleteChatRecord(chatModel);
                                }
                            } else {
                                if (chatModel.getChaterId() == -2000L) {
                                    // The grouped entry passes its current top time and the plain
                                    // chat passes topTime <= 0, so a pinned chat is unpinned and
                                    // an unpinned one pinned.
                                    ChatController.getInstance().setUnAttentionChatIsTop(getLoginAccount(), topTime, null);
                                } else {
                                    ChatController.getInstance().setChatIsTop(getLoginAccount(), chatModel, topTime <= 0, null);
                                }
                            }
                        }
                    })
                    .show();
        }

        /**
         * Removes both the chat record and its stored messages; the messages call always uses
         * target type 1, whatever the chat's own type.
         */
        private void deleteChatRecord(final ChatModel chatModel) {
            ChatController.getInstance().deleteChatRecord(getLoginAccount(), chatModel.getChaterType(), chatModel.getChaterId(), null);
            MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, chatModel.getChaterId(), null);
        }
    }
}
