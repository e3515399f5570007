/*
 * Derives service provider endpoint URLs from a configured base URL. fromBaseUrl validates and
 * parses the URL, and the canonical constructor normalizes it. Scheme and host are lowercased and
 * a default port is dropped, so origins compare equal however the URL was written. The entity id
 * is scheme plus host only, the origin adds any non-default port, and the consumer and logout URLs
 * append fixed paths to the origin.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Optional;

import org.springframework.util.StringUtils;

/**
 * Service provider endpoint locations derived from a base URL.
 */
public record SpLocations(String scheme, String host, int port) {

    public SpLocations(String scheme, String host, int port) {
        String normalizedScheme = scheme.toLowerCase(Locale.ROOT);
        String normalizedHost = host.toLowerCase(Locale.ROOT);
        // The default port is chosen from the normalized scheme, and every non-https scheme counts
        // as 80. For example, ("https", host, 443) stores -1, while ("http", host, 8080) keeps
        // 8080.
        int normalizedPort = port == defaultPort(normalizedScheme) ? -1 : port;
        this.scheme = normalizedScheme;
        this.host = normalizedHost;
        this.port = normalizedPort;
    }

    /**
     * Returns empty for blank or unparsable input, a scheme other than http or https, a missing
     * host, or a port outside 1 to 65535. Input is trimmed before parsing.
     */
    public static Optional<SpLocations> fromBaseUrl(String baseUrl) {
        if (!StringUtils.hasText(baseUrl)) {
            return Optional.empty();
        }

        URI parsed;
        try {
            parsed = new URI(baseUrl.trim());
        } catch (URISyntaxException ignored) {
            return Optional.empty();
        }

        String scheme = parsed.getScheme() == null ? null : parsed.getScheme().toLowerCase(Locale.ROOT);
        boolean validScheme = "https".equals(scheme) || "http".equals(scheme);
        // URI reports -1 when the URL gives no port.
        boolean validPort = parsed.getPort() == -1 || (parsed.getPort() >= 1 && parsed.getPort() <= 65535);
        if (!validScheme || !StringUtils.hasText(parsed.getHost()) || !validPort) {
            return Optional.empty();
        }

        return Optional.of(new SpLocations(scheme, parsed.getHost(), parsed.getPort()));
    }

    public String entityId() {
        // Leaves out the port even when it is non-default, unlike origin.
        return scheme + "://" + host;
    }

    public String origin() {
        return port == -1 ? entityId() : entityId() + ':' + port;
    }

    public String assertionConsumerService() {
        return origin() + Saml2SecurityConfigurationConstants.OPEN_SAML_LOGIN_PROCESSING_URL;
    }

    public String singleLogoutService() {
        return origin() + Saml2SecurityConfigurationConstants.OPEN_SAML_LOGOUT_URL;
    }

    private static int defaultPort(String scheme) {
        return "https".equals(scheme) ? 443 : 80;
    }
}
