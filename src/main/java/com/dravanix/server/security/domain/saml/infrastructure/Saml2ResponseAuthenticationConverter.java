/*
 * Turns a validated SAML response token into a Saml2Authentication. It loads the user through
 * Saml2UserDetailsService and maps the user's role names to authorities. It then adds a factor
 * authority stamped with the latest authentication instant found in the response, and wraps the
 * result together with the raw response. The resolved user must be an AuthenticatedPrincipal, or
 * the conversion fails with SAMLException.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.model.IRole;
import com.dravanix.model.IUser;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.opensaml.saml.saml2.core.AuthnStatement;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.AuthenticatedPrincipal;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.FactorGrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml5AuthenticationProvider;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;

@Log4j2
@RequiredArgsConstructor
public class Saml2ResponseAuthenticationConverter implements Converter<OpenSaml5AuthenticationProvider.ResponseToken, Saml2Authentication> {

    private final Saml2UserDetailsService saml2UserDetailsService;

    @Override
    public Saml2Authentication convert(OpenSaml5AuthenticationProvider.ResponseToken responseToken) {
        // Load the user resolved from the SAML response
        final var user = saml2UserDetailsService.loadUserBySAML(responseToken);

        // Collect the role names of the user
        final var authorities = user instanceof IUser
                ? ((IUser<IRole>) user).getRoles().stream()
                        .map(IRole::getName)
                        .collect(Collectors.toSet())
                : new HashSet<String>();
        // Role names pass through a set first, so duplicate names become one authority. A user
        // that is not an IUser gets only the factor authority. The stream is copied into an
        // ArrayList because toList() returns an unmodifiable list, and the add below would then
        // throw.
        var grantedAuthorities = new ArrayList<GrantedAuthority>(authorities.stream()
                .map(SimpleGrantedAuthority::new)
                .toList());

        // The factor's issue time is when the identity provider authenticated the user, not when
        // this response arrived.
        grantedAuthorities.add(FactorGrantedAuthority.withAuthority("FACTOR_SAML_RESPONSE")
                .issuedAt(extractAuthnInstant(responseToken))
                .build());
        // Identity mapping: the authorities are passed on unchanged.
        GrantedAuthoritiesMapper grantedAuthoritiesMapper = authoritiesToMap -> authoritiesToMap;
        if (user instanceof AuthenticatedPrincipal authenticatedPrincipal) {

            return new Saml2Authentication(authenticatedPrincipal,
                    responseToken.getToken().getSaml2Response(),
                    grantedAuthoritiesMapper.mapAuthorities(grantedAuthorities));
        }
        // Reached only after the authorities were built, so a principal of the wrong type always
        // rejects the login regardless of its roles.
        throw new SAMLException("user is not an instance of AuthenticatedPrincipal!");
    }

    /**
     * Takes the latest non-null AuthnInstant across all assertions. For example, statements at
     * 10:00 and 10:05 yield 10:05. With no statements, or only null instants, the current time is
     * used.
     */
    private static Instant extractAuthnInstant(OpenSaml5AuthenticationProvider.ResponseToken responseToken) {
        return responseToken.getResponse().getAssertions().stream()
                .flatMap(assertion -> assertion.getAuthnStatements().stream())
                .map(AuthnStatement::getAuthnInstant)
                .filter(Objects::nonNull)
                .max(Comparator.naturalOrder()) // Get the latest AuthnInstant
                .orElseGet(Instant::now);
    }
}
