/*
 * The caller's IUserContextResolver: the user is named by the Subject's NameID and has one role per
 * value of the attribute that the context's groupsAttribute names.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.model.IRole;
import com.dravanix.model.IUser;

import java.util.List;

import org.opensaml.saml.saml2.core.Assertion;
import org.springframework.security.core.AuthenticatedPrincipal;

public class SampleUserContextResolver implements IUserContextResolver {

    record SampleUser(String getName, List<IRole> getRoles) implements IUser<IRole>, AuthenticatedPrincipal {
    }

    @Override
    public Object resolve(Saml2ProviderContext context) {
        Assertion assertion = context.responseToken().getResponse().getAssertions().get(0);
        List<IRole> roles = assertion.getAttributeStatements().stream()
                .flatMap(statement -> statement.getAttributes().stream())
                .filter(attribute -> attribute.getName().equals(context.groupsAttribute()))
                .flatMap(attribute -> attribute.getAttributeValues().stream())
                .map(value -> value.getDOM().getTextContent())
                .map(name -> (IRole) () -> name)
                .toList();
        return new SampleUser(assertion.getSubject().getNameID().getValue(), roles);
    }
}
