package com.allebex.tempo_utility_II.sql.downloading;

/**
 * Indicates whether the download was successful
 * If it was not, the reason why
 */
public enum DownloadState
{
    /**
     * SUCCESS alone means the log arrived; other values name the failure cause.
     */
    SUCCESS,
    FAILURE_NOT_DEFINED,
    FAILURE_DISCONNECT
}
