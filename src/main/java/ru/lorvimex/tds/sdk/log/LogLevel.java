/*
 * The severities that Logger.log accepts; each one maps to an android.util.Log priority.
 */
package ru.lorvimex.tds.sdk.log;

public enum LogLevel {
    DEBUG,
    WARNING,
    ERROR
}
