/*
 * Memberless marker annotation for method parameters, visible at runtime. Only its presence on a
 * parameter carries meaning.
 */
package callara.client.android.library.store.remote.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface ProtocolCheckSmsReqParam {
}
