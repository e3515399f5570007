/*
 * Wraps OpenSAML's default assertion validator so that any validation error aborts the login with
 * AuthenticationFailedException, instead of being returned inside the result. The error
 * descriptions are joined, logged at warn level and put into the exception message. A null result
 * from the default validator is passed through unchanged.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.server.security.domain.auth.infrastructure.AuthenticationFailedException;

import java.util.Collection;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.saml2.core.Saml2Error;
import org.springframework.security.saml2.core.Saml2ResponseValidatorResult;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml5AuthenticationProvider;

@Log4j2
public class Saml2ResponseValidatorResultConverter implements
        Converter<OpenSaml5AuthenticationProvider.AssertionToken, Saml2ResponseValidatorResult> {
    /**
     * Built once per converter instance and reused for every assertion.
     */
    private final Converter<OpenSaml5AuthenticationProvider.AssertionToken, Saml2ResponseValidatorResult> defaultAssertionValidator = OpenSaml5AuthenticationProvider.AssertionValidator
            .withDefaults();

    @Override
    public Saml2ResponseValidatorResult convert(
            @NonNull OpenSaml5AuthenticationProvider.AssertionToken assertionToken) {

        Saml2ResponseValidatorResult validatorResult = defaultAssertionValidator.convert(assertionToken);
        if (validatorResult == null) {
            return null;
        }
        Collection<Saml2Error> errors = validatorResult.getErrors();

        // The join runs before the emptiness check, so an error-free result yields an empty string
        // that is never used. For example, errors "a" and "b" give "a; b".
        String descriptions = errors.stream().map(Saml2Error::getDescription).collect(
                Collectors.joining("; "));
        if (!errors.isEmpty()) {
            String message = "SAML Authentication Failed because of: " + descriptions;
            log.warn(message);
            throw new AuthenticationFailedException(message);
        }

        // Only reached when the result holds no errors.
        return validatorResult;
    }
}
