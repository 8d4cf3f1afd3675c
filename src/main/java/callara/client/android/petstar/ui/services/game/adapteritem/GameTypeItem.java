/*
 * Shows a section header row whose text depends on the bound GameBean's uiType: one string for the
 * fine-game header and another for the default header.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class GameTypeItem extends AdapterItem<GameBean> {
    /**
     * Header label, looked up once in onBindViews and reused on each update.
     */
    public TextView gameType;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_type_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        gameType = (TextView)root.findViewById(R.id.game_type);
    }

    @Override
    public void onUpdateViews(final GameBean gameBean, int position) {
        super.onUpdateViews(gameBean, position);
        // Only these two uiType values set the text; for any other value the TextView keeps
        // whatever text it already held.
        if (gameBean.uiType == GameBean.UI_TYPE_FINE_GAME_TYPE_VIEW) {
            gameType.setText(PetStringUtil.getString(R.string.game_type_fine));
        } else if (gameBean.uiType == GameBean.UI_TYPE_DEFAUL_GAME_TYPE_VIEW) {
            gameType.setText(PetStringUtil.getString(R.string.game_type_defaul));
        }
    }

    @Override
    public void onClickItem(GameBean item, int position) {

    }

    @Override
    public void onLongClickItem(GameBean item, int position) {

    }
}
