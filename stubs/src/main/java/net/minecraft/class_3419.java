// Stand-in for Minecraft's SoundCategory (class_3419), with the intermediary alias the mod uses.
package net.minecraft;

public enum class_3419 {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;

    public static final class_3419 field_15248 = PLAYERS;
}
