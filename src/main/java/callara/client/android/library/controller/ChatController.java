/*
 * Serves chat-list data for an account: place lookups and chat backgrounds go through the
 * account's HTTP chat store, while the chat list, pinning, deletion and private-chat profile
 * updates work on the account's chat and message DB stores. Asynchronous methods create a
 * Controller, report start, do their work in a Runnable handed to runToAsyncCommandQueueWithDB,
 * report next/complete or error through the listener, and return the Controller at once. getChats
 * builds the main list and keeps it in mChatsListCache, which later getChats calls replay first
 * and deleteChatRecord prunes. Deletion and pinning post a ChatRecordChangeEvent on the message
 * event bus, while the Sync methods run on the caller's thread and report success as a boolean.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.store.remote.HttpChatStore;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.ScreenUtils;
import yourpet.client.android.controller.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * One shared instance is reached through getInstance, so the cached chat list in mChatsListCache
 * is shared by every caller and is not keyed by account.
 */
public class ChatController extends BaseControllers {

    /**
     * Both comparators hold no state, so one static instance of each is reused by every sort.
     */
    private static final TopChatsComparator sTopChatsComparator = new TopChatsComparator();
    private static final UnTopChatsComparator sUnTopChatsComparator = new UnTopChatsComparator();

    /**
     * Stays null until the first getChats run finishes, then holds that run's sorted list. It is
     * written only from Runnables passed to runToAsyncCommandQueueWithDB (getChats and
     * deleteChatRecord). Its elements are the same ChatModel objects that getChats hands to the
     * listener.
     */
    private List<ChatModel> mChatsListCache;

    private ChatController() {
    }

