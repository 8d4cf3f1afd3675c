/*
 * Stand-in for SwiftPass payment's com.switfpass.pay.handle.PayHandlerManager: the registry of
 * pay handlers by key.
 */
package com.switfpass.pay.handle;

import com.switfpass.pay.lib.PayHandler;

import java.util.HashMap;
import java.util.Map;

public class PayHandlerManager {
    private static final Map<Integer, PayHandler> sHandlers = new HashMap<Integer, PayHandler>();

    public static synchronized void registerHandler(int key, PayHandler handler) {
        sHandlers.put(key, handler);
    }
}
