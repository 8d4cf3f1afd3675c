/*
 * Singleton controller that turns pet operations into HttpPetStore requests and reports each one
 * through a Controller's listener callbacks. Most edits are optimistic: they change the cached
 * PetBean in the account, save it with updateToLoginAccount and post AccountPetInfoChangeEvent
 * before the request, then restore the old value, save and post again if the request throws.
 * Hand-built operations call callStart, run their work through runToAsyncThreadWithHttp, and end
 * in callNext then callComplete, or in callError with a ClientException. Reads go through
 * runDataController with ControllerCacheParams, commands through runCommandController, and edits
 * that change what a pet card shows also refresh pet card messages via MessagingController.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.pet.PetInfoUpdateEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.http.bean.AddPetBean;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.store.remote.HttpPetStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;

import java.text.SimpleDateFormat;

import yourpet.client.android.controller.R;

/**
 * Inherits the lifecycle helpers callStart, callNext, callComplete and callError, and the runners
 * runCommandController, runDataController and runToAsyncThreadWithHttp, which every method here
 * relies on.
 */
public class PetController extends BaseControllers {
    /**
     * Private so that the only instance is the one built by SingletonHolder.
     */
    private PetController() {
    }

    /**
     * The JVM initialises the holder class on its first access, so the instance is created once
     * and lazily, with no explicit locking.
     */
    public static PetController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder whose static initialiser constructs the single PetController the first time
     * getInstance touches it.
     */
    private static class SingletonHolder {
        public static final PetController INSTANCE = new PetController();
    }

