/*
 * Lets the user pick a font in a modal dialog listing each installed family, with style and size
 * combos and a sample text area. font and newfont are shared between chooseFont and the listeners:
 * every selection or combo change rebuilds font through setFontExample, and Ok copies it into
 * newfont. chooseFont returns newfont once the modal dialog closes, and doWork stores a non-null
 * result and repaints everything.
 */
package IDE.Configuration;

import IDE.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractFontAction extends AbstractIDEAction
{
    /**
     * Dialog widgets kept as fields so setFontExample can read them; each chooseFont call replaces
     * them.
     */
    JList list;
    JComboBox styles,size;
    JTextArea text;
    /**
     * font tracks the current preview; newfont is the result, null unless Ok is pressed.
     */
    Font font,newfont;
    private String name;

    public AbstractFontAction(String name)
      {
        super(name);
        this.name=name;
      }

    public void doWork()
    {
        Font font=chooseFont(getFontValue());
        if (font!=null)
        {
          setFontValue(font);
          Main.repaintEverything();
        }
      }

    protected abstract Font getFontValue();
    protected abstract void setFontValue(Font newvalue);

    /**
     * Modal font picker; returns the chosen font, or null on Cancel or when the dialog is closed
     * another way.
     */
    private Font chooseFont(Font defaultfont)
    {
		JPanel content,central,stylesizetext,buttons,stylesize;
		JScrollPane scrollpane,textscroll;
		final JDialog dialog=new JDialog();
		int i,index=0;
		String[] fontfamilies=GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		Vector allfonts=new Vector();
		newfont=null;

		for (i=0; i<fontfamilies.length; i++)
		{
			// Empty family names are skipped, so index counts the rows of the list.
			if ((fontfamilies[i]).length()!=0)
			{
				allfonts.add(new Font(fontfamilies[i],Font.PLAIN,12));
				// index ends on the list row whose family equals the default's, or stays 0 when
				// none does.
				if ((fontfamilies[i]).compareTo(defaultfont.getFamily())==0)
					index=allfonts.size()-1;
			}
		}

		font=defaultfont;
		text=new JTextArea("abcdefghijklmnopqrstuvwxyz\nABCDEFGHIJKLMNOPQRSTUVWXYZ\n0123456789");
		dialog.setTitle(name);
		dialog.setModal(true);
		dialog.setSize(500,700);
		list=new JList(allfonts);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new fontListCellRenderer());
		list.setSelectedIndex(index);

		JButton okbutton=new JButton(new AbstractAction("Ok"){
			public void actionPerformed(ActionEvent ev)
			{
				dialog.setVisible(false);
				dialog.dispose();
				newfont=font;
			}
		});

		JButton cancelbutton=new JButton(new AbstractAction("Cancel"){
			public void actionPerformed(ActionEvent ev)
			{
				dialog.setVisible(false);
				dialog.dispose();
				newfont=null;
			}
		});

		buttons=new JPanel();
		buttons.add(okbutton);
		buttons.add(cancelbutton);

		styles=new JComboBox(new String[]{"Plain","Bold","Italic","Bold and Italic"});
		// Style indices map 0 Plain, 1 Bold, 2 Italic, 3 Bold and Italic, the same order
		// setFontExample reads back.
		switch (font.getStyle())
		{
			case Font.PLAIN:
				styles.setSelectedIndex(0);
				break;
			case Font.BOLD:
				styles.setSelectedIndex(1);
				break;
			case Font.BOLD+Font.ITALIC:
				styles.setSelectedIndex(3);
				break;
			case Font.ITALIC:
				styles.setSelectedIndex(2);
				break;
			default:
				styles.setSelectedIndex(1);
		}

		// Entry i holds size i+5, covering 5 to 99; a 12-point font selects index 7, and sizes
		// above 99 clamp to the last entry.
		String[] sizes=new String[95];
		for (i=0; i<sizes.length; i++)
			sizes[i]=String.valueOf(i+5);
		size=new JComboBox(sizes);
		size.setSelectedIndex(Math.min(sizes.length-1,font.getSize()-5));

		stylesize=new JPanel(new FlowLayout(FlowLayout.LEFT));
		stylesize.add(new JLabel("Style: "));
		stylesize.add(styles);
		stylesize.add(new JLabel("Size:"));
		stylesize.add(size);
		stylesizetext=new JPanel(new BorderLayout());
		stylesizetext.add(stylesize,BorderLayout.CENTER);
		textscroll=new JScrollPane(text);
		stylesizetext.add(textscroll,BorderLayout.SOUTH);
		central=new JPanel(new BorderLayout());
		scrollpane=new JScrollPane(list);
		central.add(scrollpane,BorderLayout.CENTER);
		central.add(stylesizetext,BorderLayout.SOUTH);

		// Listeners are registered only after list, styles and size all exist, since
		// setFontExample reads all three.
		size.addActionListener(new styleSizeAction());
		styles.addActionListener(new styleSizeAction());
		list.addListSelectionListener(new selectionListener());
		// Builds the first preview directly, as no listener has fired yet.
		setFontExample();
		content=new JPanel(new BorderLayout());
		content.add(central,BorderLayout.CENTER);
		content.add(buttons,BorderLayout.SOUTH);

		list.ensureIndexIsVisible(index);
		dialog.getContentPane().add(content);
		dialog.setVisible(true);
		// Runs after the modal dialog closes: newfont holds the font on Ok, null otherwise.
		return newfont;
    }

	/**
	 * Rebuilds font from the selected family, style index and size; e.g. style index 1 with size
	 * index 7 gives a bold 12-point font of that family.
	 */
	private void setFontExample()
	{
		int intsize=size.getSelectedIndex()+5;
		String family=((Font)list.getSelectedValue()).getFamily();

		switch (styles.getSelectedIndex())
		{
			case 0:
				font=new Font(family,Font.PLAIN,intsize);
				break;
			case 1:
				font=new Font(family,Font.BOLD,intsize);
				break;
			case 2:
				font=new Font(family,Font.ITALIC,intsize);
				break;
			case 3:
				font=new Font(family,Font.BOLD+Font.ITALIC,intsize);
				break;
		}

		text.setFont(font);
		text.revalidate();
		text.repaint();
	}

	/**
	 * Shows each row as its font name in a fixed Courier face, with a blue-grey background when
	 * selected.
	 */
	private static class fontListCellRenderer extends JLabel implements ListCellRenderer
  {
     public fontListCellRenderer()
      {
       setOpaque(true);
       setFont(new Font("Courier",Font.PLAIN,12));
      }

     public Component getListCellRendererComponent(JList list,
       Object value,int index,boolean isSelected,boolean hasFocus)
      {
        Font font=(Font)value;
        setForeground(Color.black);
        setBackground(isSelected?new Color(153,153,204):Color.white);
        setText(font.getName());
        return this;
      }
  }

	private class selectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent listSelectionEvent)
		{
			setFontExample();
		}
	}

	private class styleSizeAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			setFontExample();
		}
	}
}
