package com.ixnoria.libs.snakeyaml.serializer;

import com.ixnoria.libs.snakeyaml.nodes.Node;

public interface AnchorGenerator {
    String nextAnchor(Node node);
}
