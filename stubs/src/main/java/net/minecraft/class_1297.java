// Stand-in for Minecraft's Entity (class_1297): an id, a world, a position and why it was removed, if it was.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private static long created;
    private final UUID uuid;
    public class_1937 world;
    public double x, y, z;
    class_5529 removal;

    public class_1297() {
        // UUIDs here come in sequence from a counter; Minecraft gives entities random UUIDs.
        this(new UUID(0x1297L, ++created));
    }

    protected class_1297(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public boolean method_5805() {
        return removal == null;
    }

    public class_1937 method_37908() {
        return world;
    }

    /**
     * Yaw and pitch are ignored here; Minecraft's method also sets the entity's rotation.
     */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public boolean method_7325() {
        return false;
    }

    public void method_43496(class_2561 message) {
    }

    public class_5529 method_35052() {
        return removal;
    }

    public enum class_5529 {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        class_5529(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean method_31486() {
            return destroy;
        }
    }
}
