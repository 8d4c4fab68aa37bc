/*
 * Declares a read of LocaleMessage entries for an override directory and locale, and an update
 * that applies one message to a list of locales.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.LocaleMessage;

import java.util.List;

public interface LocalesComponent {
    List<LocaleMessage> getLocaleMessages(String overrideDir, String locale);

    boolean updateLocaleMessage(LocaleMessage localeMessage, List<String> locales);
}
