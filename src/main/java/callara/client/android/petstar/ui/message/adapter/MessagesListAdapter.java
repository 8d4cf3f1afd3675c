/*
 * Backs a chat screen's RecyclerView. It keeps one row list in which a Long time row may stand
 * before a message, and maps that list to adapter positions shifted by two, for a header and a
 * load-more row. New messages are appended at the end and older pages are prepended with time rows
 * worked out by addShowTime. Updates and deletes find rows by message id value and report the
 * change through translatePosition. getItemViewType turns each row into a layout by message type
 * and direction, onCreateContentView inflates the matching holder, and onBindView hands the
 * message to it before bindData and checkSendStatus. All voice rows share one AudioPlayer whose
 * callbacks are posted to the main thread; they rebind visible voice rows and, after a clip
 * completes, chain to the next unread voice message. The host activity and list are held weakly,
 * and release stops audio and drops both.
 */
package callara.client.android.petstar.ui.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.MediaManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.LoadProgressBarDrawable;
import callara.client.android.petstar.ui.face.FaceDetailActivity;
import callara.client.android.petstar.ui.location.ShowLocationActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.message.BaseChatActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.VideoMessagePreviewActivity;
import callara.client.android.petstar.ui.message.widget.AutoPlayImageView;
import callara.client.android.petstar.ui.news.NewsActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.users.ForwardContactsActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.ChatImageView;
import callara.client.android.uilibrary.publicview.MessageVideoView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.SmallPetstarProgressBar;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter positions 0 and 1 are the base-class header and the shared load-more row, so row index i
 * in mMessageItems is adapter position i + 2. Every notify call made by this adapter converts
 * through translatePosition for that reason.
 */
