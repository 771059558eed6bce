package com.ixnoria.libs.snakeyaml.parser;

import com.ixnoria.libs.snakeyaml.events.Event;

public interface Parser {
    boolean checkEvent(Event.ID id);

    Event peekEvent();

    Event getEvent();
}
