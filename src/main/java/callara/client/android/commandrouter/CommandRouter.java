/*
 * Finds a command's handler by name and its method by command name, in maps that
 * CommandRouterBuilder filled from the annotations and that are never changed here. It then builds
 * the argument array by reflection. Each parameter gets either the caller's tag or its @ParamAlias
 * value converted by the ValueConverter registered for the parameter's type. Every failure along
 * the way ends in false rather than an exception.
 */
package callara.client.android.commandrouter;

import android.text.TextUtils;

import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.utils.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Runs a command on the handler method it names, with the command's parameters converted to the
 * method's parameter types. Made by CommandRouterBuilder.
 */
public class CommandRouter {
    private static final String TAG = "CommandRouter";

    /**
     * Turns a parameter's text, never null or empty, into a parameter type's value.
     */
    public interface ValueConverter {
        /**
         * The router reaches convert only with non-empty text; a missing or empty value goes to
         * getDefaultValue instead.
         */
        Object convert(String value);
    }

    private final UriDriver mDriver;
    private final Map<String, CommandHandler> mHandlers;
    private final Map<CommandHandler, Map<String, Method>> mCommands;
    private final Map<Class<?>, ValueConverter> mValueConverters;

    CommandRouter(UriDriver driver, Map<String, CommandHandler> handlers, Map<CommandHandler, Map<String, Method>> commands,
                  Map<Class<?>, ValueConverter> valueConverters) {
        mDriver = driver;
        mHandlers = handlers;
        mCommands = commands;
        mValueConverters = valueConverters;
    }

    /**
     * Runs the command on the calling thread. The tag goes to the method's parameter without
     * @ParamAlias. False when no handler or command has the name, when a parameter cannot be
     * converted, or when the method throws.
     */
    public boolean executeCommand(Object tag, String command) {
        UriDriver.Command parsed = mDriver.parse(command);
        if (parsed == null) {
            return false;
        }
        CommandHandler handler = mHandlers.get(parsed.handlerName);
        if (handler == null) {
            return false;
        }
        // The builder adds a handler and its command map together, so every handler found in
        // mHandlers has an entry here.
        Method method = mCommands.get(handler).get(parsed.commandName);
        if (method == null) {
            return false;
        }
        try {
            Class<?>[] parameterTypes = method.getParameterTypes();
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            Object[] args = new Object[parameterTypes.length];
            // For a method taking (Object tag, @ParamAlias("uid") long uid) and a command carrying
            // uid 5, args becomes {tag, 5L}.
            for (int i = 0; i < parameterTypes.length; i++) {
                ParamAlias paramAlias = getParamAlias(parameterAnnotations[i]);
                if (paramAlias == null) {
                    // Every parameter without @ParamAlias receives the tag, however many there
                    // are.
                    args[i] = tag;
                } else {
                    // A parameter absent from the command gives null here, which convert turns
                    // into the type's default.
                    args[i] = convert(parameterTypes[i], parsed.params.get(paramAlias.value()));
                }
            }
            // invoke throws when an argument does not fit its parameter, such as a tag of the
            // wrong type, and wraps any exception the method itself throws; both land in the catch
            // below.
            method.invoke(handler, args);
            return true;
        } catch (Exception e) {
            LogUtils.d(TAG, "command " + command + " failed: " + e);
            return false;
        }
    }

    private static ParamAlias getParamAlias(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof ParamAlias) {
                return (ParamAlias) annotation;
            }
        }
        return null;
    }

    private Object convert(Class<?> type, String value) {
        ValueConverter valueConverter = mValueConverters.get(type);
        // The converter is looked up before the emptiness check, so a parameter type with no
        // converter fails even when its value is missing.
        if (valueConverter == null) {
            throw new IllegalArgumentException("no value converter for " + type.getName());
        }
        if (TextUtils.isEmpty(value)) {
            return getDefaultValue(type);
        }
        return valueConverter.convert(value);
    }

    /**
     * The value of a missing parameter: 0 for the numbers, else null.
     */
    private static Object getDefaultValue(Class<?> type) {
        // Primitive parameters cannot take null, so int and long get 0; a missing long uid, for
        // example, becomes 0L.
        if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
