/*
 * Caches table structures per connection name, then per table name, so one connection's lookups
 * never see another's tables.
 */
package com.ai.ipu.database.cache;

import com.ai.ipu.database.entity.TableEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按连接名缓存表结构
 */
public class DbCache
{
    private static final Map<String, Map<String, TableEntity>> tables = new ConcurrentHashMap<String, Map<String, TableEntity>>();
    
    /**
     * @return 缓存中的表结构，没有则返回null
     */
    public static TableEntity getTable(String connName, String tableName)
    {
        // A connection that has nothing cached yet yields null, just as an uncached table does.
        Map<String, TableEntity> connTables = tables.get(connName);
        return connTables == null ? null : connTables.get(tableName);
    }
    
    public static void put(String connName, TableEntity table)
    {
        // computeIfAbsent creates the inner map atomically, so concurrent first puts for one
        // connection share a single map; a second put with the same table name replaces the first
        // entry.
        tables.computeIfAbsent(connName, name -> new ConcurrentHashMap<String, TableEntity>())
                .put(table.getName(), table);
    }
}
