// Stand-in for Minecraft's Style (class_2583): a colour and the set formatting flags.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public record class_2583(class_5251 color, Set<class_124> flags) {
    public static final class_2583 field_24360 = new class_2583(null, Set.of());

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, flags);
    }

    public class_2583 method_10982(Boolean bold) {
        Set<class_124> next = flags.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(flags);
        // A null argument clears bold here; in Minecraft, null leaves bold unset so that it is
        // inherited from the parent style.
        if (Boolean.TRUE.equals(bold)) next.add(class_124.BOLD); else next.remove(class_124.BOLD);
        return new class_2583(color, Set.copyOf(next));
    }

    public class_5251 method_10973() {
        return color;
    }

    public boolean method_10984() {
        return flags.contains(class_124.BOLD);
    }

    class_2583 with(class_124 formatting) {
        if (formatting == class_124.RESET) return field_24360;
        if (formatting.color != null) return method_27703(class_5251.method_27717(formatting.color));
        Set<class_124> next = flags.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(flags);
        next.add(formatting);
        return new class_2583(color, Set.copyOf(next));
    }

    class_2583 over(class_2583 base) {
        Set<class_124> next = EnumSet.noneOf(class_124.class);
        next.addAll(base.flags);
        next.addAll(flags);
        return new class_2583(color != null ? color : base.color, Set.copyOf(next));
    }
}
