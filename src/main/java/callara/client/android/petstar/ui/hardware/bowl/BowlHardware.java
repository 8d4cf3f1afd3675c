/*
 * Holds a bowl device's name with its sync and timeout flags, alongside fixed service,
 * characteristic and descriptor UUIDs.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import java.util.UUID;

/**
 * Bowl 硬件信息
 */
public class BowlHardware {
    /**
     * toUpperCase leaves the parsed value unchanged, since UUID.fromString reads hex digits in
     * either case.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("204ca5c5-de02-4b43-a9ff-fa69270bb9e5".toUpperCase());
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000FF02-0000-1000-8000-00805f9b34fb".toUpperCase());
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb".toUpperCase());


    private String name;
    private boolean isSynced;
    private boolean isTimeout;

    /**
     * Package-private, so instances are created only within this package; both flags start false.
     */
    BowlHardware(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public boolean isTimeout() {
        return isTimeout;
    }

    public void setTimeout(boolean timeout) {
        isTimeout = timeout;
    }
}