    /**
     * Creates a pet on the server through runCommandController, and the runnable's true result is
     * what the listener receives. Unlike the edit methods, nothing local changes until the server
     * answers.
     */
    public Controller addPet(Account account, String name, String iconUrl, int gender, long breed, String birthday, String goHomeTime, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The response carries a full pet list, which replaces the account's pets
                // wholesale rather than appending one entry.
                AddPetBean addPetBean = account.getHttpStoreManager().getStore(HttpPetStore.class).addPet(
                        controller.getTag(), name, iconUrl, gender, breed, birthday, goHomeTime);
                // This local name shadows the parameter, so the returned pets are written into the
                // current login account, while the request above used the passed account's store.
                Account account = AccountManager.getInstance().getLoginAccount();
                account.setPets(addPetBean.pets);

                // The account is saved before the event is posted, so listeners that reload the
                // login account already see the new pet.
                account.updateToLoginAccount();
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                // This is done last, after the pet list has been saved and announced; the argument
                // is passed through unchanged.
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(2);
                return true;
            }
        }, R.string.pet_text_2337);
    }

    /**
     * Deletes a pet and touches local state only after the server confirms. The Controller is
     * returned at once while the work continues on the HTTP background thread.
     */
    public Controller delPet(final Account account, final long petId, Listener<Boolean> listener) {
        final Controller delPetController = new Controller(account, listener);
        // callStart is issued on the caller's thread before the work is queued, so listeners see
        // the start before any result.
        callStart(delPetController);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // A false return is treated as a failure just like an exception, and is
                    // reported with the same pet_text_2338 message used for unexpected exceptions.
                    boolean result = account.getHttpStoreManager().getStore(HttpPetStore.class).delPet(
                            delPetController.getTag(), petId);
                    if (result) {
                        // Removes the pet from the current login account object rather than the
                        // passed account, then saves it so the removal persists; the event tells
                        // screens to refresh their pet lists.
                        Account account = AccountManager.getInstance().getLoginAccount();
                        account.delPet(petId);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        // callNext delivers true and callComplete closes the controller, and both
                        // come only after the account is saved and the event is posted.
                        callNext(delPetController, true);
                        callComplete(delPetController);
                    } else {
                        callError(delPetController, new ClientException(PetStringUtil
                                .getString(R.string.pet_text_2338)));
                    }
                } catch (ClientException e) {
                    // Server-side ClientExceptions keep their own message.
                    callError(delPetController, e);
                } catch (Exception e) {
                    // Any other exception, including runtime ones from the account update, becomes
                    // a ClientException, so listeners only ever receive that type.
                    callError(delPetController, new ClientException(PetStringUtil
                            .getString(R.string.pet_text_2338)));
                }
            }
        });

        return delPetController;
    }

    /**
     * Renames a pet optimistically: the local name is changed and announced first, then the server
     * is asked, and the old name is put back on any exception.
     */
    public Controller updatePetName(final Account account, final long petId, final String petName, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                PetBean pet = null;
                // Linear scan over the passed account's pets that skips null entries. There is no
                // break, so if several entries share the id, the last one is used.
                for (PetBean p : account.getPets()) {
                    if (p != null && p.id == petId) {
                        pet = p;
                    }
                }

                // An unknown id ends in error pet_text_2339, with no server request and no local
                // change.
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(R.string.pet_text_2339)));
                } else {
                    // Captured before the change so that both catch branches can roll back.
                    String oldName = pet.name;

                    try {
                        // The cached bean is edited in place, so anything holding the same PetBean
                        // sees the new name at once; saving and posting make the change visible
                        // before the request finishes.
                        pet.name = petName;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        // If this request throws, everything after it is skipped and the catch
                        // branches undo the rename. The pet card refresh and the success callbacks
                        // run only after it returns normally.
                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetName(
                                controller.getTag(), petId, petName);

                        // A final alias so the anonymous listener can capture the edited pet.
                        final PetBean nPet = pet;
                        // Pushes the new pet info into pet card messages. Its listener posts
                        // PetInfoUpdateEvent only when the refresh reports true, and nothing it
                        // reports reaches this method's controller; the listener's parameter named
                        // controller is a different object from the outer one.
                        MessagingController.getInstance().updatePetCardMessagePetInfo(
                                account, nPet, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean isOk) {
                                        if (isOk) {
                                            EventBusUtil.getInstance().getCommonEventBus()
                                                    .post(new PetInfoUpdateEvent(nPet));
                                        }
                                    }
                                });
                        // Success is reported as soon as the refresh call returns, without waiting
                        // for its listener.
                        callNext(controller, true);
                        callComplete(controller);
                    } catch (ClientException e) {
                        // The rollback mirrors the forward path: restore the name, save, then
                        // post, so screens show the old name again.
                        pet.name = oldName;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        callError(controller, e);
                    } catch (Exception e) {
                        pet.name = oldName;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        // Unexpected exceptions are reported with pet_text_2340 instead of their
                        // own message.
                        callError(controller, new ClientException(PetStringUtil
                                .getString(R.string.pet_text_2340)));
                    }
                }
            }
        });

        return controller;
    }

    /**
     * Sets the pet's go-home time with the same optimistic pattern as updatePetName. Locally the
     * date becomes epoch milliseconds, while the server receives the original string, and no pet
     * card refresh follows.
     */
    public Controller updateGoHomeTime(final Account account, final long petId, final String goHomeTime, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                PetBean pet = null;
                // Same last-match lookup as in updatePetName.
                for (PetBean p : account.getPets()) {
                    if (p != null && p.id == petId) {
                        pet = p;
                    }
                }

                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(R.string.pet_text_2339)));
                } else {
                    // The previous value in epoch milliseconds, kept for rollback.
                    long oldGoHomeTime = pet.goHomeTime;

                    try {
                        // Parsed as yyyy-MM-dd in the device's default time zone, so the stored
                        // value is local midnight of that day. A string that does not match throws
                        // ParseException before the assignment and lands in the generic catch: the
                        // unchanged field is reassigned, the account is saved, the event is posted
                        // and pet_text_2340 is reported, with no request sent.
                        pet.goHomeTime = new SimpleDateFormat("yyyy-MM-dd").parse(
                                goHomeTime).getTime();
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        // The server receives goHomeTime exactly as passed, not the parsed
                        // millisecond value.
                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetGoHomeTime(
                                controller.getTag(), petId, goHomeTime);
                        // Reached only when both the parse and the request succeeded.
                        callNext(controller, true);
                        callComplete(controller);
                    } catch (ClientException e) {
                        // Restores the millisecond value captured before parsing.
                        pet.goHomeTime = oldGoHomeTime;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        callError(controller, e);
                    } catch (Exception e) {
                        pet.goHomeTime = oldGoHomeTime;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        callError(controller, new ClientException(PetStringUtil
                                .getString(R.string.pet_text_2340)));
                    }
                }
            }
        });

        return controller;
    }

    /**
     * Changes gender and sterilization together: both are captured, set, sent in one request and
     * restored together, so they never roll back separately.
     */
    public Controller updatePetGender(final Account account, final long petId, final int gender, final int sterilization, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                PetBean pet = null;
                // Same last-match lookup as in updatePetName.
                for (PetBean p : account.getPets()) {
                    if (p != null && p.id == petId) {
                        pet = p;
                    }
                }

                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(R.string.pet_text_2339)));
                } else {
                    // Both old values are kept because a failure must undo the pair.
                    int oldGender = pet.gender;
                    int oldSterilization = pet.sterilization;

                    try {
                        pet.gender = gender;
                        pet.sterilization = sterilization;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        // One request carries both fields. On an exception the catch blocks revert
                        // both, and the pet card refresh below is skipped.
                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetGender(
                                controller.getTag(), petId, gender, sterilization);
                        final PetBean nPet = pet;
                        // Pet card messages are refreshed with the edited bean once the server has
                        // accepted it; PetInfoUpdateEvent follows only if the refresh reports
                        // true.
                        MessagingController.getInstance().updatePetCardMessagePetInfo(
                                account, nPet, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean isOk) {
                                        if (isOk) {
                                            EventBusUtil.getInstance().getCommonEventBus()
                                                    .post(new PetInfoUpdateEvent(nPet));
                                        }
                                    }
                                });
                        callNext(controller, true);
                        callComplete(controller);
                    } catch (ClientException e) {
                        // Both fields are restored before saving, so the saved account never holds
                        // a mix of old and new values.
                        pet.gender = oldGender;
                        pet.sterilization = oldSterilization;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        callError(controller, e);
                    } catch (Exception e) {
                        pet.gender = oldGender;
                        pet.sterilization = oldSterilization;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        callError(controller, new ClientException(PetStringUtil
                                .getString(R.string.pet_text_2340)));
                    }
                }
            }
        });

        return controller;
    }

    /**
     * Changes a pet's breed optimistically. When the new breed belongs to another race, listeners
     * are also told the pet's food is cleared, and the caller-supplied petFoodBean is posted back
     * if the change fails.
     */
    public Controller updatePetBreed(final Account account, final long petId, final PetFoodBean petFoodBean, final PetBreedBean breed, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                PetBean pet = null;
                // Same last-match lookup as in updatePetName.
                for (PetBean p : account.getPets()) {
                    if (p != null && p.id == petId) {
                        pet = p;
                    }
                }

                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(R.string.pet_text_2339)));
                } else {
                    // Kept for rollback; its raceId decides whether the food and notice events
                    // fire.
                    PetBreedBean oldBreed = pet.breed;

                    // Compares races, not breeds. Switching between two breeds with the same
                    // raceId leaves this false, so no food events and no PetNoticeDeleteEvent are
                    // posted; an old raceId of 1 and a new raceId of 2 make it true.
                    boolean hasBreedRaceChange = oldBreed.raceId != breed.raceId;

                    try {
                        pet.breed = breed;
                        if (hasBreedRaceChange) {
                            // A null food is posted for this pet before the account is saved, so
                            // listeners drop the food chosen for the old race.
                            EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, null));
                        }
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        // Only the breed's id is sent; the full PetBreedBean stays in the local
                        // account.
                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetBreed(
                                controller.getTag(), petId, breed.id);
                        final PetBean nPet = pet;
                        MessagingController.getInstance().updatePetCardMessagePetInfo(
                                account, nPet, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean isOk) {
                                        if (isOk) {
                                            EventBusUtil.getInstance().getCommonEventBus()
                                                    .post(new PetInfoUpdateEvent(nPet));
                                        }
                                    }
                                });
                        // Success is reported before the notice event is posted.
                        callNext(controller, true);
                        callComplete(controller);
                        // After a successful race change, the pet's notices are deleted through
                        // PetNoticeDeleteEvent; on failure this event is never posted.
                        if (hasBreedRaceChange) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeDeleteEvent(petId));
                        }
                    } catch (ClientException e) {
                        // Breed rollback. The food is then restored by posting petFoodBean, so the
                        // caller has to pass the food that was in use before the change.
                        pet.breed = oldBreed;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        if (hasBreedRaceChange) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, petFoodBean));
                        }
                        callError(controller, e);
                    } catch (Exception e) {
                        pet.breed = oldBreed;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        if (hasBreedRaceChange) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, petFoodBean));
                        }
                        callError(controller, new ClientException(PetStringUtil
                                .getString(R.string.pet_text_2340)));
                    }
                }
            }
        });

        return controller;
    }

    /**
     * Updates a pet icon server-first: nothing local changes until the request returns, so a
     * failed request needs no rollback.
     */
    public Controller updatePetIcon(final Account account, final long petId, final String iconUrl,
                                   Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs before any lookup, so an unknown petId still reaches the server; the
                    // not-found error below only reports that the local account lacks the pet.
                    account.getHttpStoreManager().getStore(HttpPetStore.class)
                            .updatePetIcon(controller.getTag(), petId, iconUrl);

                    // Works on a new instance of the login account from AccountManager instead of
                    // the passed account, and saves that instance back.
                    Account loginAccount = AccountManager.getInstance()
                            .getLoginAccountNewInstance();

                    PetBean pet = null;
                    for (PetBean p : loginAccount.getPets()) {
                        if (p != null && p.id == petId) {
                            pet = p;
                        }
                    }

                    // Here pet_text_2339 is reported after the server has already accepted the new
                    // icon.
                    if (pet == null) {
                        callError(controller, new ClientException(PetStringUtil
                                .getString(R.string.pet_text_2339)));
                    } else {
                        // Set through setIcon rather than a field write; the saved instance and
                        // the event let screens reload the new icon.
                        pet.setIcon(iconUrl);
                        loginAccount.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus()
                                .post(new AccountPetInfoChangeEvent());
                        final PetBean nPet = pet;
                        // The refresh uses loginAccount, the same instance that was just saved, so
                        // the card is built from the updated pet.
                        MessagingController.getInstance().updatePetCardMessagePetInfo(
                                loginAccount, nPet, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean isOk) {
                                        if (isOk) {
                                            EventBusUtil.getInstance().getCommonEventBus()
                                                    .post(new PetInfoUpdateEvent(nPet));
                                        }
                                    }
                                });
                        callNext(controller, true);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(R.string.pet_text_2340)));
                }
            }
        });

        return controller;
    }

    /**
     * Sets a pet's birthday with the same optimistic pattern and date parsing as updateGoHomeTime,
     * then refreshes pet cards and, after success, deletes the pet's notices.
     */
    public Controller updatePetBirthday(final Account account, final long petId, final String birthday,
                                        Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                PetBean pet = null;
                // Unlike the other edit methods, this lookup breaks on the first match, so with
                // duplicate ids the first entry is edited.
                for (PetBean p : account.getPets()) {
                    if (p != null && p.id == petId) {
                        pet = p;
                        break;
                    }
                }

                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(R.string.pet_text_2339)));
                } else {
                    long oldBirthday = pet.birthday;

                    try {
                        // Parsed as yyyy-MM-dd in the default time zone. A ParseException leaves
                        // the birthday unchanged and goes to the generic catch without sending a
                        // request.
                        pet.birthday = new SimpleDateFormat("yyyy-MM-dd").parse(birthday).getTime();
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        // The raw birthday string is sent, not the parsed milliseconds.
                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetBirthday(controller.getTag(), petId, birthday);

                        final PetBean nPet = pet;
                        MessagingController.getInstance().updatePetCardMessagePetInfo(
                                account, nPet, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean isOk) {
                                        if (isOk) {
                                            EventBusUtil.getInstance().getCommonEventBus()
                                                    .post(new PetInfoUpdateEvent(nPet));
                                        }
                                    }
                                });
                        callNext(controller, true);
                        callComplete(controller);
                        // Posted unconditionally after success, unlike updatePetBreed, which posts
                        // it only on a race change.
                        EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeDeleteEvent(petId));
                    } catch (ClientException e) {
                        // Restores the previous birthday in milliseconds.
                        pet.birthday = oldBirthday;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        callError(controller, e);
                    } catch (Exception e) {
                        pet.birthday = oldBirthday;
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        callError(controller, new ClientException(PetStringUtil
                                .getString(R.string.pet_text_2340)));
                    }
                }
            }
        });

        return controller;
    }

    /**
     * Changes a pet's food through runCommandController hooks without touching the account.
     * Listeners get the new food before the request and the old food back if it fails, while the
     * listener receives the server's Boolean.
     */
    public Controller updatePetFood(final Account account, final long petId, final PetFoodBean oldFood, 
            final PetFoodBean newFood, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
                    
            public Boolean run(Controller controller) {
                // Only newFood's id is sent, and reading it requires newFood to be non-null.
                return account.getHttpStoreManager().getStore(HttpPetStore.class).
                        updatePetFood(controller.getTag(), petId, newFood.id);
            };
                    
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, newFood)); 
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, oldFood)); 
            }
                    
        }, R.string.pet_text_2340);
    }

    /**
     * Changes a pet's weight optimistically. The caller supplies oldWeight for the event posted on
     * failure, separately from the stored weight that is restored.
     */
    public Controller updatePetWeight(final Account account, final long petId, 
            final int oldWeight, final int newWeight, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            
            @Override
            public void run() {
                // Declared outside the try so the catch blocks can tell whether a pet was found
                // and anything needs undoing.
                PetBean pet = null;
                // Read only in the catch blocks when pet is non-null, and nothing between finding
                // the pet and reading its stored weight can throw, so this 0 default is never
                // written back.
                int prevWeight = 0;
                try {
                    for (PetBean p : account.getPets()) {
                        if (p != null && p.id == petId) {
                            pet = p;
                            break;
                        }
                    }
                    // Reports pet_text_2339 and returns; the early return inside the try skips the
                    // rest of the run.
                    if (pet == null) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                        return;
                    }
                    // The account is persisted with the new weight before the request. The failure
                    // branches below post oldWeight to listeners and restore the stored weight.
                    prevWeight = pet.weight;
                    pet.weight = newWeight;
                    account.updateToLoginAccount();
                    
                    // Listeners learn the new weight through its own event type, not through
                    // AccountPetInfoChangeEvent.
                    EventBusUtil.getInstance().getCommonEventBus().post
                                (new AccountPetWeightChangeEvent(petId, newWeight));
                    
                    // An exception here sends control to the catch blocks, which roll back the
                    // saved weight.
                    account.getHttpStoreManager().getStore(HttpPetStore.class).
                                        updatePetWeight(controller.getTag(), petId, newWeight);
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    // pet is null only when the exception came from the lookup itself, in which
                    // case nothing was changed and only the event and the error are sent.
                    if (pet != null) {
                        pet.weight = prevWeight;
                        account.updateToLoginAccount();
                    }
                    // Posted even if the pet was never found.
                    EventBusUtil.getInstance().getCommonEventBus().post
                                    (new AccountPetWeightChangeEvent(petId, oldWeight));
                    
                    callError(controller, e);
                } catch (Exception e) {
                    if (pet != null) {
                        pet.weight = prevWeight;
                        account.updateToLoginAccount();
                    }
                    EventBusUtil.getInstance().getCommonEventBus().post
                                    (new AccountPetWeightChangeEvent(petId, oldWeight));
                    
                    callError(controller, new ClientException(PetStringUtil
                            .getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Fetches the list of pet races; isNeedCache fills both boolean slots of ControllerCacheParams
     * under the name PetRaces.
     */
    public Controller getPetRaces(final Account account, final boolean isNeedCache, Listener<GetPetRacesBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PetRaces"), account, listener,
                new ControllerRunnable<GetPetRacesBean>() {

                    @Override
                    public GetPetRacesBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetRaces(controller.getTag());
                    }
                });
    }

    /**
     * Fetches breeds for a race and type; raceId and type go into the cache parameters with the
     * name PetBreeds and are also sent to the server.
     */
    public Controller getPetBreeds(final Account account, final boolean isNeedCache, final int raceId, final int type, Listener<GetPetBreedsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PetBreeds", raceId, type), account, listener,
                new ControllerRunnable<GetPetBreedsBean>() {

                    @Override
                    public GetPetBreedsBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetBreeds(controller.getTag(), raceId, type);
                    }
                });
    }

    /**
     * Fetches hot breeds for raceId through getHotPetBreeds, with cache parameters named
     * HotPetRaces that carry raceId.
     */
    public Controller getHotPetRaces(final Account account, final boolean isNeedCache, final int raceId, Listener<GetHotPetBreedsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "HotPetRaces", raceId), account, listener,
                new ControllerRunnable<GetHotPetBreedsBean>() {

                    @Override
                    public GetHotPetBreedsBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class).getHotPetBreeds(controller.getTag(), raceId);
                    }
                });
    }

    /**
     * Fetches one pet's details and, for each result handled, refreshes the pet card messages with
     * the returned pet.
     */
    public Controller getPetDetail(final Account account, final boolean isNeedCache, final long petId, Listener<GetPetDetailBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PetDetail", petId), account, listener, new ControllerRunnable<GetPetDetailBean>() {

            @Override
            public GetPetDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetDetail(controller.getTag(), petId);
            }

            @Override
            public void onPostRun(Controller controller, final GetPetDetailBean result) {
                // The base handling runs first; then result.pet is passed to the refresh and
                // captured for the event.
                super.onPostRun(controller, result);
                MessagingController.getInstance().updatePetCardMessagePetInfo(
                        account, result.pet, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean isOk) {
                                // PetInfoUpdateEvent follows only when the refresh reports true.
                                if (isOk) {
                                    EventBusUtil.getInstance().getCommonEventBus()
                                            .post(new PetInfoUpdateEvent(result.pet));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Fetches the food list for a race, with cache parameters named PetFoodList that carry raceId.
     */
    public Controller getPetFoodList(final Account account, final boolean isNeedCache, final int raceId, Listener<GetPetFoodListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PetFoodList", raceId), account, listener, new ControllerRunnable<GetPetFoodListBean>() {

            @Override
            public GetPetFoodListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetFoodList(controller.getTag(), raceId);
            }
        });
    }

    /**
     * Fetches one food's detail; null is passed in place of cache parameters, unlike the list
     * reads.
     */
    public Controller getPetFoodDetail(final Account account, final int petFoodId, Listener<PetFoodBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<PetFoodBean>() {

            @Override
            public PetFoodBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetFoodDetail(controller.getTag(), petFoodId);
            }
        });
    }

    /**
     * Fetches a page of a pet's records; petId, pageSize and time go both to the store's
     * petRecordList and into the cache parameters.
     */
    public Controller getUserRecordList(final Account account, final boolean isNeedCache, final long petId, final int pageSize, final long time, Listener<GetUserRecordListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserRecordList", petId, pageSize, time), account, listener, new ControllerRunnable<GetUserRecordListBean>() {

            @Override
            public GetUserRecordListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petRecordList(controller.getTag(), petId, pageSize, time);
            }
        });
    }

    /**
     * Adds a text record; the bean the server returns is completed locally before
     * PetRecordAddEvent announces it.
     */
    public Controller petRecordAddText(Account account, final long petId, final String record, Listener<PetRecordBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetRecordBean>() {

            @Override
            public PetRecordBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petRecordAddText(controller.getTag(), petId, record);
            }

            @Override
            public void onPostRun(Controller controller, PetRecordBean result) {
                super.onPostRun(controller, result);
                // Content and type come from the request and createTime from the device clock,
                // overwriting whatever the returned bean held in these fields.
                result.content = record;
                result.type = PetRecordBean.TYPE_TEXT;
                result.createTime = System.currentTimeMillis();
                EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordAddEvent(petId, result));
            }
        });
    }

    /**
     * Deletes a record by one of two paths: image and video records through ShareController, other
     * types directly through HttpPetStore. Both paths end with PetRecordDelEvent, callNext and
     * callComplete on success.
     */
    public Controller petRecordDel(Account account, final PetBean petBean, final PetRecordBean petRecordBean, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    // A controller that is already cancelled when this runs gets no further
                    // callback from this method, neither next nor error.
                    if (!controller.isCancel()) {
                        // Types 2 and 3 are backed by shares and are removed through the share API
                        if (petRecordBean.type == PetRecordBean.TYPE_IMAGE || petRecordBean.type == PetRecordBean.TYPE_VIDEO) {
                            // The delete event and success callback follow only once the share
                            // is deleted; a failed deletion reaches this controller's error.
                            ShareController.getInstance().deleteShare(account, petRecordBean.toShareBean(account.makeUserBean(), petBean), new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller shareController, Boolean result) {
                                    // Runs whatever Boolean the share controller delivers, so the
                                    // delete event and success are reported without checking its
                                    // value.
                                    EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordDelEvent(petBean.id, petRecordBean));
                                    callNext(controller, true);
                                    callComplete(controller);
                                }

                                @Override
                                public void onError(Controller shareController, ClientException error) {
                                    // The share controller's error is forwarded unchanged to this
                                    // method's controller.
                                    callError(controller, error);
                                }
                            });
                            // Returns without completing; the share listener above owns the
                            // remaining callbacks.
                            return;
                        } else {
                            HttpPetStore httpStore = account.getHttpStoreManager().getStore(HttpPetStore.class);
                            // The pet id, record type and recordId together identify the record on
                            // the server.
                            httpStore.petRecordDel(controller.getTag(), petBean.id, petRecordBean.type, petRecordBean.recordId);
                        }
                        // Posted once the plain record is deleted, so listeners remove it.
                        EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordDelEvent(petBean.id, petRecordBean));
                        callNext(controller, true);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Unexpected exceptions map to exception_getdata_fail, not to the pet_text
                    // messages used by the edit methods.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * Adds an event record. Only the event's id is sent, and its content and icon are copied into
     * the returned record before PetRecordAddEvent is posted.
     */
    public Controller petRecordAddEvent(Account account, final long petId, final PetEventBean petEventBean, Listener<PetRecordBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetRecordBean>() {

            @Override
            public PetRecordBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petRecordAddEvent(controller.getTag(), petId, petEventBean.id);
            }

            @Override
            public void onPostRun(Controller controller, PetRecordBean result) {
                super.onPostRun(controller, result);
                // The record is filled from petEventBean and the device clock, overwriting these
                // fields of the bean the server returned.
                result.content = petEventBean.content;
                result.icon = petEventBean.icon;
                result.type = PetRecordBean.TYPE_EVENT;
                result.createTime = System.currentTimeMillis();
                EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordAddEvent(petId, result));
            }
        });
    }

    /**
     * Fetches the pet event list for petId through petRecordEventList; as in getPetFoodDetail,
     * null is passed for the cache parameters.
     */
    public Controller petRecordEventList(Account account, final long petId, Listener<PetEventListBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<PetEventListBean>() {

            @Override
            public PetEventListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petRecordEventList(controller.getTag(), petId);
            }
        });
    }
}
