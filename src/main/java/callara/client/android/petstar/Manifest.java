/*
 * Holds permission name strings as constants in a nested permission class.
 */
package callara.client.android.petstar;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "yourpet.client.android.permission.MAPS_RECEIVE";
        public static final String MIPUSH_RECEIVE = "yourpet.client.android.permission.MIPUSH_RECEIVE";
    }
}
