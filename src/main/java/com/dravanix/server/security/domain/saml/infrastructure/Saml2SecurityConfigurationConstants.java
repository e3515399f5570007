/*
 * Holds the fixed SAML 2 paths, the registration id and the request parameter name shared by the
 * security setup. SpLocations appends the login processing and logout paths to the service
 * provider origin.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

public class Saml2SecurityConfigurationConstants {
    /**
     * The constant is used to declare path available for unauthenticated access. It is public because a SAML 2 login
     * request must be executed by the user.
     */
    public static final String NEW_SAML2_LOGIN_URL = "/saml2/authenticate/metadata";

    /**
     * OpenSAML Endpoints / Defaults
     */
    public static final String OLD_OPEN_SAML_LOGIN_URL = "/saml/login";
    public static final String OPEN_SAML_LOGOUT_URL = "/saml/SingleLogout";
    /**
     * Used by SpLocations as the assertion consumer service path.
     */
    public static final String OPEN_SAML_LOGIN_PROCESSING_URL = "/saml/SSO";
    /**
     * NEW_SAML2_LOGIN_URL ends with this same id, so the two must change together.
     */
    public static final String OPEN_SAML_REGISTRATION_ID = "metadata";
    public static final String SAML_FORCE_AUTHN_REQUEST_PARAM = "forceAuthn";
}
