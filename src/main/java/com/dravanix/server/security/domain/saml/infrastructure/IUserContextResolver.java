/*
 * Resolves the application user from a Saml2ProviderContext. The application that uses this
 * library provides it as a Spring bean and so decides the user's runtime type.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

public interface IUserContextResolver {
    Object resolve(Saml2ProviderContext context);
}
