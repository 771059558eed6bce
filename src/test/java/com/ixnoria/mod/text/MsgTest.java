/*
 * Checks that Msg.parse turns tags such as <red> and <bold> and codes such as &6, &r and §o into
 * styled sibling parts while keeping text like <3 as written, and that Msg.info adds the
 * [CobbleTracker] prefix.
 */
package com.ixnoria.mod.text;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

import static org.junit.jupiter.api.Assertions.*;

class MsgTest {
    /**
     * Reads the style of each sibling; the casts assume parse builds every part as mutable text.
     */
    private static List<class_2583> styles(class_5250 text) {
        return text.method_10855().stream().map(part -> ((class_5250) part).method_10866()).toList();
    }

    @Test
    void tagsAndCodesStyleTheirText() {
        // Five parts come out, because a new part starts wherever the style changes, and the
        // joined string keeps the placeholder and <3 untouched.
        class_5250 text = Msg.parse("<red>A <bold>wild</bold> &6%species%&r at <3");
        assertEquals("A wild %species% at <3", text.getString());
        assertEquals(List.of("A ", "wild", " ", "%species%", " at <3"), text.method_10855().stream().map(class_2561::getString).toList());
        List<class_2583> styles = styles(text);
        assertEquals(0xFF5555, styles.get(0).method_10973().method_27716());
        assertTrue(styles.get(1).method_10984() && !styles.get(2).method_10984());
        assertEquals(0xFFAA00, styles.get(3).method_10973().method_27716(), "a code's colour comes after the tag's");
        assertEquals(0xFF5555, styles.get(4).method_10973().method_27716(), "&r clears codes, not tags");
        // Only the ITALIC flag of the first part is compared, so this holds whatever §l adds, as
        // long as the repeated §o gives italic once.
        assertEquals(Set.of(class_124.ITALIC), styles(Msg.parse("§o§lx§oy</gray>z")).get(0).flags().stream()
                .filter(f -> f == class_124.ITALIC).collect(java.util.stream.Collectors.toSet()));
        assertEquals("[CobbleTracker] done", Msg.info("done").getString());
    }
}
