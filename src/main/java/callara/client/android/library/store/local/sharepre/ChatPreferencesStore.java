/*
 * Keeps per-account chat settings: private chat drafts, chat backgrounds and a few values in the
 * common store. A draft read can move a draft found in a second storage group into the
 * account-scoped "Chat_Draft_" group. A draft save also makes sure a chat row exists in the chat
 * database, then posts a ChatRecordChangeEvent. A background read falls back from the per-chat
 * value, to the shared "chat_background_comm" value, to a key in a group built from the account
 * uuid. getPrivateChatDraft and savePrivateChatDraft call each other, and the order of their steps
 * keeps that recursion finite.
 */
package callara.client.android.library.store.local.sharepre;

import android.text.TextUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.entity.ChatDraft;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;

public class ChatPreferencesStore {

    private ChatPreferencesStore() {
    }

    // chater type 1 is a private chat
    public static ChatDraft getPrivateChatDraft(Account account, UserBean targetUser) {
        ChatDraft draftBean = null;
        // The draft key is "chat_draft_1_" plus the target uid, for example "chat_draft_1_42",
        // inside the account-scoped Chat_Draft_ group.
        String draftJson = account.getPreferencesStoreManager().getStringCacheByAccount(Constant.CHAT_DRAFT, "chat_draft_" + 1 + "_" + targetUser.uid);
        // A draft can also sit in a group named from Chat_Setting_, the account uuid, 1 and the
        // uid, under key "chat_draft". That group is cleared as soon as a non-empty value is found
        // there.
        String oldDraft = account.getPreferencesStoreManager().getStringCache(Constant.CHAT_SETTING + account.getUuid() + "_" + 1 + "_" + targetUser.uid, "chat_draft");
        if (!TextUtils.isEmpty(oldDraft)) {
            account.getPreferencesStoreManager().clearCache(Constant.CHAT_SETTING + account.getUuid() + "_" + 1 + "_" + targetUser.uid);
        }
        if (!TextUtils.isEmpty(draftJson)) {
            draftBean = GsonUtils.getInstance().parseIfNull(ChatDraft.class, draftJson);
        } else if (!TextUtils.isEmpty(oldDraft)) {
            draftBean = new ChatDraft();
            draftBean.content = oldDraft;
            draftBean.time = 0L;
            savePrivateChatDraft(account, targetUser, draftBean);
        }
        return draftBean;
    }

    public static void savePrivateChatDraft(Account account, UserBean targetUser, ChatDraft chatDraft) {
        // Reads the current draft first, which can itself move a second-group draft. It writes
        // only when nothing is stored yet, or when the new content is non-null and differs. Saving
        // identical content writes nothing and posts no event.
        ChatDraft oldChatDraft = getPrivateChatDraft(account, targetUser);
        if (oldChatDraft == null || (chatDraft != null && chatDraft.content != null && !chatDraft.content.equals(oldChatDraft.content))) {
            account.getPreferencesStoreManager().saveCacheByAccount(chatDraft, Constant.CHAT_DRAFT, "chat_draft_" + 1 + "_" + targetUser.uid);
            // If no private chat row exists for this user, one is created from the user's
            // nickname, icon and JSON, with the draft's time. An existing row is left unchanged.
            ChatModel bean = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, targetUser.uid);
            if (bean == null) {
                bean = new ChatModel();
                bean.setChaterType(1);
                bean.setChaterId(targetUser.uid);
                bean.setChaterName(targetUser.nickName);
                bean.setChaterIcon(targetUser.getIcon());
                bean.setChaterBody(targetUser.toJsonString());
                bean.setChaterType(1);
                bean.setTime(chatDraft.time);
                account.getDBStoreManager().getChatDBStore().updateOrInsertChat(bean);
            }
            // Posted only after an actual write, so listeners on the message event bus refresh
            // only when the draft changed.
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        }
    }

    public static void clearPrivateChatDraft(Account account, UserBean targetUser) {
        // Clearing always posts the change event, even when no draft was stored.
        account.getPreferencesStoreManager().clearCacheByAccount(Constant.CHAT_DRAFT, "chat_draft_" + 1 + "_" + targetUser.uid);
        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
    }

    public static ChatBackgroundBean getChatBackground(Account account, int chaterType, long chaterId) {
        ChatBackgroundBean chatBackground = account.getPreferencesStoreManager().getCacheByAccount(ChatBackgroundBean.class, Constant.CHAT_SETTING, "chat_background_" + chaterType + "_" + chaterId);
        // A per-chat background takes priority. Without one, the shared background saved by
        // saveChatBackgroundComm is used. Only when that is absent too is key "chat_background"
        // read, in a group built from Chat_Setting_, the account uuid, the chater type and the
        // chater id.
        if (chatBackground == null) {
            ChatBackgroundBean chatBackgroundBeanComm = GsonUtils.getInstance().parseIfNull(ChatBackgroundBean.class, account.getPreferencesStoreManager().getStringCacheByAccount(Constant.CHAT_SETTING, "chat_background_comm"));
            if (chatBackgroundBeanComm != null) {
                chatBackground = chatBackgroundBeanComm;
            } else {
                chatBackground = account.getPreferencesStoreManager().getCache(ChatBackgroundBean.class, Constant.CHAT_SETTING + account.getUuid() + "_" + chaterType + "_" + chaterId, "chat_background");
            }
        }
        return chatBackground;
    }

    public static void saveChatBackground(Account account, int chaterType, long chaterId, ChatBackgroundBean chatBackgroundBean) {
        account.getPreferencesStoreManager().saveCacheByAccount(chatBackgroundBean, Constant.CHAT_SETTING, "chat_background_" + chaterType + "_" + chaterId);
    }

    public static ChatBackgroundBean getChatBackgroundComm(Account account) {
        return account.getPreferencesStoreManager().getCacheByAccount(ChatBackgroundBean.class, Constant.CHAT_SETTING, "chat_background_comm");
    }

    /**
     * With isPlayAll, the whole account-scoped Chat_Setting_ group is cleared first. That removes
     * every per-chat background, so the shared one applies to every chat on read. Without it,
     * existing per-chat backgrounds stay and still win. A null account does nothing.
     */
    public static void saveChatBackgroundComm(Account account, ChatBackgroundBean backgroundBean, boolean isPlayAll) {
        if (account != null) {
            if (isPlayAll) {
                account.getPreferencesStoreManager().clearCacheByAccount(Constant.CHAT_SETTING);
            }
            account.getPreferencesStoreManager().saveCacheByAccount(backgroundBean, Constant.CHAT_SETTING, "chat_background_comm");
        }
    }

    public static void setUnAttentionChatIsTop(Account account, long time) {
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(time, "UnAttentionChatIsTop");
    }

    public static long getUnAttentionChatIsTop(Account account) {
        return account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("UnAttentionChatIsTop");
    }

    /**
     * The unread comment and unread like beans share one body type and differ only in their
     * common-store key.
     */
    public static ReceiveUnReadMessageCountRequestBody getUnReadCommentCountBean(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveUnReadMessageCountRequestBody.class, "UnReadCommentCountBean");
    }

    public static ReceiveUnReadMessageCountRequestBody getUnReadLikeCountBean(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveUnReadMessageCountRequestBody.class, "UnReadLikeCountBean");
    }

    public static void clearUnReadCommentCountBean(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccountToCommonDB("UnReadCommentCountBean");
    }

    public static void clearUnReadLikeCountBean(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccountToCommonDB("UnReadLikeCountBean");
    }

}
