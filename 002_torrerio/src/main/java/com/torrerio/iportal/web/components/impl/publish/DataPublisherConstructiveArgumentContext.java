/*
 * Holds the two arguments for one publish run, a DataCommandArgument and then a
 * ServiceCommandArgument, both built from the same publish parameters and server details. Lookups
 * walk them in that order. Callers get fresh lists, so the stored list cannot be changed from
 * outside, while the argument objects themselves are shared.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgument;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgumentContext;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.MonitorNodeInfo;

import java.util.ArrayList;
import java.util.List;

public class DataPublisherConstructiveArgumentContext implements ConstructiveArgumentContext {

  private final List<ConstructiveArgument> constructiveArguments = new ArrayList<>();

  /**
   * @deprecated 
   * 请使用
   * {@link #DataPublisherConstructiveArgumentContext(Storage, PublishServiceParameter, MonitorNodeInfo)} 替代
   */
  @Deprecated
  public DataPublisherConstructiveArgumentContext(Storage dataStorage, PublishServiceParameter parameter, String serverRoot,
                                                  String serverToken) {
    DataCommandArgument arg = new DataCommandArgument(dataStorage, parameter, serverRoot, serverToken);
    ServiceCommandArgument publishArg = new ServiceCommandArgument(parameter, serverRoot, serverToken);
    constructiveArguments.add(arg);
    constructiveArguments.add(publishArg);
  }

  public DataPublisherConstructiveArgumentContext(Storage dataStorage, PublishServiceParameter parameter, MonitorNodeInfo node) {
    DataCommandArgument arg = new DataCommandArgument(dataStorage, parameter, node);
    ServiceCommandArgument publishArg = new ServiceCommandArgument(parameter, node);
    constructiveArguments.add(arg);
    constructiveArguments.add(publishArg);
  }

  @Override
  public List<ConstructiveArgument> getConstructiveArguments() {
    // A new list on each call: adding to or removing from it leaves the context unchanged.
    return new ArrayList<ConstructiveArgument>(constructiveArguments);
  }

  @Override
  public <T extends ConstructiveArgument> T getConstructiveArgument(Class<T> constructiveArgumentClass) {
    for (ConstructiveArgument constructiveArgument : getConstructiveArguments()) {
      if (constructiveArgumentClass.isInstance(constructiveArgument)) {
        return constructiveArgumentClass.cast(constructiveArgument);
      }
    }
    return null;
  }
}
