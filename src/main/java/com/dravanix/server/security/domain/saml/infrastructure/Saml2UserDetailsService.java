/*
 * Resolves the application user for a SAML response. It reads the configured name of the groups
 * attribute and bundles it with the response token and the SAMLAttributes into a
 * Saml2ProviderContext. It then delegates to IUserContextResolver. The result is returned as
 * Object, and Saml2ResponseAuthenticationConverter later requires it to be an
 * AuthenticatedPrincipal.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.server.security.domain.saml.config.application.LoadConfigSamlService;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.security.saml2.provider.service.authentication.OpenSaml5AuthenticationProvider;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Log4j2
public class Saml2UserDetailsService {

    private final IUserContextResolver userContextResolver;

    private final SAMLAttributes samlAttributes;

    private final LoadConfigSamlService loadConfigSamlService;

    /**
     * Load user by SAML response token.
     *
     * @param responseToken
     *            the responseToken
     * @return the user resolved from the SAML response
     */
    public Object loadUserBySAML(OpenSaml5AuthenticationProvider.ResponseToken responseToken) {
        log.debug("Trying to work with SAML 2.0 responseToken.");

        // Get the configured name of the SAML groups attribute
        String samlAttribute = loadConfigSamlService.loadValueString("dravanix.saml.groups.attribute");

        // Resolve the user from the SAML context
        Saml2ProviderContext context = new Saml2ProviderContext(responseToken, samlAttribute, samlAttributes);

        // The runtime type of the user comes entirely from the resolver; callers must check it
        // before casting.
        return userContextResolver.resolve(context);
    }
}
