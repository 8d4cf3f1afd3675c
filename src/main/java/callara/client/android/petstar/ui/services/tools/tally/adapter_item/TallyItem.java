/*
 * A list row for one tally record. It shows the category name with the formatted amount, the
 * category icon, an optional picture thumbnail and the note. Subclasses supply onClickPic, which
 * runs when the picture area is tapped. Because row views are reused, each update resets the
 * picture visibility and the note text.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.TallyBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

/**
 * No layout id is given here; it comes from a subclass or from AdapterItem.
 */
public abstract class TallyItem extends AdapterItem<TallyBean> {
    private TextView tallyText;
    private TextView tallyNote;
    private FrescoImageView icon;
    private FrescoImageView pic;

    private RelativeLayout mPicLayout;

    @Override
    public void onClickItem(TallyBean model, int position) {
    }

    @Override
    public void onLongClickItem(TallyBean model, int position) {
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tallyText = (TextView) root.findViewById(R.id.tally_text);
        tallyNote = (TextView) root.findViewById(R.id.tally_note);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        pic = (FrescoImageView) root.findViewById(R.id.tally_pic);
        mPicLayout = (RelativeLayout) root.findViewById(R.id.tally_pic_layout);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The listener is set once per row view, not once per bind, and onClickPic takes no
        // arguments. A subclass has to know for itself which record is current.
        mPicLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickPic();
            }
        });
    }

    @Override
    public void onUpdateViews(TallyBean model, int position) {
        super.onUpdateViews(model, position);
        // The text is the name, two spaces, a yen sign, then the money value as a string run
        // through TallyDetailFragment.getMoneyFormatString.
        String text = model.name + "  ¥" + TallyDetailFragment.getMoneyFormatString(String.valueOf(model.money));
        tallyText.setText(text);

        if (!TextUtils.isEmpty(model.icon)) {
            icon.setImageURI(UriUtils.parseUri(model.icon));
        }

        // INVISIBLE rather than GONE keeps the picture's space, so rows with and without a picture
        // line up the same.
        if (!TextUtils.isEmpty(model.url)) {
            mPicLayout.setVisibility(View.VISIBLE);
            // The thumbnail loads the URL returned by ImageDisplayer.getS100PicUrl for the
            // record's url, not the raw url.
            pic.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(model.url)));
        } else {
            mPicLayout.setVisibility(View.INVISIBLE);
        }

        // With no note the text is cleared, so a reused row does not show the note of an
        // earlier item.
        if (model.hasNote()) {
            tallyNote.setText(model.content);
        } else {
            tallyNote.setText("");
        }
    }

    public abstract void onClickPic();
}
