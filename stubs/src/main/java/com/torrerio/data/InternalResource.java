package com.torrerio.data;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): looks up the engine's message
 * texts. The engine's resource bundles are not in the repo, so a missing bundle or key gives the
 * key itself, with the member name in front when one is given.
 */
public class InternalResource {

    public static String loadString(String member, String key, String bundleName) {
        String text = key;
        try {
            text = ResourceBundle.getBundle(bundleName).getString(key);
        } catch (MissingResourceException e) {
            // no bundle here: the key stands for the text
        }
        return member == null || member.isEmpty() ? text : member + ": " + text;
    }
}
