/*
 * Contract for an account identifier plus a readable and writable description and email.
 */
package com.dravotro.teenmail;

public interface BaseAccount {
    String getUuid();

    String getDescription();

    void setDescription(String description);

    String getEmail();

    void setEmail(String email);
}
