/*
 * Lazily builds one Spring context from DataPrepareConfig when getInstance is first called,
 * through the holder class. It then caches every StorageDataComponent bean by bean name, and hands
 * out the SD one on request.
 */
package com.torrerio.iportal.preparatorydata.manager;

import com.torrerio.iportal.preparatorydata.component.StorageDataComponent;
import com.torrerio.iportal.preparatorydata.config.DataPrepareConfig;
import com.torrerio.iportal.web.commontypes.DataSourceType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class StorageManager {

  /**
   * Static, but filled only by the single instance's constructor, keyed by Spring bean name.
   */
  private static final Map<String, StorageDataComponent> storageComponents = new HashMap<>(4);

  private StorageManager() {
    // Registering, then refreshing, is required before beans can be read from the context.
    AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
    ctx.register(DataPrepareConfig.class);
    ctx.refresh();
    storageComponents.putAll(ctx.getBeansOfType(StorageDataComponent.class));
  }

  private static class InstanceHolder {
    private static final StorageManager instance = new StorageManager();
  }

  public static StorageManager getInstance() {
    return InstanceHolder.instance;
  }

  public Optional<StorageDataComponent> getSourceBytype(DataSourceType sourceType) {
    // Only the SD type maps to a component; any other type, or a missing bean of that name, yields
    // empty.
    if (Objects.equals(DataSourceType.SD, sourceType) && null != storageComponents.get("sDStorageDataComponentImpl")) {
      return Optional.of(storageComponents.get("sDStorageDataComponentImpl"));
    }
    return Optional.empty();
  }

}
