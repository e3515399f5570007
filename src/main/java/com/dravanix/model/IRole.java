/*
 * A role of an application user. Its name becomes a granted authority when a SAML login succeeds.
 */
package com.dravanix.model;

public interface IRole {
    String getName();
}
