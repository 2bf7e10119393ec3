/*
 * Opens a modal dialog holding a code pane with Ok and Cancel buttons, and returns the text typed
 * into it. showDialog puts the given message in the document, makes the dialog's editor current
 * and blocks in show until a button or the close box disposes it. It then restores the previously
 * current editor. It returns the document without its last character when Ok was pressed, and null
 * otherwise.
 */
package IDE.CodeEditor;

import IDE.CodeEditor.Parser.Parser;
import IDE.Main;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class CodeDialogBox extends JDialog {

  String title;

  /**
   * Only the Ok button sets this; closing the window leaves it false, so the result is null.
   */
  boolean ok=false;

  CodePane codepane;

  private  CodeDialogBox(String title, Parser parser){
    // The dialog is modal, so show in showDialog does not return until it is disposed.
    super(Main.frame, title, true);
    JButton jbtnOk= new JButton(new AbstractAction("Ok"){
        public void actionPerformed(ActionEvent event) {
          ok=true;
          hide();
          dispose();
        }
      });
    JButton jbtnCancel=new JButton(new AbstractAction("Cancel"){
        public void actionPerformed(ActionEvent event) {
          ok=false;
          hide();
          dispose();
        }
      });
    JPanel jpButtons=new JPanel();
    jpButtons.add(jbtnOk);
    jpButtons.add(jbtnCancel);
    getContentPane().add(jpButtons, BorderLayout.SOUTH);
    codepane= new CodePane(parser);
    getContentPane().add(codepane, BorderLayout.CENTER);
    setSize(200, 300);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    Main.setCurrent(codepane.getEditor());
  }

  public static String showDialog(String title, Parser parser){
    return showDialog(title, parser, "");
  }
 

  public static String showDialog(String title, Parser parser, String message){
    CodeEditor save=Main.currentEditor();
    CodeDialogBox box = new CodeDialogBox(title, parser);
    Main.setCurrent(box.codepane.getEditor());
    CodeDocument document = box.codepane.getEditor().getDocument();
    // The pre-filled text is inserted at offset 0, before the document's final newline.
    document.insertStringAt(message, 0);
    // show the panel and return after dispose
    box.show();
    Main.setCurrent(save);
    if (box.ok)
      return document.getString(0, document.length()-1); // remove last char <newline>
    else
      return null;
  }
}
