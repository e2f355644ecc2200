/*
 * Declares four custom permission names as string constants in a nested permission class, each
 * value beginning with the app's package name.
 */
package com.dravotro.teenmail;

public final class Manifest {
    public static final class permission {
        public static final String DELETE_MESSAGES="com.dravotro.teenmail.permission.DELETE_MESSAGES";
        public static final String READ_ATTACHMENT="com.dravotro.teenmail.permission.READ_ATTACHMENT";
        public static final String READ_MESSAGES="com.dravotro.teenmail.permission.READ_MESSAGES";
        public static final String REMOTE_CONTROL="com.dravotro.teenmail.permission.REMOTE_CONTROL";
    }
}
