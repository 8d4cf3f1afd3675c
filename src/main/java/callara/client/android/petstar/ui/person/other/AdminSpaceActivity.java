/*
 * Shows a screen for an admin account whose only filled-in content is the avatar passed by the
 * caller. launch puts the icon string into the Intent under the key "icon", and onSafeCreate reads
 * it back by the same key, so the two must stay in step. A null activity makes launch do nothing.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.java.UriUtils;

public class AdminSpaceActivity  extends PetstarActivity {

    public static void launch(Activity activity, String icon) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdminSpaceActivity.class).putExtra("icon", icon));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        String icon = getIntent().getStringExtra("icon");
        // The layout must be set before any findViewById call, or the lookups return null.
        setContentView(R.layout.activity_admin_space);
        initTitleBar();
        UserAvatarView mIconView = (UserAvatarView) findViewById(R.id.icon);
        TextView nameView = (TextView) findViewById(R.id.name);
        TextView introduceView = (TextView) findViewById(R.id.introduce);
        TextView contentView = (TextView) findViewById(R.id.content);
        mIconView.setImageURI(UriUtils.parseUri(icon), false, true);

    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        // The left view acts as back and closes this screen through finish, returning to whatever
        // launched it.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
