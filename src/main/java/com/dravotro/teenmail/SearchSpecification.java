package com.dravotro.teenmail;

import com.dravotro.teenmail.mail.Flag;

/**
 * Simple interface for describing different search specifications
 */
public interface SearchSpecification {
    String[] getAccountUuids();

    String[] getFolderNames();

    /**
     * Required and forbidden flags are separate, so one specification can demand some flags and
     * exclude others.
     */
    Flag[] getRequiredFlags();

    Flag[] getForbiddenFlags();

    String getQuery();

    boolean isIntegrate();
}
