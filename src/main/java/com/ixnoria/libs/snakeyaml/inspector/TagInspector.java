package com.ixnoria.libs.snakeyaml.inspector;

import com.ixnoria.libs.snakeyaml.nodes.Tag;

public interface TagInspector {
    boolean isGlobalTagAllowed(Tag tag);
}
