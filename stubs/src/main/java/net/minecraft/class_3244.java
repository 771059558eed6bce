// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): the player's connection; the player prints the title packets it gets.
package net.minecraft;

public final class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        field_14140 = player;
    }

    public void method_14364(class_2596 packet) {
        if (packet instanceof class_5904 title) field_14140.receive("title: " + title.text().getString());
    }
}
