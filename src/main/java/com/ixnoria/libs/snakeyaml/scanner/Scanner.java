package com.ixnoria.libs.snakeyaml.scanner;

import com.ixnoria.libs.snakeyaml.tokens.Token;

public interface Scanner {
    boolean checkToken(Token.ID... choices);

    Token peekToken();

    Token getToken();

    void resetDocumentIndex();
}
