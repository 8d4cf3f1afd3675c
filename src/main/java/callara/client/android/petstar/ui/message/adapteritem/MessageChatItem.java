/*
 * Fills one chat-list row from a ChatModel. onBindViews looks up the row's views once, and
 * onUpdateViews refills them each time the adapter binds a model, so most views are set on both
 * sides of each check. A saved draft takes priority over the last message for both the time and
 * the preview text. Without a draft, setLastMsg turns the last MessageModel into a preview string
 * chosen by its type. A subclass decides through isUnAttention whether the sex icon, age and city
 * are shown, and the unread badge and pinned background are applied at the end of every bind.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract because subclasses must supply isUnAttention. The public view fields are filled once by
 * onBindViews and reused on every later onUpdateViews call.
 */
public abstract class MessageChatItem extends AdapterItem<ChatModel> {
    public TextView name;
    public TextView age;
    public TextView location;
    public View otherInfoLayout;
    public TextView lastmsg;
    public TextView time;
    public UserAvatarView icon;
    public RelativeLayout rootIconView;
    public View itemLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_messages_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        // onUpdateViews uses every one of these references without a null check, so the layout
        // must contain each of these ids.
        itemLayout = root.findViewById(R.id.item_layout);
        otherInfoLayout = root.findViewById(R.id.other_info_layout);
        rootIconView = (RelativeLayout) root.findViewById(R.id.icon_root_view);
        name = (TextView) root.findViewById(R.id.name);
        age = (TextView) root.findViewById(R.id.age);
        location = (TextView) root.findViewById(R.id.location);
        lastmsg = (TextView) root.findViewById(R.id.lastmsg);
        time = (TextView) root.findViewById(R.id.time);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(ChatModel model, int position) {
        super.onUpdateViews(model, position);

        // Both flags default to false, so the avatar still loads, without auth marking, when the
        // chater bean is missing.
        boolean isAuthFlag = false;
        boolean isAuthFlagSpecial = false;
        UserBean userBean = model.getChaterBean();
        if (userBean != null) {
            isAuthFlag = userBean.isAuthFlag();
            isAuthFlagSpecial = userBean.isAuthFlagSpecial();
        }
        // The chater icon address goes through ImageDisplayer.getWebP160PicUrl and is parsed into
        // a Uri. The two flags are passed along to decide the avatar's auth marking.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.getChaterIcon())), isAuthFlag, isAuthFlagSpecial);
        name.setText(model.getChaterName());

        // Unlike the guarded read above, this branch dereferences getChaterBean() directly, so the
        // bean must be non-null whenever isUnAttention returns true.
        if (isUnAttention()) {
            ViewUtils.setRightDrawable(name, this.model.getChaterBean().isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            // A birthday of zero or less counts as unknown and hides the age. Any positive value
            // is turned into display text by PetTimeUtils.getPetAge.
            if (model.getChaterBean().birthday > 0) {
                otherInfoLayout.setVisibility(View.VISIBLE);
                age.setVisibility(View.VISIBLE);
                age.setText(PetTimeUtils.getPetAge(model.getChaterBean().birthday));
            } else {
                age.setVisibility(View.GONE);
            }

            // TextUtils.isEmpty treats both null and "" as empty, so in either case the city is
            // hidden.
            if (!TextUtils.isEmpty(model.getChaterBean().cityName)) {
                otherInfoLayout.setVisibility(View.VISIBLE);
                location.setVisibility(View.VISIBLE);
                location.setText(model.getChaterBean().cityName);
            } else {
                location.setVisibility(View.GONE);
            }

        } else {
            // Hiding the container hides age and location together without touching their own
            // visibility.
            otherInfoLayout.setVisibility(View.GONE);
        }

        // When a draft exists, its time and content replace the last message's. For example, a
        // draft with time 0 hides the time view but still shows its text.
        if (model.draft != null) {
            if (model.draft.time > 0) {
                time.setText(PetTimeUtils.timeFormat(model.draft.time));
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }

            // The preview is built as a coloured label from pet_text_460 followed by the draft
            // content as plain text. The built span replaces whatever lastmsg held before.
            SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, lastmsg);
            spanBuild.appendSpecialUnit(new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_460))
                    .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.draft_color)));
            spanBuild.appendNormalText(model.draft.content);
            lastmsg.setText(spanBuild.build());
        } else {
            // A message time of zero or less is treated as absent, so the time view is hidden
            // instead of formatting 0.
            if (model.getTime() > 0) {
                time.setText(PetTimeUtils.timeFormat(model.getTime()));
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }

            // With no last message the preview is set to "" rather than left alone, so a reused
            // row does not keep the previous chat's text.
            MessageModel messageModel = model.getMessageModel();
            if (messageModel != null) {
                // false means a regular chat row shows the message text without a sender prefix.
                setLastMsg(lastmsg, messageModel, model, false);
            } else {
                lastmsg.setText("");
            }

            // Sending takes precedence over send-failed. Passing null in the last case removes a
            // status icon left over from a previously bound model.
            if (model.isSending) {
                ViewUtils.setLeftDrawable(lastmsg, R.drawable.icon_message_sending);
            } else if (model.isSendFail) {
                ViewUtils.setLeftDrawable(lastmsg, R.drawable.icon_message_unsend);
            } else {
                ViewUtils.setLeftDrawable(lastmsg, null);
            }
        }

        // The unread count is drawn as a badge on the icon container. The two dimension resources
        // are passed to BadgeUtils.setCount as its size arguments.
        BadgeUtils.setCount(rootIconView, model.unReadCount, BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_11), BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_8));

        // Pinned chats get a flat colour; other chats get the selector drawable. Setting one or
        // the other on every bind keeps a reused row from keeping the pinned colour.
        if (model.isTop()) {
            itemLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.cf7f8fc));
        } else {
            itemLayout.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.select_item_drawable));
        }
    }

    /**
     * Maps the message type to preview text: the message body for text, the first title for news
     * and picture-text, the sticker name in brackets, and a fixed string for the other types. When
     * isShowName is true, the result is then wrapped in a sender-dependent format.
     */
    private void setLastMsg(TextView textView, MessageModel messageModel, ChatModel model, boolean isShowName) {
        // The colour is reset to grey first because only the gift branch changes it. Without this,
        // a row reused after a gift would keep the gift colour.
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
            // newsList must be non-null here, because ArrayList's copy constructor throws
            // NullPointerException on null. An empty list falls back to a placeholder string.
            List<NewsInfoBean> list = new ArrayList<>(newsMessage.newsList);
            if (!list.isEmpty()) {
                NewsInfoBean newsInfoBean = list.get(0);
                // The first news item's title is treated as HTML and converted by Helper.fromHtml
                // before display.
                textView.setText(Helper.fromHtml(newsInfoBean.title));
            } else {
                textView.setText(PetStringUtil.getString(R.string.pet_text_1267));
            }
        } else if (messageModel.getType() == MessageModel.TYPE_PET_CARD) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_156));
        } else if (messageModel.getType() == MessageModel.TYPE_STICKER_FACE) {
            MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
            // A sticker named "smile" shows as "[smile]".
            textView.setText("[" + mapFaceMessage.name + "]");
        } else if (messageModel.getType() == MessageModel.TYPE_PICTURE_TEXT) {
            PictureTextMessage pictureTextMessage = messageModel.getPictureTextMessageBean();
            List<PictureTextInfoBean> list = pictureTextMessage.articles;
            // Unlike newsList, the articles list is checked for null, so a null or empty list
            // shows the placeholder string.
            if (list != null && !list.isEmpty()) {
                textView.setText(list.get(0).title);
            } else {
                textView.setText(PetStringUtil.getString(R.string.pet_text_1108));
            }
        } else if (messageModel.getType() == MessageModel.TYPE_SHARE) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_1040));
        } else if (messageModel.getType() == MessageModel.TYPE_GIFT) {
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            textView.setText(PetStringUtil.getString(R.string.message_chat_gift_title));
        } else {
            // Any type not matched above shows a generic placeholder instead of an empty preview.
            textView.setText(PetStringUtil.getString(R.string.pet_text_331));
        }

        // Reads back the text just set, including placeholders. It formats that text into
        // pet_text_242 for the user's own messages, or into somebody_s with the chater name first
        // for received ones.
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
     * Both click callbacks are empty, so tapping or long-pressing the row does nothing in this
     * class.
     */
    @Override
    public void onClickItem(ChatModel model, int position) {
    }

    @Override
    public void onLongClickItem(ChatModel model, int position) {

    }

    /**
     * 如果这个聊天界面的聊天用户的身份没有关系, 则也显示性别,生日等信息
     */
    public abstract boolean isUnAttention();
}
