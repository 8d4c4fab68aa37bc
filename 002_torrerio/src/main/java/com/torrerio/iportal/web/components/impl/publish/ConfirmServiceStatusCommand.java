/*
 * Sets the check status to SUCCESS for each published service whose check info isCheckStatusFailed
 * does not report as failed; unpublished or failed services keep their status.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class ConfirmServiceStatusCommand extends ServiceCommandBase {

  public ConfirmServiceStatusCommand(ServiceCommandArgument arg) {
    super(arg);
  }

  @Override
  public void excute() {
    for (PublishService ps : services) {
      // Failed statuses are never overwritten here, so an earlier failure survives this step.
      if (ps.published && !isCheckStatusFailed(ps.serviceCheckInfo)) {
        ps.serviceCheckInfo.checkStatus = DataCheckStatus.SUCCESS;
      }
    }
  }

  @Override
  public void undo() {
  }

}
