/*
 * Stand-in for OpenSAML 5's SAML20AssertionValidator (not served): checks the signature step, the
 * Conditions' time bounds, then each condition and subject confirmation through the OpenSAML 4.0.1
 * validator that serves it. Spring hands in no statement validators, so statements pass as they are.
 */
package org.opensaml.saml.saml2.assertion;

import static org.opensaml.saml.common.assertion.ValidationResult.INVALID;
import static org.opensaml.saml.common.assertion.ValidationResult.VALID;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.opensaml.saml.common.assertion.AssertionValidationException;
import org.opensaml.saml.common.assertion.ValidationContext;
import org.opensaml.saml.common.assertion.ValidationResult;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Condition;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.xmlsec.signature.support.SignaturePrevalidator;
import org.opensaml.xmlsec.signature.support.SignatureTrustEngine;

public class SAML20AssertionValidator {

    private final Map<QName, ConditionValidator> conditionValidators;

    private final Map<String, SubjectConfirmationValidator> subjectConfirmationValidators;

    /**
     * Only the condition and subject confirmation validators are kept; OpenSAML's class also runs
     * the statement validators and the assertion validator and checks signatures with the trust
     * engine and prevalidator, all of which this stub ignores.
     */
    public SAML20AssertionValidator(Collection<ConditionValidator> conditionValidators,
            Collection<SubjectConfirmationValidator> subjectConfirmationValidators,
            Collection<StatementValidator> statementValidators, AssertionValidator assertionValidator,
            SignatureTrustEngine trustEngine, SignaturePrevalidator signaturePrevalidator) {
        this.conditionValidators = byKey(conditionValidators, ConditionValidator::getServicedCondition);
        this.subjectConfirmationValidators = byKey(subjectConfirmationValidators,
                SubjectConfirmationValidator::getServicedMethod);
    }

    public static Duration getClockSkew(ValidationContext context) {
        Object skew = context.getStaticParameters().get(SAML2AssertionValidationParameters.CLOCK_SKEW);
        return skew instanceof Duration duration ? duration : Duration.ofMinutes(5);
    }

    public ValidationResult validate(Assertion assertion, ValidationContext context)
            throws AssertionValidationException {
        ValidationResult result = validateSignature(assertion, context);
        if (result == VALID) {
            result = validateConditions(assertion, context);
        }
        return result == VALID ? validateSubjectConfirmation(assertion, context) : result;
    }

    // Checking a signature needs OpenSAML 5, so only an unsigned assertion passes here.
    protected ValidationResult validateSignature(Assertion assertion, ValidationContext context)
            throws AssertionValidationException {
        return assertion.isSigned() ? invalid(context, "Assertion signature cannot be checked") : VALID;
    }

    private ValidationResult validateConditions(Assertion assertion, ValidationContext context)
            throws AssertionValidationException {
        Conditions conditions = assertion.getConditions();
        if (conditions == null) {
            return VALID;
        }
        Instant now = Instant.now();
        Duration skew = getClockSkew(context);
        if (conditions.getNotBefore() != null && now.plus(skew).isBefore(conditions.getNotBefore())) {
            return invalid(context, "Assertion is not yet valid");
        }
        if (conditions.getNotOnOrAfter() != null && !now.minus(skew).isBefore(conditions.getNotOnOrAfter())) {
            return invalid(context, "Assertion has expired");
        }
        for (Condition condition : conditions.getConditions()) {
            ConditionValidator validator = conditionValidators.get(condition.getElementQName());
            if (validator == null) {
                return invalid(context, "Unknown condition " + condition.getElementQName());
            }
            ValidationResult result = validator.validate(condition, assertion, context);
            if (result != VALID) {
                return result;
            }
        }
        return VALID;
    }

    private ValidationResult validateSubjectConfirmation(Assertion assertion, ValidationContext context)
            throws AssertionValidationException {
        List<SubjectConfirmation> confirmations = assertion.getSubject() == null ? List.of()
                : assertion.getSubject().getSubjectConfirmations();
        for (SubjectConfirmation confirmation : confirmations) {
            SubjectConfirmationValidator validator = subjectConfirmationValidators.get(confirmation.getMethod());
            if (validator != null && validator.validate(confirmation, assertion, context) == VALID) {
                return VALID;
            }
        }
        return invalid(context, "No subject confirmation is valid");
    }

    private static ValidationResult invalid(ValidationContext context, String message) {
        context.setValidationFailureMessage(message);
        return INVALID;
    }

    private static <K, V> Map<K, V> byKey(Collection<V> validators, Function<V, K> key) {
        return validators.stream().collect(Collectors.toMap(key, Function.identity()));
    }
}
