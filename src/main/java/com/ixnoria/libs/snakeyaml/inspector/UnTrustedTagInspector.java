package com.ixnoria.libs.snakeyaml.inspector;

import com.ixnoria.libs.snakeyaml.nodes.Tag;

public final class UnTrustedTagInspector implements TagInspector {
    @Override
    public boolean isGlobalTagAllowed(Tag tag) {
        return false;
    }
}
