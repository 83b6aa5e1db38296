/*
 * Stand-in for the maker's com.ai.ipu.basic library (not published): only the
 * members that ipu-database calls.
 */
package com.ai.ipu.basic.log;

public interface ILogger
{
    void debug(String message);
    
    void error(String message);
}
