/*
 * Checks that SpLocations turns a base URL into its entity id and endpoint URLs, normalizing case,
 * surrounding whitespace, the default port and a trailing slash, and that it refuses URLs it
 * cannot use.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpLocationsTest {

    @Test
    void derivesNormalizedEndpointsFromBaseUrl() {
        SpLocations sp = SpLocations.fromBaseUrl(" HTTPS://SP.Example.COM:443/ ").orElseThrow();
        assertEquals("https://sp.example.com", sp.entityId());
        assertEquals("https://sp.example.com/saml/SSO", sp.assertionConsumerService());
        assertEquals("https://sp.example.com/saml/SingleLogout", sp.singleLogoutService());

        // A non-default port stays in the endpoints but is dropped from the entity id.
        SpLocations other = SpLocations.fromBaseUrl("http://sp.example.com:8080").orElseThrow();
        assertEquals("http://sp.example.com", other.entityId());
        assertEquals("http://sp.example.com:8080/saml/SSO", other.assertionConsumerService());
    }

    @Test
    void refusesUnusableBaseUrls() {
        // A blank URL, a space in the host, an ftp scheme, a missing host and ports 0 and 65536
        // each give an empty result.
        for (String url : new String[] { " ", "https://sp example", "ftp://sp.example.com", "https:///saml",
                "https://sp.example.com:0", "https://sp.example.com:65536" }) {
            assertTrue(SpLocations.fromBaseUrl(url).isEmpty(), url);
        }
    }
}
