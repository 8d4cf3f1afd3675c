/*
 * Renders one search result for a help post: author avatar and nickname, review count, latest
 * reply time, an optional category icon looked up by type, and the title and content with keyword
 * characters highlighted. The subclass supplies the keyword and the type-to-icon map. Matching is
 * done per character: each character of the keyword is searched and coloured on its own, not the
 * keyword as a whole. Before highlighting, a long title or content is cut so that its first match
 * stays near the start.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

public abstract class SearchExpertHelpItem extends AdapterItem<ExpertHelpBean> {

    public TextView title;
    public FrescoImageView titleRightIcon;
    public TextView content;
    public UserAvatarView icon;
    public TextView name;
    public TextView reviewCount;
    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.item_expert_help_search_result_list;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        title = (TextView) convertView.findViewById(R.id.title);
        // Maximum widths are fixed once per bound view: the title gets the screen width minus 60
        // dp and the name the screen width minus 180 dp.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 60));
        titleRightIcon = (FrescoImageView) convertView.findViewById(R.id.title_right_icon);
        content = (TextView) convertView.findViewById(R.id.content);
        name = (TextView) convertView.findViewById(R.id.name);
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
        reviewCount = (TextView) convertView.findViewById(R.id.reviewCount);
        time = (TextView) convertView.findViewById(R.id.time);
        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.user.getBigIconUri(),
                model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        name.setText(model.user.nickName);
        // Concatenating with "" passes a String. An int passed to setText would be taken as a
        // string resource id.
        reviewCount.setText("" + model.reviewCount);
        time.setText(PetTimeUtils.timeFormat(model.newReplyTime));
        // When the map is null, the icon's visibility is left as the previous bind set it.
        if (getCategoryMap() != null) {
            String smallIcon = getCategoryMap().get(model.type);
            if (!TextUtils.isEmpty(smallIcon)) {
                titleRightIcon.setVisibility(View.VISIBLE);
                titleRightIcon.setImageURI(UriUtils.parseUri(smallIcon));
            }else {
                titleRightIcon.setVisibility(View.GONE);
            }
        }
        String keyword = getKeyword();
        String titleStr = model.title;
        String contentStr = model.content;
        if (!TextUtils.isEmpty(keyword)) {
            // Finds the first keyword character, in keyword order, that occurs in the title, and
            // uses its position. Example: keyword "ab" and title "xbxa" give 3, the position of
            // 'a', even though 'b' occurs earlier.
            int firstIndex = -1;
            for (int i = 0; i < keyword.length(); i++) {
                String keywordStr = keyword.substring(i, i+1);
                int index = titleStr.indexOf(keywordStr);
                if (index != -1) {
                    firstIndex = index;
                    break;
                }
            }
            if (firstIndex != -1) {
                String frontContent = titleStr.substring(0, firstIndex);
                // The text before the match is measured at 15 sp. If it is wider than the screen
                // minus 70 dp and more than 8 characters precede the match, only the last 8 of
                // them are kept behind "...". Example: a match at 20 keeps the title from index
                // 12.
                float textSize = StringUtils.getTextWidth(frontContent, ScreenUtils.sp2px(BaseApplication.app,  15));
                if (textSize > (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 70))) {
                    //如果左侧文字到关键字，总长超过一行，以关键字开头往前截取8个字显示
                    if (firstIndex > 8) {
                        titleStr = "..." + titleStr.substring(firstIndex - 8, titleStr.length());
                    }
                }
            }
            SpannableString titleSpan = new SpannableString(titleStr);
            // For each keyword character, tempTitle is consumed match by match while initIndex
            // tracks the absolute offset in titleStr. Example: title "abcab" with "b" colours 1 to
            // 2, leaves "cab" with initIndex 2, then colours 3 to 4.
            for (int i = 0; i < keyword.length(); i++) {
                int initIndex = 0;
                String keywordStr = keyword.substring(i, i+1);
                String tempTitle = titleStr;
                while (tempTitle.contains(keywordStr) && keywordStr.length() > 0){
                    int index = tempTitle.indexOf(keywordStr);
                    initIndex += index;
                    titleSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fe6d4e)),
                            initIndex, initIndex + keywordStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tempTitle = tempTitle.substring(index + keywordStr.length(), tempTitle.length());
                    initIndex += keywordStr.length();
                }
            }
            title.setText(titleSpan);
            // The same search, cut and colouring run on the content, with its own first index.
            int firstIndex1 = -1;
            for (int i = 0; i < keyword.length(); i++) {
                String keywordStr = keyword.substring(i, i+1);
                int index = contentStr.indexOf(keywordStr);
                if (index != -1) {
                    firstIndex1 = index;
                    break;
                }
            }
            if (firstIndex1 != -1) {
                String frontContent = contentStr.substring(0, firstIndex1);
                float textSize = StringUtils.getTextWidth(frontContent, ScreenUtils.sp2px(BaseApplication.app,  15));
                if (textSize > (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 70))) {
                    //如果左侧文字到关键字，总长超过一行，以关键字开头往前截取8个字显示
                    if (firstIndex1 > 8) {
                        contentStr = "..." + contentStr.substring(firstIndex1 - 8, contentStr.length());
                    }
                }
            }
            SpannableString contentSpan = new SpannableString(contentStr);
            for (int i = 0; i < keyword.length(); i++) {
                int initIndex = 0;
                String keywordStr = keyword.substring(i, i+1);
                String tempContent = contentStr;
                while (tempContent.contains(keywordStr) && keywordStr.length() > 0){
                    int index = tempContent.indexOf(keywordStr);
                    initIndex += index;
                    contentSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fe6d4e)),
                            initIndex, initIndex + keywordStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tempContent = tempContent.substring(index + keywordStr.length(), tempContent.length());
                    initIndex += keywordStr.length();
                }
            }
            content.setText(contentSpan);
        }else {
            // Without a keyword both texts are shown uncut and uncoloured.
            title.setText(titleStr);
            content.setText(contentStr);
        }
    }

    @Override
    public void onClickItem(ExpertHelpBean model, int position) {
    }

    @Override
    public void onLongClickItem(ExpertHelpBean model, int position) {
    }

    /**
     * An empty or null keyword selects the plain branch.
     */
    public abstract String getKeyword();

    /**
     * Keys are category types and values are icon URLs; an empty value hides the icon.
     */
    public abstract Map<Integer, String> getCategoryMap();
}
