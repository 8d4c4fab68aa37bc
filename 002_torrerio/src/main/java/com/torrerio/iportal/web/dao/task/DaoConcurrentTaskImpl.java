/*
 * Runs MyBatis select statements on an executor chosen at startup and returns Futures to the
 * caller. init, run after injection, inspects the c3p0 pool behind the shared SqlSession: a
 * maximum pool size of one gives a direct executor, anything else a cached pool of named threads.
 * selectOne and selectList wrap the session call in a Callable and submit it;
 * shutDownExecutorService stops further submissions.
 */
package com.torrerio.iportal.web.dao.task;

import com.google.common.util.concurrent.MoreExecutors;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.services.util.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository("daoConcurrentTask")
@Lazy
public class DaoConcurrentTaskImpl implements DaoConcurrentTask {


    @Autowired
    public SqlSession session;

    /**
     * 异步任务
     */
    protected ExecutorService dataItemDaoTasksPool;



    @PostConstruct
    public void init() {
        // The cast assumes the session's data source is a c3p0 pool; any other type throws
        // ClassCastException here.
        ComboPooledDataSource comboPooledDataSource = (ComboPooledDataSource) (session.getConfiguration().getEnvironment().getDataSource());

        if (comboPooledDataSource.getMaxPoolSize() == 1) {
            // A direct executor runs each task inside submit, so the returned Future is already
            // complete.
            dataItemDaoTasksPool = MoreExecutors.newDirectExecutorService();
        } else {
            // Creates threads as needed and reuses idle ones.
            dataItemDaoTasksPool = Executors.newCachedThreadPool(
                    new NamedThreadFactory("asyncDataItemDaoTasksPool"));
        }
    }

    private Future<List> submitListTask(Callable<List> callable) {
        return dataItemDaoTasksPool.submit(callable);
    }

    private Future<Integer> submitIntegerTask(Callable<Integer> callable) {
        return dataItemDaoTasksPool.submit(callable);
    }

    @Override
    public void shutDownExecutorService() {
        // Already submitted tasks still finish; later submissions are rejected with
        // RejectedExecutionException.
        dataItemDaoTasksPool.shutdown();
    }

    @Override
    public Future<Integer> selectOne(String statement,Object parameter) {
        return submitIntegerTask(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // A row that is not an Integer fails the cast inside call, and the error surfaces
                // as an ExecutionException from Future.get.
                return session.selectOne(statement,parameter);
            }
        });
    }

    @Override
    public Future<List> selectList(String statement,Object parameter) {
        return submitListTask(new Callable<List>() {
            @Override
            public List call() throws Exception {
                return session.selectList(statement,parameter);
            }
        });
    }

}
