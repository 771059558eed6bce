// Stand-in for Cobblemon's CompositeSpawningCondition: holds where any condition and no anticondition does.
package com.cobblemon.mod.common.api.spawning.condition;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompositeSpawningCondition {
    @SerializedName(value = "conditions", alternate = "condition")
    private List<SpawningCondition<?>> conditions;
    @SerializedName(value = "anticonditions", alternate = "anticondition")
    private List<SpawningCondition<?>> anticonditions;

    private CompositeSpawningCondition() {}

    public List<SpawningCondition<?>> getConditions() { return conditions == null ? List.of() : conditions; }

    public List<SpawningCondition<?>> getAnticonditions() { return anticonditions == null ? List.of() : anticonditions; }
}
