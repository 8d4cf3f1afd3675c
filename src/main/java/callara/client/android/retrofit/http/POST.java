/*
 * Method annotation read at every call and checked before GET; the request always carries a body,
 * empty when nothing else supplies one.
 */
package callara.client.android.retrofit.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a POST request to the given path, relative to the endpoint.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface POST {
    String value();
}
