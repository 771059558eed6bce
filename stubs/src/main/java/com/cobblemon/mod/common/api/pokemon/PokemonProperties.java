// Stand-in for Cobblemon's PokemonProperties: "<species> [shiny] [level=N|A-B] [nature=X] [ability=X] [aspect=X ...]" and what it creates.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.*;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.*;
import net.minecraft.class_3218;

import java.io.IOException;
import java.util.*;

@JsonAdapter(PokemonProperties.Json.class)
public class PokemonProperties {
    private static final Random RANDOM = new Random(0xC0BB1EL);
    private final String text;
    private final Set<String> aspects = new LinkedHashSet<>();
    private String species, nature, ability;
    private boolean shiny;
    private int minLevel, maxLevel;

    private PokemonProperties(String text) { this.text = text; }

    /**
     * Here the first token is always the species and only shiny, aspect=, nature=, ability= and
     * level= are read, any other token being skipped; Cobblemon's parser reads many more
     * properties, such as gender and form.
     */
    public static PokemonProperties parse(String text) {
        PokemonProperties p = new PokemonProperties(text.trim());
        String[] tokens = p.text.split("\\s+");
        p.species = tokens[0].isEmpty() ? null : tokens[0];
        for (int i = 1; i < tokens.length; i++) {
            String token = tokens[i].toLowerCase(Locale.ROOT);
            if (token.equals("shiny")) p.shiny = true;
            else if (token.startsWith("aspect=")) p.aspects.add(token.substring(7));
            else if (token.startsWith("nature=")) p.nature = token.substring(7);
            else if (token.startsWith("ability=")) p.ability = token.substring(8);
            else if (token.startsWith("level=")) {
                String[] range = token.substring(6).split("-", 2);
                p.minLevel = Integer.parseInt(range[0]);
                p.maxLevel = Integer.parseInt(range[range.length - 1]);
                if (p.minLevel < 1 || p.maxLevel < p.minLevel) throw new IllegalArgumentException("Bad level in " + text);
            }
        }
        return p;
    }

    public String getSpecies() { return species; }

    public Pokemon create() { // wild; a level range picks uniformly, no level gives 10
        Species found = species == null ? null : PokemonSpecies.getByName(species.replaceFirst(".*:", "").toLowerCase(Locale.ROOT));
        if (found == null) throw new IllegalArgumentException("Unknown species: " + species);
        return new Pokemon(found, minLevel == 0 ? 10 : minLevel + RANDOM.nextInt(maxLevel - minLevel + 1), shiny, aspects, nature, ability);
    }

    public PokemonEntity createEntity(class_3218 world) { return new PokemonEntity(world, create()); }

    @Override
    public String toString() { return text; }

    static final class Json extends TypeAdapter<PokemonProperties> {
        public void write(JsonWriter out, PokemonProperties p) throws IOException { out.value(p.text); }

        public PokemonProperties read(JsonReader in) throws IOException { return parse(in.nextString()); }
    }
}
