/*
 * Runs one SQL query over the shared launcher connection and turns its first row into text, framed
 * by a prefix and suffix that the caller supplies. executeSQLQuery is the only method and
 * argumentType picks how the row is rendered. The class also inherits the query constants of
 * ISimpleManualLauncherGetStatements.
 */
package com.zenrano.xlauncher.simple_manual.sql.get;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xlauncher.simple_manual.CSimpleManualLauncherGlobals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CSimpleManualLauncherSqlGetEngine implements ISimpleManualLauncherGetStatements {
    /**
     * argumentType value for a plain single value, where a SQL NULL adds nothing (mode 1 handles
     * NULL differently).
     */
    public static final short FUNCTION_ARG_1 = 706;

    /**
     * CSimpleManualLauncherGlobals.connection must be open before the call. Any other argumentType
     * runs no query and returns prependText followed by appendText. A SQL error is printed and
     * swallowed, which gives the same framed result.
     */
    public String executeSQLQuery(short argumentType, String query, String prependText, String appendText) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prependText);
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            statement = CSimpleManualLauncherGlobals.connection.createStatement();
            switch (argumentType) {
                case 1:
                    resultSet = statement.executeQuery(query);
                    if (resultSet.next()) {
                        // A SQL NULL goes through StringBuffer.append as the text null.
                        buffer.append(resultSet.getString(1));
                    }
                    break;
                case 11:
                    resultSet = statement.executeQuery(query);
                    if (resultSet.next()) {
                        // Mode 11 expects two columns, name then body, which is the order the
                        // testcase queries return. The name is attribute-escaped, and a NULL body
                        // becomes an empty CDATA section.
                        buffer.append("<testcase name=\"" + CTextUtils.escapeAttributeString(resultSet.getString(1)) + "\">");
                        buffer.append("<![CDATA[" + (resultSet.getString(2) == null ? "" : CTextUtils.escapeStringForCDATA(resultSet.getString(2))) + "]]>");
                        buffer.append("</testcase>");
                    }
                    break;
                case FUNCTION_ARG_1:
                    resultSet = statement.executeQuery(query);
                    if (resultSet.next()) {
                        String singleValue = resultSet.getString(1);
                        if (!resultSet.wasNull()) {
                            buffer.append(singleValue);
                        }
                    }
                    break;
            }
            if (resultSet != null) {
                try {
                    resultSet.close();
                }
                catch (SQLException e) {}
            }
            if (statement != null) {
                try {
                    statement.close();
                }
                catch (SQLException e) {}
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // appendText is added even when the query failed, so the caller still gets the full frame.
        buffer.append(appendText);
        return buffer.toString();
    }
}
