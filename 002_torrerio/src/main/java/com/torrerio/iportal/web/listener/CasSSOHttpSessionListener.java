/*
 * Keeps an in-memory index from a ticket string to a Shiro session, so that a ticket can later be
 * resolved back to its session. putSession fills both maps, and getSession looks up the session id
 * and then the session. sessionDestroyed drops entries when the servlet container destroys an HTTP
 * session. All three share one static lock so that the two maps change together.
 */
package com.torrerio.iportal.web.listener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;

/**
 * 
 * @ClassName: CasSSOHttpSessionListener
 * @description: 监听session的创建和销毁
 */
public class CasSSOHttpSessionListener implements HttpSessionListener{
	
	/**
	 * Keyed by the Shiro session id as a string; only entries whose id matches the container's
	 * HttpSession id can be removed by sessionDestroyed.
	 */
	private static Map<String,Session> sessionsById = new HashMap<>();

    // ticket -> session id
    private static Map<String,String> sessionIdByTicket = new HashMap<>();
    
    private static final Lock lock = new ReentrantLock();
    
    /**
     * Does nothing when the ticket is empty or the session is null; putting an existing ticket
     * again replaces its earlier session id.
     */
    public static void putSession(String st, Session session) {
        String sessionId;
        if (StringUtils.isNotEmpty(st) && session != null) {
            lock.lock();
            try {
                sessionId = session.getId().toString();
                sessionsById.put(sessionId, session);
                sessionIdByTicket.put(st, sessionId);
            } finally {
                lock.unlock();
            }
        }
    }

    public static Session getSession(String st) {
        String sessionId;
        lock.lock();
        try {
            sessionId = sessionIdByTicket.get(st);
            // Yields null both for an unknown ticket and for a ticket mapped to an empty id.
            return StringUtils.isEmpty(sessionId) ? null : sessionsById.get(sessionId);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void sessionCreated(HttpSessionEvent se) {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        HttpSession session = se.getSession();
        String sessionId = session.getId();
        if (StringUtils.isNotEmpty(sessionId)) {
            lock.lock();
            try {
                // Removing through the values view drops every ticket that points at this id,
                // since one session may be registered under several tickets.
                sessionIdByTicket.values().removeAll(Collections.singletonList(sessionId));
                sessionsById.remove(sessionId);
            } finally {
                lock.unlock();
            }
        }
    }
}
