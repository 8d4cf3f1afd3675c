/*
 * Holds a fixed table of reminder definitions for dogs and cats, built once from string resources
 * when the class loads, and offers lookups over that table plus the label arrays the reminder
 * screens use. The other methods wrap the pet store's HTTP calls that read a pet's reminder
 * history or info, or open, close, finish, re-open and reschedule a reminder. Each of these runs
 * through the base controller helpers and reports to the caller's Listener. After their run, open,
 * close, finish and re-open also post a PetNoticeChangeEvent on the common event bus with the pet
 * id, reminder type and a time, so subscribers can follow the change. Callers reach it through the
 * single instance returned by getInstance.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.store.remote.HttpPetStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import yourpet.client.android.controller.R;

public class NoticeController extends BaseControllers {

    /**
     * Shared by every caller and filled only by the static block below. The getAll methods return
     * new lists, but those lists hold these same NoticeBean objects, so changing a returned bean
     * changes the table.
     */
    private static List<NoticeBean> sNoticeBeans = new ArrayList<NoticeBean>();

    static {
        // Each entry gives the breed, the reminder type, two resource strings, two numbers and a
        // final resource string. The fifth argument is the value the April to September comment
        // below varies. List order matters: the getAll methods and getNoticeByBreedAndType walk
        // the list in insertion order, so dog type 3 comes before dog type 2.
        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 1
                , PetStringUtil.getString(R.string.pet_text_1091), PetStringUtil.getString(R.string.pet_text_2287)
                , 0, 5
                , PetStringUtil.getString(R.string.pet_text_2288)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 3
                , PetStringUtil.getString(R.string.pet_text_2219), PetStringUtil.getString(R.string.pet_text_2289)
                , 0, 5
                , PetStringUtil.getString(R.string.pet_text_2292)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 2
                , PetStringUtil.getString(R.string.pet_text_1386), PetStringUtil.getString(R.string.pet_text_2291)
                , 0, 5
                , PetStringUtil.getString(R.string.pet_text_2290)));

        // Read once, when the class initializes, so the seasonal choice below stays fixed for the
        // life of the process even if the month changes. Calendar.MONTH is zero-based and APRIL to
        // SEPTEMBER is months 3 to 8. For example, a June start gives 8, and a January start gives
        // 15.
        Calendar c = Calendar.getInstance();
        // Shorter interval from April to September
        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 4
                , PetStringUtil.getString(R.string.pet_text_2225), PetStringUtil.getString(R.string.pet_text_2293)
                , c.get(Calendar.MONTH) >= Calendar.APRIL && c.get(Calendar.MONTH) <= Calendar.SEPTEMBER ? 8 : 15, 3
                , PetStringUtil.getString(R.string.pet_text_2294)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 5
                , PetStringUtil.getString(R.string.pet_text_2226), PetStringUtil.getString(R.string.pet_text_2313)
                , 365, 5
                , PetStringUtil.getString(R.string.pet_text_2296)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 6
                , PetStringUtil.getString(R.string.pet_text_2227), PetStringUtil.getString(R.string.pet_text_2297)
                , 15, 3
                , PetStringUtil.getString(R.string.pet_text_2298)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 7
                , PetStringUtil.getString(R.string.pet_text_2228), PetStringUtil.getString(R.string.pet_text_2299)
                , 7, 2
                , PetStringUtil.getString(R.string.pet_text_2300)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 8
                , PetStringUtil.getString(R.string.pet_text_2229), PetStringUtil.getString(R.string.pet_text_2301)
                , 30, 5
                , PetStringUtil.getString(R.string.pet_text_2302)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 9
                , PetStringUtil.getString(R.string.pet_text_2230), PetStringUtil.getString(R.string.pet_text_2303)
                , 7, 2
                , PetStringUtil.getString(R.string.pet_text_2304)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 10
                , PetStringUtil.getString(R.string.pet_text_2231), PetStringUtil.getString(R.string.pet_text_2305)
                , 7, 2
                , PetStringUtil.getString(R.string.pet_text_2306)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_DOG, 11
                , PetStringUtil.getString(R.string.pet_text_2232), PetStringUtil.getString(R.string.pet_text_2307)
                , 7, 2
                , PetStringUtil.getString(R.string.pet_text_2308)));

        // The cat entries cover types 1 to 5, 10 and 11 only. Lookups for cat types 6 to 9
        // therefore find nothing.
        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_CAT, 1
                , PetStringUtil.getString(R.string.pet_text_1091), PetStringUtil.getString(R.string.pet_text_2309)
                , 0, 5
                , PetStringUtil.getString(R.string.pet_text_2288)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_CAT, 2
                , PetStringUtil.getString(R.string.pet_text_1386), PetStringUtil.getString(R.string.pet_text_2310)
                , 0, 5
                , PetStringUtil.getString(R.string.pet_text_2290)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_CAT, 3
                , PetStringUtil.getString(R.string.pet_text_2219), PetStringUtil.getString(R.string.pet_text_2311)
                , 0, 5
                , PetStringUtil.getString(R.string.pet_text_2292)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_CAT, 4
                , PetStringUtil.getString(R.string.pet_text_2225), PetStringUtil.getString(R.string.pet_text_2312)
                , 30, 5
                , PetStringUtil.getString(R.string.pet_text_2294)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_CAT, 5
                , PetStringUtil.getString(R.string.pet_text_2226), PetStringUtil.getString(R.string.pet_text_2313)
                , 365, 5
                , PetStringUtil.getString(R.string.pet_text_2296)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_CAT, 10
                , PetStringUtil.getString(R.string.pet_text_2231), PetStringUtil.getString(R.string.pet_text_2314)
                , 7, 2
                , PetStringUtil.getString(R.string.pet_text_2306)));

        sNoticeBeans.add(new NoticeBean(NoticeBean.BREED_ID_CAT, 11
                , PetStringUtil.getString(R.string.pet_text_2232), PetStringUtil.getString(R.string.pet_text_2315)
                , 7, 2
                , PetStringUtil.getString(R.string.pet_text_2308)));
    }

    private NoticeController() {
        
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, when this nested class is
     * initialized, and the same object is returned afterwards.
     */
    private static class SingletonHolder {
        public static final NoticeController INSTANCE = new NoticeController();
    }

    public static NoticeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Filters the shared table by breedId and keeps table order. The result is a new list each
     * call.
     */
    public List<NoticeBean> getAllDogNotices() {
        List<NoticeBean> noticeBeans = new ArrayList<NoticeBean>();
        for (NoticeBean noticeBean : sNoticeBeans) {
            if (noticeBean.breedId == NoticeBean.BREED_ID_DOG) {
                noticeBeans.add(noticeBean);
            }
        }
        return noticeBeans;
    }

    public List<NoticeBean> getAllCatNotices() {
        List<NoticeBean> noticeBeans = new ArrayList<NoticeBean>();
        for (NoticeBean noticeBean : sNoticeBeans) {
            if (noticeBean.breedId == NoticeBean.BREED_ID_CAT) {
                noticeBeans.add(noticeBean);
            }
        }
        return noticeBeans;
    }

    /**
     * Any breed other than dog or cat returns null without scanning. Otherwise the first entry
     * whose breed and type both match is returned. For example, (dog, 4) gives the seasonal entry,
     * and (cat, 6) gives null.
     */
    public NoticeBean getNoticeByBreedAndType(int breed, int noticeType) {
        if (breed == NoticeBean.BREED_ID_DOG || breed == NoticeBean.BREED_ID_CAT) {
            for (NoticeBean noticeBean : sNoticeBeans) {
                if (noticeBean.breedId == breed && noticeBean.noticeType == noticeType) {
                    return noticeBean;
                }
            }
        }
        return null;
    }

    public Controller getPetNoticeHistory(final Account account, final long petId, final int type, Listener<GetPetNoticeHistoryBean> listener) {
        // The cache key combines the name, petId and type, so each pet and reminder type pair is
        // cached on its own. getPetNoticeInfo builds its key the same way under a different name.
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(true, true, "PetNoticeHistory", petId, type);
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
            @Override
            public GetPetNoticeHistoryBean run(Controller controller) {
                // Runs inside the controller with the controller's tag. The store call's return
                // value becomes the Listener's result.
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .petNoticeHistory(controller.getTag(), petId, type);
            }
        });
    }

    /**
     * The immune stage, brand, last and next times and notice-day count are passed straight to the
     * store. Only petId, type and nextTime go into the change event.
     */
    public Controller petNoticeOpen(final Account account, final long petId, final int type, final int immuneStage, final int immuneBrand, final long lastTime, final long nextTime, final int noticeDay, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .petNoticeOpen(controller.getTag(), petId, type, immuneStage, immuneBrand, lastTime, nextTime, noticeDay);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted after the base onPostRun. The event carries the caller's nextTime, not a
                // value from the server's reply.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(PetNoticeChangeEvent.MODE_OPEN, petId, type, nextTime));
            }
        });
    }

    public Controller petNoticeClose(final Account account, final long petId, final int type, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .petNoticeClose(controller.getTag(), petId, type);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // A closed reminder has no next time, so the event carries 0L.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(PetNoticeChangeEvent.MODE_CLOOSE, petId, type, 0L));
            }
        });
    }

    public Controller petNoticeFinish(final Account account, final long petId, final int type, Listener<GetPetNoticeHistoryBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
            @Override
            public GetPetNoticeHistoryBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .petNoticeFinish(controller.getTag(), petId, type);
            }

            @Override
            public void onPostRun(Controller controller, GetPetNoticeHistoryBean result) {
                super.onPostRun(controller, result);
                // The time sent here comes from the server's reply, result.notice.nextTime, not
                // from a caller argument. The mode is passed as the literal 3.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(3, petId, type, result.notice.nextTime));
            }
        });
    }

    /**
     * Unlike open, close, finish and re-open, this posts no PetNoticeChangeEvent. Subscribers on
     * the event bus do not learn of the new time.
     */
    public Controller updateFinishTime(final Account account, final long petId, final int type, final long time, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .updateFinishTime(controller.getTag(), petId, type, time);
            }
        });
    }

    public Controller petNoticeReOpen(final Account account, final long petId, final int type, Listener<GetPetNoticeHistoryBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
            @Override
            public GetPetNoticeHistoryBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .petNoticeReOpen(controller.getTag(), petId, type);
            }

            @Override
            public void onPostRun(Controller controller, GetPetNoticeHistoryBean result) {
                super.onPostRun(controller, result);
                // Same as finish, but with mode literal 1. The next time is read from the reply's
                // notice.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(1, petId, type, result.notice.nextTime));
            }
        });
    }

    /**
     * Returns six labels for dogs and four for cats; the last label of each list uses the same
     * resource. Any other breed gets null. Callers index into this array, so its order has to stay
     * in step with whatever brand index is sent to petNoticeOpen.
     */
    public String[] getImmuneBrand(int breedId) {
        String[] immuneBrandArray = null;
        if (breedId == NoticeBean.BREED_ID_DOG) {
            immuneBrandArray = new String[] {
                    PetStringUtil.getString(R.string.pet_text_2316),
                    PetStringUtil.getString(R.string.pet_text_2317),
                    PetStringUtil.getString(R.string.pet_text_2318),
                    PetStringUtil.getString(R.string.pet_text_2319),
                    PetStringUtil.getString(R.string.pet_text_2320),
                    PetStringUtil.getString(R.string.pet_text_2321),
            };
        } else if (breedId == NoticeBean.BREED_ID_CAT) {
            immuneBrandArray = new String[] {
                    PetStringUtil.getString(R.string.pet_text_2322),
                    PetStringUtil.getString(R.string.pet_text_2323),
                    PetStringUtil.getString(R.string.pet_text_2324),
                    PetStringUtil.getString(R.string.pet_text_2321),
            };
        }
        return immuneBrandArray;
    }

    /**
     * Builds one label per choice from 0 to noticeDay. For noticeDay 3, the array has length 4:
     * index 0 is a fixed resource string, and indexes 1 to 3 are built from i. A noticeDay of 0
     * gives a one-element array. A negative value gives null.
     */
    public String[] getNoticeDayArray(int noticeDay) {
        String[] data = null;
        if (noticeDay >= 0) {
            data = new String[noticeDay + 1];
            data[0] = PetStringUtil.getString(R.string.pet_text_483);
            for (int i = 1 ; i < noticeDay + 1 ; i++) {
                // Each label wraps the day count i between two fixed text fragments.
                data[i] = "\u63d0\u524d" + i + "\u5929\u63d0\u9192";
            }
        }
        return data;
    }

    public Controller getPetNoticeInfo(final Account account, final long petId, final int type, Listener<GetPetNoticeHistoryBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(true, true, "PetNoticeInfo", petId, type);
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
            @Override
            public GetPetNoticeHistoryBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .petNoticeInfo(controller.getTag(), petId, type);
            }
        });
    }

    /**
     * The index in this array is the reminder type. Slot 0 is an empty placeholder, so types 1 to
     * 11 line up with their names.
     */
    public String getName(int noticeType) {
        String[] noticeDesArray = {
                "",
                PetStringUtil.getString(R.string.vaccinated),
                PetStringUtil.getString(R.string.pet_text_1386),
                PetStringUtil.getString(R.string.pet_text_2219),
                PetStringUtil.getString(R.string.pet_text_2225),
                PetStringUtil.getString(R.string.pet_text_2226),
                PetStringUtil.getString(R.string.pet_text_2227),
                PetStringUtil.getString(R.string.pet_text_2228),
                PetStringUtil.getString(R.string.pet_text_2229),
                PetStringUtil.getString(R.string.pet_text_2230),
                PetStringUtil.getString(R.string.pet_text_2231),
                PetStringUtil.getString(R.string.pet_text_2232),
        };
        // Types 12 and above fall outside the array and return the empty string.
        return noticeDesArray != null && noticeType < noticeDesArray.length ? noticeDesArray[noticeType] : "";
    }
}
