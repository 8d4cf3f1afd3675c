/*
 * Loads the occupation list, a list of groups that each hold occupations, and keeps it in the
 * shared HTTP memory cache under one key. Loading prefers a copy downloaded into the app's files
 * directory and falls back to the bundled asset of the same name. checkOccupationUpdate refreshes
 * that file from the user store and then forces a reload into memory. The public methods report
 * through the Controller in the order callStart, then callNext and callComplete, or callError.
 */
package callara.client.android.library.controller;

import android.content.res.AssetManager;

import com.google.gson.reflect.TypeToken;

import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.bean.OccupationListBean;
import callara.client.android.library.bean.OccupationListResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import yourpet.client.android.controller.R;

public class OccupationController extends BaseControllers {
    private OccupationController() {
    }

    private static class SingletonHolder {
        public static final OccupationController INSTANCE = new OccupationController();
    }

    public static OccupationController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private List<OccupationInfoBean> getOccupationListFromMemory() {
        // All three cache helpers use the same key, so a save, read or remove here affects every
        // caller of this controller.
        return (List) HttpMemoryCacheManager.getInstance().get("BusinessControllers.OccupationInfos");
    }

    private void saveOccupationListToMemory(List<OccupationInfoBean> data) {
        HttpMemoryCacheManager.getInstance().save("BusinessControllers.OccupationInfos", data);
    }

    private void clearOccupationListToMemory() {
        HttpMemoryCacheManager.getInstance().remove("BusinessControllers.OccupationInfos");
    }

    /**
     * Runs on the HTTP thread. It downloads the list, overwrites the local file, then reloads
     * memory from that file. A ClientException is passed on as is; any other exception is wrapped
     * in one.
     */
    public Controller checkOccupationUpdate(Account account, Listener<Boolean> listener) {
        Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    OccupationListBean result = account.getHttpStoreManager().getStore(HttpUserStore.class)
                            .getOccupationList(null);
                    File tmp = new File(BaseApplication.app.getFilesDir(), "occupation320.json");
                    // The file written here is the one getOccupationListSync reads first. Later
                    // loads therefore use this download instead of the bundled asset.
                    FileUtils.writeStringToFile(tmp, GsonUtils.getInstance().parseIfNull(result.occupationList));

                    // Called with isReload true and no listener, so the memory cache is cleared
                    // and rebuilt from the new file. The reload runs on the IO queue and is not
                    // awaited before this method reports true.
                    OccupationController.getInstance().getOccupationList(account, true, null);

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    public Controller getOccupationList(Account account, final boolean isReload, Listener<OccupationListResultBean> listener) {
        Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // A reload skips the memory copy entirely. Otherwise a cached list is used when
                // present.
                List<OccupationInfoBean> occupationBeans = isReload ? null : getOccupationListFromMemory();
                if (occupationBeans == null) {
                    occupationBeans = getOccupationListSync(isReload);
                }

                if (occupationBeans != null) {
                    // Locate the account's current occupation; stop at the first match
                    int initPosition1 = 0;
                    // If the account's occupation is not found, the result keeps 0 and -1. For
                    // example, a match at group 2, item 5 gives 2 and 5. A failed load that came
                    // back as an empty list also gives 0 and -1.
                    int initPosition2 = -1;
                    outer:
                    for (int i = 0 ; i < occupationBeans.size() ; i++) {
                        OccupationInfoBean infoBean = occupationBeans.get(i);
                        for (int j = 0 ; j < infoBean.occupations.size() ; j++) {
                            OccupationBean occupationBean = infoBean.occupations.get(j);
                            if (occupationBean.id == account.getOccupation()) {
                                initPosition1 = i;
                                initPosition2 = j;
                                break outer;
                            }
                        }
                    }

                    OccupationListResultBean occupationListResultBean = new OccupationListResultBean();
                    occupationListResultBean.occyoationBeans = occupationBeans;
                    occupationListResultBean.initPosition1 = initPosition1;
                    occupationListResultBean.initPosition2 = initPosition2;

                    callNext(controller, occupationListResultBean);
                    callComplete(controller);
                } else {
                    // Reached only when the loader returns null. Load exceptions give an empty
                    // list instead, so they take the success path.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2260)));
                }
            }
        });
        return controller;
    }

    private List<OccupationInfoBean> getOccupationListSync(boolean isReload) {
        List<OccupationInfoBean> occyoationBeans = null;
        try {
            if (isReload) {
                // Clearing first means a failed reload leaves nothing in memory rather than the
                // old list.
                clearOccupationListToMemory();
            } else {
                occyoationBeans = getOccupationListFromMemory();
            }
            if (occyoationBeans == null) {
                // Prefer the downloaded copy, fall back to the bundled asset
                String content;
                File tmp = new File(BaseApplication.app.getFilesDir(), "occupation320.json");
                if (callara.client.android.utils.java.FileUtils.checkFile(tmp)) {
                    content = FileUtils.readFileToString(tmp);
                } else {
                    AssetManager am = BaseApplication.app.getAssets();
                    InputStream in = am.open("occupation320.json");
                    content = IOUtils.toString(in);
                }
                // The text is trimmed before parsing. The parsed list is stored in memory only
                // when no exception is thrown.
                occyoationBeans = (List) GsonUtils.getInstance().parse(new TypeToken<LinkedList<OccupationInfoBean>>(){

                }.getType(), content.trim());
                saveOccupationListToMemory(occyoationBeans);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The empty fallback is returned but not cached, so the next call tries the file or
            // asset again.
            occyoationBeans = new ArrayList<OccupationInfoBean>();
        }
        return occyoationBeans;
    }

    public Controller getOccupationById(Account account, final long occupationId, Listener<OccupationBean> listener) {
        Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                OccupationBean bean = getOccupationByIdSync(occupationId);
                if (bean != null) {
                    callNext(controller, bean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2260)));
                }
            }
        });
        return controller;
    }

    /**
     * A negative id returns null at once, which getOccupationById reports as an error. Otherwise
     * groups are searched in list order, groups with a null occupation list are skipped, and the
     * first matching id is returned.
     */
    private OccupationBean getOccupationByIdSync(long occupationId) {
        OccupationBean bean = null;
        if (occupationId < 0) {
            return bean;
        }

        List<OccupationInfoBean> occyoationBeans = getOccupationListFromMemory();
        if (occyoationBeans == null) {
            occyoationBeans = getOccupationListSync(false);
        }
        if (occyoationBeans != null) {
            for (OccupationInfoBean infoBean : occyoationBeans) {
                List<OccupationBean> occupationBeans = infoBean.occupations;
                if (occupationBeans != null) {
                    for (OccupationBean occupationBean : occupationBeans) {
                        if (occupationId == occupationBean.id) {
                            bean = occupationBean;
                            return bean;
                        }
                    }
                }
            }
        }
        return bean;
    }
}
