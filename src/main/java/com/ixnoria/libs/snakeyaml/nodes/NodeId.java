package com.ixnoria.libs.snakeyaml.nodes;

public enum NodeId {
    scalar,
    sequence,
    mapping,
    anchor
}
