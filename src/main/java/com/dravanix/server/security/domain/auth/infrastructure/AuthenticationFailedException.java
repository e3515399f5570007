/*
 * Ends a failed login; Spring Security handles it like any AuthenticationException.
 */
package com.dravanix.server.security.domain.auth.infrastructure;

import org.springframework.security.core.AuthenticationException;

public class AuthenticationFailedException extends AuthenticationException {
    public AuthenticationFailedException(String message) {
        super(message);
    }
}
