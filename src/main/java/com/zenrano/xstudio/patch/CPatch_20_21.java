/*
 * Migrates the attachment tables of nine object types. For each type, it creates a content table,
 * copies the stored attachment data into it, drops the moved columns from the old table, and adds
 * a nullable locked_by column with an index and a foreign key to table_user. Each statement is a
 * template whose #type# placeholder is replaced by the type name. apply runs the statements in
 * that order through the query engine and returns as soon as one reports a negative status.
 * Otherwise it returns the status of the last statement run.
 */
package com.zenrano.xstudio.patch;
import acme.ServiceLocator;

import acme.AppSettings;
import acme.CampaignOps;
import acme.ImportTask;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
* <p> Applies the database patch 20-21 to the attachment tables.</p>
*/
public class CPatch_20_21 implements ImportTask, DbPatch {

	/**
	 * apply does not use a service thread, so the thread passed here is ignored.
	 */
	@Override
	public void setThread(CThread serviceThread) {
		//no-op
	}

	//queries
	public final static String _20_21_CREATE_ATTACHEMENT_CONTENT =
		"CREATE TABLE table_#type#_attachment_content (" +
		"   content_id INTEGER UNSIGNED NOT NULL AUTO_INCREMENT," +
		"   attachment_id INTEGER UNSIGNED NOT NULL," +
		"   attachment_data LONGBLOB NOT NULL," +
		"   date_submitted DATETIME NULL," +
		"   size INTEGER UNSIGNED NOT NULL," +
		"   author_id INTEGER UNSIGNED NOT NULL," +
		"   revision INTEGER UNSIGNED NOT NULL DEFAULT 1," +
		"   PRIMARY KEY(content_id)," +
		"   INDEX #type#_content_FKIndex1(attachment_id)," +
		"   FOREIGN KEY(attachment_id)" +
		"     REFERENCES table_#type#_attachment(attachment_id)" +
		"       ON DELETE CASCADE" +
		"       ON UPDATE NO ACTION," +
		"   INDEX #type#_content_FKIndex2(author_id)," +
		"   FOREIGN KEY(author_id)" +
		"     REFERENCES table_user(user_id)" +
		"       ON DELETE CASCADE" +
		"       ON UPDATE NO ACTION" +
		" ) ENGINE=InnoDB;";
	/**
	 * Copies each attachment row into the new content table: date_added is copied into
	 * date_submitted, and author_id and revision are filled with fixed literal values.
	 */
	public final static String _20_21_INSERT_ATTACHEMENT_CONTENTS =
		"INSERT INTO table_#type#_attachment_content (attachment_id, attachment_data, date_submitted, size, author_id, revision)" +
		" SELECT attachment_id, attachment_data, date_added, size, '10', '1'" +
		" FROM table_#type#_attachment;";
	/**
	 * The three drops run only after the insert has copied attachment_data, date_added and size;
	 * running them earlier would lose that data.
	 */
	public final static String _20_21_DROP_FIELD_ATTACHMENT_DATA =
		"ALTER TABLE table_#type#_attachment DROP attachment_data;";
	public final static String _20_21_DROP_FIELD_DATE_ADDED =
		"ALTER TABLE table_#type#_attachment DROP date_added;";
	public final static String _20_21_DROP_FIELD_SIZE =
		"ALTER TABLE table_#type#_attachment DROP size;";
	/**
	 * locked_by defaults to NULL, so existing rows start with no lock holder.
	 */
	public final static String _20_21_ADD_FIELD_LOCKEDBY =
		"ALTER TABLE table_#type#_attachment ADD locked_by INTEGER UNSIGNED DEFAULT NULL;";
	/**
	 * The index is added before the foreign key that uses the same column.
	 */
	public final static String _20_21_ADD_INDEX_LOCKEDBY =
		"ALTER TABLE table_#type#_attachment ADD INDEX #type#_attachment_lockedby_FKIndex(locked_by);";
	public final static String _20_21_ADD_FOREIGNKEY_LOCKEDBY =
		"ALTER TABLE table_#type#_attachment ADD FOREIGN KEY(locked_by)" +
		"   REFERENCES table_user(user_id)" +
		"     ON DELETE CASCADE" +
		"     ON UPDATE NO ACTION;";

	/**
	 * Applies the database patch 20-21
	 * @return the last status, negative on failure
	 */
	@Override
	public int apply() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "applying DB patch 20-21...");
		String sqlStatement;
		// Each name fills the #type# slots: "test" gives table_test_attachment_content,
		// referencing table_test_attachment.
		String[] attachmentTables = {"campaign_session", "category", "defect", "folder", "requirement", "specification", "test", "testcase", "testcase_exec"};
		int status = 0;
		String tableType;
		for (int i=0; i<attachmentTables.length; i++) {
			tableType = attachmentTables[i];
			// replaceAll takes a regular expression, but "#type#" has no special characters and
			// the type names contain no "$" or "\", so the substitution is literal.
			sqlStatement = _20_21_CREATE_ATTACHEMENT_CONTENT.replaceAll("#type#", tableType);
			status = ServiceLocator.getQueryEngine().executeUpdate((short) 2, sqlStatement, null);
			// Stops at the first failure; statements already run, including those for earlier
			// tables, are not undone here.
			if (status<0) return status;
			sqlStatement = _20_21_INSERT_ATTACHEMENT_CONTENTS.replaceAll("#type#", tableType);
			status = ServiceLocator.getQueryEngine().executeUpdate((short) 2, sqlStatement, null);
			if (status<0) return status;
			sqlStatement = _20_21_DROP_FIELD_ATTACHMENT_DATA.replaceAll("#type#", tableType);
			// The CREATE and INSERT calls pass code 2 to executeUpdate, while the ALTER statements
			// from here on pass code 3.
			status = ServiceLocator.getQueryEngine().executeUpdate((short) 3, sqlStatement, null);
			if (status<0) return status;
			sqlStatement = _20_21_DROP_FIELD_DATE_ADDED.replaceAll("#type#", tableType);
			status = ServiceLocator.getQueryEngine().executeUpdate((short) 3, sqlStatement, null);
			if (status<0) return status;
			sqlStatement = _20_21_DROP_FIELD_SIZE.replaceAll("#type#", tableType);
			status = ServiceLocator.getQueryEngine().executeUpdate((short) 3, sqlStatement, null);
			if (status<0) return status;
			sqlStatement = _20_21_ADD_FIELD_LOCKEDBY.replaceAll("#type#", tableType);
			status = ServiceLocator.getQueryEngine().executeUpdate((short) 3, sqlStatement, null);
			if (status<0) return status;
			sqlStatement = _20_21_ADD_INDEX_LOCKEDBY.replaceAll("#type#", tableType);
			status = ServiceLocator.getQueryEngine().executeUpdate((short) 3, sqlStatement, null);
			if (status<0) return status;
			sqlStatement = _20_21_ADD_FOREIGNKEY_LOCKEDBY.replaceAll("#type#", tableType);
			status = ServiceLocator.getQueryEngine().executeUpdate((short) 3, sqlStatement, null);
			if (status<0) return status;
		}
		// Reached only when every statement succeeded, so this is the status of the final
		// foreign-key statement for "testcase_exec".
		return status;
	}

}
