package com.ixnoria.libs.snakeyaml.introspector;

public enum BeanAccess {
    DEFAULT,
    FIELD,
    PROPERTY
}
