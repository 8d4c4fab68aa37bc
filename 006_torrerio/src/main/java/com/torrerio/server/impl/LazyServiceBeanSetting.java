/*
 * Ties a bean to an add callback and a remove callback so that the bean is registered at most once
 * at a time. This is a small state machine held in the activator and deactivator fields. At first,
 * active() runs the adder and deactive() does nothing; after an add the roles swap, so repeated
 * calls in the same direction do nothing. dispose() deactivates first, then makes any later call
 * in either direction throw IllegalStateException.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.Named;

/**
 * 由懒加载的 ServiceInstance 和对应的 ServiceBean 关联管理类<br />
 *
 * @param <T> the service bean type.
 */
public class LazyServiceBeanSetting<T extends Named> {

    private T bean;
    private Add<T> adder;
    private Remove remover;

    private Runnable deactivator;
    private Runnable activator;

    public LazyServiceBeanSetting(T bean, Add<T> adder, Remove remover) {
        this.bean = bean;
        this.adder = adder;
        this.remover = remover;
        this.deactivator = NO_OP;
        this.activator = this::doAdd;
    }

    synchronized void dispose() {
        deactivator.run();
        deactivator = this::throwRemoved;
        activator = this::throwRemoved;
    }

    private void throwRemoved() {
        throw new IllegalStateException("removed. no more invocations expected.");
    }

    public T get() {
        return bean;
    }

    public synchronized void deactive() {
        this.deactivator.run();
    }

    private synchronized void doRemove() {
        remover.execute(bean.name);
        this.deactivator = NO_OP;
        this.activator = this::doAdd;
    }

    public synchronized void active() {
        this.activator.run();
    }

    private synchronized void doAdd() {
        adder.execute(bean);
        this.activator = NO_OP;
        this.deactivator = this::doRemove;
    }

    @FunctionalInterface
    public interface Add<T extends Named> {
        void execute(T bean);
    }

    @FunctionalInterface
    public interface Remove {
        void execute(String beanName);
    }

    /**
     * One shared instance with a null bean and null callbacks; every transition is overridden to
     * do nothing, and get() throws, so callers must not read a bean from it.
     */
    private static final LazyServiceBeanSetting<Named> EMPTY = new LazyServiceBeanSetting<Named>(null, null, null) {

        @Override
        public Named get() {
            throw new UnsupportedOperationException();
        }

        @Override
        synchronized void dispose() {
        }

        @Override
        public synchronized void active() {
        }

        @Override
        public synchronized void deactive() {
        }
    };

    public static <T extends Named> LazyServiceBeanSetting<T> empty() {
        //noinspection unchecked
        return (LazyServiceBeanSetting<T>) EMPTY;
    }

    private static final Runnable NO_OP = new Runnable() {
        @Override
        public void run() {
        }

    };
}
