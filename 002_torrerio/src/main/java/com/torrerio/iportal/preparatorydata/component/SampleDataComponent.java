/*
 * Upgrade contract: a check, needUpgrade, and an action, doUpgrade, both returning booleans.
 */
package com.torrerio.iportal.preparatorydata.component;

import com.torrerio.services.components.DataException;

public interface SampleDataComponent {

    boolean needUpgrade();

    boolean doUpgrade() throws DataException;
}
