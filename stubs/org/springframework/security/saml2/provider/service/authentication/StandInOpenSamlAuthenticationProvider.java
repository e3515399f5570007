/*
 * Stand-in for OpenSaml5AuthenticationProvider.authenticate around its two converters (it needs
 * OpenSAML 5, not served): parses the response with OpenSAML 4.0.1, hands each assertion to the
 * assertion validator, then the response to the response converter. No decryption or signature
 * step. In Spring's package for the package-private token constructors.
 */
package org.springframework.security.saml2.provider.service.authentication;

import java.io.StringReader;

import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Response;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.saml2.core.OpenSamlInitializationService;
import org.springframework.security.saml2.core.Saml2ResponseValidatorResult;
import org.w3c.dom.Element;

public record StandInOpenSamlAuthenticationProvider(
        Converter<OpenSaml5AuthenticationProvider.AssertionToken, Saml2ResponseValidatorResult> assertionValidator,
        Converter<OpenSaml5AuthenticationProvider.ResponseToken, Saml2Authentication> responseConverter) {

    public Saml2Authentication authenticate(Saml2AuthenticationToken token) throws Exception {
        OpenSamlInitializationService.initialize();
        Element element = XMLObjectProviderRegistrySupport.getParserPool()
                .parse(new StringReader(token.getSaml2Response())).getDocumentElement();
        Response response = (Response) XMLObjectProviderRegistrySupport.getUnmarshallerFactory()
                .getUnmarshaller(element).unmarshall(element);
        for (Assertion assertion : response.getAssertions()) {
            assertionValidator.convert(new OpenSaml5AuthenticationProvider.AssertionToken(assertion, token));
        }
        return responseConverter.convert(new OpenSaml5AuthenticationProvider.ResponseToken(response, token));
    }
}
