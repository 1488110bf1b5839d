package acme;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class DatabaseInserter implements ImportTask, AttachmentSql {
	
	// used when uploading a file from a servlet request
	public int uploadAttachmentFromRequest(PreparedStatement preparedStatement, HttpServletRequest request, int file_size) {
		System.out.println("- - - - e1");
		InputStream is = null;
		int result = -1;
		
		try {
			CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "executing prepared statement for uploading attachment...");
			
			Part filePart = request.getPart("file");
			if (filePart != null) {
				String contentDispositionHeader = filePart.getHeader("content-disposition");
				try {
					String attachman_name = contentDispositionHeader.substring(contentDispositionHeader.indexOf("filename=\"")).split("\"")[1];
					CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "- attachment name           : " + attachman_name);
				} catch (Exception e_) {
				}
				
				CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "- attachment size (passed)  : " + file_size);
				CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "- attachment size (measured): " + filePart.getSize());
				CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "- attachment type           : " + filePart.getContentType());
			}
			
			CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "getting part's stream...");
			is = filePart.getInputStream(); // input stream of the upload file
			
			CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "setting stream's as binary...");
			preparedStatement.setBinaryStream(1, is, filePart.getSize()); // offer uploaded content as parameter binary type
			
			CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "executing prepared statement...");
			result = preparedStatement.executeUpdate(); // int result = 1 -> success; result = -1 -> error
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
				}
			}
			if (preparedStatement != null) {
				try	 {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
				}
			}
		} catch (SQLException se) {
			result = -1;
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException !!!");
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "> CreateEngine: executeSQLPreparedStatement_API(PreparedStatement preparedStatement, HttpServletRequest request, int size)");
			
			if (   (se.getMessage().indexOf("socket write error") >= 0)
				|| (se.getMessage().indexOf("Connection reset by peer") >= 0)) {
				CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "attachment not uploaded because it exceeds the limit set by the database server configuration > [check the database server]");
			} else {
				if (se instanceof SQLIntegrityConstraintViolationException) {
					CTraceUtils.trace((short)1,AppContext.traceLog, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
					// inform the user that the item does not (or no longer) exists
					CUtils.showErrorMessage(AppContext.mainFrame
						, AppContext.localization.getTerm("warning.title.missing_object")
						, AppContext.localization.getTerm("warning.content.object_does_not_exist")
						, 2);
				} else {
					se.printStackTrace();
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (Exception e) {
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
				}
			}
			if (preparedStatement != null) {
				try	 {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
				}
			}
		}
		return result;
	}
	
	public int uploadAttachmentFile(PreparedStatement preparedStatement, File file) {
		BusyIndicator.setStudioVisible(true);
		
		FileInputStream fis = null;
		int result = -1;
		
		try {
			CTraceUtils.trace((short)4, AppContext.traceLog, true, "[thread utils  ]  ", "executing prepared statement for uploading attachment...");
			CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "- attachment name: " + file.getName());
			CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "- attachment size: " + file.length());
			
			fis = new FileInputStream(file); // input stream for the upload file
			CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "setting stream's as binary...");
			CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "- attachment size: " + fis.available());
			// set stream to parameter binary type
			preparedStatement.setBinaryStream(1, fis, fis.available()); // offer uploaded content as parameter binary type
			
			CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ", "executing prepared statement...");
			result = preparedStatement.executeUpdate(); // int result = 1 -> success; result = -1 -> error
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (preparedStatement != null) {
				try	 {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException se) {
			result = -1;
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException !!!");
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "> CreateEngine: executeSQLPreparedStatement(PreparedStatement preparedStatement, File file)");
			
			if (   (se.getMessage().indexOf("socket write error") >= 0)
					|| (se.getMessage().indexOf("Connection reset by peer") >= 0)) {
				ErrorHandler2.showSqlFileSizeError();
				CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "file not uploaded because it exceeds the limit set by the database server configuration: " + file.length() + " > [check the database server]");
			} else {
				if (se instanceof SQLIntegrityConstraintViolationException) {
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
					// inform the user that the item does not (or no longer) exists
					CUtils.showErrorMessage(AppContext.mainFrame
						, AppContext.localization.getTerm("warning.title.missing_object")
						, AppContext.localization.getTerm("warning.content.object_does_not_exist")
						, 2);
				} else {
					se.printStackTrace();
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (Exception e) {
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (preparedStatement != null) {
				try	 {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		
		BusyIndicator.setStudioVisible(false);
		
		return result;
	}
	
	public int uploadTwoAttachmentFiles(PreparedStatement preparedStatement, File text_token, File blob_token) {
		BusyIndicator.setStudioVisible(true);
		
		FileInputStream fis1 = null;
		FileInputStream fis2 = null;
		int result = -1;
		
		try {
			CTraceUtils.trace((short)4, AppContext.traceLog, true, "[sql query eng ]  ", "executing prepared statement for uploading attachment...");
			fis1 = new FileInputStream(text_token);
			preparedStatement.setBinaryStream(1, fis1, fis1.available()); // offer uploaded content as parameter binary type
			fis2 = new FileInputStream(blob_token);
			preparedStatement.setBinaryStream(2, fis2, fis2.available()); // offer uploaded content as parameter binary type
			
			result = preparedStatement.executeUpdate(); // int result = 1 -> success; result = -1 -> error
			if (fis1 != null) {
				try {
					fis1.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (fis2 != null) {
				try {
					fis2.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException se) {
			result = -1;
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException !!!");
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "> CreateEngine: executeSQLPreparedStatement2(PreparedStatement preparedStatement, File file1, File file2)");
			
			if (   (se.getMessage().indexOf("socket write error") >= 0)
					|| (se.getMessage().indexOf("Connection reset by peer") >= 0)) {
				ErrorHandler2.showSqlFileSizeError();
				CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "file not uploaded because it exceeds the limit set by the database server configuration: " + text_token.length() + "/" + blob_token.length() + " > [check the database server]");
			} else {
				if (se instanceof SQLIntegrityConstraintViolationException) {
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
					// inform the user that the item does not (or no longer) exists
					CUtils.showErrorMessage(AppContext.mainFrame
						, AppContext.localization.getTerm("warning.title.missing_object")
						, AppContext.localization.getTerm("warning.content.object_does_not_exist")
						, 2);
				} else {
					se.printStackTrace();
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (Exception e) {
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (fis1 != null) {
				try {
					fis1.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (fis2 != null) {
				try {
					fis2.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		
		BusyIndicator.setStudioVisible(false);
		
		return result;
	}
	
	/**
	 * 
	 * @param version							[Short]		| version
	 * @param type								[String]	| type
	 * @param id								[String]	| id
	 * @param date_submitted					[String]	| date_submitted
	 * @param user_id							[String]	| user_id
	 * @param user_name							[String]	| user_name
	 * @param title_name						[String]	| title_name
	 * @param text_token						[String]	| text_token
	 * @param blob_token_theOptionalFile		[File]		| blob_token
	 * @param consent_name						[String]	| consent_name
	 * @param usergroup_names					[String]	| usergroup_names
	 * @param details							[String]	| details
	 * @param revision							[String]	| revision
	 * @param digest							[String]	| digest
	 * @param blob_token_theTempFileToSign		[File]		| encrypted
	 * @return the update count, or -1 on error
	 */
	public int createSignature(short version, String type, String id, String date_submitted, String user_id, String user_name, String title_name, String text_token, File blob_token_theOptionalFile, String consent_name, String usergroup_names, String details, String revision, String digest, File blob_token_theTempFileToSign) {
		int result = -1;
		
		CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ",
				"creating signature on " + NodeInfo2.uniqueIdFor(Short.parseShort(type), Integer.parseInt(id)) + " ...");
		Connection sql_connection = null;
		Object sql_statement = null;
		PreparedStatement preparedStatement;
		
		try {
			if (blob_token_theOptionalFile != null) {
				String query2 = CSqlUtils.computeStatement("INSERT INTO table_signature (version, type, id, date_submitted, user_id, user_name, title_name, text_token, blob_token, consent_name, usergroup_names, details, revision, digest, encrypted) VALUES (#version#, #type#, #id#, #date_submitted#, #user_id#, #user_name#, #title_name#, #text_token#, ?, #consent_name#, #usergroup_names#, #details#, #revision#, #digest#, ?)"
					, new String[][]{{"#version#", "" + version},
						{"#type#", type},
						{"#id#", id},
						{"#date_submitted#", CSqlUtils.dateTime(date_submitted, AppContext.databaseType)},
						// text fields are escaped before being quoted
						{"#user_id#", "'" + SqlQueryBuilder.escapeSqlValue(user_id) + "'"},
						{"#user_name#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
						{"#title_name#", "'" + SqlQueryBuilder.escapeSqlValue(title_name) + "'"},
						{"#text_token#", "'" + SqlQueryBuilder.escapeSqlValue(text_token) + "'"},
						{"#consent_name#", "'" + SqlQueryBuilder.escapeSqlValue(consent_name) + "'"},
						{"#usergroup_names#", "'" + SqlQueryBuilder.escapeSqlValue(usergroup_names) + "'"},
						{"#details#", "'" + SqlQueryBuilder.escapeSqlValue(details) + "'"},
						{"#revision#", "'" + SqlQueryBuilder.escapeSqlValue(revision) + "'"},
						{"#digest#", "'" + SqlQueryBuilder.escapeSqlValue(digest) + "'"}
					});
				sql_connection = AppContext.connectionPool.getConnection();
				preparedStatement = sql_connection.prepareStatement(query2);
				BusyIndicator.setStudioVisible(true);
				result = uploadTwoAttachmentFiles(preparedStatement, blob_token_theOptionalFile, blob_token_theTempFileToSign);
				BusyIndicator.setStudioVisible(false);
			} else {
				String query2 = CSqlUtils.computeStatement("INSERT INTO table_signature (version, type, id, date_submitted, user_id, user_name, title_name, text_token, blob_token, consent_name, usergroup_names, details, revision, digest, encrypted) VALUES (#version#, #type#, #id#, #date_submitted#, #user_id#, #user_name#, #title_name#, #text_token#, '', #consent_name#, #usergroup_names#, #details#, #revision#, #digest#, ?)"
					, new String[][]{{"#version#", "" + version},
						{"#type#", type},
						{"#id#", id},
						{"#date_submitted#", CSqlUtils.dateTime(date_submitted, AppContext.databaseType)},
						// text fields are escaped before being quoted
						{"#user_id#", "'" + SqlQueryBuilder.escapeSqlValue(user_id) + "'"},
						{"#user_name#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
						{"#title_name#", "'" + SqlQueryBuilder.escapeSqlValue(title_name) + "'"},
						{"#text_token#", "'" + SqlQueryBuilder.escapeSqlValue(text_token) + "'"},
						{"#consent_name#", "'" + SqlQueryBuilder.escapeSqlValue(consent_name) + "'"},
						{"#usergroup_names#", "'" + SqlQueryBuilder.escapeSqlValue(usergroup_names) + "'"},
						{"#details#", "'" + SqlQueryBuilder.escapeSqlValue(details) + "'"},
						{"#revision#", "'" + SqlQueryBuilder.escapeSqlValue(revision) + "'"},
						{"#digest#", "'" + SqlQueryBuilder.escapeSqlValue(digest) + "'"}
					});
				sql_connection = AppContext.connectionPool.getConnection();
				preparedStatement = sql_connection.prepareStatement(query2);
				BusyIndicator.setStudioVisible(true);
				result = uploadAttachmentFile(preparedStatement, blob_token_theTempFileToSign);
				BusyIndicator.setStudioVisible(false);
			}
		} catch (Exception e) {
			BusyIndicator.setStudioVisible(false);
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "Exception: " + e.getMessage());
			AppContext.connectionPool.freeConnection(sql_connection);
			return -1;
		}
		AppContext.connectionPool.freeConnection(sql_connection);
		
		return result;
	}
	
	/**
	 * 
	 * @param version							[Short]		| version
	 * @param type								[String]	| type
	 * @param id								[String]	| id
	 * @param date_submitted					[String]	| date_submitted
	 * @param user_id							[String]	| user_id
	 * @param user_name							[String]	| user_name
	 * @param title_name						[String]	| title_name
	 * @param text_token						[String]	| text_token
	 * @param blob_token_theOptionalFile		[File]		| blob_token
	 * @param consent_name						[String]	| consent_name
	 * @param usergroup_names					[String]	| usergroup_names
	 * @param details							[String]	| details
	 * @param revision							[String]	| revision
	 * @param digest							[String]	| digest
	 * @param blob_token_theTempFileToSign		[File]		| encrypted
	 * @return the update count, or -1 on error
	 */
	public int createSignatureEncoded(short version, String type, String id, String date_submitted, String user_id, String user_name, String title_name, String text_token, File blob_token_theOptionalFile, String consent_name, String usergroup_names, String details, String revision, String digest, File blob_token_theTempFileToSign) {
		int result = -1;
		
		CTraceUtils.trace((short)3, AppContext.traceLog, true, "[thread utils  ]  ",
				"creating signature on " + NodeInfo2.uniqueIdFor(Short.parseShort(type), Integer.parseInt(id)) + " ...");
		Connection sql_connection = null;
		Object sql_statement = null;
		PreparedStatement preparedStatement;
		
		try {
			if (blob_token_theOptionalFile != null) {
				String query2 = CSqlUtils.computeStatement("INSERT INTO table_signature (version, type, id, date_submitted, user_id, user_name, title_name, text_token, blob_token, consent_name, usergroup_names, details, revision, digest, encrypted) VALUES (#version#, #type#, #id#, #date_submitted#, #user_id#, #user_name#, #title_name#, #text_token#, ?, #consent_name#, #usergroup_names#, #details#, #revision#, #digest#, ?)"
					, new String[][]{{"#version#", "" + version},
						{"#type#", type},
						{"#id#", id},
						{"#date_submitted#", CSqlUtils.dateTime(date_submitted, AppContext.databaseType)},
						// text fields are escaped before being quoted
						{"#user_id#", "'" + SqlQueryBuilder.escapeSqlValue(user_id) + "'"},
						{"#user_name#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
						{"#title_name#", "'" + SqlQueryBuilder.escapeSqlValue(title_name) + "'"},
						{"#text_token#", "'" + SqlQueryBuilder.escapeSqlValue(CConversionUtils.byteArrayToByteArrayString(Base64Codec.toBytes(text_token))) + "'"},
						{"#consent_name#", "'" + SqlQueryBuilder.escapeSqlValue(consent_name) + "'"},
						{"#usergroup_names#", "'" + SqlQueryBuilder.escapeSqlValue(usergroup_names) + "'"},
						{"#details#", "'" + SqlQueryBuilder.escapeSqlValue(details) + "'"},
						{"#revision#", "'" + SqlQueryBuilder.escapeSqlValue(revision) + "'"},
						{"#digest#", "'" + SqlQueryBuilder.escapeSqlValue(digest) + "'"}
					});
				sql_connection = AppContext.connectionPool.getConnection();
				preparedStatement = sql_connection.prepareStatement(query2);
				BusyIndicator.setStudioVisible(true);
				result = uploadTwoAttachmentFiles(preparedStatement, blob_token_theOptionalFile, blob_token_theTempFileToSign);
				BusyIndicator.setStudioVisible(false);
			} else {
				String query2 = CSqlUtils.computeStatement("INSERT INTO table_signature (version, type, id, date_submitted, user_id, user_name, title_name, text_token, blob_token, consent_name, usergroup_names, details, revision, digest, encrypted) VALUES (#version#, #type#, #id#, #date_submitted#, #user_id#, #user_name#, #title_name#, #text_token#, '', #consent_name#, #usergroup_names#, #details#, #revision#, #digest#, ?)"
					, new String[][]{{"#version#", "" + version},
						{"#type#", type},
						{"#id#", id},
						{"#date_submitted#", CSqlUtils.dateTime(date_submitted, AppContext.databaseType)},
						// text fields are escaped before being quoted
						{"#user_id#", "'" + SqlQueryBuilder.escapeSqlValue(user_id) + "'"},
						{"#user_name#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
						{"#title_name#", "'" + SqlQueryBuilder.escapeSqlValue(title_name) + "'"},
						{"#text_token#", "'" + SqlQueryBuilder.escapeSqlValue(CConversionUtils.byteArrayToByteArrayString(Base64Codec.toBytes(text_token))) + "'"},
						{"#consent_name#", "'" + SqlQueryBuilder.escapeSqlValue(consent_name) + "'"},
						{"#usergroup_names#", "'" + SqlQueryBuilder.escapeSqlValue(usergroup_names) + "'"},
						{"#details#", "'" + SqlQueryBuilder.escapeSqlValue(details) + "'"},
						{"#revision#", "'" + SqlQueryBuilder.escapeSqlValue(revision) + "'"},
						{"#digest#", "'" + SqlQueryBuilder.escapeSqlValue(digest) + "'"}
					});
				sql_connection = AppContext.connectionPool.getConnection();
				preparedStatement = sql_connection.prepareStatement(query2);
				BusyIndicator.setStudioVisible(true);
				result = uploadAttachmentFile(preparedStatement, blob_token_theTempFileToSign);
				BusyIndicator.setStudioVisible(false);
			}
		} catch (Exception e) {
			BusyIndicator.setStudioVisible(false);
			CTraceUtils.trace((short)1, AppContext.traceLog, true, "[thread utils  ]  ", "Exception: " + e.getMessage());
			AppContext.connectionPool.freeConnection(sql_connection);
			return -1;
		}
		AppContext.connectionPool.freeConnection(sql_connection);
		
		return result;
	}
}
