// Stand-in for Cobblemon's WeightMultiplier: scales the weight where any condition and no anticondition holds.
package com.cobblemon.mod.common.api.spawning.multiplier;

import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeightMultiplier {
    private float multiplier = 1F;
    @SerializedName(value = "conditions", alternate = "condition")
    private List<SpawningCondition<?>> conditions;
    @SerializedName(value = "anticonditions", alternate = "anticondition")
    private List<SpawningCondition<?>> anticonditions;

    private WeightMultiplier() {}

    public float getMultiplier() { return multiplier; }

    public List<SpawningCondition<?>> getConditions() { return conditions == null ? List.of() : conditions; }

    public List<SpawningCondition<?>> getAnticonditions() { return anticonditions == null ? List.of() : anticonditions; }
}
