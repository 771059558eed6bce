// Stand-in for Minecraft's ServerWorld (class_3218): holds players and entities; an entity loads (ENTITY_LOAD) while its chunk is loaded and unloads (ENTITY_UNLOAD) when its chunk unloads or it is removed.
package net.minecraft;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunks = new class_3215(this);
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final Set<UUID> loaded = new HashSet<>();

    public class_3218(MinecraftServer server, class_2960 dimension, class_2960 biome) {
        super(dimension, biome);
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_3215 method_14178() {
        return chunks;
    }

    public class_1297 method_14190(UUID id) {
        return loaded.contains(id) ? entities.get(id) : null;
    }

    public List<class_3222> method_18456() {
        return players;
    }

    public class_5138 method_27056() {
        return new class_5138();
    }

    public boolean method_8649(class_1297 entity) {
        add(entity);
        // Always true here; Minecraft's spawnEntity returns false when it cannot add the entity,
        // for example when the UUID is already in use.
        return true;
    }

    /** The loaded entities, players left out. */
    public List<class_1297> entities() {
        return entities.values().stream().filter(e -> loaded.contains(e.method_5667())).toList();
    }

    public void add(class_1297 entity) {
        entity.world = this;
        if (entity instanceof class_3222 player) players.add(player);
        else entities.put(entity.method_5667(), entity);
        refresh();
    }

    public void remove(class_1297 entity, class_1297.class_5529 reason) {
        entity.removal = reason;
        if (entity instanceof class_3222 player) players.remove(player);
        else if (entities.remove(entity.method_5667()) != null && loaded.remove(entity.method_5667()))
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        refresh();
    }

    /** Loads and unloads entities as players come and go. */
    public void refresh() {
        for (class_1297 entity : List.copyOf(entities.values())) {
            class_2338 pos = entity.method_24515();
            boolean inView = chunks.loaded(pos.method_10263() >> 4, pos.method_10260() >> 4);
            if (inView && loaded.add(entity.method_5667())) {
                entity.removal = null;
                ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
            } else if (!inView && loaded.remove(entity.method_5667())) {
                entity.removal = class_1297.class_5529.UNLOADED_TO_CHUNK;
                ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
            }
        }
    }
}
