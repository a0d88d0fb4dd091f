package it.nbf.applibrary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the app keeps to show the card without a connection, stored in the "offline_data" file
 * one "key=value" line each. parseLine reads back one line that serialize wrote.
 */
public class OfflineData {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void parseLine(String line) {
        int split = line.indexOf('=');
        if (split > 0)
            values.put(line.substring(0, split), line.substring(split + 1));
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * "" for a key that was never stored.
     */
    public String get(String key) {
        return values.containsKey(key) ? values.get(key) : "";
    }

    public String serialize() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet())
            text.append(text.length() > 0 ? "\n" : "").append(value.getKey()).append('=').append(value.getValue().replace("\n", " "));
        return text.toString();
    }
}
