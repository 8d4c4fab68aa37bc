/*
 * Records an execution environment as text. setEnvironment keeps the environment object and copies
 * its getEnvironmentStr text, which is what gets written. readContent restores only that text, so
 * an instance filled from stored history has a null environment object.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.sps.core.history.AbstractHistoryContent;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.core.workflow.ISimpleEnvironment;

/*******************************************************************************
 * 执行环境
 ******************************************************************************/
public class EnvironmentContent extends AbstractHistoryContent {

    public static final String TAG = "environment";

    private String environmentStr;

    private ISimpleEnvironment environment;


    public EnvironmentContent() {
    }

    public EnvironmentContent(ISimpleEnvironment environment) {
        this.setEnvironment(environment);
    }

    @Override
    public String internalContentToString() {
        return this.environmentStr;
    }

    @Override
    public void readContent(String contentStr) {
        this.environmentStr = contentStr;
    }

    public IEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(ISimpleEnvironment environment) {
        this.environment = environment;
        // A null environment throws NullPointerException here, including when passed to the
        // constructor.
        this.environmentStr = environment.getEnvironmentStr();
    }
}
