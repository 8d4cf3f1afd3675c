/*
 * Fills the fixed, non-user rows of the message list from a ChatModel, choosing the content by
 * reserved negative chater ids. The -999, -1000 and -1001 rows each take a title, an icon and the
 * latest content from their own payload. When that payload is null they fall back to a placeholder
 * text and a hidden time. The -2000 row groups chats with unfollowed users and repeats the
 * draft/last-message logic, with the sender prefix turned on. For any other id, the name, icon,
 * preview and time are left unset, while the badge and pinned background are applied for every id.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete, with no abstract hooks. View references are looked up once in onBindViews and reused
 * by every onUpdateViews call.
 */
public class MessageSystemItem extends AdapterItem<ChatModel> {
    public TextView name;
    public TextView lastmsg;
    public TextView time;
    public ImageView icon;
    public RelativeLayout rootIconView;
    public View itemLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_messages_system_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        // Every id looked up here is used without a null check in onUpdateViews, so the system-row
        // layout must define all of them.
        itemLayout = root.findViewById(R.id.item_layout);
        rootIconView = (RelativeLayout) root.findViewById(R.id.icon_root_view);
        name = (TextView) root.findViewById(R.id.name);
        lastmsg = (TextView) root.findViewById(R.id.lastmsg);
        time = (TextView) root.findViewById(R.id.time);
        icon = (ImageView) root.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(ChatModel model, int position) {
        super.onUpdateViews(model, position);
        // comment notifications
        if (model.getChaterId() == -999L) {
            name.setText(PetStringUtil.getString(R.string.pet_text_67));
            icon.setImageResource(R.drawable.message_chat_list_comment_icon);
            ReceiveUnReadMessageCountRequestBody comment = model.getReceiveUnReadMessageCountRequestBody();
            // A null payload means there is nothing to preview. A placeholder is shown and the
            // time hidden, so no stale time is left on a reused row.
            if (comment == null) {
                lastmsg.setText(PetStringUtil.getString(R.string.pet_text_229));
                time.setVisibility(View.GONE);
            } else {
                lastmsg.setText(comment.content);
                time.setText(PetTimeUtils.timeFormat(model.getTime()));
                time.setVisibility(View.VISIBLE);
            }
        // like notifications
        } else if (model.getChaterId() == -1000L) {
            name.setText(PetStringUtil.getString(R.string.pet_text_966));
            icon.setImageResource(R.drawable.message_chat_list_like_icon);
            ReceiveUnReadMessageCountRequestBody like = model.getReceiveUnReadMessageCountRequestBody();
            if (like == null) {
                lastmsg.setText(PetStringUtil.getString(R.string.pet_text_929));
                time.setVisibility(View.GONE);
            } else {
                lastmsg.setText(like.content);
                time.setText(PetTimeUtils.timeFormat(model.getTime()));
                time.setVisibility(View.VISIBLE);
            }
        // system notices
        } else if (model.getChaterId() == -1001L) {
            name.setText(PetStringUtil.getString(R.string.pet_text_540));
            icon.setImageResource(R.drawable.message_chat_list_notice_icon);
            NoticeModel topNotice = model.getNoticeModel();
            // With no notice there is no time to format, so the time is hidden and a placeholder
            // string is shown.
            if (topNotice == null) {
                lastmsg.setText(PetStringUtil.getString(R.string.pet_text_212));
                time.setVisibility(View.GONE);
            } else {
                lastmsg.setText(topNotice.getContent());
                time.setText(PetTimeUtils.timeFormat(model.getTime()));
                time.setVisibility(View.VISIBLE);
            }
        // chats with users not followed
        } else if (model.getChaterId() == -2000L) {
            name.setText(PetStringUtil.getString(R.string.pet_text_1453));
            icon.setImageResource(R.drawable.chat_unattentiom_icon);
            // A draft takes priority. Its time is shown only when positive, and its content is
            // prefixed by a coloured pet_text_460 label.
            if (model.draft != null) {
                if (model.draft.time > 0) {
                    time.setText(PetTimeUtils.timeFormat(model.draft.time));
                    time.setVisibility(View.VISIBLE);
                } else {
                    time.setVisibility(View.GONE);
                }

                SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, lastmsg);
                spanBuild.appendSpecialUnit(new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_460))
                        .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.draft_color)));
                spanBuild.appendNormalText(model.draft.content);
                lastmsg.setText(spanBuild.build());
            } else {
                // A last-message time of zero or less hides the time view instead of formatting 0.
                if (model.getTime() > 0) {
                    time.setText(PetTimeUtils.timeFormat(model.getTime()));
                    time.setVisibility(View.VISIBLE);
                } else {
                    time.setVisibility(View.GONE);
                }

                MessageModel messageModel = model.getMessageModel();
                if (messageModel != null) {
                    // true adds the sender prefix, because this grouped row mixes several chats
                    // and the preview must say whose message it is.
                    setLastMsg(lastmsg, messageModel, model, true);
                } else {
                    // Cleared explicitly so a reused row does not keep the previous preview when
                    // no message exists.
                    lastmsg.setText("");
                }
            }
            // In this row the status icon is updated even when a draft is shown; null removes an
            // icon from a previous bind.
            if (model.isSending) {
                ViewUtils.setLeftDrawable(lastmsg, R.drawable.icon_message_sending);
            } else if (model.isSendFail) {
                ViewUtils.setLeftDrawable(lastmsg, R.drawable.icon_message_unsend);
            } else {
                ViewUtils.setLeftDrawable(lastmsg, null);
            }
        }
        // Runs after the id branches, so every row, including unmatched ids, gets its unread badge
        // sized by the two dimension resources.
        BadgeUtils.setCount(rootIconView, model.unReadCount, BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_11), BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_8));

        // Pinned rows get a flat colour, others the selector drawable. Setting one or the other on
        // every bind keeps a reused row from keeping the wrong background.
        if (model.isTop()) {
            itemLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.cf7f8fc));
        } else {
            itemLayout.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.select_item_drawable));
        }
    }

    /**
     * Builds a preview line from the message type, like MessageChatItem.setLastMsg. When
     * isShowName is true, it then wraps the result in a format that names the sender.
     */
    private void setLastMsg(TextView textView, MessageModel messageModel, ChatModel model, boolean isShowName) {
        // Reset to grey on every call because only the gift branch changes the colour, and the row
        // may have shown a gift before.
        textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        if (messageModel.getType() == MessageModel.TYPE_TEXT) {
            textView.setText(messageModel.getMsg());
        } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_950));
        } else if (messageModel.getType() == MessageModel.TYPE_VOICE) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_599));
        } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_1037));
        } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_1077));
        } else if (messageModel.getType() == MessageModel.TYPE_NEWS) {
            NewsMessage newsMessage = messageModel.getNewsMessageBean();
            // newsList must be non-null, since ArrayList's copy constructor throws
            // NullPointerException on null. An empty list shows the pet_text_1267 placeholder.
            List<NewsInfoBean> list = new ArrayList<>(newsMessage.newsList);
            if (!list.isEmpty()) {
                NewsInfoBean newsInfoBean = list.get(0);
                // The first news title is converted from HTML by Helper.fromHtml before display.
                textView.setText(Helper.fromHtml(newsInfoBean.title));
            } else {
                textView.setText(PetStringUtil.getString(R.string.pet_text_1267));
            }
        } else if (messageModel.getType() == MessageModel.TYPE_PET_CARD) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_156));
        } else if (messageModel.getType() == MessageModel.TYPE_STICKER_FACE) {
            MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
            // The sticker name is wrapped in brackets. A sticker named "cat" displays as "[cat]".
            textView.setText("[" + mapFaceMessage.name + "]");
        } else if (messageModel.getType() == MessageModel.TYPE_PICTURE_TEXT) {
            PictureTextMessage pictureTextMessage = messageModel.getPictureTextMessageBean();
            List<PictureTextInfoBean> list = pictureTextMessage.articles;
            // Null and empty articles lists both fall back to pet_text_1108, so only the first
            // article's title is ever shown.
            if (list != null && !list.isEmpty()) {
                textView.setText(list.get(0).title);
            } else {
                textView.setText(PetStringUtil.getString(R.string.pet_text_1108));
            }
        } else if (messageModel.getType() == MessageModel.TYPE_SHARE) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_1040));
        } else if (messageModel.getType() == MessageModel.TYPE_GIFT) {
            // Gift previews are the one case drawn in a different colour from the grey set at the
            // top.
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            textView.setText(PetStringUtil.getString(R.string.message_chat_gift_title));
        } else {
            // Unknown types show the generic pet_text_331 text rather than an empty preview.
            textView.setText(PetStringUtil.getString(R.string.pet_text_331));
        }

        // The text read back here is whatever the type branch set, placeholders included. It goes
        // into pet_text_242 alone for sent messages, or after the chater name into somebody_s for
        // received ones.
        if (isShowName) {
            String oldText = textView.getText().toString();
            if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                textView.setText(String.format(PetStringUtil.getString(R.string.pet_text_242), oldText));
            } else {
                textView.setText(String.format(PetStringUtil.getString(R.string.somebody_s),
                        model.getChaterName(),
                        oldText));
            }
        }
    }

    /**
     * Row taps and long presses are no-ops in this class.
     */
    @Override
    public void onClickItem(ChatModel model, int position) {
    }

    @Override
    public void onLongClickItem(ChatModel model, int position) {

    }
}
