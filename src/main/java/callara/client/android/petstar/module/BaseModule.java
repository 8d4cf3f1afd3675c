/*
 * Abstract lifecycle contract for a screen module. ModuleManager forwards each activity lifecycle
 * event and activity result to registered modules through these methods, and getModuleName returns
 * a fixed label.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class BaseModule {

    public abstract void onActivityCreateView(View view);

    public abstract void onActivityCreate();

    public abstract void onActivityRestoreInstanceState(Bundle savedInstanceState);
    
    public abstract void onActivityResume();

    public abstract void onActivityPause();

    public abstract void onActivityFinish();
    
    public abstract void onActivitySaveInstanceState(Bundle outState);

    public abstract void onActivityRelease();
    
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract String getModuleName();
}
