package callara.client.android.petstar.ui.pet.tmp;

import android.app.Activity;
import android.content.Intent;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.pet.me.EditPetGenderActivity;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.help.SearchExpertHelpActivity;
import callara.client.android.petstar.ui.services.tools.DrugsDosageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetsShotsTmp extends AppTestCase {
    @Test
    public void shots() throws Exception {
        Account account = loginNewAccount("Shots");
        PetBean rex = Screens.addPet(account, "Rex", 202);
        Activity a = launch(AdoptPetActivity.class);
        Screens.shot(a, "t-adopt-list");
        a = launch(ShopMainActivity.class);
        Screens.shot(a, "t-shop-main");
        a = launch(ExpertHelpActivity.class);
        Screens.shot(a, "t-expert-main");
        a = launch(DrugsDosageActivity.class);
        Screens.shot(a, "t-drugs");
        PetSpaceActivity.launch(a, rex.id, account.getUid(), account.makeUserBean());
        a = followTo(PetSpaceActivity.class);
        Screens.shot(a, "t-pet-space");
        EditPetInfoActivity.launch(a, rex.id);
        a = followTo(EditPetInfoActivity.class);
        Screens.shot(a, "t-edit-pet");
        EditPetGenderActivity.launch(a, rex);
        a = followTo(EditPetGenderActivity.class);
        Screens.shot(a, "t-edit-gender");
        SearchExpertHelpActivity.launch(a, 0);
        a = followTo(SearchExpertHelpActivity.class);
        Screens.shot(a, "t-expert-search");
    }
}
