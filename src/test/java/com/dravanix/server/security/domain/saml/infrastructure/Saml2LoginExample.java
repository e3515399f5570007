/*
 * Logs in with a SAML response file as a Spring security setup would, and prints the SP URLs, then
 * the user and its authorities, or one line on failure. Arguments: SP base URL, response file.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.opensaml.saml.common.xml.SAMLConstants;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticationToken;
import org.springframework.security.saml2.provider.service.authentication.StandInOpenSamlAuthenticationProvider;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;
import org.xml.sax.InputSource;

/**
 * Runs the login steps from the command line; main exits with status 1 on an unusable base URL or
 * a failed login, and Saml2LoginTest reuses context and login.
 */
public class Saml2LoginExample {

    public static void main(String[] args) throws Exception {
        // fromBaseUrl gives an empty Optional for a URL it cannot use, such as a blank one, an ftp
        // one or one with port 0 or 65536.
        SpLocations sp = SpLocations.fromBaseUrl(args[0]).orElse(null);
        if (sp == null) {
            System.out.println("Not a usable SP base URL: " + args[0]);
            System.exit(1);
        }
        System.out.printf("Entity id: %s%nAssertion consumer: %s%nLogout: %s%n", sp.entityId(),
                sp.assertionConsumerService(), sp.singleLogoutService());
        // The try closes the context before the catch runs; AuthenticationException covers a
        // failed validation and SAMLException a resolved user that is not an
        // AuthenticatedPrincipal.
        try (AnnotationConfigApplicationContext context = context()) {
            Saml2Authentication authentication = login(context.getBean(Saml2UserDetailsService.class), sp,
                    Files.readString(Path.of(args[1])));
            System.out.printf("User: %s%nAuthorities: %s%n", authentication.getName(),
                    authentication.getAuthorities());
        } catch (AuthenticationException | SAMLException ex) {
            System.out.println(ex.getMessage());
            System.exit(1);
        }
    }

    /**
     * The resolver is registered before scan and refresh, because refresh creates the scanned
     * Saml2UserDetailsService, which needs an IUserContextResolver bean.
     */
    static AnnotationConfigApplicationContext context() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(IUserContextResolver.class, SampleUserContextResolver::new);
        context.scan("com.dravanix.server.security");
        context.refresh();
        return context;
    }

    static Saml2Authentication login(Saml2UserDetailsService service, SpLocations sp, String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // getElementsByTagNameNS matches the SAML 2.0 Issuer only on a namespace-aware parse; the
        // first Issuer in document order is taken, and a response with none fails at item(0) with
        // a NullPointerException.
        factory.setNamespaceAware(true);
        String issuer = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getElementsByTagNameNS(SAMLConstants.SAML20_NS, "Issuer").item(0).getTextContent();
        // The SP side comes from sp, so a response meant for another entity id fails validation.
        RelyingPartyRegistration registration = RelyingPartyRegistration
                .withRegistrationId(Saml2SecurityConfigurationConstants.OPEN_SAML_REGISTRATION_ID)
                .entityId(sp.entityId())
                .assertionConsumerServiceLocation(sp.assertionConsumerService())
                .assertingPartyMetadata(party -> party.entityId(issuer).singleSignOnServiceLocation(issuer))
                .build();
        // Each assertion goes through Saml2ResponseValidatorResultConverter before
        // Saml2ResponseAuthenticationConverter asks the service for the user.
        return new StandInOpenSamlAuthenticationProvider(new Saml2ResponseValidatorResultConverter(),
                new Saml2ResponseAuthenticationConverter(service))
                .authenticate(new Saml2AuthenticationToken(registration, xml));
    }
}
