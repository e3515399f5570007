/*
 * Stand-in for OpenSAML 5's AssertionValidator type, which the registry does not serve. Spring
 * Security 7 only names it and passes null.
 */
package org.opensaml.saml.saml2.assertion;

public interface AssertionValidator {
}
