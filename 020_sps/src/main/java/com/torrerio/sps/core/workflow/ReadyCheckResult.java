/*
 * Represents the outcome of a workflow readiness check as a boolean flag, with two subclasses
 * built by static factories: a success holding only ready = true, and a failure holding ready =
 * false plus a message.
 */
package com.torrerio.sps.core.workflow;

/**
 * 工作流准备结果
 */
public class ReadyCheckResult {
    boolean ready;

    /**
     * 构造，创建准备结果
     *
     * @param isReady 准备结果状态
     */
    public ReadyCheckResult(boolean isReady) {
        this.ready = isReady;
    }


    public boolean isReady() {
        return ready;
    }


    /**
     * 准备成功
     *
     * @return 准备成功的结果对象
     */
    public static ReadyCheckResult checkSuccess() {
        // Creates a new object on each call, so results are told apart through isReady, not by
        // identity.
        return new CheckSuccess();
    }

    /**
     * 准备失败
     *
     * @param message 失败的消息
     * @return 准备失败的结果对象
     */
    public static ReadyCheckResult checkFailed(String message) {
        return new CheckFailed(message);
    }


    /**
     * 准备成功
     */
    public static class CheckSuccess extends ReadyCheckResult {
        public CheckSuccess() {
            super(true);
        }
    }

    /**
     * 准备失败
     */
    public static class CheckFailed extends ReadyCheckResult {
        /**
         * Only failures carry a message, reached by casting to CheckFailed after isReady returns
         * false; it is stored as given, null included.
         */
        String message;

        public CheckFailed(String message) {
            super(false);
            this.message = message;
        }


        public String getMessage() {
            return message;
        }
    }


}
