package com.torrerio.services.cluster.api;

import com.torrerio.server.config.Config;
import java.util.Set;

public class DataDeploy {
    public void deployInstance(String arg0, String[] arg1) {
    }
    public void dispose() {
    }
    public void synchronizeConfig(Config arg0, Set<String> arg1) {
    }
    public void updateWorkspace(String arg0) {
    }
}
