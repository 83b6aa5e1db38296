/*
 * Builds table metadata entities for a named connection and caches them in DbCache.
 * takeTableEntity returns a cached entity or calls createTableEntity, which gathers primary keys
 * with DatabaseMetaData.getPrimaryKeys. It reads columns by running an empty-result query and
 * inspecting ResultSetMetaData, then adds remarks from DatabaseMetaData.getColumns and flags key
 * columns. Every step upper-cases names when the uppercase setting is "true", so names from
 * different metadata calls match as map keys. takeColumnsByDatabaseMetaData is a separate path
 * that reads columns only from getColumns and prints each row's labels to standard output.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.database.cache.DbCache;
import com.ai.ipu.database.config.IpuDatabaseConfig;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.SqlEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableManager
{
    
    /**
     * 查询表结构实例，如果此实例在缓存中已存在，则从缓存取；否则从数据库获取
     *
     * @param connName
     * @param tableName
     * @return TableEntity
     * @throws IOException
     * @throws SQLException
     */
    public static TableEntity takeTableEntity(String connName, String tableName)
            throws IOException, SQLException
    {
        // On a cache miss the entity is built from the database and handed to DbCache.put under
        // the connection name, so later calls can be served without metadata queries.
        TableEntity table = DbCache.getTable(connName, tableName);
        if (table == null)
        {
            table = createTableEntity(connName, tableName);
            DbCache.put(connName, table);
        }
        return table;
    }
    
    /**
     * 根据表名创建对应的<code>TableEntity</code>对象
     *
     * @param connName
     * @param tableName
     * @return TableEntity
     * @throws IOException
     * @throws SQLException
     */
    static TableEntity createTableEntity(String connName, String tableName)
            throws IOException, SQLException
    {
        // The SqlEntity is created last because it receives the table after its keys and columns
        // are already set.
        TableEntity table = new TableEntity(tableName);
        table.setPrimaryKeys(takePrimaryKeysByTable(connName, tableName));
        table.setColumns(takeColumnsByTable(connName, tableName));
        table.setSqlEntity(new SqlEntity(table));
        return table;
    }
    
    /**
     * 此方法依赖jdbc数据库驱动的实现，存在驱动特性差异，请谨慎使用
     *
     * @param connName
     * @param tableName
     * @return String[]
     * @throws IOException
     * @throws SQLException
     */
    static String[] takePrimaryKeysByTable(String connName, String tableName)
            throws IOException, SQLException
    {
        
        // The connection belongs to the session obtained from SqlSessionManager and is not closed
        // by this method; only the result set is.
        Connection conn = SqlSessionManager.takeSqlSession(connName)
                .getConnection();
        DatabaseMetaData dbMetaData = conn.getMetaData();
        // The table name pattern is upper-cased and searched in the connection's current catalog
        // and schema, so "order_item" is looked up as "ORDER_ITEM".
        ResultSet rs = dbMetaData.getPrimaryKeys(conn.getCatalog(),
                conn.getSchema(), tableName.toUpperCase());
        List<String> keys = new ArrayList<String>();
        while (rs.next())
        {
            // The same uppercase rule is applied to column names in the other methods, so the key
            // names returned here match the keys of the column map.
            if ("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport()))
            {
                keys.add(rs.getString(ColumnLabel.COLUMN_NAME).toUpperCase());
            }
            else
            {
                keys.add(rs.getString(ColumnLabel.COLUMN_NAME));
            }
            
        }
        rs.close();
        // A table without a primary key yields an empty array, not null.
        return keys.toArray(new String[0]);
    }
    
    /**
     * 此方法依赖jdbc数据库驱动的实现，存在驱动特性差异，请谨慎使用
     *
     * @param connName
     * @param tableName
     * @return
     * @throws IOException
     * @throws SQLException
     */
    static Map<String, ColumnEntity> takeColumnsByTable(String connName,
            String tableName) throws IOException, SQLException
    {
        
        Connection conn = SqlSessionManager.takeSqlSession(connName)
                .getConnection();
        // The name is validated first because it is concatenated directly into the SQL text below.
        checkTableName(conn.getMetaData(), tableName);
        // The condition 1=0 returns no rows, but the result set metadata still describes every
        // selected column.
        String sql = "select * from " + tableName + " where 1=0";
        PreparedStatement statement = null;
        ResultSet rs = null;
        Map<String, ColumnEntity> columns = null;
        try
        {
            statement = conn.prepareStatement(sql);
            rs = statement.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            columns = new HashMap<String, ColumnEntity>();
            // JDBC column indexes start at 1, so the loop runs from 1 to the column count
            // inclusive.
            int len = metaData.getColumnCount();
            for (int i = 1; i <= len; i++)
            {
                ColumnEntity column = new ColumnEntity();
                if ("true"
                        .equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport()))
                {
                    column.setName(metaData.getColumnName(i).toUpperCase());
                }
                else
                {
                    column.setName(metaData.getColumnName(i));
                }
                
                column.setType(metaData.getColumnType(i));
                column.setSize(metaData.getColumnDisplaySize(i));
                // Only columnNoNulls gives false; columnNullableUnknown is treated as nullable.
                column.setNullable(metaData.isNullable(i)
                        != ResultSetMetaData.columnNoNulls);
                column.setScale(metaData.getScale(i));
                column.setTypeName(metaData.getColumnTypeName(i));
                column.setClassName(metaData.getColumnClassName(i));
                column.setPrecision(metaData.getPrecision(i));
                column.setCatalog(metaData.getCatalogName(i));
                column.setSchema(metaData.getSchemaName(i));
                column.setAutoIncrement(metaData.isAutoIncrement(i));
                // Columns are keyed by their possibly upper-cased name, so two columns whose names
                // differ only in case end up as a single entry.
                columns.put(column.getName(), column);
            }
        }
        finally
        {
            // Closing happens in finally, result set before statement, so both are released even
            // if reading the metadata throws.
            if (rs != null)
            {
                rs.close();
            }
            if (statement != null)
            {
                statement.close();
            }
        }
        // Comments are added only after the map is filled, because setColumnComment looks up
        // existing entries by name.
        setColumnComment(connName, tableName, columns);
        // Primary keys are fetched again here and each one is looked up in the map; this relies on
        // key names and column names sharing the same casing rule.
        String[] primaryKeys = takePrimaryKeysByTable(connName, tableName);
        for (String primaryKey : primaryKeys)
        {
            columns.get(primaryKey).setKey(true);
        }
        return columns;
    }
    
    private static void checkTableName(DatabaseMetaData dbMetaData,
            String tableName) throws SQLException
    {
        // Null and empty names are rejected before any character check.
        if (tableName == null || tableName.isEmpty())
        {
            throw new SQLException("Invalid table name: " + tableName);
        }
        // Allowed characters are letters, digits, underscore, dot for schema-qualified names, and
        // whatever the driver reports as extra name characters; for example "app.user_01" passes,
        // while "users;x" or a name with a space fails unless the driver lists those characters.
        String extra = dbMetaData.getExtraNameCharacters();
        for (char c : tableName.toCharArray())
        {
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.'
                    && (extra == null || extra.indexOf(c) < 0))
            {
                throw new SQLException("Invalid table name: " + tableName);
            }
        }
    }
    
    private static void setColumnComment(String connName, String tableName,
            Map<String, ColumnEntity> columns) throws IOException, SQLException
    {
        Connection conn = SqlSessionManager.takeSqlSession(connName)
                .getConnection();
        DatabaseMetaData dbMetaData = conn.getMetaData();
        ResultSet rs = null;
        try
        {
            // Underscore is a single-character wildcard in metadata name patterns, so it is
            // prefixed with the driver's escape string; with escape "\" the name "user_info"
            // becomes "USER\_INFO". The column pattern "%" matches all columns.
            rs = dbMetaData.getColumns(conn.getCatalog(), conn.getSchema(),
                    tableName.toUpperCase().replace("_",
                            dbMetaData.getSearchStringEscape() + "_"),
                    "%");
            ColumnEntity column = null;
            while (rs.next())
            {
                if ("true".equalsIgnoreCase(
                        IpuDatabaseConfig.getUppercaseSupport()))
                {
                    column = columns.get(
                            rs.getString(ColumnLabel.COLUMN_NAME).toUpperCase());
                }
                else
                {
                    column = columns.get(rs.getString(ColumnLabel.COLUMN_NAME));
                }
                // Each metadata row is matched to an entry built earlier from the query metadata,
                // and its REMARKS value becomes that column's comment.
                column.setComment(rs.getString(ColumnLabel.REMARKS));
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
        }
    }
    
    /**
     * Unlike takeColumnsByTable, this path neither validates nor upper-cases the table name, runs
     * no query on the table itself, and does not mark primary key columns.
     */
    static Map<String, ColumnEntity> takeColumnsByDatabaseMetaData(
            String connName, String tableName)
            throws IOException, SQLException
    {
        Connection conn = SqlSessionManager.takeSqlSession(connName)
                .getConnection();
        DatabaseMetaData dbMetaData = conn.getMetaData();
        ResultSet rs = null;
        Map<String, ColumnEntity> columns = null;
        try
        {
            rs = dbMetaData.getColumns(conn.getCatalog(), conn.getSchema(),
                    tableName.replace("_",
                            dbMetaData.getSearchStringEscape() + "_"),
                    "%");
            columns = new HashMap<String, ColumnEntity>();
            while (rs.next())
            {
                ColumnEntity column = new ColumnEntity();
                if ("true".equalsIgnoreCase(
                        IpuDatabaseConfig.getUppercaseSupport()))
                {
                    column.setName(rs.getString(ColumnLabel.COLUMN_NAME)
                            .toUpperCase());
                }
                else
                {
                    column.setName(rs.getString(ColumnLabel.COLUMN_NAME));
                }
                column.setType(rs.getInt(ColumnLabel.DATA_TYPE));
                column.setSize(rs.getInt(ColumnLabel.COLUMN_SIZE));
                column.setScale(rs.getInt(ColumnLabel.DECIMAL_DIGITS));
                column.setNullable(rs.getInt(ColumnLabel.NULLABLE)
                        != DatabaseMetaData.columnNoNulls);
                column.setComment(rs.getString(ColumnLabel.REMARKS));
                column.setTypeName(rs.getString(ColumnLabel.TYPE_NAME));
                // Precision is taken from the NUM_PREC_RADIX label of the metadata row.
                column.setPrecision(rs.getInt(ColumnLabel.NUM_PREC_RADIX));
                column.setCatalog(rs.getString(ColumnLabel.TABLE_CAT));
                column.setSchema(rs.getString(ColumnLabel.TABLE_SCHEM));
                // Any value other than exactly "NO", including null or an empty string, marks the
                // column as auto-increment.
                column.setAutoIncrement(
                        !"NO".equals(rs.getString(ColumnLabel.IS_AUTOINCREMENT)));
                columns.put(column.getName(), column);
                // Called once per metadata row, so every column's full label set is printed to
                // standard output.
                printColumnLabel(rs);
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
        }
        return columns;
    }
    
    /**
     * Label names used to read columns from the DatabaseMetaData column and primary key result
     * sets.
     */
    private static class ColumnLabel
    {
        public static String COLUMN_NAME = "COLUMN_NAME";
        public static String DATA_TYPE = "DATA_TYPE";
        public static String COLUMN_SIZE = "COLUMN_SIZE";
        public static String NULLABLE = "NULLABLE";
        public static String DECIMAL_DIGITS = "DECIMAL_DIGITS";
        public static String REMARKS = "REMARKS";
        public static String TYPE_NAME = "TYPE_NAME";
        public static String NUM_PREC_RADIX = "NUM_PREC_RADIX";
        public static String TABLE_CAT = "TABLE_CAT";
        public static String TABLE_SCHEM = "TABLE_SCHEM";
        public static String IS_AUTOINCREMENT = "IS_AUTOINCREMENT";
    }
    
    /**
     * Labels read by printColumnLabel; NUM_PREC_RADIX is listed twice, and the second read simply
     * replaces the first in the printed map.
     */
    private static final String[] columnLabels = { "COLUMN_NAME", "DATA_TYPE",
            "COLUMN_SIZE", "NULLABLE", "DECIMAL_DIGITS", "REMARKS", "TYPE_NAME",
            "SQL_DATA_TYPE", "NUM_PREC_RADIX", "TABLE_CAT", "TABLE_SCHEM",
            "IS_AUTOINCREMENT", "BUFFER_LENGTH", "CHAR_OCTET_LENGTH",
            "COLUMN_DEF", "IS_GENERATEDCOLUMN", "IS_NULLABLE", "NUM_PREC_RADIX",
            "ORDINAL_POSITION", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
            "SOURCE_DATA_TYPE", "SQL_DATETIME_SUB", "TABLE_NAME" };
    
    /**
     * Each label is read as a string into a HashMap, which is printed through its toString, so the
     * printed order does not follow the array. A label the driver's result set lacks makes
     * getString throw SQLException.
     */
    private static void printColumnLabel(ResultSet rs) throws SQLException
    {
        Map<String, String> column = new HashMap<String, String>();
        for (String columnLabel : columnLabels)
        {
            column.put(columnLabel, rs.getString(columnLabel));
        }
        System.out.println(column);
    }
    
}
