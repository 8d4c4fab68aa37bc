/*
 * Lets callers run named queries asynchronously, receiving Futures, and shut down the executor
 * behind them.
 */
package com.torrerio.iportal.web.dao.task;

import java.util.List;
import java.util.concurrent.Future;

public interface DaoConcurrentTask {

    public void shutDownExecutorService();

    Future<Integer> selectOne(String name,Object params);

    Future<List> selectList(String name, Object params);


}
