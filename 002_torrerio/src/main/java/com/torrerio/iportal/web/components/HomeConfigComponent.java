/*
 * Declares how home page configurations are saved, published, previewed and deleted; preview
 * configs are saved by config id but deleted by Language rather than by id.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;
import com.torrerio.iportal.web.commontypes.Language;

public interface HomeConfigComponent {

    boolean addOrUpdateConfig(IportalHomeConfig iportalHomeConfig);

    boolean deleteConfig(Integer id);

    IportalHomeConfig getConfigById(Integer id);

    boolean publish(IportalHomeConfig iportalHomeConfig);

    boolean preview(IportalHomeConfig iportalHomeConfig);

    boolean savePreviewConfig(Integer id);

    boolean deletePreviewConfig(Language language);
}
