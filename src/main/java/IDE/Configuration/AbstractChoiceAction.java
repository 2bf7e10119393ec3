/*
 * Lets the user pick one string setting from a fixed list in a modal dialog; Ok passes the
 * selected entry to setValue, while Cancel only closes it.
 */
package IDE.Configuration;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public abstract class AbstractChoiceAction extends AbstractIDEAction
{
    private String name;
    private String choices[];

    public AbstractChoiceAction(String name,String choices[])
      {
        super(name);
        this.name=name;
        this.choices=choices;
      }

    /**
     * Every widget is built fresh per call; the dialog lives only until a button disposes it.
     */
    public void doWork()
    {
        final JDialog dialog=new JDialog();
				JPanel panel=new JPanel(), buttons=new JPanel();
				final JList list=new JList(choices);
				JScrollPane scrollpane=new JScrollPane(list);
        JButton ok=new JButton(new AbstractAction("Ok"){
             	public void actionPerformed(ActionEvent ev)
              	{
                 	setValue((String)list.getSelectedValue());
					        dialog.setVisible(false);
					        dialog.dispose();
              	}
					});
        JButton cancel=new JButton(new AbstractAction("Cancel"){
             public void actionPerformed(ActionEvent ev)
              {
                dialog.setVisible(false);
                dialog.dispose();
              }
						});

  			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				String def=getValue();
				int selectedindex;
				// A current value that is none of the choices selects the first entry.
				for (selectedindex=0; selectedindex<choices.length && !choices[selectedindex].equals(def); selectedindex++);
				// A match is also scrolled into view, so long lists open at the current value.
				if (selectedindex<choices.length)
				{
					list.setSelectedIndex(selectedindex);
					list.ensureIndexIsVisible(selectedindex);
				}else
					list.setSelectedIndex(0);

				buttons.add(ok);
				buttons.add(cancel);
				panel.setLayout(new BorderLayout());
				panel.add(scrollpane,BorderLayout.CENTER);
				panel.add(buttons,BorderLayout.SOUTH);
				dialog.setSize(200,300);
				dialog.setLocation(200,200);
				dialog.setContentPane(panel);
				// Set modal before setVisible, so the call blocks until Ok or Cancel closes the
				// dialog.
				dialog.setModal(true);
				dialog.setVisible(true);
      }

    protected abstract String getValue();
    protected abstract void setValue(String newvalue);
}
