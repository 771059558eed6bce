// Stand-in for Cobblemon's Priority: the order subscribers are called in, HIGHEST first.
package com.cobblemon.mod.common.api;

public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
