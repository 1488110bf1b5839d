/*
 * Colours SQL words in a Swing styled document as text is typed or deleted. insertString and
 * remove store a position in currentOffset and call highlightParagraph, which finds the word
 * around it with findWordStart and findWordEnd and passes its bounds to highlightWord.
 * highlightWord checks the word against four fixed keyword groups and then the caller's keyword
 * vector, and applies the matching style or plainStyle. Text always enters the document in
 * plainStyle, so styles passed by callers are ignored.
 */
package com.zenrano.xcommon;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Syntax highlighting document for SQL queries
 */
public class CSqlQueryDocument extends DefaultStyledDocument
{
	/**
	 * Default colour when nothing else applies
	 */
	private final SimpleAttributeSet plainStyle = new SimpleAttributeSet();

	/**
	 * Colour for SQL-Keywords
	 */
	private final SimpleAttributeSet keywordStyle = new SimpleAttributeSet();

	/**
	 * Colour for clause keywords (where, having, order, ...)
	 */
	private final SimpleAttributeSet clauseStyle = new SimpleAttributeSet();

	/**
	 * Colour for table-related keywords (from, join, ...)
	 */
	private final SimpleAttributeSet tableStyle = new SimpleAttributeSet();

	/**
	 * Colour for operator keywords (and, or)
	 */
	private final SimpleAttributeSet operatorStyle = new SimpleAttributeSet();

	/**
	 * Colour for user keywords
	 */
	private final SimpleAttributeSet userKeywordStyle = new SimpleAttributeSet();

	/**
	 * Read by highlightParagraph, which takes no position argument, so insertString and remove
	 * must set it before each call.
	 */
	private int currentOffset = 0; // Offset in the Document of the printed character

	/**
	 * Matched with contains against the trimmed, upper-cased word, so entries must be upper-case
	 * Strings to be found.
	 */
	private Vector keywordVector = new Vector(); // If the currently examined word is in this Vector then it becomes to userKeywordStyle

	/**
	 * Constructor for CSqlQueryDocument.
	 */
	public CSqlQueryDocument()
	{
		// plainStyle gets no attributes, so applying it with replace set clears the colour and
		// bold these styles add.
		StyleConstants.setForeground(keywordStyle, new Color(200, 50, 50));
		StyleConstants.setBold(keywordStyle, true);
		StyleConstants.setForeground(clauseStyle, new Color(50, 180, 50));
		StyleConstants.setBold(clauseStyle, true);
		StyleConstants.setForeground(tableStyle, new Color(60, 60, 180));
		StyleConstants.setBold(tableStyle, true);
		StyleConstants.setForeground(operatorStyle, new Color(150, 50, 150));
		StyleConstants.setBold(operatorStyle, true);
		StyleConstants.setForeground(userKeywordStyle, new Color(150, 150, 0));
		StyleConstants.setBold(userKeywordStyle, true);
	}

	private void highlightParagraph(boolean extendSelectionAfter)
	{
		Element para = this.getParagraphElement(currentOffset);
		int off = para.getStartOffset();
		int len = para.getEndOffset() - off;
		if (len <= 0)
		{
			return;
		}
		String text = "";
		try
		{
			text = getText(off, len);
		}
		catch (Exception ex)
		{
		}
		// Starts one character left of currentOffset so that a word ending just before the
		// position is included.
		int searchOffset = currentOffset - 1;
		int wordStartOffset = findWordStart(searchOffset);
		if (wordStartOffset == -1)
		{
			return;
		}
		int wordEndOffset = findWordEnd(currentOffset);
		if (wordEndOffset == -1)
		{
			return;
		}
		highlightWord(wordStartOffset, wordEndOffset);

	}

	/**
	 * Returns the offset of the first space, newline or carriage return to the left, or 0 if there
	 * is none; the separator stays in the range and is dropped later by trim.
	 */
	private int findWordStart( int startOffset )
	{
		while (startOffset >= 0)
		{
			try
			{
				char ch = this.getText(startOffset, 1).charAt(0);
				if (ch == ' ' || ch == '\n' || ch == '\r')
				{
					return startOffset;
				}
			}
			catch (BadLocationException ex)
			{
				ex.printStackTrace();
			}
			startOffset--;
		}
		return 0;
	}

	/**
	 * Returns the offset of the first separator to the right; past the end of the text getText
	 * throws, and the last valid offset is returned instead.
	 */
	private int findWordEnd( int finishSearchOffset )
	{
		char ch;
		while (true)
		{
			try
			{
				ch = this.getText(finishSearchOffset, 1).charAt(0);
				if (ch == ' ' || ch == '\n' || ch == '\r')
				{
					return finishSearchOffset;
				}
			}
			catch (BadLocationException ex)
			{
				int newEnd = finishSearchOffset - 1;
				return newEnd;
			}
			finishSearchOffset++;
		}
	}

