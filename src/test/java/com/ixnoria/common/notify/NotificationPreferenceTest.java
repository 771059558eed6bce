/*
 * Checks that a player's radius can only narrow the configured one, where a configured 0 lets a
 * player radius apply. It also checks that channel and category switches change the preference,
 * which counts as default again once sound is turned back on.
 */
package com.ixnoria.common.notify;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NotificationPreferenceTest {
    @Test
    void onlyNarrows() {
        assertEquals(100, NotificationPreference.DEFAULT.narrow(100));
        assertEquals(50, NotificationPreference.DEFAULT.withRadius(50).narrow(100));
        // 500 is wider than 100, so the configured 100 stands.
        assertEquals(100, NotificationPreference.DEFAULT.withRadius(500).narrow(100));
        assertEquals(50, NotificationPreference.DEFAULT.withRadius(50).narrow(0));
        // A negative radius is stored as 0.
        assertEquals(0, NotificationPreference.DEFAULT.withRadius(-5).radius());
    }

    @Test
    void channelsAndDefault() {
        // Turning the sound channel off is read back through muteSound.
        NotificationPreference muted = NotificationPreference.DEFAULT.withChannel(NotificationPreference.Channel.SOUND, false);
        assertTrue(muted.muteSound());
        assertFalse(muted.isDefault());
        assertTrue(muted.withChannel(NotificationPreference.Channel.SOUND, true).isDefault());
        NotificationPreference quiet = NotificationPreference.DEFAULT.withChannel(NotificationPreference.Channel.TITLE, false)
                .withCategory(false);
        assertFalse(quiet.title());
        assertFalse(quiet.enabled());
        // Switching off the title and the category leaves chat and action bar on.
        assertTrue(quiet.chat() && quiet.actionbar());
    }
}
