/*
 * Runtime-visible method annotation holding one Class value. Because value() has no default, every
 * use must name a class explicitly.
 */
package callara.client.android.library.store.remote.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ProtocolClazz {
    public Class<?> value();
}
