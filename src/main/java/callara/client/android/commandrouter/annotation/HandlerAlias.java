/*
 * Names a CommandHandler class; runtime retention lets CommandRouterBuilder read it, and the
 * builder refuses any handler whose class lacks it.
 */
package callara.client.android.commandrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name a CommandHandler answers to: the host of a command URI.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HandlerAlias {
    String value();
}