	/**
	 * Both bounds are inclusive. For "SELECT x" with currentOffset 3, the start search returns 0
	 * and the end search stops at the space at 6, so getText(0, 7) gives "SELECT ", trimmed to
	 * SELECT, and keywordStyle covers all seven characters.
	 */
	private void highlightWord( int nWordStartOff, int nWordEndOff )
	{
		if (nWordStartOff < 0 || nWordEndOff <= 0 || nWordEndOff - nWordStartOff + 1 <= 0)
		{
			return;
		}

		try
		{
			String strWord = this.getText(nWordStartOff, nWordEndOff - nWordStartOff + 1).trim().toUpperCase();

			if (strWord.equalsIgnoreCase("SELECT") || strWord.equalsIgnoreCase("DELETE") || strWord.equalsIgnoreCase("DROP") || strWord.equalsIgnoreCase("INSERT") || strWord.equalsIgnoreCase("UPDATE") || strWord.equalsIgnoreCase("TRUNCATE") || strWord.equalsIgnoreCase("ALTER") || strWord.equalsIgnoreCase("MERGE") || strWord.equalsIgnoreCase("UNION") || strWord.equalsIgnoreCase("ALL") || strWord.equalsIgnoreCase("MINUS"))
			{
				this.setCharacterAttributes(nWordStartOff, nWordEndOff - nWordStartOff + 1, keywordStyle, true);
			}

			else if (strWord.equalsIgnoreCase("FROM") || strWord.equalsIgnoreCase("JOIN") || strWord.equalsIgnoreCase("INNER") || strWord.equalsIgnoreCase("OUTER") || strWord.equalsIgnoreCase("LEFT") || strWord.equalsIgnoreCase("RIGHT") || strWord.equalsIgnoreCase("CONNECT"))
			{
				this.setCharacterAttributes(nWordStartOff, nWordEndOff - nWordStartOff + 1, tableStyle, true);
			}

			else if (strWord.equalsIgnoreCase("WHERE") || strWord.equalsIgnoreCase("HAVING") || strWord.equalsIgnoreCase("RECURSIVE") || strWord.equalsIgnoreCase("DESC") || strWord.equalsIgnoreCase("ASC") || strWord.equalsIgnoreCase("ORDER"))
			{
				this.setCharacterAttributes(nWordStartOff, nWordEndOff - nWordStartOff + 1, clauseStyle, true);
			}

			else if (strWord.equalsIgnoreCase("AND") || strWord.equalsIgnoreCase("OR") || strWord.equalsIgnoreCase("AS") || strWord.equalsIgnoreCase("BY") || strWord.equalsIgnoreCase("IS ") || strWord.equalsIgnoreCase("NULL") || strWord.equalsIgnoreCase("SET") || strWord.equalsIgnoreCase("WITH"))
			{
				this.setCharacterAttributes(nWordStartOff, nWordEndOff - nWordStartOff + 1, operatorStyle, true);
			}

			else
			{
				if (keywordVector.contains(strWord))
				{
					this.setCharacterAttributes(nWordStartOff, nWordEndOff - nWordStartOff + 1, userKeywordStyle, true);
				}

				else
				{
					// With replace set, this resets a word that no longer matches, such as SELECT
					// edited to SELEC.
					this.setCharacterAttributes(nWordStartOff, nWordEndOff - nWordStartOff + 1, plainStyle, true);
				}
			}

		}
		catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void replace( int offset, int length, String str, AttributeSet attrSet ) throws BadLocationException
	{
		if (length < 0)
		{
		}
		else
		{
			// AbstractDocument.replace removes and then inserts through this class's remove and
			// insertString, so the new text is highlighted there.
			super.replace(offset, length, str, plainStyle);
		}
	}

	@Override
	public void insertString( int offset, String str, AttributeSet attSet ) throws BadLocationException
	{
		super.insertString(offset, str, plainStyle);
		int strSize = str.length();

		// Each inserted character gets two passes, at its own offset and one after it. Typing a
		// space after SELECT restyles SELECT and then the lone space, which trims to empty and
		// becomes plain.
		for (int counter = offset; counter < (offset + strSize); counter++)
		{
			currentOffset = counter;
			highlightParagraph(true);
			currentOffset++;
			highlightParagraph(true);
		}
	}

	@Override
	public void remove( int offset, int length )
	{
		if (length > 0)
		{
			try
			{
				super.remove(offset, length);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Offset 0 has no character before it, so the first pass starts at 0 instead of -1.
		if (offset == 0)
		{
			currentOffset = offset;
		}
		else
		{
			currentOffset = offset - 1;
		}
		// Restyles the words on both sides of the deletion point, so two words joined by removing
		// a space are styled as one.
		highlightParagraph(false);
		currentOffset++;
		highlightParagraph(false);
	}

	/**
	 * Returns the live vector, so words added to it change later highlighting without a call to
	 * the setter.
	 */
	public Vector getKeywordVector()
	{
		return keywordVector;
	}

	public void setKeywordVector( Vector userKeywordVector )
	{
		// A null argument is ignored and the current vector is kept.
		if (userKeywordVector != null)
		{
			this.keywordVector = userKeywordVector;
		}
	}
}
