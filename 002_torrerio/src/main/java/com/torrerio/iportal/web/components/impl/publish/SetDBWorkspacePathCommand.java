/*
 * Emits the workspace path of database-workspace data as toPublishedFilePath, the same output key
 * that SearchDataCommand writes. For any other data type the output stays the empty string set in
 * the constructor.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.executor.Output;

@Constructure(constructiveClass = DataCommandArgument.class)
public class SetDBWorkspacePathCommand extends DataCommandBase {
	
	@Output("toPublishedFilePath")
	public String publishFilePath;

	public SetDBWorkspacePathCommand(DataCommandArgument arg) {
		super(arg);
		this.publishFilePath = "";
	}

	@Override
	public void excute() {
		ActionOnCondition.of(DataItem.DataItemType.DB_WORKSPACE.equals(publishData.dataType))
			.ifTrue(()->{
				this.publishFilePath = publishData.workspacePath;
			});
	}

	@Override
	public void undo() {
		// 无状态操作，不需要实现撤销
	}

}
