/*
 * Parses command text with Android's Uri into a Command holding the handler name, command name and
 * parameter map. CommandRouter calls parse and looks the names up in its maps.
 */
package callara.client.android.commandrouter.driver;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a command from a URI: the host names the handler, the path the command and the query
 * the parameters, so "youchong://user/chat?uid=5" is command "chat" of handler "user" with
 * uid "5". The scheme is not looked at.
 */
public class UriDriver {

    public static class Command {
        public final String handlerName;
        public final String commandName;
        public final Map<String, String> params;

        public Command(String handlerName, String commandName, Map<String, String> params) {
            this.handlerName = handlerName;
            this.commandName = commandName;
            this.params = params;
        }
    }

    /**
     * Null when the text has no handler or no command, or names a command with more than one
     * path segment.
     */
    public Command parse(String text) {
        // Null or empty text is rejected before Uri.parse is reached.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Uri uri = Uri.parse(text);
        // A URI with no slash after its scheme is opaque and has neither host nor path segments to
        // read.
        if (!uri.isHierarchical()) {
            return null;
        }
        String handlerName = uri.getHost();
        List<String> pathSegments = uri.getPathSegments();
        // No segment or two segments, such as path "/a/b", both give null.
        if (TextUtils.isEmpty(handlerName) || pathSegments.size() != 1) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        // For a name that appears more than once, getQueryParameter gives the first value,
        // decoded.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return new Command(handlerName, pathSegments.get(0), params);
    }
}
