package com.zenrano.xcommon;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * <b>CFileWriter</b><br/>
 * Writes something in a file
 */
public class CFileWriter implements IConstants{
	
	// contains the name of the file to write
	private String fileName = "default.txt";

	/**
	 * Constructor - 
	 * @param fileName
	 */
	public CFileWriter(String fileName) {
		CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "setting write file to " + fileName + "...");
		
		this.fileName = fileName;
	}

	/**
	 * Constructor - 
	 * @param file
	 */
	public CFileWriter(File file) {
		CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "setting write file to " + file.getName() + "...");
		
		this.fileName = file.getAbsolutePath();
	}
	
	/**
	 * initializes the instance. deletes the file. 
	 * Returns true if the file is correctly deleted or doesn't exists
	 * @return boolean
	 */
	public boolean initialize() {
		CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "deleting file " + fileName + "...");

		// if file exists, delete it
		File existingFile = new File(fileName);
		existingFile.delete();

		if (existingFile.exists()) {
			CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "the system couldn't delete the file " + fileName);
			CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "please check that there is no other process using it !!!");
			CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "------------------------------------------------------------------");
			return false;
		}
		// if the delete operation was successful, return true;
		else {
			return true;
		}
	}

	/**
	 * Writes the content of msg into file
	 * @param msg
	 */
	public void write(String msg) {
		CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "writing in file " + fileName + "...");
		
		try {
			// Opens the file without append, so each call replaces the whole content. The text is
			// encoded as UTF-8.
			OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
			output.write(msg);
			output.flush();
			output.close();
		} catch (IOException e) {	
			CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "the system couldn't write the file " + fileName + " : " + e.getMessage());
			CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "------------------------------------------------------------------");
		}
	}

	/**
	 * Do not ask this method to finalize the file.
	 * @param fileName
	 * @param msg
	 */
	public static void write(String fileName, String msg) {
		CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "writing in once in " + fileName + "...");
		
		CFileWriter fileWriter = new CFileWriter(fileName);
		// Nothing is written if the old file could not be deleted.
		if (fileWriter.initialize() )
			fileWriter.write(msg);
	}

	/**
	 * Do not ask this method to finalize the file
	 * @param file
	 * @param msg
	 */
	public static void write(File file, String msg) {
		CTraceUtils.trace((short) 3, (short) 3, true, "[write file    ]  ", "writing in once in " + file.getName() + "...");
		
		CFileWriter fileWriter = new CFileWriter(file);
		if (fileWriter.initialize() )
			fileWriter.write(msg);
	}

}
