/*
 * Reads SAML settings from Spring's Environment, so an application property or a system property
 * sets them. An unset key gives null.
 */
package com.dravanix.server.security.domain.saml.config.application;

import lombok.RequiredArgsConstructor;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LoadConfigSamlService {

    private final Environment environment;

    public String loadValueString(String key) {
        return environment.getProperty(key);
    }
}
