/*
 * Signals a SAML response that cannot be turned into an authentication, such as a resolved user
 * that is not an AuthenticatedPrincipal.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

public class SAMLException extends RuntimeException {
    public SAMLException(String message) {
        super(message);
    }
}
