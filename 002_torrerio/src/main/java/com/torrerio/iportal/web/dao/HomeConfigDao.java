/*
 * Declares the storage operations for IportalHomeConfig records keyed by an Integer id;
 * implementations decide what each boolean result reports.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;

public interface HomeConfigDao {

    boolean insertHomeConfig(IportalHomeConfig config);

    boolean updateHomeConfig(IportalHomeConfig config);

    boolean deleteConfig(Integer configId);

    IportalHomeConfig selectConfigById(Integer configId);

    boolean updateActive(Integer iportalHomeConfigId, Boolean active);
}
