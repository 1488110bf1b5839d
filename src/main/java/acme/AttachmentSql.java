package acme;

/**
 *  Interface holding the SQL to copy attachment data.
 *
 */

public interface AttachmentSql {
  // Query to copy an attachment's data
  static final String copyAttachmentSql = 
      "INSERT INTO #table_name#_attach_data (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage)    " +
      "SELECT #copied_attachment_id#, attachment_data, date_submitted, size_data, author_id, '1', storage    " +
      "FROM #table_name#_attach_data, #table_name#_attach_data_tag    " +
      "WHERE #table_name#_attach_data.data_id = #table_name#_attach_data_tag.data_id    " +
      "AND attachment_id=#attachment_id#    " +
      "AND tag_id = " + AppSettings.currentTimetagId;
  
}
