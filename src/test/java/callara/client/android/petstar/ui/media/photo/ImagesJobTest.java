package callara.client.android.petstar.ui.media.photo;

import static org.junit.Assert.assertArrayEquals;
import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import callara.client.android.library.entity.Media;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoCropActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoMainActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.media.photo.outside.CropImageActivity;
import callara.client.android.petstar.ui.media.video.crop.CropVideoActivity;
import callara.client.android.petstar.ui.media.video.record.RecordMainActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.Objects;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 3 of the devices part, the part that runs without a camera: pictures (files made here, as
 * the gallery would hand them over) are paged through, and one is removed while editing; pictures
 * from the servers are painted (an uploaded avatar) and a sticker is put on a photo.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesJobTest extends AppTestCase {

    @Test
    public void userPagesThroughPicturesAndRemovesOneWhileEditing() throws Exception {
        loginNewAccount("Viewer");
        String first = Uri.fromFile(Screens.pictureFile("first.png")).toString();
        String second = Uri.fromFile(Screens.pictureFile("second.png")).toString();

        ShowImagesActivity viewer = launch(ShowImagesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShowImagesActivity.class)
                .putExtra("uris", new String[]{first, second}).putExtra("position", 1));
        // The index is one-based: position 1 of two pictures reads 2/2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.page_index)).getText().toString());

        ShowImagesActivity editor = launch(ShowImagesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShowImagesActivity.class)
                .putExtra("uris", new String[]{first, second}).putExtra("position", 0).putExtra("edit", true));
        // In edit mode the title bar's right button removes the picture on show, here the first,
        // leaving one page.
        click(editor, R.id.rightTextView);
        assertEquals("1/1", ((TextView) editor.findViewById(R.id.page_index)).getText().toString());
        editor.onBackPressed();
        // Leaving the editor returns the pictures still kept, under the same uris extra.
        assertArrayEquals(new String[]{second}, shadowOf(editor).getResultIntent().getStringArrayExtra("uris"));
    }

    @Test
    public void userSetsAnAvatarAndSeesItOnHisProfile() throws Exception {
        long uid = loginNewAccount("Miso's owner").getUid();
        // The icon the account had before, so the wait below ends only once the upload has changed
        // it on the server.
        String seedIcon = StandInServer.state().account(uid).info.user.icon;
        AccountInfoActivity profile = launch(AccountInfoActivity.class);
        // Hands the picked picture in directly, as the image picker would.
        profile.onPickerImage(Uri.fromFile(Screens.pictureFile("avatar.png")));
        waitUntil(() -> !Objects.equals(seedIcon, StandInServer.state().account(uid).info.user.icon));

        // A newly launched profile screen must load the new icon from the server.
        FrescoImageView icon = (FrescoImageView) launch(AccountInfoActivity.class).findViewById(R.id.icon);
        waitUntil(() -> icon.getHierarchy().hasImage());
        // The whole ARGB value must match, full alpha included, so a picture still fading in would
        // fail.
        assertEquals(0xFF3A7BD5, centre(icon));
    }

    @Test
    public void userPutsAStickerOnAPhoto() throws Exception {
        loginNewAccount("Editor");
        PhotoPrettifyActivity editor = launch(PhotoPrettifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoPrettifyActivity.class)
                .putExtra("data", Uri.fromFile(Screens.pictureFile("photo.png"))));
        click(editor, R.id.stickers);
        // The first entry of the second tab's list picks a set of stickers, whose list then fills.
        clickRow((RecyclerView) editor.findViewById(R.id.prettify_content_tab2).findViewById(R.id.recycler_view), 0);
        RecyclerView stickers = (RecyclerView) editor.findViewById(R.id.sticker_list);
        waitUntil(() -> stickers.getAdapter().getItemCount() > 0);
        clickRow(stickers, 0);

        ViewGroup photo = (ViewGroup) editor.findViewById(R.id.filter_layout);
        // A sticker is added as the last child of the photo's layout, so it sits above the photo.
        waitUntil(() -> photo.getChildCount() > 0 && photo.getChildAt(photo.getChildCount() - 1) instanceof StickerView);
    }

    /** On a phone's screen the Filters, Stickers and Bubbles tabs under the photo take a finger's tap. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void userTapsTheEditingTabsUnderThePhoto() throws Exception {
        loginNewAccount("Tabber");
        PhotoPrettifyActivity editor = launch(PhotoPrettifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoPrettifyActivity.class)
                .putExtra("data", Uri.fromFile(Screens.pictureFile("photo.png"))));
        ViewFlipper content = (ViewFlipper) editor.findViewById(R.id.prettify_content_switcher);
        String[] tabs = {"Stickers", "Bubbles", "Filters"};
        for (int i = 0; i < tabs.length; i++) {
            // The tap goes through the window, so it lands only if the tab really is the view hit
            // at that point.
            tapOnScreen(editor, findText(editor, tabs[i]));
            // The flipper's children run Filters, Stickers, Bubbles, so tapping Stickers, Bubbles
            // and Filters in turn must show child 1, 2 and then 0.
            assertEquals(tabs[i], (i + 1) % 3, content.getDisplayedChild());
        }
    }

    /** The video crop screen: Cancel and Done sit in the title bar's row, the video fills a square as wide as the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void userCropsAVideoToPublishIt() throws Exception {
        loginNewAccount("Filmer");
        java.io.File walk = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp4");
        // An empty file is enough to open the crop screen here.
        new java.io.FileOutputStream(walk).close();
        CropVideoActivity crop = launch(CropVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropVideoActivity.class).putExtra("videoPath", walk.getPath()));
        View bar = crop.findViewById(R.id.titleBar);
        for (String word : new String[]{"Cancel", "Done"}) {
            View button = findText(crop, word);
            // The button's top and bottom must both lie within the bar's vertical extent.
            assertTrue(word, Screens.top(button) >= Screens.top(bar) && Screens.top(button) + button.getHeight() <= Screens.top(bar) + bar.getHeight());
            Screens.assertTappable(button);
        }
        View video = crop.findViewById(R.id.videoView);
        // The video must be visible, exactly as wide as the title bar, and at least as tall as it
        // is wide.
        assertTrue(video.getWidth() + " x " + video.getHeight(), video.isShown() && video.getHeight() >= video.getWidth() && video.getWidth() == bar.getWidth());
    }

    /** A crop that fails (the file holds no video) can be tried again: Done shows the crop's progress again. */
    @Test
    public void userTriesACropAgainAfterItFailed() throws Exception {
        loginNewAccount("Retrier");
        java.io.File walk = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp4");
        // Empty, so the crop has no video to work on and fails.
        new java.io.FileOutputStream(walk).close();
        CropVideoActivity crop = launch(CropVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropVideoActivity.class).putExtra("videoPath", walk.getPath()));
        View progress = crop.findViewById(R.id.crop_progress_view);
        for (int attempt = 1; attempt <= 2; attempt++) {
            // Waits 700 ms before each Done tap, the same gap the other tap helpers leave between
            // taps.
            Thread.sleep(700);
            assertTrue(crop.findViewById(R.id.done).performClick());
            // The progress view appears at once on Done, on the second try after a failure too.
            assertEquals("attempt " + attempt, View.VISIBLE, progress.getVisibility());
            // The failed crop must hide the progress again before the next attempt.
            assertTrue(Screens.waitFor(() -> progress.getVisibility() == View.GONE, 10));
        }
    }

    /** Parts recorded before the recorder is left for a moment are still there on return. */
    @Test
    public void userRecordsLeavesTheRecorderAndComesBack() throws Exception {
        loginNewAccount("Returner");
        // setup runs the activity through create, start and resume; the controller is kept to
        // drive its life cycle later.
        org.robolectric.android.controller.ActivityController<RecordMainActivity> controller = org.robolectric.Robolectric.buildActivity(RecordMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordMainActivity.class).putExtra("params", new android.os.Bundle())).setup();
        settle();
        RecordMainActivity record = controller.get();
        View button = record.findViewById(R.id.record);
        long now = android.os.SystemClock.uptimeMillis();
        // The touch is held for half a second of real time, and the up event's time is 500 ms
        // after the down.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(500);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        View delete = record.findViewById(R.id.delete);
        // The delete button is visible only once a part has been recorded.
        assertEquals(View.VISIBLE, delete.getVisibility());

        // Leaves and returns without destroying the activity.
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(View.VISIBLE, delete.getVisibility());
    }

    /** The video recorder on a phone: the record controls sit on screen under the preview; the avatar crop shows the picture large. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void userOpensTheRecorderAndTheAvatarCrop() throws Exception {
        loginNewAccount("Recorder");
        RecordMainActivity record = launch(RecordMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordMainActivity.class).putExtra("params", new android.os.Bundle()));
        View controls = record.findViewById(R.id.controller_fragment);
        // The controls must have a height and end above the bottom of the window's decor view.
        assertTrue(controls.getHeight() > 0 && Screens.top(controls) + controls.getHeight() <= record.getWindow().getDecorView().getHeight());

        CropImageActivity crop = launch(CropImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("filePath", Screens.pictureFile("face.png").getPath()).putExtra("mode", 1));
        // The crop view must be at least as tall as the screen is wide.
        assertTrue(crop.findViewById(R.id.cropImageView).getHeight() >= crop.getResources().getDisplayMetrics().widthPixels);
    }

    /** A finger's tap at the view's centre, through the window as the screen hands it on. */
    private static void tapOnScreen(android.app.Activity activity, View view) throws InterruptedException {
        assertNotNull(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a view at (100, 500) in the window sized 80 by 40 gets its down and up at
        // (140, 520), 50 ms apart.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Waits before each tap, so taps from one call to the next are never closer than 700 ms.
        Thread.sleep(700);
        long now = android.os.SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void clickRow(RecyclerView list, int position) {
        // Measured and laid out at 1080 by 4000 pixels so the adapter binds rows, since
        // findViewHolderForAdapterPosition finds only laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performClick());
        settle();
    }

    /** The colour the view paints at its centre, once its picture has faded in from the first frame on. */
    private static int centre(View view) {
        // The first draw starts the fade-in and settling lets it run. The bitmap is then cleared
        // to transparent before the second draw, so only the latest frame is read.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        settle(10);
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.call()) {
            // The time limit is checked only after a failed try, so a condition that already holds
            // returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle(2);
        }
    }

    /** Photos, album, a picture: the crop screen shows Cancel and Done, and Done saves a picture as wide as the screen. */
    @Test
    public void userCropsAPictureFromTheAlbumToShareIt() throws Exception {
        loginNewAccount("Cropper");
        PhotoMainActivity camera = launch(PhotoMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoMainActivity.class).putExtra("type", 1));
        click(camera, R.id.pictures);
        MultiMediaSelectorActivity album = followTo(MultiMediaSelectorActivity.class);
        // The picture the user taps in the album.
        album.onSingleMediaSelected(new Media(Screens.pictureFile("walk.png").getPath(), null, "walk.png", 0L));
        // Waits for the selection to start the next screen.
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        PhotoCropActivity crop = followTo(PhotoCropActivity.class);
        Screens.waitFor(() -> crop.findViewById(R.id.done).getVisibility() == View.VISIBLE, 10);
        // On failure the message lists every text on the crop screen.
        assertNotNull(texts(crop.getWindow().getDecorView()), findText(crop, "Cancel"));
        tapText(crop, "Done");
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        Intent prettify = nextStartedActivity();
        assertEquals(PhotoPrettifyActivity.class.getName(), prettify.getComponent().getClassName());
        // The cropped picture comes back as a file uri in the data extra.
        Uri cropped = prettify.getParcelableExtra("data");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the image's size, without decoding its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        // The saved crop must be exactly as wide as the screen in pixels.
        assertEquals(crop.getResources().getDisplayMetrics().widthPixels, size.outWidth);
    }
}
