package callara.client.android.commandrouter;

/**
 * Base of the command handlers. A subclass is named by @HandlerAlias and each of its public
 * methods marked @CommandAlias is a command; such a method takes the caller's tag first (the
 * parameter without @ParamAlias) and then its @ParamAlias parameters.
 */
public abstract class CommandHandler {
}
