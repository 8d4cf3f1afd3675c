/*
 * Contract for animations that callers can start and stop.
 */
package callara.client.android.petstar.ui.anim;

public interface IAnim {
    void start();

    void stop();
}
