/*
 * Gathers the driver, the handlers with their annotated commands, and the value converters in
 * mutable maps, then build hands copies to a CommandRouter. A handler is registered under its
 * class's @HandlerAlias, and its commands come from scanning its public methods for @CommandAlias.
 * A driver is required. Converters are optional here, but without one for a type, any @ParamAlias
 * parameter of that type makes the command fail.
 */
package callara.client.android.commandrouter;

import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.driver.UriDriver;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the driver, the handlers and the value converters of a CommandRouter.
 */
public class CommandRouterBuilder {
    private UriDriver mDriver;
    private final Map<String, CommandHandler> mHandlers = new HashMap<String, CommandHandler>();
    private final Map<CommandHandler, Map<String, Method>> mCommands = new HashMap<CommandHandler, Map<String, Method>>();
    private final Map<Class<?>, CommandRouter.ValueConverter> mValueConverters = new HashMap<Class<?>, CommandRouter.ValueConverter>();

    public CommandRouterBuilder setDriver(UriDriver driver) {
        mDriver = driver;
        return this;
    }

    /**
     * A handler without @HandlerAlias is refused; a later handler with the same alias replaces
     * an earlier one.
     */
    public CommandRouterBuilder addCommandHandler(CommandHandler handler) {
        HandlerAlias handlerAlias = handler.getClass().getAnnotation(HandlerAlias.class);
        if (handlerAlias == null) {
            throw new IllegalArgumentException(handler.getClass().getName() + " has no @HandlerAlias");
        }
        Map<String, Method> commands = new HashMap<String, Method>();
        // getMethods returns only public methods, inherited ones included, so an annotated private
        // or protected method is never a command; two methods with the same alias leave just one
        // of them in the map.
        for (Method method : handler.getClass().getMethods()) {
            CommandAlias commandAlias = method.getAnnotation(CommandAlias.class);
            if (commandAlias != null) {
                commands.put(commandAlias.value(), method);
            }
        }
        // A replaced handler's entry stays in mCommands, but the router reaches handlers only
        // through mHandlers, so it is never used.
        mHandlers.put(handlerAlias.value(), handler);
        mCommands.put(handler, commands);
        return this;
    }

    /**
     * Converters from the parameters' text to String, int and long. A missing or empty value
     * gives null for String and 0 for the numbers.
     */
    public CommandRouterBuilder addGeneralValueConverters() {
        // Text passes through unchanged; the router has already turned a missing or empty value
        // into null.
        mValueConverters.put(String.class, new CommandRouter.ValueConverter() {
            @Override
            public Object convert(String value) {
                return value;
            }
        });
        mValueConverters.put(int.class, new CommandRouter.ValueConverter() {
            @Override
            public Object convert(String value) {
                if (value == null || value.length() == 0) {
                    return 0;
                }
                // Integer.valueOf throws NumberFormatException for text such as "12a" or a number
                // beyond int range, and executeCommand turns that into false; the boxed result is
                // unboxed by invoke for an int parameter.
                return Integer.valueOf(value);
            }
        });
        mValueConverters.put(long.class, new CommandRouter.ValueConverter() {
            @Override
            public Object convert(String value) {
                if (value == null || value.length() == 0) {
                    return 0L;
                }
                return Long.valueOf(value);
            }
        });
        return this;
    }

    public CommandRouter build() {
        if (mDriver == null) {
            throw new IllegalStateException("no driver set");
        }
        // The outer maps are copied, so later add calls on the builder do not reach a router
        // already built; the per-handler method maps are shared.
        return new CommandRouter(mDriver, new HashMap<String, CommandHandler>(mHandlers),
                new HashMap<CommandHandler, Map<String, Method>>(mCommands),
                new HashMap<Class<?>, CommandRouter.ValueConverter>(mValueConverters));
    }
}
