/*
 * Stand-in for OpenSAML 5's ValidationContext (not served), with what Spring Security 7 and the
 * OpenSAML 4.0.1 validators call: the parameters and a list of failure messages.
 */
package org.opensaml.saml.common.assertion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ValidationContext {

    private final Map<String, Object> staticParameters;

    private final List<String> validationFailureMessages = new ArrayList<>();

    public ValidationContext(Map<String, Object> staticParameters) {
        this.staticParameters = staticParameters;
    }

    public Map<String, Object> getStaticParameters() {
        return staticParameters;
    }

    public List<String> getValidationFailureMessages() {
        return validationFailureMessages;
    }

    public void setValidationFailureMessage(String message) {
        validationFailureMessages.add(message);
    }
}
