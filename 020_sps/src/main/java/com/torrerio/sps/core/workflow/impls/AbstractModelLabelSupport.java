/*
 * Keeps an ordered list of model labels for subclasses, with at most one label per id; adding
 * skips null and duplicate ids, and removal works by instance or by id.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.workflow.IModelLabel;
import com.torrerio.sps.core.workflow.IModelLabelSupport;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModelLabelSupport implements IModelLabelSupport {

	private final List<IModelLabel> labels = new ArrayList<>();

	@Override
	public IModelLabel[] getModelLabels() {
		return labels.toArray(new IModelLabel[0]);
	}

	@Override
	public void addModelLabel(IModelLabel modelLabel) {
		// A label whose id already matches one in the list under StringUtils.stringEquals is
		// dropped, so the first label added for an id stays.
		if (modelLabel != null
				&& labels.stream().map(IModelLabel::getId).noneMatch(s -> StringUtils.stringEquals(s, modelLabel.getId()))) {
			labels.add(modelLabel);
		}
	}

	@Override
	public void removeModelLabel(IModelLabel modelLabel) {
		labels.remove(modelLabel);
	}

	@Override
	public void removeModelLabel(String id) {
		// Removes only the first label with a matching id, by handing the found instance to the
		// other overload.
		labels.stream().filter(label -> StringUtils.stringEquals(label.getId(), id)).findFirst()
				.ifPresent(this::removeModelLabel);
	}

}
