/*
 * Message keys for dependency probe messages; cal10n resolves each constant's name against the
 * resource/DependencyServicesProbes bundle, declared with the zh_CN locale and UTF-8 charset.
 */
package com.torrerio.server.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 依赖服务资源文件与枚举类。
 *
 */
@BaseName("resource/DependencyServicesProbes")
@LocaleData(defaultCharset = "UTF-8", value = @Locale("zh_CN"))
public enum ProbesResource {
  DepencensyServiceConnected,
  DepencensyServiceConnectionFailed,

  DepencensyServiceConnectionRetry,

    StartDependencyCheck,
    DependencyChecked,
    DependencyCheckFailed,

    WebLicenseName,
  ClusterMasterName,
  SecurityStorageName,
  SessionStorageName,
  ServiceStorageName,

	RepositoryStorageName;
}
