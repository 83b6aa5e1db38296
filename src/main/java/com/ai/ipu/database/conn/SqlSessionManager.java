/*
 * Hands out MyBatis SqlSessions by connection name. Each environment's factory is built from the
 * classpath configuration on first use and reused afterwards. Sessions are held per thread, so
 * repeated takeSqlSession calls on one thread return the same session. closeSqlSessions closes
 * them all and clears the thread's map, after which the next call opens a fresh one.
 */
package com.ai.ipu.database.conn;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 取MyBatis的SqlSession：连接名为classpath下ipu-mybatis-config.xml中environment的id，
 * 每个连接名的SqlSessionFactory只建一次，每个线程每个连接名只开一个SqlSession，
 * 线程用完后由closeSqlSessions关闭
 */
public class SqlSessionManager
{
    static final String MYBATIS_CONFIG = "ipu-mybatis-config.xml";
    
    /**
     * A plain HashMap, kept consistent only because takeSqlSessionFactory is synchronized; any
     * other access to it needs the same lock.
     */
    private static final Map<String, SqlSessionFactory> factories = new HashMap<String, SqlSessionFactory>();
    
    private static final ThreadLocal<Map<String, SqlSession>> sessions = ThreadLocal
            .withInitial(HashMap<String, SqlSession>::new);
    
    public static SqlSession takeSqlSession(String connName) throws IOException
    {
        Map<String, SqlSession> threadSessions = sessions.get();
        SqlSession session = threadSessions.get(connName);
        // The session opened here is shared by every later caller on this thread with the same
        // name, so a commit or rollback on it affects all of them.
        if (session == null)
        {
            session = takeSqlSessionFactory(connName).openSession();
            threadSessions.put(connName, session);
        }
        return session;
    }
    
    /**
     * 关闭并移除当前线程的所有SqlSession，连接还回连接池
     */
    public static void closeSqlSessions()
    {
        for (SqlSession session : sessions.get().values())
        {
            session.close();
        }
        // Dropping the thread's map is what stops a later takeSqlSession from returning one of the
        // sessions just closed.
        sessions.remove();
    }
    
    private static synchronized SqlSessionFactory takeSqlSessionFactory(
            String connName) throws IOException
    {
        SqlSessionFactory factory = factories.get(connName);
        if (factory == null)
        {
            // build关闭reader
            factory = new SqlSessionFactoryBuilder().build(
                    Resources.getResourceAsReader(MYBATIS_CONFIG), connName);
            factories.put(connName, factory);
        }
        return factory;
    }
}
