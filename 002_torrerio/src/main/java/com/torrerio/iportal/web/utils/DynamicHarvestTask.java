/*
 * A TimerTask that runs one HarvestTool harvest each time the timer fires, reusing a single tool
 * instance.
 */
package com.torrerio.iportal.web.utils;

import java.util.TimerTask;

public class DynamicHarvestTask extends TimerTask {
	HarvestTool harvestTool = new HarvestTool();

	@Override
	public void run() {
		harvestTool.harvest();
	}
}
