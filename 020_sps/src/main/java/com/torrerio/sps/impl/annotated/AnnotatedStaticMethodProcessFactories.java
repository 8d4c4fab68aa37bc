/*
 * Creates one AnnotatedStaticMethodProcessFactory for each ProcessRegistry that SPIUtils supplies,
 * once at construction; createFactories returns them as a new array, so registries appearing later
 * are not picked up.
 */
package com.torrerio.sps.impl.annotated;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.workflow.IProcessFactories;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.impl.annotated.annotation.ProcessRegistry;

import java.util.ArrayList;
import java.util.List;

public class AnnotatedStaticMethodProcessFactories implements IProcessFactories {

    /**
     * Filled only by the constructor.
     */
    private List<IProcessFactory> factories = new ArrayList<>();

    public AnnotatedStaticMethodProcessFactories() {
        initFactories();
    }

    private void initFactories() {
        SPIUtils.foreachRemaining(ProcessRegistry.class, r -> {
            AnnotatedStaticMethodProcessFactory f = new AnnotatedStaticMethodProcessFactory(r);
            factories.add(f);
        });
    }

    @Override
    public IProcessFactory[] createFactories() {
        return factories.toArray(new IProcessFactory[0]);
    }
}
