/*
 * Six log levels; declaration order fixes the ordinals, from Verbose 0 to Wtf 5.
 */
package callara.client.android.utils.log;

public enum LogType {

    Verbose(),

    Debug(),

    Info(),

    Warn(),

    Error(),

    Wtf();
}
