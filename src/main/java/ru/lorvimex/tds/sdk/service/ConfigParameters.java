/*
 * Stores parameters as a map of groups, each holding a map of names to values.
 */
package ru.lorvimex.tds.sdk.service;

import java.util.HashMap;
import java.util.Map;


public class ConfigParameters implements q3.ConfigParameters {
    /** Values by group, then by name. */
    public final Map<String, Map<String, String>> params = new HashMap<>();

    @Override
    public void addParam(final String group, final String paramName, final String paramValue) {
        // The first parameter in a group creates that group's map. Adding the same name again
        // replaces its value, so "common"/"locale"="ru" followed by "common"/"sdkAppId"="app-1"
        // leaves one group with two entries.
        Map<String, String> groupParams = params.get(group);
        if (groupParams == null) {
            groupParams = new HashMap<>();
            params.put(group, groupParams);
        }
        groupParams.put(paramName, paramValue);
    }
}
