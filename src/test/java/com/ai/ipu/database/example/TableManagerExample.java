/*
 * Creates a table on the test connection through a raw JDBC statement on the thread's session. It
 * then fetches the table's structure through TableManager, prints the keys and each column, and
 * finally closes the thread's sessions.
 */
package com.ai.ipu.database.example;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.TableEntity;
import com.ai.ipu.database.uitl.TableManager;

import java.util.Arrays;

/**
 * 示例：在H2内存库(连接名test)建一张表，再打印TableManager取到的表结构
 */
public class TableManagerExample
{
    public static void main(String[] args) throws Exception
    {
        // Fails if IPU_EXAMPLE already exists in the database behind the test connection.
        SqlSessionManager.takeSqlSession("test").getConnection().createStatement().execute(
                "create table IPU_EXAMPLE (ID int primary key, NAME varchar(20) comment '名称')");
        TableEntity table = TableManager.takeTableEntity("test", "IPU_EXAMPLE");
        System.out.println("primary keys: " + Arrays.toString(table.getPrimaryKeys()));
        for (ColumnEntity column : table.getColumns().values())
        {
            System.out.println(column.getName() + " " + column.getTypeName() + "("
                    + column.getSize() + ") nullable=" + column.isNullable() + " key="
                    + column.isKey() + " comment=" + column.getComment());
        }
        // Returns the pooled connection; without this call the thread keeps its session open.
        SqlSessionManager.closeSqlSessions();
    }
}
