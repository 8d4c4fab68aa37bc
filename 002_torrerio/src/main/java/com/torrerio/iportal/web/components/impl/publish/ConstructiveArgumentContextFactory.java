/*
 * Builds argument contexts for a publish run and hands the configured remote messenger to every
 * argument in them, so commands built from those arguments can fetch it with getComponent. The
 * messenger must be set before a context is created; contexts made while it is null get no
 * messenger.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgument;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.MonitorNodeInfo;

public class ConstructiveArgumentContextFactory {

  private RemoteIserverMessenger messenger;

  public void setRemoteIserverMessenger(RemoteIserverMessenger messenger){
    this.messenger = messenger;
  }

  /**
   * @deprecated 
   * 可使用
   * {@link #newDataPublisherConstructiveArgumentContext(Storage, PublishServiceParameter, MonitorNodeInfo)}
   */
  @Deprecated
	public DataPublisherConstructiveArgumentContext newDataPublisherConstructiveArgumentContext(Storage storage,
	    PublishServiceParameter publisherParam, String serverRoot, String serverToken) {
    return attachComponents(new DataPublisherConstructiveArgumentContext(storage, publisherParam, serverRoot, serverToken));
	}
	
	public DataPublisherConstructiveArgumentContext newDataPublisherConstructiveArgumentContext(Storage storage,
      PublishServiceParameter publisherParam, MonitorNodeInfo node){
    return attachComponents(new DataPublisherConstructiveArgumentContext(storage, publisherParam, node));
  }

  /**
   * This works because getConstructiveArguments returns a new list holding the same argument
   * objects, so addComponent reaches the arguments the context keeps.
   */
  private DataPublisherConstructiveArgumentContext attachComponents(DataPublisherConstructiveArgumentContext context){
    if(messenger!=null){
      for (ConstructiveArgument arg : context.getConstructiveArguments()) {
        arg.addComponent(messenger);
      }
    }
    return context;
  }

}
