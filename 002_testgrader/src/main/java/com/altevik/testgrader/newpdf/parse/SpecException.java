package com.altevik.testgrader.newpdf.parse;

import java.io.IOException;

/**
 * Used for parsing failures that involve a particular token.
 *
 */
public final class SpecException extends IOException {

    private final StringToken token;
    private SourceKind kind;

    /**
     * Constructor.
     * 
     * @param message The error message.
     * @param token The token where the failure occured.
     */
    public SpecException(String message, StringToken token) {
        super(message);
        this.token = token;
    }

    public final StringToken getToken() {
        return token;
    }

    /**
     * A kind set explicitly overrides the kind of the token's source. This is null when neither a
     * set kind nor a token source is available.
     */
    public final SourceKind getKind() {
        return (kind != null) ? kind 
                : ((token != null) && (token.getSource() != null)) 
                ? token.getSource().getKind() 
                : null;
    }
    
    /**
     * @param kind the kind to set
     */
    public final void setKind(SourceKind kind) {
        this.kind = kind;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder(super.getMessage());
        if (token != null) {
            b.append(": ").append(token.toString());
        }
        
        return b.toString();
    }

}
