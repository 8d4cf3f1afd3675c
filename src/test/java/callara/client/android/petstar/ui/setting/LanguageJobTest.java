/*
 * Checks that switching the language relabels the main screen, taking the user's path through
 * chooseLanguage each time. Every switch reopens MainActivity. The reopened instance replaces the
 * old one, both for the next switch and for the text checks. screenshot saves a PNG of the screen
 * for inspection.
 */
package callara.client.android.petstar.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The language setting, reached as a user would: Me, Settings, General, Language.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageJobTest extends AppTestCase {

    @Test
    public void traditionalChineseThenEnglishAgain() throws Exception {
        loginNewAccount("Polyglot");
        MainActivity main = launch(MainActivity.class);

        // Row 1 of the list is Traditional Chinese and row 2 is English, as the labels checked
        // after each switch show.
        main = chooseLanguage(main, 1);
        assertEquals("資訊", text(main, R.id.main_tab_news));
        assertEquals("設定", text(main, R.id.setting_layout));
        screenshot(main, "main-zh-tw");

        main = chooseLanguage(main, 2);
        assertEquals("News", text(main, R.id.main_tab_news));
        assertEquals("Settings", text(main, R.id.setting_layout));
    }

    /** Me tab, Settings, General, Language, then the row at the given place; returns the main screen it reopens. */
    private static MainActivity chooseLanguage(MainActivity main, int row) throws Exception {
        // The navigation starts from the Me tab of the current main screen, which is why the
        // previous call left that tab open.
        click(main, R.id.main_tab_me);
        click(main, R.id.setting_layout);
        SettingActivity setting = followTo(SettingActivity.class);
        click(setting, R.id.comm_setting_layout);
        SettingCommActivity general = followTo(SettingCommActivity.class);
        click(general, R.id.layout_language);
        SettingLanguageActivity language = followTo(SettingLanguageActivity.class);
        Thread.sleep(700);
        RecyclerView list = (RecyclerView) language.findViewById(R.id.list);
        // The row's view holder must already exist here; for a row that is not laid out,
        // findViewHolderForAdapterPosition gives null.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        settle();
        MainActivity reopened = followTo(MainActivity.class);
        // The Me tab is opened again because the setting_layout label that the caller checks sits
        // on it.
        click(reopened, R.id.main_tab_me);
        return reopened;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Shots are written to target/screens, with the folder created if needed. The stream is
        // closed in finally even if compress throws.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "LanguageJobTest-" + name + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
