/*
 * Shows a startup window holding an image, a status line and a block of verse, and lets startup
 * code change the status line and close the window later. The frame and the status label live in
 * static fields, so showSplash must run before disposeSplash, which dereferences the frame.
 * showMessage may run at any time and does nothing while no label exists.
 */
package IDE.Configuration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Class which shows a Splash screen during the IDE startup
 * 
 */
public class SplashScreen {

    /**
     * Set by showSplash and cleared by disposeSplash; calling disposeSplash while it is null
     * throws NullPointerException.
     */
    private static JFrame frame = null;
    /**
     * Status line; null before showSplash and after disposeSplash, which makes showMessage do
     * nothing.
     */
    private static JLabel text;

    /**
     * Build and show the splash window
     */
    public static void showSplash() {
        JPanel content = new JPanel(new BorderLayout(0,0));
        JTextArea poem = new JTextArea();
        poem.setEditable(false);
        // If no font of this name is installed, Java maps it to a default font, so the poem still
        // shows.
        poem.setFont(new Font("Calligula",Font.ITALIC,10));
        poem.setForeground(Color.BLUE);
        poem.setBackground(Color.WHITE);
        poem.insert("'Twas brillig, and the slithy toves\n" +
                " Did gyre and gimble in the wabe:\n" +
                "All mimsy were the borogoves,\n" +
                " And the mome raths outgrabe.\n" +
                "\n" +
                "Beware the Jabberwock, my son!\n" +
                " The jaws that bite, the claws that catch!\n" +
                "Beware the Jubjub bird, and shun\n" +
                " The frumious Bandersnatch!\n" +
                "\n" +
                "He took his vorpal sword in hand:\n" +
                " Long time the maxome foe he sought--\n" +
                "So rested he by the Tumtum tree,\n" +
                " And stood awhile in thought.\n" +
                "\n" +
                "And, as in uffish thought he stood,\n" +
                " The Jabberwock, with eyes of flame,\n" +
                "Came whiffling through the tulgey wood,\n" +
                " And burbled as it came!\n" +
                "\n" +
                "One, two! One, two And through and through\n" +
                " The vorpal blade went snicker-snack!\n" +
                "He left it dead, and with its head\n" +
                " He went galumphing back.\n" +
                "\n" +
                "\"And hast thou slain the Jabberwock?\n" +
                " Come to my arms, my beamish boy!\n" +
                "O frabjous day! Callooh! Callay!\"\n" +
                " He chortled in his joy.\n" +
                "\n" +
                "'Twas brillig, and the slithy toves\n" +
                " Did gyre and gimble in the wabe:\n" +
                "All mimsy were the borogoves,\n" +
                " And the mome raths outgrabe.", 0);
        // Configuration.getIcon supplies the image; its width and height drive both the frame size
        // and its position below.
        ImageIcon icon = Configuration.getIcon("jabberwocky.jpg");
        JLabel image = new JLabel(icon);
        frame = new JFrame();
        text = new JLabel("Starting ...",JLabel.CENTER);
        text.setFont(new Font("Lucida Sans Typewriter", Font.BOLD, 15));

        content.add(image, BorderLayout.CENTER);
        content.add(text,BorderLayout.SOUTH);
        content.add(poem,BorderLayout.EAST);
        content.setBackground(poem.getBackground());
        frame.setBackground(poem.getBackground());

        frame.getContentPane().add(content);
        // Width is image plus poem width; height is the taller of the two plus 60, since the
        // label's height is still zero before any layout has run.
        frame.setSize(icon.getIconWidth()+poem.getPreferredSize().width,
                      Math.max(icon.getIconHeight(),poem.getPreferredSize().height)+text.getHeight()+60);
        
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().
        getDefaultScreenDevice().getDefaultConfiguration().getBounds(); 
        // Centres the image, not the whole frame, on the default screen: with a 1280-pixel-wide
        // screen and a 400-pixel image, x = 640 - 200 = 440; a negative result is clamped to 0.
        int x = bounds.width / 2;
        x = Math.max(0, x - icon.getIconWidth()/2);
        int y = bounds.height / 2; 
        y = Math.max(0, y - icon.getIconHeight()/2);
        
        frame.setLocation(x, y); 
        frame.setTitle(Configuration.IDEName+" "+Configuration.IDEVersion);
        frame.setVisible(true);
    }

    /**
     * Show the new message in the splash window
     */
    public static void showMessage(String message) {
        if (text != null) {
            text.setText(message);
            // Painted at once: the messages come while the start keeps the event thread busy.
            text.paintImmediately(text.getVisibleRect());
        }
    }
    /**
     * Dispose of this splash window because the load configuration is done
     */
    public static void disposeSplash(){
        // Clearing the label first makes any later showMessage call a no-op once the frame is
        // gone.
        text = null;
        frame.setVisible(false);
        frame.dispose();
        frame = null;
    }


}
