package com.ixnoria.common.notify;

/**
 * A player's personal notification settings. These only ever NARROW what the
 * server config already allows.
 */
public record NotificationPreference(boolean enabled, int radius,
                                     boolean muteSound, boolean chat, boolean title,
                                     boolean actionbar) {

    /**
     * Enabled, with no personal radius, sound on and every channel on.
     */
    public static final NotificationPreference DEFAULT =
            new NotificationPreference(true, 0, false);

    public enum Channel {
        CHAT, TITLE, ACTIONBAR, SOUND
    }

    /** Three-argument form with all channels enabled. */
    public NotificationPreference(boolean enabled, int radius, boolean muteSound) {
        this(enabled, radius, muteSound, true, true, true);
    }

    public NotificationPreference {
        // A negative radius is stored as 0, which means no personal limit.
        radius = Math.max(0, radius);
    }

    public boolean isDefault() {
        // Record equality compares all six fields, so any changed channel makes this non-default.
        return equals(DEFAULT);
    }

    /**
     * The radius to apply on top of the server's own radius:
     * 0 = no personal limit; otherwise the smaller finite limit wins.
     */
    public int narrow(int serverRadius) {
        // A server radius of 0 also means unlimited. For example, personal 50 with server 0 gives
        // 50, and personal 50 with server 30 gives 30.
        if (radius <= 0) return serverRadius;
        if (serverRadius <= 0) return radius;
        return Math.min(serverRadius, radius);
    }

    /**
     * Changes only the enabled flag and keeps every other setting.
     */
    public NotificationPreference withCategory(boolean value) {
        return new NotificationPreference(value, radius, muteSound,
                chat, title, actionbar);
    }

    public NotificationPreference withRadius(int value) {
        return new NotificationPreference(enabled, value, muteSound,
                chat, title, actionbar);
    }

    public NotificationPreference withChannel(Channel channel, boolean value) {
        return switch (channel) {
            case CHAT -> new NotificationPreference(enabled, radius, muteSound, value, title, actionbar);
            case TITLE -> new NotificationPreference(enabled, radius, muteSound, chat, value, actionbar);
            case ACTIONBAR -> new NotificationPreference(enabled, radius, muteSound, chat, title, value);
            // Sound is stored inverted as muteSound, so enabling the channel clears the mute.
            case SOUND -> new NotificationPreference(enabled, radius, !value, chat, title, actionbar);
        };
    }
}
