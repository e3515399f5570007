/*
 * The SAML attributes bean that Saml2UserDetailsService carries in every Saml2ProviderContext.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import org.springframework.stereotype.Component;

@Component
public class SAMLAttributes {
}
