package com.ixnoria.libs.snakeyaml.representer;

import com.ixnoria.libs.snakeyaml.nodes.Node;

public interface Represent {
    Node representData(Object data);
}
