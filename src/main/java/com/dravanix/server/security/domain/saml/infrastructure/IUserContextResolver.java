/*
 * Resolves the application user from a Saml2ProviderContext. The application that uses this
 * library provides the implementation as a Spring bean, and so decides the runtime type of the
 * user.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

public interface IUserContextResolver {
    Object resolve(Saml2ProviderContext context);
}
