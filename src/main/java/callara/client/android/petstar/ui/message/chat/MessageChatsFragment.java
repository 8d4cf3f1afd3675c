/*
 * Shows the current user's chat list and keeps it in step with the message service. The view holds
 * a RecyclerView whose adapter starts with no data. Data is fetched through
 * ChatController.getChats on check-data, on resume, and on chat-change events from the message
 * event bus. Connection and login events only redraw the header, which shows a status line while
 * the network is down or the receiver is not logged in. Tapping a row opens a conversation or a
 * category screen chosen by chater id, and a long press opens a pin/delete dialog whose options
 * depend on that id.
 */
package callara.client.android.petstar.ui.message.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ConnectMessageServiceEvent;
import callara.client.android.library.events.message.LoginMessageServiceEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.message.NoticeMessagesActivity;
import callara.client.android.petstar.ui.message.ShareLikeMessagesActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageChatItem;
import callara.client.android.petstar.ui.message.adapteritem.MessageSystemItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatsFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;

    /**
     * Created with null data in onSafeViewCreated; the lifecycle methods below assume the view was
     * created before they run.
     */
    private RecordListAdapter mRecordsListAdapter;

    public static MessageChatsFragment newInstance() {
        return new MessageChatsFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listview_messages);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // No item animator, so a full reload with setData does not animate every row.
        mRecyclerView.setItemAnimator(null);
        mRecordsListAdapter = new RecordListAdapter(null);
        mRecyclerView.setAdapter(mRecordsListAdapter);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Called directly rather than through the bus so the header reflects the current
        // connection state before any event arrives.
        onEventMainThread(new ConnectMessageServiceEvent());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration happens here and unregistration in onSafeRelease; the two must stay paired
        // so the bus does not keep a released fragment.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    public void onSafeResume() {
        // Reloads only when data is already present. An empty list is left to onSafeCheckData, so
        // each list state has exactly one of the two loading paths.
        super.onSafeResume();
        if(!mRecordsListAdapter.isDataEmpty()) {
            reLoadMessageData();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if(mRecordsListAdapter.isDataEmpty()) {
            reLoadMessageData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mRecordsListAdapter);
    }

    public void jumpToListHead() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Events arriving after the host activity is gone or destroyed are skipped, so no load is
     * started for a dead screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        if (getActivity() != null
                && !((BaseActivity) getActivity()).isDestroyedActivity()) {
            reLoadMessageData();
        }
    }

    /**
     * Both service events only redraw the header and footer; the chat data itself is not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectMessageServiceEvent event) {
        mRecordsListAdapter.updateHeaderAndFooter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginMessageServiceEvent event) {
        mRecordsListAdapter.updateHeaderAndFooter();
    }

    public void reLoadMessageData() {
        ChatController.getInstance().getChats(getLoginAccount(), mMessagingListener);
    }

    /**
     * Cached and fresh results are handled the same way: each replaces the adapter's whole list. A
     * result that arrives after the fragment is detached, when getActivity is null, is dropped.
     */
    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {
        @Override
        public void onCacheComplete(Controller controller, List<ChatModel> chatRecords) {
            if (getActivity() != null) {
                mRecordsListAdapter.setData(chatRecords);
            }
        }

        @Override
        public void onNext(Controller controller, List<ChatModel> chatRecords) {
            if( getActivity() != null) {
                mRecordsListAdapter.setData(chatRecords);
            }
        }
    };

    private class RecordListAdapter extends CommonRcvAdapter<ChatModel> {

        protected RecordListAdapter(List<ChatModel> data) {
            super(data);
        }

        /**
         * Positive chater ids use view type 0, the chat row; zero or negative ids use type 1, the
         * system row. For example, a record with chater id -999 gets type 1, and a tap on it opens
         * CommentMessagesActivity.
         */
        @Override
        public int getItemType(int position, ChatModel data) {
            if (data.getChaterId() > 0) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * The header exists only while offline or not logged in; once both are fine it is removed
         * instead of being updated.
         */
        @Override
        public boolean hasHeadView() {
            return !NetworkUtils.isNetworkAvailable(getContext()) || !MessageReceiverImpl.getInstance().isLogin();
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(getContext(), mRecyclerView) {
                private TextView mConnectStateView;
                @Override
                public int getLayoutResId() {
                    return R.layout.fragment_message_list_head_item;
                }

                @Override
                public void onBindViews(View root) {
                    mConnectStateView = (TextView) root.findViewById(R.id.connect_state);
                }

                @Override
                public void onUpdateViews() {
                    // Network is checked first, so when offline and not logged in at once, the
                    // offline text is the one shown.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        mConnectStateView.setText(PetStringUtil.getString(R.string.pet_text_1028));
                    } else if (!MessageReceiverImpl.getInstance().isLogin()){
                        mConnectStateView.setText(PetStringUtil.getString(R.string.pet_text_449));
                    }
                }
            };
        }

        /**
         * getItemType only produces 0 or 1, so the trailing null is reached only for an unexpected
         * view type.
         */
        @Override
        public AdapterItem<ChatModel> onCreateItem(int viewType) {
            if (viewType == 0) {
                return new MessageChatItem() {
                    @Override
                    public void onClickItem(ChatModel chatRecord, int position) {
                        // Only records with a positive id and chater type 1 open a conversation;
                        // other taps on chat rows do nothing.
                        if (chatRecord.getChaterId() > 0 && chatRecord.getChaterType() == 1) {
                            UserBean userBean = chatRecord.getChaterBean();
                            // These two uids each log a distinct statistics event before the same
                            // conversation screen is opened.
                            if (userBean.uid == 11007L) {
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MESSAGE_MALL_SERVICE));
                            } else if (userBean.uid == 10001L) {
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.SYSTEM_USER_HELPER));
                            }
                            UserMessageActivity.launch(getActivity(), userBean);
                        }
                    }

                    // Rows in this list are never treated as un-attention chats.
                    @Override
                    public boolean isUnAttention() {
                        return false;
                    }

                    // The long-press rules match those of the system rows: a positive id allows
                    // pin and delete, -2000 allows delete only, and any other id allows pin only.
                    @Override
                    public void onLongClickItem(ChatModel chatRecord, int position) {
                        if(chatRecord.getChaterId() > 0) {
                            longOnClick(chatRecord, true, true);
                        } else if(chatRecord.getChaterId() == -2000L) {
                            longOnClick(chatRecord, true, false);
                        } else {
                            longOnClick(chatRecord, false, true);
                        }
                    }
                };
            } else if (viewType == 1) {
                return new MessageSystemItem() {
                    @Override
                    public void onClickItem(ChatModel chatRecord, int position) {
                        // Ids without a branch below do nothing when tapped.
                        if (chatRecord.getChaterId() <= 0) {
                            if (chatRecord.getChaterId() == -999L) {
                                CommentMessagesActivity.launch(getActivity());
                            } else if (chatRecord.getChaterId() == -1000L) {
                                ShareLikeMessagesActivity.launch(getActivity());
                            } else if (chatRecord.getChaterId() == -1001L) {
                                NoticeMessagesActivity.launch(getActivity());
                            } else if (chatRecord.getChaterId() == -2000L) {
                                UnAttentionChatsActivity.launch(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onLongClickItem(ChatModel chatRecord, int position) {
                        if(chatRecord.getChaterId() > 0) {
                            longOnClick(chatRecord, true, true);
                        } else if(chatRecord.getChaterId() == -2000L) {
                            longOnClick(chatRecord, true, false);
                        } else {
                            longOnClick(chatRecord, false, true);
                        }
                    }
                };
            }
            return null;
        }

        /**
         * Builds the dialog options from the two flags. With both set, the pin toggle comes first
         * and delete second. If neither is set, no dialog is shown.
         */
        private void longOnClick(final ChatModel chatRecord, boolean canDelete, boolean canTop) {
            // The -2000 row keeps its pin time in per-account preferences; every other row carries
            // it on the record itself.
            long topTime = 0;
            if(chatRecord.getChaterId() == -2000L) {
                topTime = ChatPreferencesStore.getUnAttentionChatIsTop(getLoginAccount());
            } else {
                topTime = chatRecord.getIsTop();
            }
            String topText;
            // A pin time above 0 means the row is pinned, which selects the label for the opposite
            // action.
            if(topTime > 0) {
                topText = PetStringUtil.getString(R.string.pet_text_234);
            } else {
                topText = PetStringUtil.getString(R.string.pet_text_1264);
            }
            String[] items = null;
            if(canDelete && canTop) {
                items = new String[] {topText, PetStringUtil.getString(R.string.pet_text_48)};
            } else if(canTop) {
                items = new String[] {topText};
            } else if(canDelete) {
                items = new String[] {PetStringUtil.getString(R.string.pet_text_48)};
            }

            if(items != null && items.length != 0) {
                // A final copy is needed because the anonymous callback below captures it.
                final long finalTopTime = topTime;
                new YourPetDialogBuilder(getActivity()).items(items).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The choice is matched by label, not by position, because position 0 is
                        // the pin toggle in one layout and delete in another.
                        if (PetStringUtil.getString(R.string.pet_text_48).equals(text)) {
                            if (chatRecord.getChaterId() == -2000L) {
                                // Deleting the -2000 row fetches the un-attention chats and
                                // deletes each of them, rather than deleting the row itself.
                                ChatController.getInstance().getUnAttentionChats(getLoginAccount(), new Listener<List<ChatModel>>() {
                                    @Override
                                    public void onNext(Controller controller, List<ChatModel> chatModels) {
                                        for (ChatModel chatModel : chatModels) {
                                            deleteChatRecord(chatModel);
                                        }
                                    }
                                });
                            } else {
                                deleteChatRecord(chatRecord);
                            }
                        } else {
                            if (chatRecord.getChaterId() == -2000L) {
                                ChatController.getInstance().setUnAttentionChatIsTop(getLoginAccount(), finalTopTime, null);
                            } else {
                                // Passes the inverse of the current state: a pin time of 0 sends
                                // true, and any positive pin time sends false.
                                ChatController.getInstance().setChatIsTop(getLoginAccount(), chatRecord, finalTopTime > 0 ? false : true, null);
                            }
                        }
                    }
                }).show();
            }

        }

        /**
         * Removes the chat entry and then the messages for the same chater id, passing 1 as the
         * target type; neither call waits for a result.
         */
        private void deleteChatRecord(ChatModel chatRecord) {
            ChatController.getInstance().deleteChatRecord(getLoginAccount(), chatRecord.getChaterType(), chatRecord.getChaterId(), null);
            MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, chatRecord.getChaterId(), null);
        }
    }

}
