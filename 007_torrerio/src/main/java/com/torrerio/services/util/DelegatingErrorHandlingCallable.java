/*
 * Wraps a Callable so that whatever it throws goes to an ErrorHandler instead of the caller,
 * optionally rethrown afterwards or replaced by a fixed failure value. A static initializer looks
 * up Callable's call method by reflection once. If that works, every invocation goes through
 * ReflectInvoker, which falls back to NormalInvoker on access or argument errors; otherwise
 * NormalInvoker calls the target directly. The static invokeQuietly overloads use the same path
 * without building a wrapper. call() adds the failure-value logic and the afterCall hook for
 * subclasses.
 */
package com.torrerio.services.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * <p>方便生命周期扩展的一种方案,提供线程执行统一的错误处理机制
 * 
 * 优先通过反射调用 call 方法，取不到该方法时直接调用.
 * 
 */
public class DelegatingErrorHandlingCallable<T> implements Callable<T> {

    public interface ErrorHandler {
        public void handleError(Throwable e);
    }

    private final Callable<T> delegate;
    private final ErrorHandler errorHandler;
    /**
     * Always false when a failure result is given, since that constructor forces it.
     */
    private boolean rethrowException = false;
    /**
     * Null here means no substitute, so passing null to the failure-result constructor behaves
     * like the two-argument one.
     */
    private T failedResult = null;

    private static abstract class CallMethodInvoker {
        abstract <T> T invoke(Callable<T> target, ErrorHandler errorHandler, boolean rethrowException);
    }

    private static class ReflectInvoker extends CallMethodInvoker {
        /**
         * Shared, stateless fallback used when the reflective call itself fails, as opposed to the
         * target failing.
         */
        private static CallMethodInvoker fallbackInvoker = new NormalInvoker();
        private Method callMethod;

        ReflectInvoker(Method method) {
            this.callMethod = method;
        }

        @Override
        <T> T invoke(Callable<T> target, ErrorHandler errorHandler, boolean rethrowException) {
            try {
                // Invoking the interface's method dispatches to the target's own call
                // implementation.
                return (T) this.callMethod.invoke(target);
            } catch (IllegalArgumentException e) {
                return fallbackInvoker.invoke(target, errorHandler, rethrowException);
            } catch (IllegalAccessException e) {
                return fallbackInvoker.invoke(target, errorHandler, rethrowException);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                errorHandler.handleError(t);
                if (rethrowException && t != null) {
                    rethrow(t);
                }
                // Without rethrow the caller gets null; any failure result is applied later by
                // call().
                return null;
            }
        }
    }

    private static class NormalInvoker extends CallMethodInvoker {
        <T> T invoke(Callable<T> target, ErrorHandler errorHandler, boolean rethrowException) {
            T result = null;
            try {
                result = target.call();
            } catch (Exception e) {
                errorHandler.handleError(e);
                if (rethrowException && e != null) {
                    rethrow(e);
                }
            }
            return result;
        }
    }

    private static final CallMethodInvoker invoker;

    static {
        CallMethodInvoker ret = null;
        Method callMethod = null;
        // 尝试通过反射的方法调用call方法
        // 如果有异常，构造的invoker是NormalInvoker
        try {
            // Callable declares the single method call, so the loop stops at its first match.
            Method[] methods = Callable.class.getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().equals("call")) {
                    // If setAccessible throws a SecurityException, callMethod is still null, and
                    // the catch below leads to NormalInvoker.
                    m.setAccessible(true);
                    callMethod = m;
                    break;
                }
            }
        } catch (RuntimeException e) {
        }

        if (callMethod != null) {
            ret = new ReflectInvoker(callMethod);
        } else {
            ret = new NormalInvoker();
        }
        invoker = ret;
    }

    /**
     * <p>执行代理对象，异常交给 errorHandler 处理，不再抛出
     * 
     * @param delegate 待执行的代理运行对象
     * @param errorHandler 异常处理器
     */
    public DelegatingErrorHandlingCallable(Callable<T> delegate, ErrorHandler errorHandler) {
        this(delegate, errorHandler, false);
    }

    /**
     * <p>执行代理对象，异常交给 errorHandler 处理
     * 
     * @param delegate 待执行的代理运行对象
     * @param errorHandler 异常处理器
     * @param rethrowException true,如果在执行时抛出异常或错误，继续抛出；false,则不抛出
     */
    public DelegatingErrorHandlingCallable(Callable<T> delegate, ErrorHandler errorHandler, boolean rethrowException) {
        this.delegate = delegate;
        this.errorHandler = errorHandler;
        this.rethrowException = rethrowException;
    }

    /**
     * <p>执行代理对象，异常交给 errorHandler 处理，不再抛出
     * 
     * @param delegate 待执行的代理运行对象
     * @param errorHandler 异常处理器
     * @param failedResult 异常情况下替代的返回值
     */
    public DelegatingErrorHandlingCallable(Callable<T> delegate, ErrorHandler errorHandler, T failedResult) {
        this.delegate = delegate;
        this.errorHandler = errorHandler;
        this.rethrowException = false;
        this.failedResult = failedResult;
    }

    /**
     * 未设置失败结果时直接执行代理对象；
     * 否则记录执行中是否发生异常，发生异常时返回给定的失败结果
     */
    @Override
    public T call() {
        try {
            // Without a failure value, the delegate's result is returned as is, or null when an
            // error was swallowed.
            if (failedResult == null) {
                return invokeQuietly(delegate, errorHandler, rethrowException);
            } else {
                RecordIfExceptionOccursWrapper wrapper = new RecordIfExceptionOccursWrapper(errorHandler);
                T result = invokeQuietly(delegate, wrapper, rethrowException);
                // The wrapper stands in as error handler, and its recorded flag, not the returned
                // value, picks the result. A delegate that returns null without error therefore
                // still yields null.
                return wrapper.getErrorOccurred() ? failedResult : result;
            }
        } finally {
            // Runs on every exit, including when an exception is rethrown.
            afterCall();
        }
    }

    protected void afterCall() {
        // nothing to do
    }

    public static <T> T invokeQuietly(Callable<T> opr, ErrorHandler errorHandler, boolean rethrowException) {
        return invoker.invoke(opr, errorHandler, rethrowException);
    }

    /**
     * <p>非重新抛出异常的
     * 
     * @param opr 待运行的代理对象
     * @param errorHandler 异常处理器
     *
     * @return 运行结果，如果有异常，返回null
     */
    public static <T> T invokeQuietly(Callable<T> opr, ErrorHandler errorHandler) {
        return invokeQuietly(opr, errorHandler, false);
    }

    /**
     * 
     * <p>此方法等同于
     * {@code invokeQuietly((Callable<T>) opr, NullErrorHandler.INSTANCE, false)}
     */
    public static <T> T invokeQuietly(Callable<T> opr) {
        return invokeQuietly(opr, NullErrorHandler.INSTANCE, false);
    }

    /**
     * 
     * <p>此方法等同于
     * {@code invokeQuietly((Callable<T>) opr, NullErrorHandler.INSTANCE, rethrowException)}
     */
    public static <T> T invokeQuietly(Callable<T> opr, boolean rethrowException) {
        return invokeQuietly(opr, NullErrorHandler.INSTANCE, rethrowException);
    }

    /**
     * Unchecked throwables pass through unchanged. A checked one, say an IOException from call(),
     * is wrapped in IllegalStateException with the original as cause.
     */
    private static void rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        } else if (t instanceof Error) {
            throw (Error) t;
        } else {
            throw new IllegalStateException(t);
        }
    }

}
