/*
 * Groups helpers for the main screen behind one shared instance. It keeps a stored flag for
 * whether the special-attention prompt is still pending, and wraps friend and special-attention
 * requests sent through the UserController singleton so that any error detail is toasted. It also
 * shows a two-button dialog whose first button sends the special-attention request, and picks one
 * of eighteen like-drawable ids at random. The preferences helper is the only state the instance
 * keeps; it is built on first use from whichever Context is passed first and reused afterwards.
 */
package callara.client.android.petstar.ui.main;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LocalPreferencesHelper;

public class MainUtils {

    /**
     * The holder class is loaded only when getInstance first reads INSTANCE, so JVM class
     * initialisation creates one MainUtils lazily without explicit locking.
     */
    private static class SingletonHolder {
        public static final MainUtils INSTANCE = new MainUtils();
    }
    
    public static MainUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private static final String FIRST_SPECIAL_ATTENTION = "firstSpecialAttention";
    /**
     * Shared by the flag read and write below; it stays null until one of them is called, then is
     * bound to the "common" preferences of the first Context given.
     */
    private LocalPreferencesHelper mLocalPreferencesHelper;

    /**
     * Reads the flag with a default of true, so it reports true until saveSpecialAttentionStatus
     * has stored false.
     */
    public boolean isFirstSpecialAttention(Context context){
        if(mLocalPreferencesHelper == null){
            mLocalPreferencesHelper = new LocalPreferencesHelper(context, "common");
        }
        return mLocalPreferencesHelper.getBoolean(FIRST_SPECIAL_ATTENTION, true);
    }

    /**
     * Stores false under the same key, after which isFirstSpecialAttention returns false for this
     * preferences file.
     */
    public void saveSpecialAttentionStatus(Context context){
        if(mLocalPreferencesHelper == null){
            mLocalPreferencesHelper = new LocalPreferencesHelper(context, "common");
        }
        mLocalPreferencesHelper.saveOrUpdate(FIRST_SPECIAL_ATTENTION, false);
    }
    
    /**
     * Only the error callback is overridden, so success falls to the Listener defaults, and a
     * failure shows the exception's detail text as a toast on the given Context.
     */
    public void addAttentionRequest(Account account, UserBean userBean, final Context mContext){
        UserController.getInstance().addFriend(account, userBean, new Listener<Boolean>(){

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(mContext, error.getDetail());
            }
            
        });
    }
    
    public void cancelFriendRelationRequest(Account account, UserBean userBean, final Context mContext){
        UserController.getInstance().delFriend(account, userBean, new Listener<Boolean>(){

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(mContext, error.getDetail());
            }
            
        });
    }
    
    /**
     * Unlike the friend add and delete wrappers, this listener calls super.onError before the
     * toast, so the base Listener's error handling runs as well.
     */
    public void specialAttentionRequest(Account account, UserBean userBean, final Context mContext){
        UserController.getInstance().specialAdd(account, userBean, new Listener<Boolean>(){

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(mContext, error.getDetail());
            }
            
        });
    }
    
    public void cancelSpecialAttentionRequest(Account account, UserBean userBean, final Context mContext){
        UserController.getInstance().specialDel(account, userBean, new Listener<Boolean>(){

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(mContext, error.getDetail());
            }
            
        });
    }
    
   

   /**
    * The first callback sends the special-attention request with the captured account and user,
    * while the second only dismisses the dialog through the same DialogModule. Nothing here
    * updates the stored first-time flag, so callers that want the prompt shown once must call
    * saveSpecialAttentionStatus themselves.
    */
   public void showSpecialAttentionDialog(final DialogModule dialogModule, final UserBean userBean, final Account account, final Context mContext){
       dialogModule.showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false,
               new MaterialDialog.SingleButtonCallback(){

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                MainUtils.this.specialAttentionRequest(account, userBean, mContext);
            }
       },
       new MaterialDialog.SingleButtonCallback(){

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialogModule.dismissDialog();
            }
       });
   }
   
   
   public int getRandomImageResource() {
       int[] animResArray = new int[] { R.drawable.ic_like_1, R.drawable.ic_like_2, R.drawable.ic_like_3,
               R.drawable.ic_like_4, R.drawable.ic_like_5, R.drawable.ic_like_6, R.drawable.ic_like_7,
               R.drawable.ic_like_8, R.drawable.ic_like_9, R.drawable.ic_like_10, R.drawable.ic_like_11,
               R.drawable.ic_like_12, R.drawable.ic_like_13, R.drawable.ic_like_14, R.drawable.ic_like_15,
               R.drawable.ic_like_16, R.drawable.ic_like_17, R.drawable.ic_like_18 };

       // Math.random() gives a value in [0,1), so scaling by 18 and rounding yields 0 to 18
       // inclusive; for example 0.99 gives 17.82, which rounds to 18.
       long index = Math.round(Math.random() * (animResArray.length));
       // The modulo folds 18 back to 0, which keeps the index inside the array bounds before the
       // int cast.
       index = index % animResArray.length;
       if (index >= animResArray.length) {
           index = 0;
       }
       return animResArray[(int) index];
   }
   
   
   /**
    * Picks from the same eighteen drawables with the same rounding and modulo steps as
    * getRandomImageResource, so both return ids from one set.
    */
   public int getRandomHeartImageResource() {
       int[] animResArray = new int[] { R.drawable.ic_like_1, R.drawable.ic_like_2, R.drawable.ic_like_3,
               R.drawable.ic_like_4, R.drawable.ic_like_5, R.drawable.ic_like_6, R.drawable.ic_like_7,
               R.drawable.ic_like_8, R.drawable.ic_like_9, R.drawable.ic_like_10, R.drawable.ic_like_11,
               R.drawable.ic_like_12, R.drawable.ic_like_13, R.drawable.ic_like_14, R.drawable.ic_like_15,
               R.drawable.ic_like_16, R.drawable.ic_like_17, R.drawable.ic_like_18 };

       long index = Math.round(Math.random() * (animResArray.length));
       index = index % animResArray.length;
       if (index >= animResArray.length) {
           index = 0;
       }
       return animResArray[(int) index];
   }
}
