/*
 * Ignored on methods without FormUrlEncoded and on GET requests; several parameters may share one
 * name, and each one adds its own field.
 */
package callara.client.android.retrofit.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A form field named by the value; the parameter's text is its value (see FormUrlEncoded). A null parameter is left out.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface Field {
    String value();
}
