/*
 * Builds a text fragment from one query run on the connection from CManualLauncherGlobals, with
 * argumentType choosing how the first row is written: its first column as is (1), a testcase
 * element with an escaped name attribute and a CDATA description (11), or the first column only
 * when it is not SQL NULL (FUNCTION_ARG_1). Any error is printed and swallowed, so callers still
 * get prependText and appendText around whatever was added.
 */
package com.zenrano.xlauncher.manual.sql.get;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xlauncher.manual.CManualLauncherGlobals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs a single query on the manual launcher's shared connection and wraps the first row's text
 * between prependText and appendText (same engine as the simple manual launcher's one).
 */
public class CManualLauncherSqlGetEngine
    implements IManualLauncherGetStatements
{
    public static final short FUNCTION_ARG_1 = 706;

    /**
     * An argumentType matching no case runs no query, so the result is just prependText followed
     * by appendText; a query with no rows gives the same.
     */
    public String executeSQLQuery(short argumentType, String query, String prependText, String appendText)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prependText);
        Statement statement = null;
        ResultSet resultSet = null;
        try
        {
            statement = CManualLauncherGlobals.getConnection().createStatement();
            switch (argumentType)
            {
                case 1:
                    resultSet = statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        buffer.append(resultSet.getString(1));
                    }
                    break;
                case 11:
                    resultSet = statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        // name first, description second (see GET_TESTCASE_DESCRIPTION)
                        buffer.append("<testcase name=\"" + CTextUtils.escapeAttributeString(resultSet.getString(1)) + "\">");
                        // A NULL description yields an empty CDATA section rather than the text
                        // "null".
                        buffer.append("<![CDATA[" + (resultSet.getString(2) == null ? "" : CTextUtils.escapeStringForCDATA(resultSet.getString(2))) + "]]>");
                        buffer.append("</testcase>");
                    }
                    break;
                case FUNCTION_ARG_1:
                    resultSet = statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        String singleValue = resultSet.getString(1);
                        // wasNull reports on the getString just before it, so this order is
                        // required; unlike case 1, a NULL adds nothing here.
                        if (!resultSet.wasNull())
                        {
                            buffer.append(singleValue);
                        }
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The result set is closed before its statement, and each close has its own catch so a
            // failure closing one still lets the other close.
            if (resultSet != null)
            {
                try
                {
                    resultSet.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
            if (statement != null)
            {
                try
                {
                    statement.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
        buffer.append(appendText);
        return buffer.toString();
    }
}
