/*
 * Keeps one running flag that marks work done inside a command hook or a guarded run. withOrigin
 * sets the flag for its action when origin is COMMAND_HOOK and restores the previous value
 * afterwards. run returns false without acting while the flag is set or when origin is
 * COMMAND_HOOK.
 */
package com.ixnoria.common.tracker;

import java.util.function.Supplier;

/** A re-entrancy guard that tracks whether work is running on behalf of a command hook. */
public final class CommandHookGuard {
    private boolean running;
    public enum Origin { NORMAL, COMMAND_HOOK }
    public Origin captureOrigin() { return running ? Origin.COMMAND_HOOK : Origin.NORMAL; }
    public <T> T withOrigin(Origin origin, Supplier<T> action) {
        final boolean previous = running;
        running = previous || origin == Origin.COMMAND_HOOK;
        try { return action.get(); }
        finally { running = previous; }
    }
    public boolean run(Origin origin, Runnable action) {
        if (running || origin == Origin.COMMAND_HOOK) return false;
        running = true;
        try { action.run(); return true; }
        finally { running = false; }
    }
}
