package com.ixnoria.libs.snakeyaml.parser;

import com.ixnoria.libs.snakeyaml.events.Event;

interface Production {
    Event produce();
}
