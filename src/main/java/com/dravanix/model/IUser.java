/*
 * An application user with its roles. Saml2ResponseAuthenticationConverter maps the role names of
 * such a user to authorities.
 */
package com.dravanix.model;

import java.util.Collection;

public interface IUser<R extends IRole> {
    Collection<R> getRoles();
}
