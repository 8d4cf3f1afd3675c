/*
 * Marks a public handler method as a command; runtime retention lets CommandRouterBuilder find it
 * by reflection and match its value against the command name.
 */
package callara.client.android.commandrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name a handler method answers to: the path of a command URI.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommandAlias {
    String value();
}
