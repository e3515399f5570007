/*
 * Ends a login that failed. As an AuthenticationException it is handled by Spring Security like
 * any other failed authentication.
 */
package com.dravanix.server.security.domain.auth.infrastructure;

import org.springframework.security.core.AuthenticationException;

public class AuthenticationFailedException extends AuthenticationException {
    public AuthenticationFailedException(String message) {
        super(message);
    }
}
