/*
 * Runs pet flows for a freshly logged-in account: adding a pet through the form and the three
 * breed screens, the form's order of checks, the layout of the pets list, a second pet, paging
 * through a pet's records, and a record whose share is gone. Results are checked both on screen
 * and in the per-account state returned by StandInServer.state(), looked up by the account's uid.
 * Screens helpers move between activities: followTo takes the next started activity, and
 * returnResult passes a screen's result back to the one that opened it, so the breed screens are
 * answered from the innermost outward.
 */
package callara.client.android.petstar.ui.pet;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.popup;
import static callara.client.android.petstar.ui.pet.Screens.returnResult;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.shares.ShareListDetailActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.pet.me.EditPetNameActivity;
import callara.client.android.server.StandInServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 1 of the pets part: a user adds a pet, breed chosen in three steps, then renames it. */
public class PetJobTest extends AppTestCase {

    @Test
    public void userAddsAPetWithBreedInThreeStepsAndRenamesIt() throws Exception {
        Account account = loginNewAccount("Mia");
        AddPetActivity add = launch(AddPetActivity.class);

        // The picture is set by calling onPickerImage directly with a test file instead of going
        // through a picker.
        add.onPickerImage(Uri.fromFile(Screens.pictureFile("avatar.png")));
        type(add, R.id.petname_edit, "Biscuit");
        // Choosing girl_layout is what makes pet.gender equal 2 in the checks below.
        click(add, R.id.girl_layout);
        click(add, R.id.breed_layout);
        PetBreedChoiceOneActivity races = followTo(PetBreedChoiceOneActivity.class);
        tapText(races, "Dog");
        settle();
        PetBreedChoiceTwoActivity hot = followTo(PetBreedChoiceTwoActivity.class);
        // other_breed leads from the common breeds to the full list.
        click(hot, R.id.other_breed);
        PetBreedChoiceThreeActivity breeds = followTo(PetBreedChoiceThreeActivity.class);
        View index = breeds.findViewById(R.id.indexbarview);
        // The index bar must be more than four times as tall as it is wide, so it runs as a strip
        // down the side; with a width of 20 the height must exceed 80.
        assertTrue("the A-Z bar runs down the side", index.getHeight() > 4 * index.getWidth());
        tapText(breeds, "Beagle");
        // Results go back from the innermost breed screen outward, so the chosen breed reaches the
        // form.
        returnResult(breeds, hot);
        returnResult(hot, races);
        returnResult(races, add);
        assertEquals("Beagle", ((TextView) add.findViewById(R.id.choice_breed)).getText().toString());
        click(add, R.id.birthday_layout);
        // The birthday popup is confirmed without a change; the checks below only need a positive
        // birthday.
        popup().findViewById(R.id.done).performClick();
        click(add, R.id.done_button);
        // Polls until the form is finishing, with 30 as its limit; the latest toast is the message
        // of the next assert, so a refused save shows its reason.
        Screens.waitFor(add::isFinishing, 30);

        assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
        List<PetBean> pets = StandInServer.state().account(account.getUid()).info.pets;
        assertEquals(1, pets.size());
        PetBean pet = pets.get(0);
        assertEquals("Biscuit", pet.name);
        assertEquals(2, pet.gender);
        // The breed chosen as Beagle must arrive on the server as breed id 106.
        assertEquals(106, pet.breed.id);
        assertTrue(pet.birthday > 0);

        // The rename screen is started from the form with the pet bean read from the server state.
        EditPetNameActivity.launch(add, pet);
        EditPetNameActivity rename = followTo(EditPetNameActivity.class);
        type(rename, R.id.edit, "Biscuit Jr");
        click(rename, R.id.rightTextView);
        settle(40);
        assertEquals("Biscuit Jr", StandInServer.state().account(account.getUid()).info.pets.get(0).name);
    }

