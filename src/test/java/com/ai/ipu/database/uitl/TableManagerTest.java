/*
 * Tests TableManager's structure lookup, caching, name checks and metadata reads, the statements
 * SqlEntity builds, and how SqlSessionManager closes sessions, against the test connection.
 * createTables runs once before the tests. It builds the tables they read, plus decoys that only a
 * loose lookup would pick up. Statements run through the session that SqlSessionManager holds for
 * the current thread.
 */
package com.ai.ipu.database.uitl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.database.config.IpuDatabaseConfig;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.SqlEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.session.SqlSession;
import org.junit.BeforeClass;
import org.junit.Test;

public class TableManagerTest
{
    @BeforeClass
    public static void createTables() throws Exception
    {
        // IPU_ORDER_ITEM brings a composite key, an auto-increment column, not-null and nullable
        // columns and a column comment; IPU_QUOTED has a quoted lower-case column name.
        SqlSessionManager.takeSqlSession("test").getConnection().createStatement().execute(
                "create table IPU_ORDER_ITEM (ORDER_ID int, ITEM_NO int, SEQ int auto_increment,"
                        + " NAME varchar(20) not null comment '名称', NOTE varchar(50),"
                        + " primary key (ORDER_ID, ITEM_NO));"
                        + " create table IPU_QUOTED (\"code\" varchar(10) primary key)");
        // 同名表在别的schema，以及表名中_可匹配的表：都不应混入IPU_ORDER_ITEM的列和主键
        SqlSessionManager.takeSqlSession("test").getConnection().createStatement().execute(
                "create schema OTHER; create table OTHER.IPU_ORDER_ITEM (ID int primary key);"
                        + " create table IPUXORDER_ITEM (EXTRA int)");
    }
    
    @Test
    public void takesTableStructureOnceThenFromCache() throws Exception
    {
        TableEntity table = TableManager.takeTableEntity("test", "IPU_ORDER_ITEM");
        // The expected order is ITEM_NO then ORDER_ID, the reverse of the order in the create
        // statement, so this checks TableManager's ordering, not the declaration.
        assertArrayEquals(new String[] { "ITEM_NO", "ORDER_ID" }, table.getPrimaryKeys());
        Map<String, ColumnEntity> columns = table.getColumns();
        assertTrue(columns.get("ITEM_NO").isKey());
        assertFalse(columns.get("NAME").isKey());
        assertEquals("CHARACTER VARYING", columns.get("NAME").getTypeName());
        assertFalse(columns.get("NAME").isNullable());
        assertTrue(columns.get("NOTE").isNullable());
        assertTrue(columns.get("SEQ").isAutoIncrement());
        assertFalse(columns.get("NOTE").isAutoIncrement());
        assertEquals("名称", columns.get("NAME").getComment());
        // assertSame demands the very object cached by the first call, not an equal rebuilt one.
        assertSame(table, TableManager.takeTableEntity("test", "IPU_ORDER_ITEM"));
    }
    
    @Test
    public void settingsComeFromOverrideAndDefault() throws Exception
    {
        assertEquals("true", IpuDatabaseConfig.getUppercaseSupport());
        assertEquals("false", IpuDatabaseConfig.getColumnCheck());
        // With the uppercase setting at true, the quoted lower-case column code is expected back
        // as CODE in both the key array and the column map.
        TableEntity table = TableManager.takeTableEntity("test", "IPU_QUOTED");
        assertArrayEquals(new String[] { "CODE" }, table.getPrimaryKeys());
        assertTrue(table.getColumns().get("CODE").isKey());
    }
    
    @Test
    public void rejectsInvalidTableNames()
    {
        // An empty name and a name carrying a statement separator must both be refused with an
        // SQLException whose message starts with Invalid table name.
        for (final String name : new String[] { "", "IPU_QUOTED;drop table IPU_QUOTED" })
        {
            SQLException e = assertThrows(SQLException.class,
                    () -> TableManager.takeTableEntity("test", name));
            assertTrue(e.getMessage().startsWith("Invalid table name"));
        }
    }
    
