/*
 * Checks that the first service's setting JSON gives a non-blank filePath for every entry other
 * than dataSource, failing the command otherwise; it changes nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;

import java.util.List;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

@Constructure(constructiveClass = DataCommandArgument.class)
public class FindImageXPathCommand extends DataCommandBase {

	protected List<PublishService> services;
	public FindImageXPathCommand(DataCommandArgument arg) {
		super(arg);
		services = arg.getPublishServiceParameter().services;
	}

	@Override
	public void excute() throws ExecuteFailedException {
		// Only services.get(0) is inspected; an empty settings object fails at once.
		JSONObject j = JSON.parseObject(services.get(0).setting);
		if (MapUtils.isEmpty(j)) {
			throw new ExecuteFailedException("no filePath found");
		}
		j.remove("dataSource");
		// Each remaining value is parsed as its own object; for example {"a":{"filePath":"x.tif"}}
		// passes, while an entry with a blank filePath fails.
		for (Object object : j.values()) {
			JSONObject tt = JSON.parseObject(object.toString());
			if (tt.containsKey("filePath") && StringUtils.isNotBlank(tt.getString("filePath"))) {
				continue;
			} else {
				throw new ExecuteFailedException("no filePath found");
			}
		}
	}

	@Override
	public void undo() {
	}

}
