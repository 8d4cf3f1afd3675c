/*
 * Declares the single call a cache needs from its reader: close once reading ends.
 */
package callara.client.android.videocache;

/**
 * A cache that a video or voice file is read from while it is filled; it is closed once the
 * reader is done with it.
 */
public interface Cache {
    void close();
}
