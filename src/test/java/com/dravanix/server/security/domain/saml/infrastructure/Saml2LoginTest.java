/*
 * Tests a SAML login against the sample response file, either through Saml2LoginExample with the
 * scanned beans or with a Saml2UserDetailsService built by hand around a chosen resolver. The
 * groups attribute name is set once as a system property before all tests, so both ways read the
 * same value.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.server.security.domain.auth.infrastructure.AuthenticationFailedException;
import com.dravanix.server.security.domain.saml.config.application.LoadConfigSamlService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.FactorGrantedAuthority;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;

class Saml2LoginTest {

    private static final SpLocations SP = SpLocations.fromBaseUrl("https://sp.example.com").orElseThrow();

    private static String xml;

    @BeforeAll
    static void readSample() throws Exception {
        // A StandardEnvironment reads system properties, so this must be set before any test
        // builds one; the sample resolver takes roles only from the attribute with this name.
        System.setProperty("dravanix.saml.groups.attribute", "memberOf");
        xml = Files.readString(Path.of("src/test/resources/saml-response.xml"));
    }

    /**
     * Builds the service without Spring, so each test can choose its own resolver.
     */
    private static Saml2UserDetailsService resolvingWith(IUserContextResolver resolver) {
        return new Saml2UserDetailsService(resolver, new SAMLAttributes(),
                new LoadConfigSamlService(new StandardEnvironment()));
    }

    @Test
    void logsInWithEachGroupOnceAndTheLatestAuthnInstant() throws Exception {
        try (AnnotationConfigApplicationContext context = Saml2LoginExample.context()) {
            Saml2Authentication login = Saml2LoginExample.login(context.getBean(Saml2UserDetailsService.class), SP, xml);
            assertEquals("alice@example.org", login.getName());
            // Sorting makes the check independent of authority order: the factor authority plus
            // each group once.
            assertEquals(List.of("FACTOR_SAML_RESPONSE", "admins", "staff"),
                    login.getAuthorities().stream().map(GrantedAuthority::getAuthority).sorted().toList());
            // Expects the factor authority issued at the latest authentication instant in the
            // response.
            assertTrue(login.getAuthorities().contains(FactorGrantedAuthority.withAuthority("FACTOR_SAML_RESPONSE")
                    .issuedAt(Instant.parse("2026-12-17T09:58:00Z")).build()));
        }
    }

    @Test
    void refusesAUserThatIsNotAnAuthenticatedPrincipal() {
        // A resolver that returns a plain String yields a user that is not an
        // AuthenticatedPrincipal, which must end in SAMLException.
        assertThrows(SAMLException.class, () -> Saml2LoginExample.login(resolvingWith(context -> "alice"), SP, xml));
    }

    @Test
    void handsTheConfiguredGroupsAttributeToTheResolverAndReturnsItsResult() {
        // A null token is enough because this resolver only reads groupsAttribute, so the result
        // is the configured name itself.
        assertEquals("memberOf", resolvingWith(Saml2ProviderContext::groupsAttribute).loadUserBySAML(null));
    }

    @Test
    void failsValidationOfAResponseForAnotherServiceProvider() {
        SpLocations other = SpLocations.fromBaseUrl("https://other.example.com").orElseThrow();
        // The same response checked for another SP's entity id must fail validation, and the
        // failure message starts with the fixed prefix.
        AuthenticationFailedException failure = assertThrows(AuthenticationFailedException.class,
                () -> Saml2LoginExample.login(resolvingWith(new SampleUserContextResolver()), other, xml));
        assertTrue(failure.getMessage().startsWith("SAML Authentication Failed because of: "));
    }
}
