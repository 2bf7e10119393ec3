/*
 * Wraps a CodeEditor in a scroll pane and handles opening, duplicating and saving its document.
 * createCodePane reuses an editor already showing the file by cloning its pane, and otherwise
 * builds a new editor over a fresh CodeDocument. save and saveAs ask for a target through a file
 * chooser loop, refuse files held by another editor, confirm overwrites, then write the file and
 * update the explorer node and window titles. Focus given to the pane is passed on to the editor.
 */
package IDE.CodeEditor;

import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.Configuration;
import IDE.Configuration.SplashScreen;
import IDE.Explorer.Explorer;
import IDE.Explorer.FileExtensions;
import IDE.Interaction.Interactions;
import IDE.Utilities.Util;
import IDE.WorkArea.WorkArea;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class CodePane extends JScrollPane implements FocusListener
{
	// *** Constructors, Creation & Closing *** //
	private CodeEditor editor;

	/**
	 * Used by cloneCodePane, which sets editor and the viewport itself.
	 */
	private CodePane()
	{
		this.addFocusListener(this);
	}

	public CodePane(Parser parser)
	{
		editor = new CodeEditor(this, new CodeDocument(parser));

		this.setViewportView(editor);
		this.getViewport().setBackground(Configuration.colorBackground);
		// One scroll step equals one line of the configured font.
		this.getVerticalScrollBar().setUnitIncrement(
				this.getFontMetrics(Configuration.font).getHeight());
		this.addFocusListener(this);
	}

	private CodePane(Parser parser, File file)
	{
		SplashScreen.showMessage("Opening file: " + file.getName());

		CodeDocument document = new CodeDocument(parser);
		editor = new CodeEditor(this, document, file);

		this.setViewportView(editor);
		this.getViewport().setBackground(Configuration.colorBackground);
		this.getVerticalScrollBar().setUnitIncrement(
				this.getFontMetrics(Configuration.font).getHeight());
		this.addFocusListener(this);
	}

	public static CodePane createCodePane(Parser parser, File file)
	{
		// If an editor already has this file but no pane, a dialog is shown and an empty pane is
		// returned; if it has a pane, that pane is duplicated through cloneCodePane.
		CodeEditor openeditor = WorkArea.getEditorForFile(file);

		if (openeditor == null)
		{
			return new CodePane(parser, file);
		}
		else
		{
			if (openeditor.getCodePane() == null)
			{
				JOptionPane.showConfirmDialog(null, "File is already opened",
						"Error creating CodePane", JOptionPane.YES_NO_OPTION);
				return new CodePane(parser);
			}
			return openeditor.getCodePane().cloneCodePane();
		}
	}

	public CodePane cloneCodePane()
	{
		CodePane codepane = new CodePane();

		// The cloned editor gets the new pane as its owner before it becomes the viewport view.
		codepane.editor = editor.cloneCodeEditor(codepane);

		codepane.setViewportView(codepane.editor);
		codepane.getViewport().setBackground(Configuration.colorBackground);
		codepane.getVerticalScrollBar().setUnitIncrement(
				this.getFontMetrics(Configuration.font).getHeight());

		return codepane;
	}

	public void close()
	{
	}

	// *** Other Functions *** ///
	public void refreshBackground()
	{
		this.getViewport().setBackground(Configuration.colorBackground);
	}

	public CodeEditor getEditor()
	{
		return editor;
	}

	public Rectangle getVisibleRectangleEditor()
	{
		return this.getViewport().getViewRect();
	}

	public void save()
	{
		File file = this.editor.getDocument().getFile();
		File oldfile = file;
		// With no file yet, the user picks one; otherwise the document is written to its current
		// file without prompting.
		if (file == null)
		{
			JFileChooser chooser = new JFileChooser(
					Interactions.currentDirectory);
			FileFilter filter = FileExtensions.getFileChooserFilter();
			chooser.addChoosableFileFilter(filter);
			chooser.addChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(filter);

			// The default name uses the extension that belongs to the document's parser.
			chooser.setSelectedFile(new File("<filename>."
					+ FileExtensions.getExtension(this.editor.getDocument()
							.getParser())));
			// Choosing a file open in another editor can be retried, which reopens the chooser;
			// declining an overwrite ends the save with nothing written, as does cancelling the
			// chooser.
			while (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
			{
				file = chooser.getSelectedFile();
				
				if (WorkArea.fileOpenByAnotherEditor(file, this.editor))
				{
					if (JOptionPane.showConfirmDialog(null,
							"File is already opened in another buffer, retry?",
							"Error saving", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
					{
						continue;
					}
					return;
				}
				if (file.exists()
						&& JOptionPane.showConfirmDialog(null,
								"File exist, overwrite the file?",
								"Error saving", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				{
					return;
				}

				// The document's file is set before writing, and the explorer node is relinked
				// from the old file, which is null on this path.
				this.editor.getDocument().setFile(file);
				this.editor.getDocument().saveFile(file);
				Explorer.relinkNodeToDocument(this.editor.getDocument(), oldfile, file);
				Explorer.checkDocumentInExplorer(this.editor.getDocument(), file);
				
				WorkArea.refreshTitles();
				return;
				
			}
		}
		else
		{
			this.editor.getDocument().saveFile(file);
		}
	}

	/**
	 * Returns true only if the document was written; unlike save it always prompts, starting from
	 * the current file.
	 */
	public boolean saveAs()
	{
		JFileChooser chooser = new JFileChooser(Interactions.currentDirectory);
		File oldfile = this.editor.getDocument().getFile();
		FileFilter filter = FileExtensions.getFileChooserFilter();
		chooser.addChoosableFileFilter(filter);
		chooser.addChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(filter);
		
		File file;
		if (oldfile == null)
		{
			file = new File("<filename>."
					+ FileExtensions.getExtension(this.editor.getDocument().getParser()));
		}
		else
		{
			file = oldfile;
		}
		
		chooser.setSelectedFile(file);

		while (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
		{
			file = chooser.getSelectedFile();
			
			if (WorkArea.fileOpenByAnotherEditor(file, this.editor))
			{
				if (JOptionPane.showConfirmDialog(null,
						"File is already opened in another buffer, retry?",
						"Error saving", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
				{
					continue;
				}
				return false;
			}
			// Overwrite is confirmed only when the chosen file exists and is not the document's
			// own file, compared by canonical name.
			if (file.exists()
					&& (oldfile == null || 
							Util.getCanonicalFileName(file).compareTo(Util.getCanonicalFileName(oldfile)) != 0)
					&& JOptionPane.showConfirmDialog(null,
							"File exist, overwrite the file?", "Error saving",
							JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			{
				return false;
			}

			this.editor.getDocument().setFile(file);
			this.editor.getDocument().saveFile(file);
			Explorer.relinkNodeToDocument(this.editor.getDocument(), oldfile, file);
			Explorer.checkDocumentInExplorer(this.editor.getDocument(), file);

			WorkArea.refreshTitles();

			return true;
		}
		return false;
	}

	public void initAndRepaintVisible()
	{
		editor.initAndRepaintVisible();
	}
	
	// *** FocusListener Methods *** //

	public void focusGained(FocusEvent focusevent)
	{
		// Forwards focus to the editor so keyboard input reaches it.
		this.editor.requestFocus();
	}

	public void focusLost(FocusEvent focusevent)
	{
	}
}
