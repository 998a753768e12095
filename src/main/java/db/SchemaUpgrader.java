/*
 * Brings an embedded database's schema version up to date before the database is used. The current
 * version is the number of registered upgrade steps. checkVersion stamps a new database with that
 * number, or runs each missing step in order on an existing one. It rewrites the stored version
 * after every step, so an interrupted run resumes from the last finished step.
 */
package db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SchemaUpgrader
{
    /**
     * Entry i upgrades schema version i to i+1; append new steps at the end, because the array
     * length is taken as the current version.
     */
    private final static Upgrader[] upgraders = 
    {
        // add upgraders as needed
    };

    public static void checkVersion(String location, boolean exists)
        throws SQLException
    {
        int current = upgraders.length;
        int version = 0;
        Connection c = DriverManager.getConnection(location);
        try
        {
            Statement st = c.createStatement();
            try
            {
                // This fails once the table already exists, and the exception is swallowed, so the
                // statement can run on every call.
                st.executeUpdate("create table tovaschema (version integer)");
            }
            catch (SQLException e)
            {
                // ignore
            }
            // A freshly created database already has the current schema, so it only gets the
            // version row and no upgrader runs.
            if (!exists)
            {
                // Set version to match current schema
                st.executeUpdate("insert into tovaschema (version) " +
                                 "values (" + current + ")");
                return;
            }
            ResultSet r = 
                st.executeQuery("select version from tovaschema");
            // With no row the version stays 0 and every upgrader runs; with two upgraders and a
            // stored 0, upgraders[0] then upgraders[1] run, leaving 2 in the table.
            if (r.next())
            {
                version = r.getInt(1);
            }
            if (version > current)
            {
                throw new SQLException("Can't use old software on a newer database!");
            }
            while (version < current)
            {
                upgraders[version].upgrade(c);
                ++version;
                // Delete-then-insert keeps exactly one version row after each step.
                st.executeUpdate("delete from tovaschema");
                st.executeUpdate("insert into tovaschema (version) " +
                                 "values (" + version + ")");
            }
        }
        finally
        {
            // Runs on the early return and on any exception as well.
            c.close();
        }
    }
}