public final class MessagesListAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Holds two kinds of rows: a Long is a time row and a MessageModel is a message. Rows run
     * oldest first, and a time row sits directly before the first message of the group it labels.
     * contains() checks against this list use equals, so a Long equal in value to an existing time
     * row counts as already present.
     */
    private final LinkedList<Object> mMessageItems = new LinkedList<Object>();

    /**
     * Gap that starts a new time group, compared against getTime() values; 180000 is three minutes
     * when those times are milliseconds.
     */
    private static final int MESSAGE_TIMELINE_TIME = 180000;

    /**
     * Both references are weak, so the adapter does not keep the activity or list alive; each use
     * checks get() for null, and after release every such check fails.
     */
    private WeakReference<BaseChatActivity> mChatActivity;
    private WeakReference<RecyclerView> mMessagesListView;
    private UserBean mTargetUser;

    private LoadMoreViewHolder mLoadMoreHolder;

    /**
     * Message currently playing, or last started. playVoice sets it, a bound voice row whose id
     * matches the player's tag sets it again, and stops, deletions and the end of an unread chain
     * clear it. onPlayComplete uses it as the starting point when it looks up the next unread
     * voice message.
     */
    private MessageModel mLastPlayVoiceMessage;

    /**
     * Set during a bind, when a voice row matches the playing tag; release uses it to stop that
     * row's level animation.
     */
    private ChatVoiceViewHolder mLastPlayChatVoiceViewHolder;

    private LayoutInflater mLayoutInflater;

    /**
     * Passed to MediaManager on every play, and setSpeakerphoneOn restarts playback when it
     * changes; starts true.
     */
    private boolean isSpeakerphoneOn = true;

    /**
     * A single player serves every voice row. Its playing tag is compared with each message's _id
     * during bind to decide which row animates and which click handler it gets.
     */
    private AudioPlayer mCurrentAudioPlayer = new AudioPlayer();

    /**
     * Player callbacks touch views, so each one posts its work to the main thread. onPrepare and
     * onStopPlay only rebind the visible voice rows so the animation and click handler match the
     * new state.
     */
    private AudioPlayer.OnAudioPlayerListener mOnAudioPlayerListener = new AudioPlayer.OnAudioPlayerListener() {
        @Override
        public void onPrepare() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyVoiceDataSetChanged();
                }
            });
        }

        @Override
        public void onStartPlay() {
        }

        @Override
        public void onStopPlay() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyVoiceDataSetChanged();
                }
            });
        }

        @Override
        public void onPlayComplete() {
            // After a clip ends the rows are refreshed first, then the next unread voice message
            // is fetched and played, which gives back-to-back playback of unread clips. A stop
            // clears mLastPlayVoiceMessage, so a completion handled after a stop does not chain.
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyVoiceDataSetChanged();
                    //播放完成后查找下一条未读语音消息
                    if (mLastPlayVoiceMessage != null) {
                        Account account = AccountManager.getInstance().getLoginAccount();
                        // The lookup starts after the _id of the clip that just finished, for the
                        // current target user. A null result or an error ends the chain by
                        // clearing the tracked message.
                        MessagingController.getInstance().getUnReadVoiceMessageForUser(account, mTargetUser, mLastPlayVoiceMessage.get_id(), new Listener<MessageModel>() {
                            @Override
                            public void onNext(Controller controller, MessageModel result) {
                                //如果有下一条，则播放下一条语音消息
                                if (result != null) {
                                    playVoice(result);
                                } else {
                                    mLastPlayVoiceMessage = null;
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mLastPlayVoiceMessage = null;
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onTimerChange(long timeMillSecond) {
        }

        @Override
        public void onProgress(long downloadSize, long totalSize, int percentage) {
        }
    };

    /**
     * Stores the host and list weakly and wires the shared player listener. The load-more holder
     * is built here, once, before any rows exist.
     */
    public MessagesListAdapter(BaseChatActivity hostActivity, RecyclerView messagesListview, UserBean targetUser) {
        super(hostActivity);
        mChatActivity = new WeakReference<BaseChatActivity>(hostActivity);
        mMessagesListView = new WeakReference<RecyclerView>(messagesListview);
        mTargetUser = targetUser;
        mLayoutInflater = LayoutInflater.from(hostActivity);
        mCurrentAudioPlayer.setOnAudioPlayerListener(mOnAudioPlayerListener);
        // Inflated with the list as parent but not attached, so it gets the list's layout params.
        // onCreateContentView hands back this same instance for view type 20 instead of inflating
        // a new one.
        mLoadMoreHolder = new LoadMoreViewHolder(mLayoutInflater.inflate(R.layout.chat_item_more, messagesListview, false));
    }

    /**
     * Both toggles act on the single load-more holder's progress view, so they take effect whether
     * or not that row is on screen right now.
     */
    public void hideLoadMore() {
        mLoadMoreHolder.progress.setVisibility(View.GONE);
    }

    public void showLoadMore() {
        mLoadMoreHolder.progress.setVisibility(View.VISIBLE);
    }

    /**
     * True once onBindView has bound the load-more row since the last clearLoadMoreBindState call.
     */
    public boolean hasLoadMoreBind() {
        return mLoadMoreHolder.hasBind();
    }

    public void clearLoadMoreBindState() {
        mLoadMoreHolder.clearBindState();
    }

    /**
     * Replaces the peer whose avatar received rows show, then rebinds avatars on the visible rows
     * in place without notifying the adapter.
     */
    public void setUserBean(UserBean userBean) {
        mTargetUser = userBean;
        notifyAvatarChanged();
    }

    /**
     * Appends a live message at the end. It does nothing if contains() already finds an equal
     * model. A time row is added first when the list is empty or when the message is more than one
     * gap after the last message.
     */
    public void addNewMessage(MessageModel messageModel) {
        if (!mMessageItems.contains(messageModel)) {
            int size = mMessageItems.size();
            if (size == 0) {
                mMessageItems.addLast(messageModel.getTime());
                mMessageItems.addLast(messageModel);
                // The list size is read after the rows have been added, so the reported insert
                // position comes from the new size.
                notifyItemRangeInserted(translatePosition(mMessageItems.size() - 2), 2);
            } else {
                // The time comparison needs the last row to be a message. If the last row is a
                // Long, neither branch below runs and the message is not added.
                Object obj = mMessageItems.getLast();
                if (obj instanceof MessageModel) {
                    MessageModel lastMessage = (MessageModel) obj;
                    // Example: last message at 1,000,000 gives a limit of 1,180,000. A new message
                    // at 1,200,000 is past it and opens a new group, reported as two inserted
                    // rows. A message at 1,100,000 joins the group as one row.
                    long limtTime = lastMessage.getTime() + MESSAGE_TIMELINE_TIME;
                    if (messageModel.getTime() > limtTime) {
                        mMessageItems.addLast(messageModel.getTime());
                        mMessageItems.addLast(messageModel);
                        notifyItemRangeInserted(translatePosition(mMessageItems.size() - 2), 2);
                    } else {
                        // One row only. The list already has the new message, so size - 1 is its
                        // row index; for 5 rows that is adapter position 6.
                        mMessageItems.addLast(messageModel);
                        notifyItemInserted(translatePosition(mMessageItems.size() - 1));
                    }
                }
            }
        }
    }

    /**
     * Replaces the row whose id value matches and refreshes that one position. It does nothing if
     * no row matches.
     */
    public void updateMessage(MessageModel messageModel) {

        int updatePosition = 0;
        int index = -1;
        final int size = mMessageItems.size();
        // The scan runs from the end, so if two rows shared an id value the later one would be
        // replaced.
        for (int i = size - 1; i >= 0; i--) {
            Object obj = mMessageItems.get(i);
            if (obj instanceof MessageModel) {
                MessageModel myMessage = (MessageModel) obj;
                if (myMessage.getIdValue() == messageModel.getIdValue()) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            // Swaps in the new object rather than copying fields, so later reads of the row,
            // including clicks on bound holders, see the new model after rebind.
            mMessageItems.set(index, messageModel);
            updatePosition = translatePosition(index);
            notifyItemChanged(updatePosition);
        }

    }

    /**
     * Prepends an older page. addShowTime adds time rows, and each entry is then pushed to the
     * front in turn, which reverses the order once more. Example with models newest first [C, B,
     * A] where only A and C are a gap apart: addShowTime gives [C, tC, B, A, tA], and after the
     * pushes the front of the list reads tA, A, B, tC, C.
     */
    public void addOldMessages(List<MessageModel> models) {
        if (models != null) {
            List<Object> showtimelist = addShowTime(new LinkedList<MessageModel>(models));
            int insertCount = 0;
            for (int i = 0; i < showtimelist.size(); i++) {
                Object addObj = showtimelist.get(i);
                // Entries that contains() already finds are skipped and not counted, so the
                // reported range covers only rows that were really inserted. A Long equal to an
                // existing time row is skipped the same way.
                if (!mMessageItems.contains(addObj)) {
                    insertCount++;
                    mMessageItems.addFirst(addObj);
                }
            }
            // The range is reported from list index 0, translated to an adapter position.
            notifyItemRangeInserted(translatePosition(0), insertCount);
        }
    }

    /**
     * Stops playback before clearing so no voice stays tracked against a removed row, then asks
     * for a full refresh.
     */
    public void deleteAllMessage() {
        stopPlayVoice();
        mMessageItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the row whose id value matches; if it is the voice being played, playback stops
     * first. A time row left with no message under it is removed along with it.
     */
    public void deleteMessage(MessageModel model) {
        if (mLastPlayVoiceMessage != null && mLastPlayVoiceMessage.getIdValue() == model.getIdValue()) {
            stopPlayVoice();
        }
        int deletePosition = -1;
        final int size = mMessageItems.size();
        for (int i = size - 1; i >= 0; i--) {
            Object obj = mMessageItems.get(i);
            if (obj != null && obj instanceof MessageModel) {
                MessageModel myMessage = (MessageModel) obj;
                if (myMessage.getIdValue() == model.getIdValue()) {
                    deletePosition = i;
                    break;
                }
            }
        }
        // The three cases depend on neighbours. Index 0 has none before it, so only the message
        // goes. At the end, a Long just before it means the message was alone in its group. In the
        // middle, a Long on both sides means the same thing.
        if (deletePosition >= 0) {
            if (deletePosition == 0) {
                mMessageItems.remove(deletePosition);
                notifyItemRemoved(translatePosition(deletePosition));
            } else if (deletePosition == (mMessageItems.size() - 1)) {
                Object preObj = mMessageItems.get(deletePosition - 1);
                if (preObj instanceof Long) {
                    // The message is removed before its time row, so deletePosition - 1 still
                    // points at the time row when it is removed; the reverse order would shift the
                    // index.
                    mMessageItems.remove(deletePosition);
                    mMessageItems.remove(deletePosition - 1);
                    notifyItemRangeRemoved(translatePosition(deletePosition - 1), 2);
                } else {
                    mMessageItems.remove(deletePosition);
                    notifyItemRemoved(translatePosition(deletePosition));
                }
            } else {
                // Example: rows [T1, A, T2, B], delete A at index 1. T1 is before it and T2 after
                // it, so A and T1 are removed and a range of 2 starting at adapter position 2 is
                // reported, leaving [T2, B].
                Object preObj = mMessageItems.get(deletePosition - 1);
                Object nextObj = mMessageItems.get(deletePosition + 1);
                if (preObj instanceof Long && nextObj instanceof Long) {
                    mMessageItems.remove(deletePosition);
                    mMessageItems.remove(deletePosition - 1);
                    notifyItemRangeRemoved(translatePosition(deletePosition - 1), 2);
                } else {
                    mMessageItems.remove(deletePosition);
                    notifyItemRemoved(translatePosition(deletePosition));
                }
            }
        }
    }

    /**
     * Converts a row index to an adapter position. Example: row 0 is position 2 because positions
     * 0 and 1 are the header and load-more rows.
     */
    public int translatePosition(int position) {
        return position + 2;
    }

    public boolean isEmpty() {
        return mMessageItems.isEmpty();
    }

    /**
     * Returns the first message at or after startPosition, or if there is none, the nearest one
     * before it. Example: rows [T1, A, T2] with start 2: the forward scan sees only T2, and the
     * backward scan passes T2 and returns A.
     */
    public MessageModel getLastMessage(int startPosition) {
        MessageModel lastMessage = null;
        int size = mMessageItems.size();
        int i = startPosition;
        for (; i < size; i++) {
            Object obj = mMessageItems.get(i);
            if (obj instanceof MessageModel) {
                lastMessage = (MessageModel) obj;
                break;
            }
        }

        if (lastMessage == null) {
            // The backward scan starts at startPosition itself, so startPosition must be a valid
            // row index when the forward scan finds nothing.
            for (i = startPosition; i >= 0; i--) {
                Object obj = mMessageItems.get(i);
                if (obj instanceof MessageModel) {
                    lastMessage = (MessageModel) obj;
                    return lastMessage;
                }
            }
        }

        return lastMessage;
    }

    /**
     * Returns the row index of the first message whose id value matches, not an adapter position;
     * callers add 2 through translatePosition. Returns -1 for a null argument or when no row
     * matches.
     */
    public int findMessagePosition(MessageModel messageModel) {
        if (messageModel != null) {
            int size = mMessageItems.size();
            for (int i = 0; i < size; i++) {
                Object obj = mMessageItems.get(i);
                if (obj instanceof MessageModel) {
                    MessageModel myMessage = (MessageModel) obj;
                    if (myMessage.getIdValue() == messageModel.getIdValue()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Walks from the last model to the first, building the result by pushing to its front. The
     * first model handled always gets a time row. A later one gets its own when its time is at or
     * past the previous time-row holder's time plus the gap. Each time row is pushed after its
     * message, so in the returned list it follows that message; addOldMessages then reverses the
     * order.
     */
    private static List<Object> addShowTime(List<MessageModel> models) {
        LinkedList<Object> newlist = new LinkedList<Object>();
        long lastMessageTime = 0;
        for (int i = models.size() - 1; i >= 0; i--) {
            MessageModel messageModel = models.get(i);
            if (i == (models.size() - 1)) {
                newlist.addFirst(messageModel.getTime());
                newlist.addFirst(messageModel);
                lastMessageTime = messageModel.getTime() + MESSAGE_TIMELINE_TIME;
            } else {
                if (messageModel.getTime() >= lastMessageTime) {
                    newlist.addFirst(messageModel.getTime());
                    newlist.addFirst(messageModel);
                    lastMessageTime = messageModel.getTime() + MESSAGE_TIMELINE_TIME;
                } else {
                    newlist.addFirst(messageModel);
                }
            }
        }
        return newlist;
    }

    /**
     * Type 7 rows are pet cards. Each pet card showing this pet is rewritten with this pet's JSON
     * and then refreshed. The card's pet id is parsed from its JSON afresh rather than through
     * getPetCardMessageBean, which would cache the old JSON.
     */
    public void updatePetCardMessage(PetBean petBean) {
        final int size = mMessageItems.size();
        for (int i = size - 1; i >= 0; i--) {
            Object obj = mMessageItems.get(i);
            if (obj instanceof MessageModel && ((MessageModel) obj).getType() == MessageModel.TYPE_PET_CARD) {
                PetCardMessage pet = GsonUtils.getInstance().parseIfNull(PetCardMessage.class, ((MessageModel) obj).getMsg());
                if (pet != null && pet.id == petBean.id) {
                    ((MessageModel) obj).setMsg(petBean.toJsonString());
                    notifyItemChanged(translatePosition(i));
                }
            }
        }
    }

    /**
     * Clears the tracked message before stopping, so a completion callback that runs afterwards
     * finds nothing to chain from.
     */
    public void stopPlayVoice() {
        mLastPlayVoiceMessage = null;
        mCurrentAudioPlayer.stopPlaying();
    }

    /**
     * Takes a row index, not an adapter position.
     */
    public Object getItem(int position) {
        return mMessageItems == null ? null : mMessageItems.get(position);
    }

    @Override
    public int getCount() {
        // Counts the stored rows plus one extra slot.
        return mMessageItems == null ? 1 : mMessageItems.size() + 1;
    }

    /**
     * View type codes. Time rows use 0. getItemViewType(Object) returns -1 for unrecognised
     * messages, and that value falls into the final else in onCreateContentView.
     */
    private static final int VIEW_TYPE_TIME = 0;
    private static final int VIEW_TYPE_TEXT_CHATFROM_MYSELF = 1;
    private static final int VIEW_TYPE_TEXT_CHATFROM_OTHER = 2;
    private static final int VIEW_TYPE_IMAGE_CHATFROM_MYSELF = 3;
    private static final int VIEW_TYPE_IMAGE_CHATFROM_OTHER = 4;
    private static final int VIEW_TYPE_VIOCE_CHATFROM_MYSELF = 5;
    private static final int VIEW_TYPE_VIOCE_CHATFROM_OTHER = 6;
    /**
     * The news codes are declared out of numeric order: 7 is the single-news layout and 8 the
     * multi-news one.
     */
    private static final int VIEW_TYPE_MULTI_NEWS_CHATFROM = 8;
    private static final int VIEW_TYPE_SINGLE_NEWS_CHATFROM = 7;
    private static final int VIEW_TYPE_VIDEO_CHATFROM_MYSELF = 9;
    private static final int VIEW_TYPE_VIDEO_CHATFROM_OTHER = 10;
    private static final int VIEW_TYPE_PETCARD_CHATFROM_MYSELF = 11;
    private static final int VIEW_TYPE_PETCARD_CHATFROM_OTHER = 12;
    private static final int VIEW_TYPE_LOCATION_CHATFROM_MYSELF = 13;
    private static final int VIEW_TYPE_LOCATION_CHATFROM_OTHER = 14;
    private static final int VIEW_TYPE_STICKERFACE_CHATFROM_MYSELF = 15;
    private static final int VIEW_TYPE_STICKERFACE_CHATFROM_OTHER = 16;
    private static final int VIEW_TYPE_PICTURETEXT_SINGLE_CHATFROM = 17;
    private static final int VIEW_TYPE_PICTURETEXT_DOUBLE_CHATFROM = 18;
    private static final int VIEW_TYPE_PICTURETEXT_MULTI_CHATFROM = 19;
    /**
     * Only ever served by the one mLoadMoreHolder created in the constructor.
     */
    private static final int VIEW_TYPE_LOAD_MORE_CHATFROM = 20;
    private static final int VIEW_TYPE_SHARE_CHATFROM_OTHER = 21;
    private static final int VIEW_TYPE_GIFT_CHATFROM_MYSELF = 22;
    private static final int VIEW_TYPE_GIFT_CHATFROM_OTHER = 23;

    /**
     * Inflates the layout for a view type; sent and received variants of a kind share one holder
     * class. Any code not listed, including -1, gets the received text layout with the
     * unknown-message holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_TIME) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_timeline_view, parent, false);
            viewHolder = new TimeLineHolder(itemView);
        } else if (viewType == VIEW_TYPE_TEXT_CHATFROM_MYSELF) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_text_view_myself, parent, false);
            viewHolder = new ChatTextViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_TEXT_CHATFROM_OTHER) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_text_view_other, parent, false);
            viewHolder = new ChatTextViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_IMAGE_CHATFROM_MYSELF) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_image_view_myself, parent, false);
            viewHolder = new ChatImageViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_IMAGE_CHATFROM_OTHER) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_image_view_other, parent, false);
            viewHolder = new ChatImageViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_VIOCE_CHATFROM_MYSELF) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_voice_view_myself, parent, false);
            viewHolder = new ChatVoiceViewHolder(itemView);
            ((ChatVoiceViewHolder)viewHolder).voice.setInitValue(2);
            ((ChatVoiceViewHolder)viewHolder).voice.reset();
        } else if (viewType == VIEW_TYPE_VIOCE_CHATFROM_OTHER) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_voice_view_other, parent, false);
            viewHolder = new ChatVoiceViewHolder(itemView);
            ((ChatVoiceViewHolder)viewHolder).voice.setInitValue(2);
            ((ChatVoiceViewHolder)viewHolder).voice.reset();
        } else if (viewType == VIEW_TYPE_SINGLE_NEWS_CHATFROM) {
            View itemView = mLayoutInflater.inflate(R.layout.find_news_list_item, parent, false);
            viewHolder = new ChatSingleNewsViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_MULTI_NEWS_CHATFROM) {
            View itemView = mLayoutInflater.inflate(R.layout.find_news_list_item_multiterm, parent, false);
            viewHolder = new ChatMultiNewsViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_VIDEO_CHATFROM_MYSELF) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_video_view_myself, parent, false);
            viewHolder = new ChatVideoViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_VIDEO_CHATFROM_OTHER) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_video_view_other, parent, false);
            viewHolder = new ChatVideoViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_PETCARD_CHATFROM_MYSELF) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_petcard_view_myself, parent, false);
            viewHolder = new ChatPetCardViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_PETCARD_CHATFROM_OTHER) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_petcard_view_other, parent, false);
            viewHolder = new ChatPetCardViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOCATION_CHATFROM_MYSELF) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_location_view_myself, parent, false);
            viewHolder = new ChatLocationViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOCATION_CHATFROM_OTHER) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_location_view_other, parent, false);
            viewHolder = new ChatLocationViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_STICKERFACE_CHATFROM_MYSELF) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_mapface_view_myself, parent, false);
            viewHolder = new ChatStickerFaceViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_STICKERFACE_CHATFROM_OTHER) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_mapface_view_other, parent, false);
            viewHolder = new ChatStickerFaceViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_PICTURETEXT_SINGLE_CHATFROM) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_1, parent, false);
            viewHolder = new ChatPictureTextViewHolder1(itemView);
        } else if (viewType == VIEW_TYPE_PICTURETEXT_DOUBLE_CHATFROM) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_2, parent, false);
            viewHolder = new ChatPictureTextViewHolder2(itemView);
        } else if (viewType == VIEW_TYPE_PICTURETEXT_MULTI_CHATFROM) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_3, parent, false);
            viewHolder = new ChatPictureTextViewHolder3(itemView);
        } else if (viewType == VIEW_TYPE_LOAD_MORE_CHATFROM) {
            // Returns the existing holder and does not inflate, so the adapter never has more than
            // one load-more view.
            viewHolder = mLoadMoreHolder;
        } else if (viewType == VIEW_TYPE_SHARE_CHATFROM_OTHER) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_share_other, parent, false);
            viewHolder = new ChatShareHolder(itemView);
        } else if (viewType == VIEW_TYPE_GIFT_CHATFROM_MYSELF) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_gift_view_myself, parent, false);
            viewHolder = new ChatGiftViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_GIFT_CHATFROM_OTHER) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_gift_view_other, parent, false);
            viewHolder = new ChatGiftViewHolder(itemView);
        } else {
            // The received text layout is reused, but ChatUnKnowViewHolder replaces the content
            // with a fixed string.
            View itemView = mLayoutInflater.inflate(R.layout.chat_item_text_view_other, parent, false);
            viewHolder = new ChatUnKnowViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // Position 0 leaves obj null; any other position reads row position - 1.
        Object obj = null;
        if (position != 0) {
            obj = getItem(position - 1);
        }
        if (holder instanceof TimeLineHolder) {
            ((TimeLineHolder)holder).bindData((Long)obj);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder)holder).bindData();
        } else {
            // Every holder that reaches this branch shows a message row, so the cast is expected
            // to hold.
            MessageModel model = (MessageModel)obj;
            if (holder instanceof SimpleChatViewHolder) {
                SimpleChatViewHolder simpleChatViewHolder = (SimpleChatViewHolder)holder;
                // Must come before bindData, because every SimpleChatViewHolder bind and
                // checkSendStatus reads messageModel.
                simpleChatViewHolder.messageModel = model;
            }
            if (holder instanceof ChatUnKnowViewHolder) {
                ChatUnKnowViewHolder viewHolder = (ChatUnKnowViewHolder)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(false);
            } else if (holder instanceof ChatTextViewHolder) {
                ChatTextViewHolder viewHolder = (ChatTextViewHolder)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(true);
            } else if (holder instanceof ChatImageViewHolder) {
                ChatImageViewHolder viewHolder = (ChatImageViewHolder)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(true);
            } else if (holder instanceof ChatVoiceViewHolder) {
                ChatVoiceViewHolder viewHolder = (ChatVoiceViewHolder)holder;
                // Voice holders also keep the position they were bound at.
                viewHolder.position = position;
                viewHolder.bindData();
                viewHolder.checkSendStatus(true);
            } else if (holder instanceof ChatSingleNewsViewHolder) {
                ChatSingleNewsViewHolder viewHolder = (ChatSingleNewsViewHolder)holder;
                // News holders do not extend SimpleChatViewHolder, so they get the model through
                // their own field.
                viewHolder.messageModel = model;
                viewHolder.bindData();
            } else if (holder instanceof ChatMultiNewsViewHolder) {
                ChatMultiNewsViewHolder viewHolder = (ChatMultiNewsViewHolder)holder;
                viewHolder.messageModel = model;
                viewHolder.bindData();
            } else if (holder instanceof ChatVideoViewHolder) {
                ChatVideoViewHolder viewHolder = (ChatVideoViewHolder)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(true);
            } else if (holder instanceof ChatPetCardViewHolder) {
                ChatPetCardViewHolder viewHolder = (ChatPetCardViewHolder)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(true);
            } else if (holder instanceof ChatLocationViewHolder) {
                ChatLocationViewHolder viewHolder = (ChatLocationViewHolder)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(true);
            } else if (holder instanceof ChatStickerFaceViewHolder) {
                ChatStickerFaceViewHolder viewHolder = (ChatStickerFaceViewHolder)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(true);
            } else if (holder instanceof ChatPictureTextViewHolder1) {
                ChatPictureTextViewHolder1 viewHolder = (ChatPictureTextViewHolder1)holder;
                viewHolder.bindData();
                // Unknown, picture-text and share rows pass false, so they never show the sending
                // spinner, though failure and retry states still apply.
                viewHolder.checkSendStatus(false);
            } else if (holder instanceof ChatPictureTextViewHolder2) {
                ChatPictureTextViewHolder2 viewHolder = (ChatPictureTextViewHolder2)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(false);
            } else if (holder instanceof ChatPictureTextViewHolder3) {
                ChatPictureTextViewHolder3 viewHolder = (ChatPictureTextViewHolder3)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(false);
            } else if (holder instanceof ChatShareHolder) {
                ChatShareHolder viewHolder = (ChatShareHolder)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(false);
            } else if (holder instanceof ChatGiftViewHolder) {
                ChatGiftViewHolder viewHolder = (ChatGiftViewHolder)holder;
                viewHolder.bindData();
                viewHolder.checkSendStatus(true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the base-class header and 1 the load-more row; others map to row position
        // - 2, e.g. position 5 reads row 3.
        int viewType;
        if (position == 0) {
            return super.getItemViewType(position);
        } else if (position == 1) {
            return VIEW_TYPE_LOAD_MORE_CHATFROM;
        } else {
            Object obj = getItem(position - 2);
            viewType = getItemViewType(obj);
        }
        return viewType;
    }

    /**
     * Maps a stored row to a view type. A Long yields 0, the time row. Message type codes are
     * split into sent and received layouts. News, picture-text and share types
     * have no sent layout. Unknown codes and empty picture-text messages give -1.
     */
    public int getItemViewType(Object obj) {
        // Starts at 0 so a Long row, or anything else that is not a message, is drawn as a time
        // row.
        int viewType = 0;
        if (obj instanceof MessageModel) {
            MessageModel model = (MessageModel) obj;
            int msgType = model.getType();
            if (msgType == MessageModel.TYPE_TEXT) {
                viewType = model.getIsSend() == MessageModel.IS_SEND ? VIEW_TYPE_TEXT_CHATFROM_MYSELF : VIEW_TYPE_TEXT_CHATFROM_OTHER;
            } else if (msgType == MessageModel.TYPE_IMAGE) {
                viewType = model.getIsSend() == MessageModel.IS_SEND ? VIEW_TYPE_IMAGE_CHATFROM_MYSELF : VIEW_TYPE_IMAGE_CHATFROM_OTHER;
            } else if (msgType == MessageModel.TYPE_VOICE) {
                viewType = model.getIsSend() == MessageModel.IS_SEND ? VIEW_TYPE_VIOCE_CHATFROM_MYSELF : VIEW_TYPE_VIOCE_CHATFROM_OTHER;
            } else if (msgType == MessageModel.TYPE_NEWS) {
                // Exactly one news item selects the single layout; any other count, including
                // zero, selects the multi layout.
                NewsMessage newsMessageBean = model.getNewsMessageBean();
                viewType = newsMessageBean.newsList.size() == 1 ? VIEW_TYPE_SINGLE_NEWS_CHATFROM : VIEW_TYPE_MULTI_NEWS_CHATFROM;
            } else if (msgType == MessageModel.TYPE_VIDEO) {
                viewType = model.getIsSend() == MessageModel.IS_SEND ? VIEW_TYPE_VIDEO_CHATFROM_MYSELF : VIEW_TYPE_VIDEO_CHATFROM_OTHER;
            } else if (msgType == MessageModel.TYPE_PET_CARD) {
                viewType = model.getIsSend() == MessageModel.IS_SEND ? VIEW_TYPE_PETCARD_CHATFROM_MYSELF : VIEW_TYPE_PETCARD_CHATFROM_OTHER;
            } else if (msgType == MessageModel.TYPE_LOCATION) {
                viewType = model.getIsSend() == MessageModel.IS_SEND ? VIEW_TYPE_LOCATION_CHATFROM_MYSELF : VIEW_TYPE_LOCATION_CHATFROM_OTHER;
            } else if (msgType == MessageModel.TYPE_STICKER_FACE) {
                viewType = model.getIsSend() == MessageModel.IS_SEND ? VIEW_TYPE_STICKERFACE_CHATFROM_MYSELF : VIEW_TYPE_STICKERFACE_CHATFROM_OTHER;
            } else if (msgType == MessageModel.TYPE_PICTURE_TEXT) {
                PictureTextMessage pictureTextMessage = model.getPictureTextMessageBean();
                List<PictureTextInfoBean> beans = pictureTextMessage.articles;
                if (beans == null || beans.isEmpty()) {
                    viewType = -1;
                } else {
                    if (beans.size() == 1) {
                        // A single article with no icon uses the text-only layout (17), and one
                        // with an icon uses the image layout (18); two or more use layout 19.
                        viewType = TextUtils.isEmpty(beans.get(0).icon) ? VIEW_TYPE_PICTURETEXT_SINGLE_CHATFROM : VIEW_TYPE_PICTURETEXT_DOUBLE_CHATFROM;
                    } else {
                        viewType = VIEW_TYPE_PICTURETEXT_MULTI_CHATFROM;
                    }
                }
            } else if (msgType == MessageModel.TYPE_SHARE) {
                // Shares use the received layout whatever the direction.
                viewType = VIEW_TYPE_SHARE_CHATFROM_OTHER;
            } else if (msgType == MessageModel.TYPE_GIFT) {
                viewType = model.getIsSend() == MessageModel.IS_SEND ? VIEW_TYPE_GIFT_CHATFROM_MYSELF : VIEW_TYPE_GIFT_CHATFROM_OTHER;
            } else {
                viewType = -1;
            }
        }
        return viewType;
    }

    /**
     * Time row; the stored Long is formatted by PetTimeUtils.timeFormatToChat.
     */
    private class TimeLineHolder extends RecyclerView.ViewHolder {
        public TextView timeline;

        public TimeLineHolder(View itemView) {
            super(itemView);
            timeline = (TextView) itemView.findViewById(R.id.time_line);
        }

        public void bindData(long time) {
            timeline.setText(PetTimeUtils.timeFormatToChat(BaseApplication.app, time));
        }
    }

    /**
     * The one load-more row. hasBind lets the host learn whether the row has been bound since it
     * last cleared the flag.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public View progress;

        private boolean hasBind;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
            hasBind = false;
        }

        public void bindData() {
            hasBind = true;
        }

        public boolean hasBind() {
            return hasBind;
        }

        public void clearBindState() {
            hasBind = false;
        }
    }

    /**
     * Placeholder for message types this adapter cannot draw; it still binds the avatar and send
     * status.
     */
    private class ChatUnKnowViewHolder extends SimpleChatViewHolder {
        public TextView text;
        public int viewType;

        public ChatUnKnowViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
        }

        public void bindData() {
            super.bindData();
            text.setText(PetStringUtil.getString(R.string.pet_text_670));
        }
    }

    /**
     * Text bubble. Long press opens the copy, forward and delete menu.
     */
    private class ChatTextViewHolder extends SimpleChatViewHolder {
        public PetstarTextView text;

        public ChatTextViewHolder(View itemView) {
            super(itemView);
            text = (PetstarTextView) itemView.findViewById(R.id.content);
            text.setIconSize(mLayoutInflater.getContext().getResources().getDimensionPixelSize(R.dimen.txt_size_b0));
            // Example: a 1080 px wide screen at density 3 gives 1080 - 420 = 660 px as the
            // bubble's maximum width.
            text.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
            text.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void bindData() {
            super.bindData();
            text.setText(messageModel.getMsg());
        }
    }

    /**
     * Voice bubble whose width grows with clip length, set in setTimeWitch, and whose click either
     * plays or stops.
     */
    private class ChatVoiceViewHolder extends SimpleChatViewHolder {
        public AutoPlayImageView voice;
        public TextView time;
        public ImageView unReadIcon;
        public LinearLayout voiceLayout;
        public int position;
        public int voiceMaxWitch;
        public int voiceMinWitch;
        public int voiceDistanceWitch;
        public int marginWitch;

        public ChatVoiceViewHolder(View itemView) {
            super(itemView);
            voice = (AutoPlayImageView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
            unReadIcon = (ImageView) itemView.findViewById(R.id.voice_unread_icon);
            voiceLayout = (LinearLayout) itemView.findViewById(R.id.voice_layout);
            // Example: screen 1080 px at density 3 gives max 1080 - 450 = 630 px and min 234 px,
            // so each of the 12 steps is (630 - 234) / 12 = 33 px.
            voiceMaxWitch = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 150);
            voiceMinWitch = ScreenUtils.dp2px(BaseApplication.app, 78);
            voiceDistanceWitch = (voiceMaxWitch - voiceMinWitch) / 12;
            marginWitch = ScreenUtils.dp2px(BaseApplication.app, 8);
            voiceLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void bindData() {
            super.bindData();
            // The unread dot is only shown for received clips; sent rows leave the icon as the
            // layout defines it.
            if (!messageModel.isSend()) {
                if (messageModel.isVoiceReaded()) {
                    unReadIcon.setVisibility(View.GONE);
                } else {
                    unReadIcon.setVisibility(View.VISIBLE);
                }
            }
            VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
            if (voiceMessage != null) {
                mLastPlayChatVoiceViewHolder = null;
                // The row that matches the player's tag becomes the tracked one. It animates and
                // its click stops playback; any other row stops animating and its click plays.
                if (messageModel.get_id().equals(mCurrentAudioPlayer.getPlayingTag())) {
                    mLastPlayVoiceMessage = messageModel;
                    mLastPlayChatVoiceViewHolder = this;
                    voiceLayout.setOnClickListener(unVoiceClickListener);
                    voice.startLevelAnim();
                } else {
                    voice.stopLevelAnim();
                    voiceLayout.setOnClickListener(voiceClickListener);
                }
                // Seconds are shown with two single quotes, e.g. 12 becomes 12''.
                time.setText(voiceMessage.time + "''");
                setTimeWitch(voiceMessage.time);
            } else {
                voice.stopLevelAnim();
                time.setText("0''");
                voiceLayout.setOnClickListener(null);
            }
        }

        /**
         * Maps clip length in seconds to a bubble width. From 1 to 2 s it gets the minimum; from 3
         * to 10 s it adds one step per second past 2; past 10 s it adds one step per ten seconds,
         * up to 12 steps at 60 s. Example with min 234 and step 33: 5 s gives 234 + 3*33 = 333 px,
         * 15 s gives 234 + 8*33 = 498 px.
         */
        private void setTimeWitch(int time) {
            int witch = 0;
            if (time > 0 && time <= 2) {
                witch = voiceMinWitch;
            } else if (time > 2 && time <= 10) {
                witch = voiceMinWitch + voiceDistanceWitch * (time - 2);
            } else if (time > 10 && time <= 20) {
                witch = voiceMinWitch + voiceDistanceWitch * 8;
            } else if (time > 20 && time <= 30) {
                witch = voiceMinWitch + voiceDistanceWitch * 9;
            } else if (time > 30 && time <= 40) {
                witch = voiceMinWitch + voiceDistanceWitch * 10;
            } else if (time > 40 && time <= 50) {
                witch = voiceMinWitch + voiceDistanceWitch * 11;
            } else if (time > 50 && time <= 60) {
                witch = voiceMinWitch + voiceDistanceWitch * 12;
            }
            // A length of 0 or over 60 s leaves witch at 0, so the layout params are not changed.
            if (witch > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(witch, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The gap goes on the avatar side: right for sent bubbles, left for received ones.
                if (messageModel.isSend()) {
                    params.setMargins(0, 0, marginWitch, 0);
                } else {
                    params.setMargins(marginWitch, 0, 0, 0);
                }
                voiceLayout.setLayoutParams(params);
            }
        }

        /**
         * Attached by bindData while this row is not the one playing.
         */
        public OnNotFastClickListener voiceClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                playVoice(messageModel);
            }
        };

        /**
         * Attached while this row is the one playing; clears the tracked message first so the stop
         * does not chain to another clip.
         */
        public OnNotFastClickListener unVoiceClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mLastPlayVoiceMessage = null;
                mCurrentAudioPlayer.stopPlaying();
            }
        };
    }

    /**
     * Image bubble sized to the image and overlaid with an upload progress ring.
     */
    private class ChatImageViewHolder extends SimpleChatViewHolder {
        public ChatImageView image;
        public View contentLayout;
        public SmallPetstarProgressBar petstarProgressBar;

        public ChatImageViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.content_layout);
            petstarProgressBar = (SmallPetstarProgressBar) itemView.findViewById(R.id.smallCircleProgressBar);
            image = (ChatImageView) itemView.findViewById(R.id.content);
            image.setOnClickListener(imageClickListener);
            image.setOnLongClickListener(messageItemOnLongClickListener);
            LoadProgressBarDrawable progressBarDrawable = new LoadProgressBarDrawable();
            progressBarDrawable.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            image.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.color.page_grey_bg, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                    R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
        }

        /**
         * Driven by the adapter's setProgress during uploads. Only exactly 1.0 hides the ring;
         * e.g. 0.37 shows 37.
         */
        public void setProgress(float progress) {
            if (progress == 1.0f) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }
        }

        public void bindData() {
            super.bindData();

            // 获取图像发送的进度
            image.setBackgroundResource(messageModel.isSend() ? R.drawable.chat_background_img_bg_myself
                    : R.drawable.chat_background_bg_img_other);
            // A negative value, or exactly 1.0, hides the ring, so rows with no upload in progress
            // show none; e.g. 0.5 shows 50.
            float progress = UploadController.getInstance().getUploadFileProgress(messageModel.getFlag());
            if (progress < 0.0f || progress == 1.0f) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }

            ImageMessage imgMessage = messageModel.getImageMessageBean(BaseApplication.app);
            if (imgMessage != null) {

                // The bubble takes the image's stored width and height. Params are only reset when
                // they differ, which avoids a layout pass on rebind.
                ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                if (params == null) {
                    ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(imgMessage.width, imgMessage.height);
                    contentLayout.setLayoutParams(param);
                } else {
                    if (params.width != imgMessage.width || params.height != imgMessage.height) {
                        params.width = imgMessage.width;
                        params.height = imgMessage.height;
                        contentLayout.setLayoutParams(params);
                    }
                }

                // Loads the thumbnail at the bubble size; a row without image data is cleared with
                // Uri.EMPTY, so a recycled holder does not keep an old picture.
                image.setImageURI(imgMessage.thumbImageUri, imgMessage.width, imgMessage.height);
            } else {
                image.setImageURI(Uri.EMPTY);
            }
        }

        /**
         * Opens a gallery of every image message in row order. Images with no source URI are left
         * out, so the start index counts only included ones. Example: images A, B, C with B
         * clicked gives uris [A, B, C] and position 1.
         */
        public OnNotFastClickListener imageClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                    int position = 0;
                    List<String> mUris = new ArrayList<String>();
                    for (Object obj : mMessageItems) {
                        if (obj != null && obj instanceof MessageModel) {
                            MessageModel msgModel = (MessageModel) obj;
                            if (msgModel.getType() == MessageModel.TYPE_IMAGE) {
                                ImageMessage imgMessage = msgModel.getImageMessageBean(BaseApplication.app);
                                if (imgMessage != null && imgMessage.srcImageUri != null) {
                                    mUris.add(imgMessage.srcImageUri.toString());
                                    // Compares getMessageId, while other lookups in this adapter
                                    // use getIdValue.
                                    if (msgModel.getMessageId() == messageModel.getMessageId()) {
                                        position = mUris.size() - 1;
                                    }
                                }
                            }
                        }
                    }
                    String[] uris = mUris.toArray(new String[]{});
                    if (!mMessageItems.isEmpty() && mChatActivity.get() != null) {
                        ShowImagesActivity.launchFromChat((Activity) mChatActivity.get(), uris, position);
                    }
                }
            }
        };

    }

    private class ChatStickerFaceViewHolder extends SimpleChatViewHolder {
        public FrescoImageView content;

        public ChatStickerFaceViewHolder(View itemView) {
            super(itemView);
            content = (FrescoImageView) itemView.findViewById(R.id.content);
            content.setOnClickListener(stickerFaceClickListener);
            content.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void bindData() {
            super.bindData();
            MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
            if (mapFaceMessage != null) {
                Account account = AccountManager.getInstance().getLoginAccount();
                // A locally stored copy of the sticker is used first; the message attachment URL
                // is the fallback.
                Uri uri = account.getFaceMapStoreManager().getLocalFaceUri(account, mapFaceMessage.mapsId, mapFaceMessage.picId);
                if (uri == null) {
                    uri = UriUtils.parseUri(messageModel.getAttachment());
                }
                content.setGifImageURI(uri);
            } else {
                content.setImageURI(Uri.EMPTY);
            }
        }

        private OnNotFastClickListener stickerFaceClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                if (mapFaceMessage != null) {
                    FaceDetailActivity.launch(mChatActivity.get(), mapFaceMessage.mapsId);
                }
            }
        };
    }

    /**
     * Location bubble with an address line and a static map thumbnail; click opens the full
     * location screen.
     */
    private class ChatLocationViewHolder extends SimpleChatViewHolder {
        public TextView address;
        public FrescoImageView thumb;

        public ChatLocationViewHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address);
            thumb = (FrescoImageView) itemView.findViewById(R.id.thumb);
            thumb.setOnClickListener(locationClickListener);
            thumb.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void bindData() {
            super.bindData();
            LocationMessage locationMessage = messageModel.getLocationMessageBean();
            if (locationMessage != null) {
                address.setText(locationMessage.address);
                String thumbUrl = BaseApplication.HOST_STATICMAP;
                // Coordinates are stored scaled by one million and divided back here; e.g.
                // 116400000 becomes 116.4. Each placeholder is a regex, so the braces are escaped,
                // and size is 210 by 135 dp converted to pixels.
                thumbUrl = thumbUrl.replaceAll("\\{lng\\}", String.valueOf(locationMessage.lng / 1E6f));
                thumbUrl = thumbUrl.replaceAll("\\{lat\\}", String.valueOf(locationMessage.lat / 1E6f));
                thumbUrl = thumbUrl.replaceAll("\\{width\\}", String.valueOf(ScreenUtils.dp2px(BaseApplication.app, 210)));
                thumbUrl = thumbUrl.replaceAll("\\{height\\}", String.valueOf(ScreenUtils.dp2px(BaseApplication.app, 135)));
                thumb.setImageURI(UriUtils.parseUri(thumbUrl));
            } else {
                address.setText("");
                thumb.setImageURI(Uri.EMPTY);
            }
        }

        public OnNotFastClickListener locationClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                LocationMessage locationMessage = messageModel.getLocationMessageBean();
                if (locationMessage != null) {
                    LocationBean locationBean = new LocationBean();
                    // The same division as the thumbnail, so the location screen receives plain
                    // degrees.
                    locationBean.lat = locationMessage.lat / 1E6f;
                    locationBean.lng = locationMessage.lng / 1E6f;
                    locationBean.address = locationMessage.address;
                    if (mChatActivity.get() != null) {
                        ShowLocationActivity.launch((Activity) mChatActivity.get(), locationBean);
                    }
                }
            }
        };
    }

    /**
     * Video bubble with the same upload progress ring as images.
     */
    private class ChatVideoViewHolder extends SimpleChatViewHolder {
        public MessageVideoView video;
        public SmallPetstarProgressBar petstarProgressBar;

        public ChatVideoViewHolder(View itemView) {
            super(itemView);
            video = (MessageVideoView) itemView.findViewById(R.id.content);
            petstarProgressBar = (SmallPetstarProgressBar) itemView.findViewById(R.id.smallCircleProgressBar);
            video.setOnClickListener(mVideoClickListener);
            video.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void setProgress(float progress) {
            if (progress == 1.0) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }
        }

        public void bindData() {
            super.bindData();
            // 获取视频发送的进度
            float progress = UploadController.getInstance().getUploadFileProgress(messageModel.getFlag());
            // Same rule as images: negative or exactly 1.0 hides the ring.
            if (progress < 0.0f || progress == 1.0f) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }
            VideoMessage videoMessage = messageModel.getVideoMessageBean();
            if (videoMessage != null) {
                video.setupVideoMessageBean(videoMessage, 0.0f, true);
            }
        }

        public OnNotFastClickListener mVideoClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    VideoMessage videoMessage = messageModel.getVideoMessageBean();
                    if (videoMessage != null) {
                        VideoMessagePreviewActivity.launch((Activity) mChatActivity.get(), videoMessage);
                    }
                }
            }
        };
    }

    /**
     * Gift bubble with name, charm value, count and animated icon.
     */
    private class ChatGiftViewHolder extends SimpleChatViewHolder {
        public TextView title;
        public TextView charm;
        public TextView num;
        public FrescoImageView content;

        public ChatGiftViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            charm = (TextView) itemView.findViewById(R.id.charm_value);
            num = (TextView) itemView.findViewById(R.id.num);
            content = (FrescoImageView) itemView.findViewById(R.id.content);
            content.setOnClickListener(giftClickListener);
            content.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void bindData() {
            super.bindData();
            GiftMessage giftMessage = messageModel.getGiftMessageBean();
            if (giftMessage != null) {
                title.setText(giftMessage.giftName);
                // Both values are filled into format strings from resources.
                charm.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), giftMessage.charmValue));
                num.setText(String.format(PetStringUtil.getString(R.string.gift_message_num_value), giftMessage.giftCount));
                content.setGifImageURI(UriUtils.parseUri(giftMessage.icon));
            } else {
                content.setImageURI(Uri.EMPTY);
            }
        }

        private OnNotFastClickListener giftClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                messageModel.getGiftMessageBean();
            }
        };
    }

    /**
     * Shared content card, drawn with the received layout in both directions.
     */
    private class ChatShareHolder extends SimpleChatViewHolder {
        public View shareLayout;
        public FrescoImageView shareImg;
        public ImageView videoFlag;
        public TextView shareText;
        public ShareBean shareBean;

        public ChatShareHolder(View itemView) {
            super(itemView);
            shareImg = (FrescoImageView) itemView.findViewById(R.id.share_image);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            shareLayout = itemView.findViewById(R.id.share_layout);
            shareLayout.setOnClickListener(itemClicker);
            shareLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void bindData() {
            super.bindData();
            // Kept in a field so the click handler opens the share this row was last bound to.
            shareBean = messageModel.getShareBean();
            if (shareBean != null) {
                String url = shareBean.getWebImageUrl();
                String content = shareBean.content;
                // With no caption, the text falls back to one of two fixed strings, chosen by
                // whether the share is an image.
                if (TextUtils.isEmpty(content)) {
                    if (shareBean.isImage()) {
                        content = PetStringUtil.getString(R.string.pet_text_958);
                    } else {
                        content = PetStringUtil.getString(R.string.pet_text_178);
                    }
                }
                videoFlag.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(url)) {
                    shareImg.setImageURI(UriUtils.parseUri(url));
                }
                if (!TextUtils.isEmpty(content)) {
                    shareText.setText(content);
                }
            }
        }

        private OnNotFastClickListener itemClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (shareBean != null) {
                    ShareDetailActivity.launch(mChatActivity.get(), shareBean.id, shareBean);
                }
            }
        };
    }

    /**
     * Pet card showing owner title, pet icon, name with sex icon, age and breed badge.
     */
    private class ChatPetCardViewHolder extends SimpleChatViewHolder {
        public View layout;
        public TextView title;
        public FrescoImageView icon;
        public TextView name;
        public TextView age;
        public RoundLetterView type;

        public ChatPetCardViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.content_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (FrescoImageView) itemView.findViewById(R.id.pet_icon);
            name = (TextView) itemView.findViewById(R.id.pet_name);
            age = (TextView) itemView.findViewById(R.id.pet_age);
            type = (RoundLetterView) itemView.findViewById(R.id.pet_type);
            layout.setOnClickListener(petCardClickListener);
            layout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void bindData() {
            super.bindData();
            PetCardMessage pet = messageModel.getPetCardMessageBean();
            if (pet != null) {
                // The pet's owner decides the title. If it is the logged-in user, a fixed string
                // is used; if it is the chat peer, the peer's display name plus a suffix;
                // otherwise the card's stored user name plus the suffix.
                if (pet.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                    title.setText(PetStringUtil.getString(R.string.pet_text_1246));
                } else {
                    title.setText((pet.uid == mTargetUser.uid ? mTargetUser.getDisplayName() : pet.userName) + PetStringUtil.getString(R.string.pet_text_1387));
                }
                icon.setImageURI(pet.getBigIconUri());
                name.setText(pet.name);
                // 235 dp minus 130 dp leaves the name at most 105 dp wide.
                name.setMaxWidth(ScreenUtils.dp2px(BaseApplication.app, 235) - ScreenUtils.dp2px(BaseApplication.app, 130));
                ViewUtils.setRightDrawable(name, pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
                age.setText(PetTimeUtils.getPetAge(pet.birthday));
                if (pet.breed != null) {
                    type.setTitleText(pet.breed.name);
                    // A breed colour that cannot be parsed falls back to gray for both background
                    // and title.
                    type.setBackgroundColor(Helper.parseColor(pet.breed.color, Color.GRAY));
                    type.setTitleColor(Helper.parseColor(pet.breed.color, Color.GRAY));
                    type.setVisibility(View.VISIBLE);
                } else {
                    type.setVisibility(View.GONE);
                }
            } else {
                title.setText("");
                name.setText("");
                ViewUtils.setRightDrawable(name, null);
                age.setText("");
                type.setVisibility(View.GONE);
                icon.setImageURI(Uri.EMPTY);
            }
        }

        /**
         * Opens the pet's space using the card's pet id and owner uid.
         */
        public OnNotFastClickListener petCardClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    PetCardMessage pet = messageModel.getPetCardMessageBean();
                    if (pet != null) {
                        PetSpaceActivity.launch((Activity) mChatActivity.get(), pet.id, pet.uid, null);
                    }
                }
            }
        };
    }

    /**
     * News message with one item. Click on the card opens that item; click on the more link opens
     * the news list.
     */
    private class ChatSingleNewsViewHolder extends ChatNewsViewHolder {
        public MessageModel messageModel;
        public TextView content;
        public TextView tvMore;
        public View itemView;

        public ChatSingleNewsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            content = (TextView) itemView.findViewById(R.id.content);
            itemView.setOnClickListener(newsTextClicker);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
            tvMore.setOnClickListener(newsTextClicker);
        }

        public void bindData() {
            NewsMessage newsMessageBean = messageModel.getNewsMessageBean();
            if (newsMessageBean != null) {
                // The list is copied, so removing or reading items here leaves the message's own
                // newsList unchanged.
                List<NewsInfoBean> newsInfoBeans = new ArrayList<NewsInfoBean>(newsMessageBean.newsList);
                if (newsInfoBeans.size() >= 1) {
                    NewsInfoBean pictureTextInfoBean = newsInfoBeans.get(0);
                    // The picture comes from the message-level image, while title and summary come
                    // from the first item.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(newsMessageBean.image)));
                    title.setText(Helper.fromHtml(pictureTextInfoBean.title));
                    content.setText(Helper.fromHtml(pictureTextInfoBean.summary));
                    time.setText(PetTimeUtils.timeFormatToChat(BaseApplication.app, messageModel.getTime()));
                } else {
                    icon.setImageURI(Uri.EMPTY);
                    title.setText("");
                    content.setText("");
                    time.setText("");
                }
            } else {
                icon.setImageURI(Uri.EMPTY);
                title.setText("");
                content.setText("");
                time.setText("");
            }
        }

        /**
         * Rebuilds the item from the model on each click, so the screen opened matches the current
         * message.
         */
        private OnNotFastClickListener newsTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsMessage newsMessageBean = messageModel.getNewsMessageBean();
                // The more link is checked first and opens the news list whatever the message
                // holds.
                if (v == tvMore) {
                    NewsActivity.launch((Activity) mChatActivity.get());
                } else {
                    if (newsMessageBean != null) {
                        List<NewsInfoBean> newsInfoBeans = new ArrayList<NewsInfoBean>(newsMessageBean.newsList);
                        if (newsInfoBeans.size() >= 1) {
                            // showType decides which screen opens. Any other value opens nothing,
                            // but the news id is still saved as read.
                            NewsInfoBean pictureTextInfoBean = newsInfoBeans.remove(0);
                            if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_HTML_TEXT) {
                                if (mChatActivity.get() != null) {
                                    NewsDetailActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.newsId, false);
                                }
                            } else if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_MULTI_IMAGE_TEXT) {
                                if (mChatActivity.get() != null) {
                                    NewsImageTextActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.newsId, false);
                                }
                            } else if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_VIDEO_BANNER
                                    || pictureTextInfoBean.showType == NewsInfoBean.TYPE_VIDEO) {
                                if (mChatActivity.get() != null) {
                                    NewsVideoDetailActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.newsId, false);
                                }
                            } else if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_MAGAZINE
                                    || pictureTextInfoBean.showType == NewsInfoBean.TYPE_MAGAZINE_ARTICAL) {

                                PublicWebViewFullScreenActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.redirectUrl, "");
                            } else if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_WEB) {

                                pictureTextInfoBean.title = pictureTextInfoBean.title == null ? "" : pictureTextInfoBean.title;
                                PublicWebViewActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.redirectUrl, pictureTextInfoBean.title);
                            }
                            NewsController.getInstance().saveReadNewsId(pictureTextInfoBean.newsId, AccountManager.getInstance().getLoginAccount());
                        }
                    }
                }
            }
        };
    }

    /**
     * News message with several items. The head shows the first item and a nested list shows the
     * rest.
     */
    private class ChatMultiNewsViewHolder extends ChatNewsViewHolder {
        public MessageModel messageModel;

        public View multiView;
        public View multiLayoutHead;
        public SimpleListView multiItemListView;
        public TextView tvMore;

        public ChatMultiNewsViewHolder(View itemView) {
            super(itemView);
            multiView = itemView;
            multiLayoutHead = itemView.findViewById(R.id.multi_head);
            multiItemListView = (SimpleListView) itemView.findViewById(R.id.multi_item_list_view);
            multiLayoutHead.setOnClickListener(newsTextClicker);
            multiItemListView.setOnItemClickListener(onItemClickListener);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
            tvMore.setOnClickListener(newsTextClicker);
        }

        public void bindData() {
            NewsMessage newsMessageBean = messageModel.getNewsMessageBean();
            if (newsMessageBean != null) {
                List<NewsInfoBean> newsInfoBeans = new ArrayList<NewsInfoBean>(newsMessageBean.newsList);
                if (newsInfoBeans.size() >= 1) {
                    // The first item is removed from the copy, so the nested list gets only the
                    // remaining items.
                    NewsInfoBean pictureTextInfoBean = newsInfoBeans.remove(0);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(newsMessageBean.image)));
                    title.setText(Helper.fromHtml(pictureTextInfoBean.title));
                    time.setText(PetTimeUtils.timeFormatToChat(BaseApplication.app, messageModel.getTime()));
                    multiItemListView.setAdapter(new MultiItemAdapter(newsInfoBeans));
                } else {
                    icon.setImageURI(Uri.EMPTY);
                    title.setText("");
                    time.setText("");
                    multiItemListView.setAdapter(null);
                }
            } else {
                icon.setImageURI(Uri.EMPTY);
                title.setText("");
                time.setText("");
                multiItemListView.setAdapter(null);
            }
        }

        /**
         * Head clicks route the first item by showType the same way the single-news holder does
         * and mark it read.
         */
        private OnNotFastClickListener newsTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsMessage newsMessageBean = messageModel.getNewsMessageBean();
                if (v == multiLayoutHead) {

                    if (newsMessageBean != null) {
                        List<NewsInfoBean> newsInfoBeans = new ArrayList<NewsInfoBean>(newsMessageBean.newsList);
                        if (newsInfoBeans.size() >= 1) {
                            NewsInfoBean pictureTextInfoBean = newsInfoBeans.remove(0);
                            if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_HTML_TEXT) {
                                if (mChatActivity.get() != null) {
                                    NewsDetailActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.newsId, false);
                                }
                            } else if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_MULTI_IMAGE_TEXT) {
                                if (mChatActivity.get() != null) {
                                    NewsImageTextActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.newsId, false);
                                }
                            } else if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_VIDEO_BANNER
                                    || pictureTextInfoBean.showType == NewsInfoBean.TYPE_VIDEO) {
                                if (mChatActivity.get() != null) {
                                    NewsVideoDetailActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.newsId, false);
                                }
                            } else if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_MAGAZINE
                                    || pictureTextInfoBean.showType == NewsInfoBean.TYPE_MAGAZINE_ARTICAL) {

                                PublicWebViewFullScreenActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.redirectUrl, "");
                            } else if (pictureTextInfoBean.showType == NewsInfoBean.TYPE_WEB) {

                                pictureTextInfoBean.title = pictureTextInfoBean.title == null ? "" : pictureTextInfoBean.title;
                                PublicWebViewActivity.launch((Activity) mChatActivity.get(), pictureTextInfoBean.redirectUrl, pictureTextInfoBean.title);
                            }
                            NewsController.getInstance().saveReadNewsId(pictureTextInfoBean.newsId, AccountManager.getInstance().getLoginAccount());
                        }
                    }

                } else if (v == tvMore) {
                    NewsActivity.launch((Activity) mChatActivity.get());
                }
            }
        };

        /**
         * Nested list clicks route the tapped item by showType and mark that item read.
         */
        private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object obj, View itemView, int position) {
                NewsInfoBean newsInfoBean = (NewsInfoBean) obj;
                if (newsInfoBean != null) {
                    if (newsInfoBean.showType == NewsInfoBean.TYPE_HTML_TEXT) {
                        if (mChatActivity.get() != null) {
                            NewsDetailActivity.launch((Activity) mChatActivity.get(), newsInfoBean.newsId, false);
                        }
                    } else if (newsInfoBean.showType == NewsInfoBean.TYPE_MULTI_IMAGE_TEXT) {
                        if (mChatActivity.get() != null) {
                            NewsImageTextActivity.launch((Activity) mChatActivity.get(), newsInfoBean.newsId, false);
                        }
                    } else if (newsInfoBean.showType == NewsInfoBean.TYPE_VIDEO_BANNER
                            || newsInfoBean.showType == NewsInfoBean.TYPE_VIDEO) {
                        if (mChatActivity.get() != null) {
                            NewsVideoDetailActivity.launch((Activity) mChatActivity.get(), newsInfoBean.newsId, false);
                        }
                    } else if (newsInfoBean.showType == NewsInfoBean.TYPE_MAGAZINE
                            || newsInfoBean.showType == NewsInfoBean.TYPE_MAGAZINE_ARTICAL) {

                        PublicWebViewFullScreenActivity.launch((Activity) mChatActivity.get(), newsInfoBean.redirectUrl, "");
                    } else if (newsInfoBean.showType == NewsInfoBean.TYPE_WEB) {

                        newsInfoBean.title = newsInfoBean.title == null ? "" : newsInfoBean.title;
                        PublicWebViewActivity.launch((Activity) mChatActivity.get(), newsInfoBean.redirectUrl, newsInfoBean.title);
                    }
                    NewsController.getInstance().saveReadNewsId(newsInfoBean.newsId, AccountManager.getInstance().getLoginAccount());
                }
            }
        };
    }

    /**
     * Feeds the nested news list. It takes the remaining items after the head and uses the smaller
     * 160 WebP image URL.
     */
    private class MultiItemAdapter extends BaseAdapter {

        private List<NewsInfoBean> newsInfoBeans;

        public MultiItemAdapter(List<NewsInfoBean> newsInfoBeans) {
            this.newsInfoBeans = newsInfoBeans;
        }

        @Override
        public int getCount() {
            return newsInfoBeans == null ? 0 : newsInfoBeans.size();
        }

        @Override
        public NewsInfoBean getItem(int position) {
            return newsInfoBeans == null ? null : newsInfoBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MultiNewsItemViewHolder multiNewsItemViewHolder;
            // Recycles the row view through its tag so the child views are looked up only once per
            // view.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.find_news_list_item_multiterm_layout, null);
                multiNewsItemViewHolder = new MultiNewsItemViewHolder(convertView);
                convertView.setTag(multiNewsItemViewHolder);
            } else {
                multiNewsItemViewHolder = (MultiNewsItemViewHolder) convertView.getTag();
            }
            NewsInfoBean newsInfoBean = getItem(position);
            multiNewsItemViewHolder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(newsInfoBean.image)));
            multiNewsItemViewHolder.title.setText(Helper.fromHtml(newsInfoBean.title));
            return convertView;
        }
    }

    /**
     * Shared fields for news layouts. It does not extend SimpleChatViewHolder, so news rows have
     * no avatar, send status or long-press menu.
     */
    private class ChatNewsViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public TextView title;
        public TextView time;

        public ChatNewsViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            icon.setAspectRatio(1.77f);
        }
    }

    /**
     * Single article with no icon; the whole card opens the article through linkUrl.
     */
    private class ChatPictureTextViewHolder1 extends SimpleChatViewHolder {
        public TextView text;
        public LinearLayout pictureTextLayout;
        public PictureTextMessage pictureTextMessage;

        public ChatPictureTextViewHolder1(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pictureTextLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140);
            pictureTextLayout.setLayoutParams(params);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                // This holder only binds rows that getItemViewType found to hold exactly one
                // article, so index 0 exists.
                PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                if (pictureTextInfoBean != null) {
                    text.setText(pictureTextInfoBean.title);
                } else {
                    text.setText("");
                }
            } else {
                text.setText("");
            }
        }

        private OnNotFastClickListener pictureTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (pictureTextMessage != null) {
                    PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                    if (pictureTextInfoBean != null) {
                        linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                    }
                }
            }
        };
    }

    /**
     * Single article with an icon, shown as a picture card with an optional link footer.
     */
    private class ChatPictureTextViewHolder2 extends SimpleChatViewHolder {
        public TextView text;
        public LinearLayout pictureTextLayout;
        public FrescoImageView image;
        public View line;
        public View linkLayout;
        public PictureTextMessage pictureTextMessage;

        public ChatPictureTextViewHolder2(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            image = (FrescoImageView) itemView.findViewById(R.id.image);
            image.setAspectRatio(1.8f);
            line = itemView.findViewById(R.id.line);
            linkLayout = itemView.findViewById(R.id.link_layout);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pictureTextLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140);
            pictureTextLayout.setLayoutParams(params);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                if (pictureTextInfoBean != null) {
                    text.setText(pictureTextInfoBean.title);
                    setImageAspecRatio(image, pictureTextMessage.size);
                    // A message-level image takes priority over the article icon.
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(TextUtils.isEmpty(pictureTextMessage.image) ? pictureTextInfoBean.icon
                            : pictureTextMessage.image)));
                    // The divider and link area appear only when the article has a URL.
                    if (!TextUtils.isEmpty(pictureTextInfoBean.url)) {
                        line.setVisibility(View.VISIBLE);
                        linkLayout.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.GONE);
                        linkLayout.setVisibility(View.GONE);
                    }
                } else {
                    text.setText("");
                    image.setImageURI(Uri.EMPTY);
                }
            } else {
                text.setText("");
                image.setImageURI(Uri.EMPTY);
            }
        }

        private OnNotFastClickListener pictureTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (pictureTextMessage != null) {
                    PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                    if (pictureTextInfoBean != null) {
                        linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                    }
                }
            }
        };
    }

    /**
     * Two or more articles. The first one is the picture header and the rest go into a nested
     * list.
     */
    private class ChatPictureTextViewHolder3 extends SimpleChatViewHolder {
        public TextView text;
        public FrescoImageView image;
        public SimpleListView multiItemListView;
        public LinearLayout pictureTextLayout;
        public PictureTextMessage pictureTextMessage;
        public LinearLayout rootLayout;

        public ChatPictureTextViewHolder3(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
            image = (FrescoImageView) itemView.findViewById(R.id.image);
            image.setAspectRatio(1.8f);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            multiItemListView = (SimpleListView) itemView.findViewById(R.id.multi_item_list_view);
            multiItemListView.setDividerView(R.layout.simple_layout_divider_line);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            multiItemListView.setOnItemClickListener(onItemClickListener);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140);
            rootLayout.setLayoutParams(params);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
            multiItemListView.setOnItemLongClickListener(onItemLongClickListener);
        }

        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                if (pictureTextInfoBean != null) {
                    text.setText(pictureTextInfoBean.title);
                    setImageAspecRatio(image, pictureTextMessage.size);
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(TextUtils.isEmpty(pictureTextMessage.image) ? pictureTextInfoBean.icon
                            : pictureTextMessage.image)));
                } else {
                    text.setText("");
                    image.setImageURI(Uri.EMPTY);
                }
                // Copying before removing the head keeps the message's own article list whole.
                List<PictureTextInfoBean> list = new ArrayList<PictureTextInfoBean>(pictureTextMessage.articles);
                list.remove(0);
                multiItemListView.setAdapter(new PictureTextMulitItemAdapter(list, mLayoutInflater));
                // The item click listener is set again on every bind, alongside the new adapter.
                multiItemListView.setOnItemClickListener(onItemClickListener);
            } else {
                text.setText("");
                image.setImageURI(Uri.EMPTY);
                multiItemListView.setAdapter(null);
            }
        }

        private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object obj, View itemView, int position) {
                PictureTextInfoBean pictureTextInfoBean = (PictureTextInfoBean) obj;
                if (pictureTextInfoBean != null) {
                    linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                }
            }
        };

        /**
         * Long press on a nested item opens the same message menu as the header.
         */
        private SimpleListView.OnItemLongClickListener onItemLongClickListener = new SimpleListView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(Object obj, View itemView, int position) {
                if (messageItemOnLongClickListener != null) {
                    messageItemOnLongClickListener.onLongClick(itemView);
                }
            }
        };

        private OnNotFastClickListener pictureTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (pictureTextMessage != null) {
                    PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                    if (pictureTextInfoBean != null) {
                        linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                    }
                }
            }
        };
    }

    /**
     * Acts on an article by its openType: 1 opens the in-app web view with the title, 2 runs the
     * URL as an app command, and 3 hands it to another app. Any other value does nothing.
     */
    private void linkUrl(int openType, String url, String title) {
        if (openType == 1) {
            PublicWebViewActivity.launch(mChatActivity.get(), url, title);
        } else if (openType == 2) {

            if (mChatActivity.get() != null) {

                new YourPetCommandHandlers(mChatActivity.get()).executeCommand(url);
            }

        } else if (openType == 3) {
            if (mChatActivity.get() != null) {
                // Starts the external intent only if some activity can take it; otherwise it shows
                // a toast.
                Intent intent = IntentUtils.openLink(url);
                if (IntentUtils.isIntentAvailable(mChatActivity.get(), intent)) {
                    mChatActivity.get().startActivity(intent);
                } else {
                    ToastUtils.show(mChatActivity.get(), PetStringUtil.getString(R.string.pet_text_714));
                }
            }
        }
    }

    /**
     * Tag holder for MultiItemAdapter rows.
     */
    private class MultiNewsItemViewHolder {
        public FrescoImageView icon;
        public TextView title;

        public MultiNewsItemViewHolder(View itemView) {
            icon = (FrescoImageView) itemView.findViewById(R.id.layout_icon);
            title = (TextView) itemView.findViewById(R.id.layout_title);
        }
    }

    /**
     * Base for message bubbles. It binds the avatar and send status indicators and provides the
     * shared long-press menu and retry handler.
     */
    private class SimpleChatViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public TextView status;
        public ProgressBar progressBar;
        public ImageView retry;
        public TextView timeLine;
        public MessageModel messageModel;
        public TextView blackFlag;

        public SimpleChatViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            status = (TextView) itemView.findViewById(R.id.status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            retry = (ImageView) itemView.findViewById(R.id.retry);
            timeLine = (TextView) itemView.findViewById(R.id.time_line);
            // blackFlag is not present in every layout, so each use checks it for null.
            blackFlag = (TextView) itemView.findViewById(R.id.black_flag);
        }

        public void bindData() {
            bindUserInfo();
        }

        /**
         * Sent messages, or those whose user is "ME", show the logged-in account's icon. Others
         * show the chat peer's icon, or nothing if the peer is not set. notifyAvatarChanged calls
         * this alone to refresh avatars.
         */
        private void bindUserInfo() {
            Uri userIconUri = Uri.EMPTY;
            if ("ME".equals(messageModel.getUser()) || messageModel.getIsSend() == MessageModel.IS_SEND) {
                Account account = AccountManager.getInstance().getLoginAccount();
                userIconUri = account.getBigIconUri();
            } else {
                if (mTargetUser != null) {
                    userIconUri = mTargetUser.getBigIconUri();
                }
            }
            icon.setImageURI(userIconUri);
            icon.setOnClickListener(iconOnClickListener);
        }

        /**
         * Opens the user space of the sender: the logged-in account for sent messages, the
         * message's user bean for received ones.
         */
        private OnNotFastClickListener iconOnClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    // 跳转到用户空间
                    if (messageModel.isSend()) {
                        Account account = AccountManager.getInstance().getLoginAccount();
                        UserSpaceActivity.launch((Activity) mChatActivity.get(), account.getUid(), null);
                    } else {
                        if (messageModel.getUserBean() != null) {
                            UserSpaceActivity.launch((Activity) mChatActivity.get(), messageModel.getUserBean().uid, null);
                        }
                    }
                }
            }
        };

        /**
         * Every indicator is hidden first because holders are recycled; each state then shows only
         * what it needs.
         */
        public void checkSendStatus(boolean showProgress) {
            progressBar.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            retry.setVisibility(View.GONE);
            if (blackFlag != null) {
                blackFlag.setVisibility(View.GONE);
            }
            // 如果是发出去的消息
            if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                if (messageModel.getStatus() == MessageModel.STATUS_SEND_FAIL) {
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(retrySendClickListener);
                } else if (messageModel.getStatus() == MessageModel.STATUS_SENDED) {
                } else if (messageModel.getStatus() == MessageModel.STATUS_SENDED_SAY_HELLO_EXCEED) {
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(retrySendClickListener);
                } else if (messageModel.getStatus() == MessageModel.STATUS_SENDED_BLACK) {
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(retrySendClickListener);
                    if (blackFlag != null) {
                        blackFlag.setVisibility(View.VISIBLE);
                    }
                } else if (messageModel.getStatus() == MessageModel.STATUS_SENDING) {
                    if (showProgress) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else if (messageModel.getStatus() == MessageModel.STATUS_SENDED_WAIT_RESPONSE) {
                    if (showProgress) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else if (messageModel.getStatus() == MessageModel.STATUS_SEND_PROGRESS) {
                    if (showProgress) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            } else if (messageModel.getIsSend() == MessageModel.IS_RECEIVE) {
                if (messageModel.getType() == MessageModel.TYPE_VOICE) {
                    VoiceMessage voiceMessage
                            = messageModel.getVoiceMessageBean();
                    if (voiceMessage != null && voiceMessage.voiceUri != null) {
                        String voiceUrl = voiceMessage.voiceUri.toString();
                        BaseDownloadTask downloadTask = DownloadController.getInstance().getRunningDownloadTask(voiceUrl);
                        if (downloadTask != null) {
                            // 如果这个语音正在下载
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        }

        /**
         * Offers actions by message type. Text gets copy, forward and delete; image, video and
         * location get delete and forward; voice, picture-text, sticker, gift, share and pet card
         * get delete only. Any other type shows no menu.
         */
        public View.OnLongClickListener messageItemOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 如果是文字消息，则可以转发/复制/删除
                if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                    if (mChatActivity.get() != null) {
                        new YourPetDialogBuilder(mChatActivity.get()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475),
                                PetStringUtil.getString(R.string.pet_text_314),
                                PetStringUtil.getString(R.string.pet_text_48)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // In this menu 0 is copy, 1 is forward and 2 is delete.
                                if (which == 0) {
                                    Helper.setPrimaryClip(BaseApplication.app, messageModel.getMsg());
                                } else if (which == 1) {
                                     //转发
                                    if (InterceptUtils.interceptAvatar()) {
                                        return;
                                    }

                                    if (mChatActivity.get() != null) {
                                        String message;
                                        if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                                            message = messageModel.getMsg();
                                        } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                                            message = PetStringUtil.getString(R.string.pet_text_950);
                                        } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
                                            message = PetStringUtil.getString(R.string.pet_text_1037);
                                        } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
                                            message = PetStringUtil.getString(R.string.pet_text_1077);
                                        } else {
                                            message = PetStringUtil.getString(R.string.pet_text_1363);
                                        }

                                        // The forward screen is started for a result; it gets the
                                        // message _id and a summary text, which for text is the
                                        // message itself.
                                        ForwardContactsActivity.launchForResult((Activity) mChatActivity.get(), UserMessageActivity.REQUEST_CODE_CHOICE_FORWARD_USER, messageModel.get_id(), message);
                                    }
                                } else if (which == 2) {
                                    // 删除消息
                                    final Account account = AccountManager.getInstance().getLoginAccount();
                                    // The row is removed only in onNext, after the controller
                                    // reports the delete, and then the empty view may be shown.
                                    MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(),
                                            messageModel.getIdValue(), new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    deleteMessageHandle(messageModel);
                                                }
                                            });

                                }
                            }
                        }).show();
                    }
                } else if (messageModel.getType() == MessageModel.TYPE_IMAGE ||
                        messageModel.getType() == MessageModel.TYPE_VIDEO ||
                        messageModel.getType() == MessageModel.TYPE_LOCATION) {
                    if (mChatActivity.get() != null) {
                        new YourPetDialogBuilder(mChatActivity.get()).items(new String[]{PetStringUtil.getString(R.string.pet_text_48),
                                PetStringUtil.getString(R.string.pet_text_314)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // In this menu delete is 0 and forward is 1, the reverse of the
                                // text menu's order for those two actions.
                                if (which == 0) {
                                    // 删除消息
                                    final Account account = AccountManager.getInstance().getLoginAccount();
                                    MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(),
                                            messageModel.getIdValue(), new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    deleteMessageHandle(messageModel);
                                                }
                                            });

                                } else if (which == 1) {
                                    // 转发
                                    if (InterceptUtils.interceptAvatar()) {
                                        return;
                                    }

                                    if (mChatActivity.get() != null) {
                                        String message;
                                        if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                                            message = messageModel.getMsg();
                                        } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                                            message = PetStringUtil.getString(R.string.pet_text_950);
                                        } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
                                            message = PetStringUtil.getString(R.string.pet_text_1037);
                                        } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
                                            message = PetStringUtil.getString(R.string.pet_text_1077);
                                        } else {
                                            message = PetStringUtil.getString(R.string.pet_text_1363);
                                        }

                                        ForwardContactsActivity.launchForResult((Activity) mChatActivity.get(), UserMessageActivity.REQUEST_CODE_CHOICE_FORWARD_USER, messageModel.get_id(), message);
                                    }
                                }
                            }
                        }).show();
                    }
                } else if (messageModel.getType() == MessageModel.TYPE_VOICE
                        || messageModel.getType() == MessageModel.TYPE_PICTURE_TEXT
                        || messageModel.getType() == MessageModel.TYPE_STICKER_FACE
                        || messageModel.getType() == MessageModel.TYPE_GIFT
                        || messageModel.getType() == MessageModel.TYPE_SHARE
                        || messageModel.getType() == MessageModel.TYPE_PET_CARD) {

                    // 这些类型的消息只能删除
                    if (mChatActivity.get() != null) {
                        // A single-item menu, so only index 0 is handled.
                        new YourPetDialogBuilder(mChatActivity.get()).items(new String[]{PetStringUtil.getString(R.string.pet_text_48)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which == 0) {
                                    // 删除消息
                                    final Account account = AccountManager.getInstance().getLoginAccount();
                                    MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(),
                                            messageModel.getIdValue(), new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    deleteMessageHandle(messageModel);
                                                }
                                            });

                                }
                            }
                        }).show();
                    }
                }
                // Returning true consumes the long press, so it is not also handled as a click.
                return true;
            }
        };

        /**
         * After confirmation, the failed row is removed from the list and the same model is handed
         * to the controller to send again.
         */
        public OnNotFastClickListener retrySendClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    new YourPetDialogBuilder(mChatActivity.get()).content(PetStringUtil.getString(R.string.pet_text_452))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_650)).negativeText(PetStringUtil.getString(R.string.pet_text_802))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    // 先删除掉这个消息
                                    deleteMessage(messageModel);
                                    // 重新发这个消息
                                    MessagingController.getInstance().resendMessage(account, mTargetUser, messageModel);
                                }
                            }).show();
                }
            }
        };
    }

    /**
     * Removes the row and, if the list is now empty and the host is a UserMessageActivity, asks it
     * to show its empty view.
     */
    private void deleteMessageHandle(MessageModel model) {
        deleteMessage(model);
        if (mChatActivity.get() != null && isEmpty()) {
            if (mChatActivity.get() != null && mChatActivity.get() instanceof UserMessageActivity) {
                ((UserMessageActivity) mChatActivity.get()).showEmptyView();
            }
        }
    }

    /**
     * Reads a size given as width*height and applies width / height. Example: "640*360" gives
     * 1.777. A size without exactly two parts, or that fails to parse, leaves the holder's earlier
     * ratio in place.
     */
    private void setImageAspecRatio(FrescoImageView frescoImageView, String size) {
        if (!TextUtils.isEmpty(size)) {
            String[] widthHeights = size.split("\\*");
            float aspecRatio;
            if (size != null && widthHeights.length == 2) {
                try {
                    float width = Float.valueOf(widthHeights[0]);
                    float height = Float.valueOf(widthHeights[1]);
                    aspecRatio = width / height;
                    frescoImageView.setAspectRatio(aspecRatio);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Acts only on a real change. If a clip is playing it stops, keeps the position stopPlaying
     * returned, and starts again from there on the new output.
     */
    public void setSpeakerphoneOn(boolean on) {
        if (isSpeakerphoneOn != on) {
            isSpeakerphoneOn = on;
            //处在播放语音消息的状态
            if (mLastPlayVoiceMessage != null && mCurrentAudioPlayer != null && mChatActivity.get() != null) {
                //停止当前的重新播放，获取当前播放进度
                int currentPosition = mCurrentAudioPlayer.stopPlaying();
                //根据之前的播放进度重新播放
                MediaManager.getInstance().playVoice(mCurrentAudioPlayer, mChatActivity.get(), mLastPlayVoiceMessage, isSpeakerphoneOn, currentPosition);
            }
        }
    }

    /**
     * Tracks the model before playing so the bind and completion callbacks can find it. Once the
     * controller finishes marking it read, the model's tag1 is set to 1 and updateMessage swaps it
     * in and refreshes the row.
     */
    private void playVoice(final MessageModel model) {
        if (model != null) {
            mLastPlayVoiceMessage = model;
            MediaManager.getInstance().playVoice(mCurrentAudioPlayer, mChatActivity.get(), mLastPlayVoiceMessage, isSpeakerphoneOn, 0);
            Account account = AccountManager.getInstance().getLoginAccount();
            MessagingController.getInstance().setReadedVoiceMessageForUser(account, mTargetUser, model.getIdValue(), new Listener<MessageModel>() {
                @Override
                public void onComplete(Controller controller) {
                    // 将消息设置成已读
                    model.setTag1(1);
                    updateMessage(model);
                }
            });
        }
    }

    /**
     * Rebinds only the avatar of each attached message row, in place, without adapter
     * notifications; any exception during the walk is ignored.
     */
    public void notifyAvatarChanged() {
        if (mMessagesListView.get() != null) {
            try {
                for (int i = 0; i < mMessagesListView.get().getLayoutManager().getChildCount(); i++) {
                    View view = mMessagesListView.get().getLayoutManager().getChildAt(i);
                    RecyclerView.ViewHolder holder = mMessagesListView.get().getChildViewHolder(view);
                    if (holder instanceof SimpleChatViewHolder) {
                        SimpleChatViewHolder simpleChatViewHolder = (SimpleChatViewHolder) holder;
                        simpleChatViewHolder.bindUserInfo();
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fully rebinds each attached voice row in place, which updates its animation, click handler
     * and unread dot after player state changes; exceptions are ignored.
     */
    private void notifyVoiceDataSetChanged() {
        if (mMessagesListView.get() != null) {
            try {
                for (int i = 0; i < mMessagesListView.get().getLayoutManager().getChildCount(); i++) {
                    View view = mMessagesListView.get().getLayoutManager().getChildAt(i);
                    RecyclerView.ViewHolder holder = mMessagesListView.get().getChildViewHolder(view);
                    if (holder instanceof ChatVoiceViewHolder) {
                        ChatVoiceViewHolder chatVoiceViewHolder = (ChatVoiceViewHolder) holder;
                        chatVoiceViewHolder.bindData();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pushes upload progress straight into attached image and video rows whose message flag
     * matches; rows off screen pick up progress again from UploadController when bound.
     */
    public void setProgress(long messageFlag, float progress) {
        if (mMessagesListView.get() != null) {
            for (int i = 0; i < mMessagesListView.get().getChildCount(); i++) {
                if (mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i)) instanceof ChatImageViewHolder) {
                    ChatImageViewHolder holder = (ChatImageViewHolder) mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i));
                    if (holder.messageModel.getFlag() == messageFlag) {
                        holder.setProgress(progress);
                    }
                } else if (mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i)) instanceof ChatVideoViewHolder) {
                    ChatVideoViewHolder holder = (ChatVideoViewHolder) mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i));
                    if (holder.messageModel.getFlag() == messageFlag) {
                        holder.setProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Stops audio and the tracked row's animation, then drops the host, the list and every row.
     * After this, actions guarded by a null check on the host do nothing.
     */
    public void release() {
        if (mCurrentAudioPlayer != null) {
            mCurrentAudioPlayer.stopPlaying();
        }
        if (mLastPlayChatVoiceViewHolder != null) {
            mLastPlayChatVoiceViewHolder.voice.stopLevelAnim();
            mLastPlayChatVoiceViewHolder = null;
        }
        mChatActivity.clear();
        mMessagesListView.clear();
        mMessageItems.clear();
    }

}
