/*
 * Runs a fixed list of commands in order and passes data between them through one shared
 * RuntimeContext. Before each command runs, its public @Input fields are filled from the context
 * by key; after it runs, its non-null public @Output fields are written back under their keys. On
 * ExecuteFailedException, execute calls undo on every started command in reverse order and
 * rethrows, while executeWithouUndo only logs and stops. Each run replaces the Progress object (0
 * of 100) and advances it after each command completes. The context lives as long as the executor,
 * so values from one run stay visible to the next.
 */
package com.torrerio.iportal.web.utils.commandset.executor;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.command.Command;
import com.torrerio.iportal.web.utils.commandset.command.RuntimeContext;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.list.UnmodifiableList;
import org.slf4j.cal10n.LocLogger;

/**
 * 命令集的执行者，执行内置的命令集。该类按命令集配置的顺序执行命令，命令间的数据交互可以通过 {@link RuntimeContext}
 * 对象进行。
 */
public class CommandExecutor implements ProgressAvaliable {
	private static ResourceManager iPortalResourceManager = new ResourceManager(IPortalResource.class);
	private static final ResourceManager publisherResourceManager = new ResourceManager(PublisherResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(CommandExecutor.class, publisherResourceManager);

	private RuntimeContext runtimeContext = new DefaultCommandExecuteRunningContext();
	private Progress progress;
	private List<Command> commands;

	public CommandExecutor(List<Command> commands) {
		setCommands(commands);
		resetProgress();
	}

	private void setCommands(List<Command> commands) {
		// The command list cannot be modified through this field.
		this.commands = new UnmodifiableList<Command>(commands);
	}

	public int getCommandCount() {
		return this.commands.size();
	}

	private void resetProgress() {
		this.progress = new Progress();
	}
	/**
	 * 执行命令集。
	 * <p>
	 * 按顺序执行命令列表中的命令，并在命令出现错误时逆序撤销已执行的命令，包括当前命令。
	 * 
	 * @throws ExecuteFailedException
	 *             执行过程中出现的异常。异常中的message字段包含异常原因。
	 */
	public void execute() throws ExecuteFailedException {
		// A fresh Progress (0 of 100) on every run, advanced after each command until it reaches
		// total. A reference obtained from an earlier getProgress call still points to the old object.
		resetProgress();
		// Holds the started commands in start order; the undo loop below walks exactly these.
		List<Command> executeCommands = new LinkedList<Command>();
		try {
			for (Command command : commands) {
				// applyInputs runs before the command is added, so a missing input aborts the run
				// without undoing this command, only the earlier ones.
				applyInputs(command);
				// Added before excute so that a command failing partway through is undone too.
				executeCommands.add(command);
				command.excute();
				collectOutputs(command);
				// Multiplying before dividing keeps integer math accurate: with 3 commands,
				// current goes 33, 66, then 100, so the last step always equals total. An empty
				// command list never enters the loop, so nothing divides by zero and current stays
				// 0.
				progress.current = executeCommands.size() * progress.total / commands.size();
			}
		} catch (ExecuteFailedException e) {
			// Undo runs last to first. If an undo throws, the commands before it are not undone
			// and that exception replaces e.
			for (int i = executeCommands.size() - 1; i >= 0; i--) {
				Command successCommand = executeCommands.get(i);
				successCommand.undo();
			}
			throw e;
		}
	}

	/**
	 * 执行命令集。
	 * <p>
	 * 按顺序执行命令列表中的命令，并在命令出现错误时中止执行并记录警告日志。该方法不像{@link #execute()}那样会对已执行的命令进行撤销操作。
	 */
	public void executeWithouUndo() {
		resetProgress();
		int executedCount = 0;
		try {
			for (Command command : commands) {
				applyInputs(command);
				command.excute();
				collectOutputs(command);
				// Uses the same scaling as execute, counted after each completed command.
				progress.current = ++executedCount * progress.total / commands.size();
			}
		} catch (ExecuteFailedException e) {
			// The remaining commands are skipped, completed ones keep their effects and the caller
			// gets no exception. Progress stays below total, so Progress.isFinished returns false.
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * 将命令中带有{@link Output}注解且值不为空的公共字段写入运行上下文。
	 */
	private void collectOutputs(Command command) {
		Class<? extends Command> clazz = command.getClass();
		// getFields returns only public fields, inherited ones included, so annotated non-public
		// fields are ignored.
		Field[] fields = clazz.getFields();
		for (Field field : fields) {
			Output outputField = field.getAnnotation(Output.class);
			if (outputField != null) {
				try {
					Object object = field.get(command);
					if (object != null) {
						// Null outputs are skipped, so an earlier value under the same key stays
						// in the context.
						runtimeContext.setAttribute(outputField.value(), field.get(command));
					}
				} catch (IllegalArgumentException | IllegalAccessException e) {
					throw new ExecuteFailedException(e);
				}
			}
		}
	}

	/**
	 * 从运行上下文中为命令中带有{@link Input}注解的公共字段赋值，值不存在时抛出异常。
	 */
	private void applyInputs(Command command) throws ExecuteFailedException {
		Class<? extends Command> clazz = command.getClass();
		Field[] fields = clazz.getFields();
		for (Field field : fields) {
			Input inputField = field.getAnnotation(Input.class);
			if (inputField != null) {
				Object inputObject = runtimeContext.getAttribute(inputField.value());
				// A key that is absent or maps to null aborts the command with a localized
				// message. Fields handled earlier in this loop may already have been set.
				if (inputObject == null) {
					throw new ExecuteFailedException(iPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_INPUT_PARAMETER_NO_EXIST, new Object[0]));
				}
				try {
					field.set(command, inputObject);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					throw new ExecuteFailedException(e);
				}
			}
		}
	}

	@Override
	public Progress getProgress() {
		// Returns the object that the running loop updates in place. The next run replaces it with
		// a new one.
		return progress;
	}
}
