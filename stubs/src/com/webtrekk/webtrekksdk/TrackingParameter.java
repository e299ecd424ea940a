// Stand-in for the Webtrekk (Mapp Intelligence) SDK's TrackingParameter (not served by the registry): the values
// of one request, plain ones by parameter and indexed ones by parameter and index.
package com.webtrekk.webtrekksdk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class TrackingParameter {
    public enum Parameter { PAGE, SESSION, PAGE_CAT, CUSTOMER_ID, INTERN_SEARCH, ACTION_NAME, ACTION }

    public final Map<Parameter, String> values = new EnumMap<>(Parameter.class);
    public final Map<Parameter, Map<String, String>> indexedValues = new EnumMap<>(Parameter.class);

    public TrackingParameter add(Parameter parameter, String value) {
        values.put(parameter, value);
        return this;
    }

    public TrackingParameter add(Parameter parameter, String index, String value) {
        Map<String, String> byIndex = indexedValues.get(parameter);
        if (byIndex == null) indexedValues.put(parameter, byIndex = new HashMap<>());
        byIndex.put(index, value);
        return this;
    }
}
