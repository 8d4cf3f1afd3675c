package callara.client.android.petstar.ui.media.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3 of the devices part, the part that runs without a camera: pictures (files made here, as
 * the gallery would hand them over) are paged through, and one is removed while editing.
 */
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
}
