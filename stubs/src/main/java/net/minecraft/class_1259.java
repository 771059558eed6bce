// Stand-in for Minecraft's BossBar (class_1259): a name, colour, style and progress.
package net.minecraft;

public abstract class class_1259 {
    protected class_2561 name;
    protected class_1260 color;
    protected class_1261 style;
    protected float percent = 1f;

    /**
     * Takes no UUID, unlike Minecraft's BossBar constructor, which also receives one.
     */
    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    public void method_5408(float percent) {
        this.percent = percent;
    }

    public void method_5416(class_1260 color) {
        this.color = color;
    }

    public void method_5409(class_1261 style) {
        this.style = style;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public enum class_1260 {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE;

        public static final class_1260 field_5784 = RED;
    }

    public enum class_1261 {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20;

        public static final class_1261 field_5795 = PROGRESS;
    }
}
