/*
 * Renders one language row: a display name chosen from a language code, plus a check mark shown
 * when the subclass's isSelect returns true for that code. Taps are ignored here, since both click
 * handlers are empty.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public abstract class LanguageItem extends AdapterItem<String> {
    private TextView textView;
    private ImageView imageView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_language_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        textView = (TextView) root.findViewById(R.id.text);
        imageView = (ImageView) root.findViewById(R.id.check);
    }

    @Override
    public void onUpdateViews(String model, int position) {
        super.onUpdateViews(model, position);
        // Visibility is set on every update, so a reused row never keeps a mark from an earlier
        // code.
        imageView.setVisibility(isSelect(model) ? View.VISIBLE : View.GONE);
        // Only the codes zh, zh-tw and en set a name; any other code leaves the text view as it
        // was.
        if ("zh".equals(model)) {
            textView.setText(R.string.chinese_simplified);
        } else if ("zh-tw".equals(model)) {
            textView.setText(R.string.traditional_chinese);
        } else if ("en".equals(model)) {
            textView.setText(R.string.english);
        }
    }

    @Override
    public void onClickItem(String model, int position) {

    }

    @Override
    public void onLongClickItem(String model, int position) {

    }

    public abstract boolean isSelect(String model);
}
