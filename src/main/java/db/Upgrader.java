/*
 * One schema migration step, run by SchemaUpgrader on an open JDBC connection.
 */
package db;

import java.sql.Connection;
import java.sql.SQLException;

public interface Upgrader
{
    public void upgrade(Connection c)
        throws SQLException;
}