    @Test
    public void takesColumnsByDatabaseMetaData() throws Exception
    {
        Map<String, ColumnEntity> columns = TableManager.takeColumnsByDatabaseMetaData("test", "IPU_ORDER_ITEM");
        // Five matches IPU_ORDER_ITEM alone; a sixth would mean ID from OTHER or EXTRA from
        // IPUXORDER_ITEM leaked into the metadata read.
        assertEquals(5, columns.size());
        assertEquals("名称", columns.get("NAME").getComment());
        assertTrue(columns.get("SEQ").isAutoIncrement());
        assertFalse(columns.get("NAME").isAutoIncrement());
    }
    
    @Test
    public void sqlEntityInsertsSelectsUpdatesAndDeletesByKey() throws Exception
    {
        TableEntity table = TableManager.takeTableEntity("test", "IPU_ORDER_ITEM");
        SqlEntity sql = table.getSqlEntity();
        // The three bind lists mirror SqlEntity's order: every column for insert, keys for select
        // and delete, and non-keys followed by keys for update, e.g. SEQ, NAME, NOTE, then
        // ITEM_NO, ORDER_ID.
        List<String> all = new ArrayList<String>(table.getColumns().keySet());
        List<String> keys = Arrays.asList(table.getPrimaryKeys());
        List<String> update = new ArrayList<String>(all);
        update.removeAll(keys);
        update.addAll(keys);
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("ORDER_ID", 1);
        row.put("ITEM_NO", 2);
        // SEQ is auto_increment yet still gets a value, because the insert binds every column.
        row.put("SEQ", 3);
        row.put("NAME", "a");
        row.put("NOTE", "b");
        // An update count of 1 confirms that exactly one row went in.
        assertEquals(1, prepare(sql.getInsertSql(), all, row).executeUpdate());
        ResultSet rs = prepare(sql.getSelectSql(), keys, row).executeQuery();
        assertTrue(rs.next());
        assertEquals("b", rs.getString("NOTE"));
        // Only NOTE changes; keys 1 and 2 stay the same, so the update's where clause finds the
        // inserted row.
        row.put("NOTE", "c");
        assertEquals(1, prepare(sql.getUpdateSql(), update, row).executeUpdate());
        rs = prepare(sql.getSelectSql(), keys, row).executeQuery();
        assertTrue(rs.next());
        assertEquals("c", rs.getString("NOTE"));
        assertEquals(1, prepare(sql.getDeleteSql(), keys, row).executeUpdate());
        // An empty result shows the delete matched that same row.
        assertFalse(prepare(sql.getSelectSql(), keys, row).executeQuery().next());
    }
    
    @Test
    public void closeSqlSessionsReturnsTheConnectionToThePool() throws Exception
    {
        SqlSession session = SqlSessionManager.takeSqlSession("test");
        // Calling getConnection makes the session take a pooled connection, so the active count
        // read next includes it.
        session.getConnection();
        PooledDataSource pool = (PooledDataSource) session.getConfiguration().getEnvironment()
                .getDataSource();
        int active = pool.getPoolState().getActiveConnectionCount();
        SqlSessionManager.closeSqlSessions();
        // Closing must release exactly that one connection.
        assertEquals(active - 1, pool.getPoolState().getActiveConnectionCount());
        // A different session shows the thread's map was cleared rather than handing back the
        // closed session.
        assertNotSame(session, SqlSessionManager.takeSqlSession("test"));
    }
    
    /**
     * Binds row values to 1-based parameters in the order of names; a name absent from row binds
     * null.
     */
    private static PreparedStatement prepare(String sql, List<String> names, Map<String, Object> row)
            throws Exception
    {
        PreparedStatement statement = SqlSessionManager.takeSqlSession("test").getConnection()
                .prepareStatement(sql);
        for (int i = 0; i < names.size(); i++)
        {
            statement.setObject(i + 1, row.get(names.get(i)));
        }
        return statement;
    }
}
