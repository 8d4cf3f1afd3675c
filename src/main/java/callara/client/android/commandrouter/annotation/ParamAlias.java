/*
 * Marks a command method parameter that is filled from the named command parameter; CommandRouter
 * gives any parameter without it the caller's tag instead.
 */
package callara.client.android.commandrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The command parameter a handler method parameter is filled from: a query parameter of a
 * command URI.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ParamAlias {
    String value();
}
