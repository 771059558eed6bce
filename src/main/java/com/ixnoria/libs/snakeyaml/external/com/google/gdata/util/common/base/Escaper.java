package com.ixnoria.libs.snakeyaml.external.com.google.gdata.util.common.base;

public interface Escaper {
    String escape(String str);

    Appendable escape(Appendable appendable);
}
