/*
 * Stand-in for the Jockey bridge library (com.jockeyjs), which no registry serves here: the handler
 * that the bridge calls with a page message's payload.
 */
package com.jockeyjs;

import java.util.Map;

public abstract class JockeyHandler {

    protected abstract void doPerform(Map<Object, Object> payload);
}
