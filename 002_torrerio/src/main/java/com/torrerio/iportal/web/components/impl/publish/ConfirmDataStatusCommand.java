/*
 * Marks the published data's check status as SUCCESS by writing into the shared PublishData, and
 * offers no undo.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = DataCommandArgument.class)
public class ConfirmDataStatusCommand extends DataCommandBase {

  private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(ConfirmDataStatusCommand.class, resourceManager);

  public ConfirmDataStatusCommand(DataCommandArgument arg) {
    super(arg);
  }

  @Override
  public void excute() {
    // dataCheckInfo must be non-null here or this throws NullPointerException;
    // DataCommandBase.initDataItemCheckInfo is the helper that creates one.
    publishData.dataCheckInfo.checkStatus = DataCheckStatus.SUCCESS;
  }

  @Override
  public void undo() {
  }

}
