package com.ixnoria.common.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UtilTest {
    @Test
    void chatLocationIsShownOrRemovedWithItsWording() {
        assertEquals("A %species% appeared <gray>at</gray> %waypoint%!",
                ChatLocationTemplate.prepare("A %species% appeared%location%!", true));
        assertEquals("A %species% appeared!", ChatLocationTemplate.prepare("A %species% appeared%location%!", false));
        assertEquals("<red>%species% spawned</red>!",
                ChatLocationTemplate.prepare("<red>%species% spawned near <gray>(%x%, %y%, %z%)</gray></red>!", false));
        assertEquals("&c%species%", ChatLocationTemplate.prepare("&c%species% at %waypoint%", false));
        assertNull(ChatLocationTemplate.prepare(null, false));
    }

    @Test
    void discordMessagesAreFilledAndEscaped() {
        assertEquals("Mewtwo in Plains (Overworld) at 1 2 -3 [legendary]", DiscordMessage.render(
                "%species% in %biome% (%world%) at %x% %y% %z% [%category%]", "Mewtwo", "legendary", "Plains", "Overworld", 1, 2, -3));
        assertEquals("{\"content\":\"say \\\"hi\\\"\\n\\\\ \\u0001\"}", DiscordMessage.body("say \"hi\"\n\\ \u0001"));
        assertNull(DiscordMessage.body(" "));
        assertNull(DiscordMessage.render(null, "Mew", "", "", "", 0, 0, 0));
    }

    @Test
    void obfuscationSnapsToTheChunkCentre() {
        assertEquals(8, Obfuscation.toChunkCenter(0));
        assertEquals(24, Obfuscation.toChunkCenter(31));
        assertEquals(-8, Obfuscation.toChunkCenter(-1));
        assertEquals(5, Obfuscation.maybeObfuscate(5, true));
        assertEquals(8, Obfuscation.maybeObfuscate(5, false));
    }

    @Test
    void durationsAndPercentages() {
        assertEquals("now", Durations.countdown(0));
        assertEquals("45s", Durations.countdown(45));
        assertEquals("12m 30s", Durations.countdown(750));
        assertEquals("1h", Durations.countdown(3600));
        assertEquals("1d 1h", Durations.countdown(90000));
        assertEquals("0%", Durations.percent(-1));
        assertEquals("50%", Durations.percent(0.5));
        assertEquals("5.0%", Durations.percent(0.05));
        assertEquals("0.50%", Durations.percent(0.005));
        assertEquals("0.0010%", Durations.percent(0.00001));
    }

    @Test
    void bearingsFollowMinecraftYaw() {
        assertEquals(5.0, Geometry.horizontalDistance(3, 4));
        assertEquals(0.0, Geometry.bearingDegrees(0, 1), 1e-9);
        assertEquals(90.0, Geometry.bearingDegrees(-1, 0));
        assertEquals(-90.0, Geometry.relativeAngle(1, 0, 0f));
        assertEquals(-170.0, Geometry.normalize180(190));
        assertEquals(-180.0, Geometry.normalize180(180));
    }
}