    @Test
    public void theFormStopsAtTheFirstMissingFieldBeforeAnythingIsSent() throws Exception {
        loginNewAccount("Hasty");
        AddPetActivity add = launch(AddPetActivity.class);
        click(add, R.id.done_button);
        // Each press must show a different toast, in order: first with no picture, then with a
        // name of only spaces, then the message for the next field still missing once picture and
        // name are set.
        assertEquals(add.getString(R.string.pet_text_409), ShadowToast.getTextOfLatestToast());

        add.onPickerImage(Uri.fromFile(Screens.pictureFile("avatar.png")));
        type(add, R.id.petname_edit, "   ");
        // The button ignores presses that come too soon after the last one, so the test waits
        // between them.
        pause();
        click(add, R.id.done_button);
        assertEquals(add.getString(R.string.pet_text_1428), ShadowToast.getTextOfLatestToast());

        type(add, R.id.petname_edit, "Biscuit");
        pause();
        click(add, R.id.done_button);
        assertEquals(add.getString(R.string.pet_text_641), ShadowToast.getTextOfLatestToast());
        // None of these presses may save the pet or close the form.
        assertFalse(add.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userWithAPetOpensTheAddFormFromMyPets() throws Exception {
        Account account = loginNewAccount("Owner");
        // The pet is added with breed id 202 so the list has a row to lay out.
        Screens.addPet(account, "Rex", 202);
        MyPetListActivity pets = launch(MyPetListActivity.class);
        Screens.shot(pets, "my-pets");
        // The row: the name beside the picture, the breed tag and the age under the name; the tag's
        // words show (its fill does not cover them in their own colour).
        View icon = pets.findViewById(R.id.icon);
        View tag = pets.findViewById(R.id.type);
        // The name's top must lie above the icon's bottom, so the name sits beside the picture
        // rather than under it.
        assertTrue(Screens.top(pets.findViewById(R.id.nickname)) < Screens.top(icon) + icon.getHeight());
        assertEquals(Screens.top(tag), Screens.top(pets.findViewById(R.id.age)));
        // The tag is drawn into a bitmap and each pixel with any alpha is counted; a 100 by 40 tag
        // has 4000 pixels, so between 1 and 1999 must be painted: something is drawn, and the fill
        // does not cover the whole tag.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(tag.getWidth(), tag.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        tag.draw(new android.graphics.Canvas(drawn));
        int painted = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                painted += android.graphics.Color.alpha(drawn.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue("breed tag painted over: " + painted, painted > 0 && painted < drawn.getWidth() * drawn.getHeight() / 2);
        Screens.assertTappable(findText(pets, pets.getString(R.string.pet_text_704)));
        tapText(pets, pets.getString(R.string.pet_text_704));
        AddPetActivity add = followTo(AddPetActivity.class);
        Screens.shot(add, "add-pet");
        // Every field of the form and its done button must be tappable.
        for (int id : new int[] {R.id.profile_image_layout, R.id.boy_layout, R.id.girl_layout, R.id.breed_layout,
                R.id.birthday_layout, R.id.homeday_layout, R.id.done_button}) {
            Screens.assertTappable(add, id);
        }
    }

    @Test
    public void userAddsASecondPet() throws Exception {
        Account account = loginNewAccount("Ada");
        Screens.addPet(account, "Rex", 202);
        Screens.addPet(account, "Bolt", 101);
        assertEquals(2, StandInServer.state().account(account.getUid()).info.pets.size());
    }

    /** A pet with more records than a page holds: its space lists each record once, on a later visit too. */
    @Test
    public void userScrollsThroughHisPetsRecordsAgainOnALaterVisit() throws Exception {
        Account account = loginNewAccount("Ola");
        PetBean rex = Screens.addPet(account, "Rex", 101);
        // Thirty-three text records are added to the pet, each followed by settle(1), so the list
        // holds more than one page.
        for (int i = 1; i <= 33; i++) {
            PetController.getInstance().petRecordAddText(account, rex.id, "Walk " + i, null);
            settle(1);
        }
        int[] shown = new int[2];
        // The space is opened twice, each time from the intent the list started; an
        // ActivityController lets the test end each visit's lifecycle before the next one.
        for (int visit = 0; visit < 2; visit++) {
            MyPetListActivity pets = launch(MyPetListActivity.class);
            tapText(pets, "Rex");
            ActivityController<PetSpaceActivity> space = Robolectric.buildActivity(PetSpaceActivity.class, nextStartedActivity()).setup();
            settle();
            RecyclerView records = recyclerView(space.get().getWindow().getDecorView());
            records.scrollToPosition(records.getAdapter().getItemCount() - 1);
            settle();
            shown[visit] = records.getAdapter().getItemCount();
            space.pause().stop().destroy();
        }
        // The first visit must reach the last record after scrolling, so at least the 33 records
        // plus two further rows are shown, and the second visit must show the same count.
        assertTrue("rows shown: " + shown[0], shown[0] >= 33 + 2);
        assertEquals(shown[0], shown[1]);
    }

    /**
     * A picture shared for a pet lists on its space as a share that opens the share. When the share
     * was already deleted on another phone, deleting its record fails and the record stays listed.
     */
    @Test
    public void aPictureSharedForAPetListsAsAShareAndStaysWhenItsDeletionFails() throws Exception {
        final Account account = loginNewAccount("Ivy");
        PetBean rex = Screens.addPet(account, "Rex", 101);
        MyPetListActivity pets = launch(MyPetListActivity.class);
        tapText(pets, "Rex");
        PetSpaceActivity space = Robolectric.buildActivity(PetSpaceActivity.class, nextStartedActivity()).setup().get();
        settle();
        // One-slot arrays let the listeners hand their result or error back to the test thread.
        final AddShareBean[] added = new AddShareBean[1];
        ShareController.getInstance().addShare(account, null, rex.id, Screens.pictureFile("nap.png").getPath(), null,
                "Nap in the sun", ShareBean.TYPE_IMAGE, false, 0, null, new Listener<AddShareBean>() {
                    @Override
                    public void onNext(Controller controller, AddShareBean result) {
                        added[0] = result;
                    }
                });
        // Waits until the share's reply arrives before tapping its record.
        assertTrue("the share was not published", Screens.waitFor(() -> added[0] != null, 30));
        settle();
        tapText(space, "Nap in the sun");
        assertEquals(ShareListDetailActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // The share is deleted straight through the share store on a separate thread, as another
        // phone would, so the app still lists its record.
        Thread elsewhere = new Thread(() -> {
            try {
                account.getHttpStoreManager().getStore(HttpShareStore.class).deleteShare("test", added[0].shareInfo.id);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        elsewhere.start();
        elsewhere.join(30000);
        PetInfoAdapter records = (PetInfoAdapter) recyclerView(space.getWindow().getDecorView()).getAdapter();
        final ClientException[] error = new ClientException[1];
        // Deleting the first user record must now fail; only onError is overridden, and it records
        // the exception.
        PetController.getInstance().petRecordDel(account, rex, records.getUserRecords().get(0), new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException e) {
                error[0] = e;
            }
        });
        assertTrue("the deletion did not fail", Screens.waitFor(() -> error[0] != null, 30));
        settle();
        // The record must still be listed; the message gives every text on the screen if it is
        // not.
        assertNotNull(Screens.texts(space.getWindow().getDecorView()), Screens.findText(space, "Nap in the sun"));
    }

    /**
     * Depth-first search from the given view, returning the first RecyclerView found, or null when
     * there is none.
     */
    private static RecyclerView recyclerView(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = recyclerView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A user's pause between taps on the same button, which ignores taps closer than 666 ms. */
    private static void pause() throws InterruptedException {
        // 700 ms is a little longer than the 666 ms the button waits out.
        Thread.sleep(700);
    }
}
