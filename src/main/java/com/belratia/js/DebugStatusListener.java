package com.belratia.js;

/**
 * Told of each change of a debug engine's status (ScriptEngine.STATE_...), on the thread that
 * made the change.
 */
public interface DebugStatusListener {

	void statusChanged(int oldStatus, int newStatus);
}
