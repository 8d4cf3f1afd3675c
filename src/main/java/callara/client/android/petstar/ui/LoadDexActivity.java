/*
 * Shows a full-screen, untitled holding screen while MultiDex.install runs on an AsyncTask. When
 * the task is done it tells PetstarApplication through installFinish, closes the screen and ends
 * the whole process. The back key does nothing, so the screen cannot be dismissed before the task
 * completes.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.LogUtils;

/**
 * 
 * 功能:Multidex 启动时界面
 *
 */
public class LoadDexActivity extends Activity {
    private static final String TAG = "LoadDex";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
        setContentView(R.layout.activity_load_dex);
        new LoadDexTask().execute();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    private class LoadDexTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Any exception is only logged, so onPostExecute still runs and the process exits
            // whether or not the install succeeded.
            try {
                MultiDex.install(getApplication());
                LogUtils.d(TAG, "install finish");
                ((PetstarApplication)getApplication()).installFinish(getApplication());
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            LogUtils.d(TAG, "get install finish");
            // finish alone would leave the process alive; System.exit(0) ends it right after.
            finish();
            // 彻底关闭应用程序
            System.exit(0);
        }
    }
}
