package callara.client.android.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.utils.code.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: a host driver that plays the device's part. It starts the stand-in server, boots
 * PetstarApplication from the manifest, launches LauncherActivity and follows each activity it
 * starts, printing each screen's activity and visible texts and writing a PNG screenshot of it
 * under target/screens. A first run shows the launcher, the guide and the start screen; then a
 * user logs in from the start screen, the app starts again from the launcher with that account,
 * and each of the main screen's tabs is opened.
 *
 * Run it with the README's start command (mvn -Pstart test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    private static final String MOBILE = "13800000001";
    private static final String PASSWORD = "Secret1";
    private static final int[] MAIN_TABS = {R.id.main_tab_show, R.id.main_tab_news, R.id.main_tab_mall,
            R.id.main_tab_services, R.id.main_tab_me};

    private final File mScreens = new File("target/screens");
    private final List<ActivityController<? extends Activity>> mShown = new ArrayList<>();
    private int mScreenCount;

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start();
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }

    @Test
    public void start() throws Exception {
        mScreens.mkdirs();
        // The device's SD card, in Robolectric's temporary folder of this run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("== first run");
        follow(Robolectric.buildActivity(LauncherActivity.class).setup());

        System.out.println("== log in from the start screen");
        UserInfoBean info = new UserInfoBean();
        info.user = new UserBean();
        info.user.nickName = "Lucky's owner";
        info.user.pets = new ArrayList<PetBean>();
        StandInServer.state().addAccount(1, MOBILE, "86", MD5.md5(PASSWORD.toLowerCase() + MOBILE), info);
        Activity start = find("StartActivity");
        if (start == null) {
            throw new AssertionError("the first run did not reach the start screen");
        }
        click(start, R.id.login_button);
        Activity login = followLast();
        ((EditText) login.findViewById(R.id.username_edit)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
        show(login);
        click(login, R.id.login_button);
        followLast();

        System.out.println("== start again with the logged-in account");
        follow(Robolectric.buildActivity(LauncherActivity.class).setup());
        Activity main = find("MainActivity");
        if (main == null) {
            throw new AssertionError("the logged-in start did not reach the main screen");
        }
        for (int tab : MAIN_TABS) {
            click(main, tab);
            show(main);
        }
    }

    /** Shows the activity, then each activity it starts, in turn. */
    private void follow(ActivityController<? extends Activity> first) throws Exception {
        Deque<ActivityController<? extends Activity>> queue = new ArrayDeque<>();
        queue.add(first);
        while (!queue.isEmpty() && mScreenCount < 40) {
            ActivityController<? extends Activity> controller = queue.poll();
            mShown.add(controller);
            settle();
            show(controller.get());
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                queue.add(start(next));
            }
        }
    }

    /** Follows the activities the last action started, and returns the last one shown. */
    private Activity followLast() throws Exception {
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started");
        }
        follow(start(next));
        return mShown.get(mShown.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private Activity find(String simpleName) {
        for (int i = mShown.size() - 1; i >= 0; i--) {
            Activity activity = mShown.get(i).get();
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return activity;
            }
        }
        return null;
    }

    private void click(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " has no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        settle();
    }

    /** Lets the main looper and the app's background work run for a while, as time passes. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    private void show(Activity activity) throws Exception {
        mScreenCount++;
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("-- screen " + mScreenCount + ": " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Nothing draws the window here between screenshots, and a picture fades in from its
            // first frame on (Fresco's FadeDrawable): a first frame starts the fades, and the
            // screenshot is the frame after them.
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
            File file = new File(mScreens, String.format("%02d-%s.png", mScreenCount, activity.getClass().getSimpleName()));
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("   [" + file.getPath() + "]");
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                CharSequence hint = ((EditText) view).getHint();
                if (hint != null && hint.length() > 0) {
                    texts.add("(" + hint + ")");
                }
            } else if (text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
