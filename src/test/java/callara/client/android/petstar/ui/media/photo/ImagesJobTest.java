package callara.client.android.petstar.ui.media.photo;

import static org.junit.Assert.assertArrayEquals;
import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.entity.Media;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoCropActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoMainActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.petstar.ui.pet.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 3 of the devices part, the part that runs without a camera: pictures (files made here, as
 * the gallery would hand them over) are paged through, and one is removed while editing.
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
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.page_index)).getText().toString());

        ShowImagesActivity editor = launch(ShowImagesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShowImagesActivity.class)
                .putExtra("uris", new String[]{first, second}).putExtra("position", 0).putExtra("edit", true));
        click(editor, R.id.rightTextView);
        assertEquals("1/1", ((TextView) editor.findViewById(R.id.page_index)).getText().toString());
        editor.onBackPressed();
        assertArrayEquals(new String[]{second}, shadowOf(editor).getResultIntent().getStringArrayExtra("uris"));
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
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        PhotoCropActivity crop = followTo(PhotoCropActivity.class);
        Screens.waitFor(() -> crop.findViewById(R.id.done).getVisibility() == View.VISIBLE, 10);
        assertNotNull(texts(crop.getWindow().getDecorView()), findText(crop, "Cancel"));
        tapText(crop, "Done");
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        Intent prettify = nextStartedActivity();
        assertEquals(PhotoPrettifyActivity.class.getName(), prettify.getComponent().getClassName());
        Uri cropped = prettify.getParcelableExtra("data");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        assertEquals(crop.getResources().getDisplayMetrics().widthPixels, size.outWidth);
    }
}
