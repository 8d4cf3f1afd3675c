/*
 * Marks local cache failures as their own ClientException kind, passing the raised exception to
 * ClientException.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * Client exception for local cache failures. It wraps the exception the cache raised.
 */
public class CacheException extends ClientException {

    public CacheException(Exception exception) {
        super(exception);
    }
}
