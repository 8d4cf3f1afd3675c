/*
 * Gets the Bluetooth adapter through BluetoothManager and answers whether it is present and on and
 * whether the device supports Bluetooth Low Energy. It also starts the system dialog that asks the
 * user to switch Bluetooth on. A missing system service or adapter reads as off rather than
 * raising an error.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BluetoothUtils {

    private BluetoothUtils() {
    }

    /**
     * The device's Bluetooth adapter, or null when it has none.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isBluetoothOn(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothLeSupported(Context context) {
        // This is a feature declaration of the device; it says nothing about whether Bluetooth is
        // on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Asks the system to show its "turn Bluetooth on" dialog; the answer comes back to
     * onActivityResult with the request code.
     */
    public static void askUserToEnableBluetoothForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
