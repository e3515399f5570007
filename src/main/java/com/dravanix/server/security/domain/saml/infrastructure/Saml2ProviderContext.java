/*
 * What Saml2UserDetailsService hands to IUserContextResolver: the response token, the configured
 * name of the groups attribute (null when unset) and the SAMLAttributes.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import org.springframework.security.saml2.provider.service.authentication.OpenSaml5AuthenticationProvider;

public record Saml2ProviderContext(OpenSaml5AuthenticationProvider.ResponseToken responseToken,
        String groupsAttribute, SAMLAttributes samlAttributes) {
}
