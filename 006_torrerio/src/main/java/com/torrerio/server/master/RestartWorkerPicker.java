/*
 * Contract that turns a set of crashed worker names into a list of worker names.
 */
package com.torrerio.server.master;

import java.util.List;
import java.util.Set;

public interface RestartWorkerPicker {

    List<String> pickWorker(Set<String> crashWorkers);
}
