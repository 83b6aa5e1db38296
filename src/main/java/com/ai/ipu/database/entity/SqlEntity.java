/*
 * Builds all four statements once, at construction, from the table's name, columns and keys.
 * Callers must bind values in the matching column order themselves.
 */
package com.ai.ipu.database.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 由表的主键和列生成的语句，参数用?占位。
 * 列按<code>table.getColumns()</code>的迭代顺序，主键按<code>getPrimaryKeys()</code>的顺序：
 * insert为全部列；select、delete为主键；update为非主键列，再接主键。
 * 没有主键的表只有insert。
 */
public class SqlEntity
{
    private String insertSql;
    
    private String selectSql;
    
    private String updateSql;
    
    private String deleteSql;
    
    public SqlEntity(TableEntity table)
    {
        // columns and marks grow together, so the insert always has as many placeholders as named
        // columns.
        List<String> columns = new ArrayList<String>();
        List<String> marks = new ArrayList<String>();
        List<String> sets = new ArrayList<String>();
        for (ColumnEntity column : table.getColumns().values())
        {
            columns.add(column.getName());
            marks.add("?");
            // Key columns stay out of the set clause because the where clause binds them. For keys
            // ITEM_NO and ORDER_ID plus columns SEQ, NAME and NOTE, the update reads set SEQ = ?,
            // NAME = ?, NOTE = ? (in iteration order) where ITEM_NO = ? and ORDER_ID = ?, which is
            // five values.
            if (!column.isKey())
            {
                sets.add(column.getName() + " = ?");
            }
        }
        insertSql = "insert into " + table.getName() + " ("
                + String.join(", ", columns) + ") values ("
                + String.join(", ", marks) + ")";
        // The array must be set, because its length is read. An empty array returns right after
        // the insert, leaving the select, update and delete getters null.
        String[] primaryKeys = table.getPrimaryKeys();
        if (primaryKeys.length == 0)
        {
            return;
        }
        List<String> wheres = new ArrayList<String>();
        for (String primaryKey : primaryKeys)
        {
            wheres.add(primaryKey + " = ?");
        }
        String where = " where " + String.join(" and ", wheres);
        selectSql = "select " + String.join(", ", columns) + " from "
                + table.getName() + where;
        updateSql = "update " + table.getName() + " set "
                + String.join(", ", sets) + where;
        deleteSql = "delete from " + table.getName() + where;
    }
    
    public String getInsertSql()
    {
        return insertSql;
    }
    
    public String getSelectSql()
    {
        return selectSql;
    }
    
    public String getUpdateSql()
    {
        return updateSql;
    }
    
    public String getDeleteSql()
    {
        return deleteSql;
    }
}
