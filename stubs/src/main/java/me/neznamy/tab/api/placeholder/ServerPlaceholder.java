// Stand-in for TAB's ServerPlaceholder: an identifier answered by its supplier.
package me.neznamy.tab.api.placeholder;

import java.util.function.Supplier;

public record ServerPlaceholder(String identifier, int refresh, Supplier<?> supplier) {
}