    public static ChatController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The coordinates are passed to the store unchanged, and because the cache params are null the
     * request runs without any cache settings.
     */
    public Controller listPOI(final Account account, final long lat, final long lng, final int pageNo, final int pageSize, final Listener<GetPOIListBean> listener) {
        ControllerCacheParams controllerCacheParams = null;

        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GetPOIListBean>() {

            @Override
            public GetPOIListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpChatStore.class).listPOI(controller.getTag(), lat, lng, pageNo, pageSize);
            }
        });
    }

    public Controller searchPOI(Account account, String keyWord, final int pageNo, final int pageSize, final Listener<GetPOIListBean> listener) {
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        // Degrees are scaled by 1E6 and truncated to a long, so a latitude of 31.5 becomes
        // 31500000. With no known location, both lat and lng are sent as 0.
        final long lat = clientLocation == null ? 0 : (long) (clientLocation.latitude * 1E6);
        final long lng = clientLocation == null ? 0 : (long) (clientLocation.longitude * 1E6);
        // keyWord is copied into a final local so that the anonymous ControllerRunnable can
        // capture it.
        final String finalKeyWord = keyWord;

        return runDataController(null, account, listener, new ControllerRunnable<GetPOIListBean>() {

            @Override
            public GetPOIListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpChatStore.class).searchPOI(controller.getTag(), lat, lng, finalKeyWord, pageNo, pageSize);
            }
        });
    }

    public Controller getChatBackgroundList(final Account account, final int pageNo, final int pageSize, boolean needCache, final Listener<GetChatBackGroundListBean> listener) {
        // needCache fills both boolean slots of the cache params, and the key "ChatBackgroundList"
        // is combined with the page number and page size.
        ControllerCacheParams controllerCacheParams = new ControllerCacheParams(needCache, needCache, "ChatBackgroundList", pageNo, pageSize);

        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GetChatBackGroundListBean>() {

            @Override
            public GetChatBackGroundListBean run(Controller controller) {
                // The screen dpi is read from the application context when the request runs, not
                // when the call is made.
                return account.getHttpStoreManager().getStore(HttpChatStore.class).getBackgroundList(controller.getTag(), pageNo, pageSize, ScreenUtils.getDpi(BaseApplication.app));
            }
        });
    }

    public Controller useChatBackground(final Account account, final long setUid, final long id, final Listener<Boolean> listener) {
        // Unlike the data calls, this goes through runCommandController with no cache params and
        // with a string resource id as the final argument.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpChatStore.class).useBackground(controller.getTag(), setUid, id);
            }
        }, R.string.pet_text_2272);
    }

    /**
     * Builds the main chat list. It starts with three fixed rows keyed -999L, -1000L and -1001L,
     * adds at most one -2000L row for all stranger chats, then adds every chat with an attention,
     * friend or no-relation user, and sorts with TopChatsComparator. A non-empty cache is
     * delivered first through callCacheComplete, and the fresh list follows through callNext.
     */
    public Controller getChats(final Account account, final Listener<List<ChatModel>> listener) {
        final Controller controller = new Controller(account, listener);
        // callStart runs before the work is queued, so the listener sees the start before any
        // cache or result callback.
        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mChatsListCache != null && !mChatsListCache.isEmpty()) {
                        // The cached list is copied, so a later clear and refill of
                        // mChatsListCache does not change the list the listener already holds.
                        callCacheComplete(controller, new ArrayList<ChatModel>(mChatsListCache));
                    }

                    List<ChatModel> myChats = new ArrayList<>();
                    // The -999L row is looked up with chater type 0. When a stored row exists, its
                    // time and unread count come from the stored unread body (createTime and num),
                    // if that body is present.
                    ChatModel commentChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -999L);
                    if (commentChatModel != null) {
                        if (commentChatModel.getReceiveUnReadMessageCountRequestBody() != null) {
                            commentChatModel.setTime(commentChatModel.getReceiveUnReadMessageCountRequestBody().createTime);
                            commentChatModel.setLastMsg(commentChatModel.getLastMsg());
                            commentChatModel.unReadCount = commentChatModel.getReceiveUnReadMessageCountRequestBody().num;
                        }
                        myChats.add(commentChatModel);
                    } else {
                        // With no stored row, a placeholder is built in memory only and is never
                        // written to the DB. Its time, last message and unread count come from the
                        // comment unread-count bean in ChatPreferencesStore, and the row still
                        // gets added when that bean is null. Each of the three fixed rows is added
                        // on both branches, so the result always holds at least three entries.
                        commentChatModel = new ChatModel();
                        commentChatModel.setChaterId(-999L);
                        ReceiveUnReadMessageCountRequestBody commentReceiveUnReadMessageCountRequestBody = ChatPreferencesStore.getUnReadCommentCountBean(account);
                        if (commentReceiveUnReadMessageCountRequestBody != null) {
                            commentChatModel.setTime(commentReceiveUnReadMessageCountRequestBody.createTime);
                            commentChatModel.setLastMsg(commentReceiveUnReadMessageCountRequestBody.toJsonString());
                            commentChatModel.unReadCount = commentReceiveUnReadMessageCountRequestBody.num;
                        }
                        myChats.add(commentChatModel);
                    }


                    // This follows the same pattern as the -999L row, but the fallback uses the
                    // like unread-count bean instead.
                    ChatModel likeChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1000L);
                    if (likeChatModel != null) {
                        if (likeChatModel.getReceiveUnReadMessageCountRequestBody() != null) {
                            likeChatModel.setTime(likeChatModel.getReceiveUnReadMessageCountRequestBody().createTime);
                            likeChatModel.setLastMsg(likeChatModel.getLastMsg());
                            likeChatModel.unReadCount = likeChatModel.getReceiveUnReadMessageCountRequestBody().num;
                        }
                        myChats.add(likeChatModel);
                    } else {
                        likeChatModel = new ChatModel();
                        likeChatModel.setChaterId(-1000L);
                        ReceiveUnReadMessageCountRequestBody likeReceiveUnReadMessageCountRequestBody = ChatPreferencesStore.getUnReadLikeCountBean(account);
                        if (likeReceiveUnReadMessageCountRequestBody != null) {
                            likeChatModel.setTime(likeReceiveUnReadMessageCountRequestBody.createTime);
                            likeChatModel.setLastMsg(likeReceiveUnReadMessageCountRequestBody.toJsonString());
                            likeChatModel.unReadCount = likeReceiveUnReadMessageCountRequestBody.num;
                        }
                        myChats.add(likeChatModel);
                    }

                    ChatModel noticeChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1001L);
                    if (noticeChatModel != null) {
                        if (noticeChatModel.getReceiveUnReadMessageCountRequestBody() != null) {
                            noticeChatModel.setTime(noticeChatModel.getTime());
                            noticeChatModel.setLastMsg(noticeChatModel.getLastMsg());
                            // For the -1001L row, the unread count comes from the message store's
                            // unread notice count, not from the stored body. It is set only when
                            // the body is present.
                            noticeChatModel.unReadCount = account.getDBStoreManager().getMessageDBStore().getUnReadedNoticeCount();
                        }
                        myChats.add(noticeChatModel);
                    } else {
                        noticeChatModel = new ChatModel();
                        noticeChatModel.setChaterId(-1001L);
                        // The fallback takes its time and last message from the top notice. If
                        // there is no notice, the row carries only its chater id.
                        NoticeModel noticeModel = account.getDBStoreManager().getMessageDBStore().getTopNotice();
                        if (noticeModel != null) {
                            noticeChatModel.setTime(noticeModel.getTime());
                            noticeChatModel.setLastMsg(noticeModel.toJsonString());
                            noticeChatModel.unReadCount = account.getDBStoreManager().getMessageDBStore().getUnReadedNoticeCount();
                        }
                        myChats.add(noticeChatModel);
                    }

                    // Every stored chat is sorted into one of two groups here. Chats whose user is
                    // attention, friend or no-relation join the main list, and all other chats are
                    // folded into one stranger row.
                    List<ChatModel> allChats = account.getDBStoreManager().getChatDBStore().getChats();
                    List<ChatModel> attentionChats = new ArrayList<>();
                    List<ChatModel> unAttentionChats = new ArrayList<>();
                    long totalUnAttentionChatsCount = 0;

                    for (ChatModel chatModel : allChats) {
                        UserBean userBean = chatModel.getChaterBean();
                        // A chat whose chater bean is null is skipped entirely and appears in
                        // neither group.
                        if (userBean == null) {
                            continue;
                        }

                        chatModel.draft = ChatPreferencesStore.getPrivateChatDraft(account, userBean);
                        // The draft and unread count are filled in for both groups before the
                        // split. Stranger unread counts are needed for the total on the group row.
                        chatModel.unReadCount = account.getDBStoreManager().getMessageDBStore().getUnReadedCountWithTarget(chatModel.getChaterId(), chatModel.getChaterType());

                        if (userBean.isNoRelation() || userBean.isAttentionOrFriend()) {
                            MessageModel messageModel = chatModel.getMessageModel();
                            if (messageModel != null) {
                                // The sending and failed flags are re-read from the stored copy of
                                // the chat's last message. If that message is not found, the flags
                                // keep whatever the model already held.
                                MessageModel selectMessageModel = account.getDBStoreManager().getMessageDBStore().getMessageByModelId(messageModel.getIdValue());
                                if (selectMessageModel != null) {
                                    chatModel.isSendFail = selectMessageModel.isMessageSendFail();
                                    chatModel.isSending = selectMessageModel.isMessageSending();
                                }
                            }
                            attentionChats.add(chatModel);
                        } else {
                            unAttentionChats.add(chatModel);
                            // For example, stranger chats with 2 and 3 unread give a group total
                            // of 5.
                            totalUnAttentionChatsCount = totalUnAttentionChatsCount + chatModel.unReadCount;
                        }
                    }
                    if (!unAttentionChats.isEmpty()) {
                        // the first stranger chat stands in for the whole group of stranger chats
                        ChatModel unAttentionChatModel = unAttentionChats.get(0);
                        // The id change applies only to this in-memory object, which came from the
                        // DB list. Its other fields, such as time and last message, stay those of
                        // the first stranger chat as getChats() returned it.
                        unAttentionChatModel.setChaterId(-2000L);
                        unAttentionChatModel.unReadCount = totalUnAttentionChatsCount;
                        // The pin value read here is the timestamp stored by
                        // setUnAttentionChatIsTop, or 0 when the group is not pinned.
                        unAttentionChatModel.setIsTop(ChatPreferencesStore.getUnAttentionChatIsTop(account));

                        MessageModel messageModel = unAttentionChatModel.getMessageModel();
                        if (messageModel != null) {
                            // The send state is looked up for this one representative chat only.
                            // The other stranger chats get no send-state lookup here.
                            MessageModel selectMessageModel = account.getDBStoreManager().getMessageDBStore().getMessageByModelId(messageModel.getIdValue());
                            if (selectMessageModel != null) {
                                unAttentionChatModel.isSendFail = selectMessageModel.isMessageSendFail();
                                unAttentionChatModel.isSending = selectMessageModel.isMessageSending();
                            }
                        }

                        myChats.add(unAttentionChatModel);
                    }
                    myChats.addAll(attentionChats);
                    // The stranger row is added before the attention chats, so when the sort finds
                    // two entries equal, the stable sort from Collections.sort keeps that order.
                    Collections.sort(myChats, sTopChatsComparator);

                    // The existing cache list is refilled in place, and it is still a separate
                    // list object from myChats.
                    if (mChatsListCache == null) {
                        mChatsListCache = new ArrayList<>();
                    } else {
                        mChatsListCache.clear();
                    }
                    mChatsListCache.addAll(myChats);
                    // The full list goes through callNext and is followed by callComplete. If the
                    // list build fails partway, the cache is left as it was before this run.
                    callNext(controller, myChats);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unexpected exceptions are logged and then wrapped in a ClientException that
                    // keeps the cause.
                    callError(controller, new ClientException(e));
                }
            }
        });

        return controller;
    }

    /**
     * Removes a chat by chater type and id from both the cached list and the chat DB. Afterwards
     * it reports true and then posts a ChatRecordChangeEvent.
     */
    public Controller deleteChatRecord(final Account account, final int chaterType, final long chaterId, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mChatsListCache != null && !mChatsListCache.isEmpty()) {
                        // A filtered copy is built and the field is then pointed at it, so the old
                        // list object is never changed. Every entry that matches both the type and
                        // the id is removed, including duplicates.
                        List<ChatModel> newChatsListCache = new ArrayList<>(mChatsListCache);
                        Iterator<ChatModel> chatModelIterator = newChatsListCache.iterator();
                        while (chatModelIterator.hasNext()) {
                            ChatModel chatModel = chatModelIterator.next();
                            if (chatModel.getChaterType() == chaterType && chatModel.getChaterId() == chaterId) {
                                chatModelIterator.remove();
                            }
                        }
                        mChatsListCache = newChatsListCache;
                    }
                    account.getDBStoreManager().getChatDBStore().deleteChatByChater(chaterType, chaterId);
                    callNext(controller, true);
                    callComplete(controller);
                    // The change event is posted only after the listener has received its result
                    // and completion.
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Here the wrapped ClientException is built from a string only, so the
                    // original exception is not carried along.
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * 更新私信的备注名称
     */
    public boolean updatePrivateChatUserNoteSync(Account account, long uid, String displayName) {

        try {
            // Runs synchronously on the caller's thread and looks up the chat with chater type 1
            // and the given uid. The display name is written to the name column and to the note in
            // the JSON body, so the two stay the same. A missing row returns false, and any
            // exception also returns false, including the one raised when the chater bean is null.
            ChatModel selectChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, uid);
            if (selectChatModel != null) {
                selectChatModel.setChaterName(displayName);
                UserBean userBean = selectChatModel.getChaterBean();
                userBean.note = displayName;
                selectChatModel.setChaterBody(userBean.toJsonString());
                account.getDBStoreManager().getChatDBStore().updateChat(selectChatModel);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 更新私信的基本信息，包括头像、名称、userBody
     */
    public boolean updatePrivateChatUserInfoSync(Account account, UserBean userBean) {

        try {
            // A null userBean fails inside the try block and so returns false. The icon, display
            // name and full JSON body are all replaced from the given bean.
            ChatModel selectChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, userBean.uid);
            if (selectChatModel != null) {
                selectChatModel.setChaterIcon(userBean.getIcon());
                selectChatModel.setChaterName(userBean.getDisplayName());
                selectChatModel.setChaterBody(userBean.toJsonString());

                account.getDBStoreManager().getChatDBStore().updateChat(selectChatModel);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 更新私信对方的关注状态
     */
    public boolean updatePrivateChatUserIsAttentionSync(Account account, long uid, boolean isAttention) {
        try {
            // Unlike the note update, this method checks for a null chater bean and returns false
            // instead of throwing. Only the attention flag inside the JSON body changes.
            ChatModel selectChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, uid);
            if (selectChatModel != null) {
                UserBean userBean = selectChatModel.getChaterBean();
                if (userBean != null) {
                    userBean.setAttention(isAttention);
                    selectChatModel.setChaterBody(userBean.toJsonString());
                    account.getDBStoreManager().getChatDBStore().updateChat(selectChatModel);
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            // The exception is printed before returning false, which neither of the other two Sync
            // methods does.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Lists the stranger chats, the same set that getChats folds into its -2000L row, each with
     * its own draft, unread count and send state. The result is sorted newest-first by time and
     * ignores pinning. This method does not read or change mChatsListCache.
     */
    public Controller getUnAttentionChats(final Account account, final Listener<List<ChatModel>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    List<ChatModel> allChats = account.getDBStoreManager().getChatDBStore().getChats();

                    List<ChatModel> unAttentionChats = new ArrayList<>();
                    for (ChatModel chatModel : allChats) {
                        UserBean userBean = chatModel.getChaterBean();
                        if (userBean == null) {
                            continue;
                        }
                        // These two skips are the exact opposite of the condition getChats uses
                        // for its attention group. Chats whose bean is null are left out in both
                        // methods.
                        if (userBean.isAttentionOrFriend()) {
                            continue;
                        }
                        if (userBean.isNoRelation()) {
                            continue;
                        }

                        chatModel.draft = ChatPreferencesStore.getPrivateChatDraft(account, userBean);
                        chatModel.unReadCount = account.getDBStoreManager().getMessageDBStore().getUnReadedCountWithTarget(chatModel.getChaterId(), chatModel.getChaterType());
                        MessageModel messageModel = chatModel.getMessageModel();
                        if (messageModel != null) {
                            MessageModel selectMessageModel = account.getDBStoreManager().getMessageDBStore().getMessageByModelId(messageModel.getIdValue());
                            if (selectMessageModel != null) {
                                chatModel.isSendFail = selectMessageModel.isMessageSendFail();
                                chatModel.isSending = selectMessageModel.isMessageSending();
                            }
                        }

                        unAttentionChats.add(chatModel);

                    }
                    // UnTopChatsComparator orders by draft time when a draft exists and by chat
                    // time otherwise, so a pinned stranger chat gets no priority here.
                    Collections.sort(unAttentionChats, sUnTopChatsComparator);
                    callNext(controller, unAttentionChats);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                }
            }
        });

        return controller;
    }

    public Controller getChatByChater(final Account account, final int chaterType, final long chaterId, final Listener<ChatModel> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    // When no row exists, the listener receives a new ChatModel that carries only
                    // the given type and id. That model is not saved to the DB.
                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(chaterType, chaterId);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(chaterType);
                        chatModel.setChaterId(chaterId);
                    }

                    callNext(controller, chatModel);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                }
            }
        });

        return controller;
    }

    /**
     * The stored value is a pin timestamp, and getChats feeds it to setIsTop on the stranger row.
     * For example, passing topTime 0 stores the current time (pinned), and passing topTime 5
     * stores 0 (unpinned).
     */
    public Controller setUnAttentionChatIsTop(final Account account, final long topTime, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    // toggles: a positive topTime clears the pin, otherwise pins with the current time
                    ChatPreferencesStore.setUnAttentionChatIsTop(account, topTime <= 0 ? System.currentTimeMillis() : 0);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Changes the caller's own ChatModel object before saving it, so the caller sees the new pin
     * state even if the save then fails.
     */
    public Controller setChatIsTop(final Account account, final ChatModel chatModel, final boolean isTop, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    chatModel.setTop(isTop);
                    // The chat is updated when it already exists and inserted when it does not, so
                    // pinning can create a chat row.
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Fills the model from userBean as a chat of type 1, the same type the Sync methods look up,
     * then pins or unpins it and saves it. As with the other overload, the caller's ChatModel
     * object is changed in place.
     */
    public Controller setChatIsTop(final Account account, final ChatModel chatModel, final boolean isTop, final UserBean userBean, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    chatModel.setChaterId(userBean.uid);
                    chatModel.setChaterIcon(userBean.getIcon());
                    chatModel.setChaterName(userBean.getDisplayName());
                    chatModel.setChaterType(1);
                    chatModel.setChaterBody(userBean.toJsonString());
                    // A pinned chat with a time of 0 gets the current time, so it has a real time
                    // for the sort. For example, pinning a fresh model changes its time from 0 to
                    // now, while a model with a time of 0 that is being unpinned keeps 0.
                    if (isTop && chatModel.getTime() == 0) {
                        chatModel.setTime(System.currentTimeMillis());
                    }
                    chatModel.setTop(isTop);
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    //置顶聊天排序规则
    private static class TopChatsComparator implements Comparator<ChatModel> {
        @Override
        public int compare(ChatModel lhs, ChatModel rhs) {
            // The sort key is the larger of the pin value and the activity time, where the
            // activity time is the draft time if a draft exists and the chat time otherwise. For
            // example, a pin value of 900, a chat time of 500 and no draft give a key of 900. The
            // same chat with a draft at 1200 gives 1200.
            long lTime = lhs.getIsTop() > (lhs.draft == null ? lhs.getTime() : lhs.draft.time) ? lhs.getIsTop() : (lhs.draft == null ? lhs.getTime() : lhs.draft.time);
            long rTime = rhs.getIsTop() > (rhs.draft == null ? rhs.getTime() : rhs.draft.time) ? rhs.getIsTop() : (rhs.draft == null ? rhs.getTime() : rhs.draft.time);
            // Pinned chats, judged by isTop(), always sort before unpinned ones. Within each group
            // the larger key comes first, and equal keys return 0.
            if (lhs.isTop() && !rhs.isTop()) {
                return -1;
            } else if (!lhs.isTop() && rhs.isTop()) {
                return 1;
            } else if (lTime > rTime) {
                return -1;
            } else if (lTime == rTime) {
                return 0;
            }
            return 1;
        }
    }

    //非置顶聊天排序规则
    private static class UnTopChatsComparator implements Comparator<ChatModel> {
        @Override
        public int compare(ChatModel lhs, ChatModel rhs) {
            // Unlike TopChatsComparator, this uses only the draft or chat time, so chats are
            // ordered newest first and pinning is ignored.
            long lTime = lhs.draft == null ? lhs.getTime() : lhs.draft.time;
            long rTime = rhs.draft == null ? rhs.getTime() : rhs.draft.time;
            if (lTime > rTime) {
                return -1;
            } else if (lTime == rTime) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Uses the holder idiom. INSTANCE is created when getInstance first touches this class, and
     * the JVM runs class initialization once.
     */
    private static class SingletonHolder {
        public static final ChatController INSTANCE = new ChatController();
    }
}
