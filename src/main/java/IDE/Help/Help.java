/*
 * Shows the help pages either in an external browser process or in one Swing window with Back,
 * Next and Home buttons and an address field. All state is static and shared: the window, the page
 * pane, the visited-page history with its current index, and the controls. Every new page, whether
 * from a link, the address field, Home or a later displayHelpNative call, first cuts off the
 * forward history after the current index and then passes through storeURL, which appends it
 * unless it equals the current entry. updateButtons then enables Back and Next from the index.
 * When helpFrame is null, the next native call builds a fresh window.
 */
package IDE.Help;

import IDE.Configuration.Configuration;
import IDE.Messaging.MessageHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class Help {
  /**
   * Null until the first native window is built, and again after that window is closed;
   * displayHelpNative uses it to choose between building a window and reusing the open one.
   */
  private static JFrame helpFrame = null;
  private static JEditorPane helpPane = new JEditorPane();
  /**
   * Pages in visiting order; currentURLnum indexes the page shown, and the entries after it are
   * the forward history that Next walks.
   */
  private static Vector visitedURLs = new Vector();
  private static int currentURLnum = 0;
  private static URL url;
  private static String targetFrame = "main";
  private static JButton prevButton = new JButton("Back");
  private static JButton nextButton = new JButton("Next");
  private static JButton homeButton = new JButton("Home");
  private static JLabel addressLabel = new JLabel("Address:");
  private static JTextField addressField = new JTextField(40);


  public static void displayHelp() {
    // "native" selects the built-in Swing viewer; any other value is taken as a browser command,
    // given the help URL as its one argument.
    if (Configuration.helpbrowser.compareTo("native")==0) {
      displayHelpNative();
    } else {
      String[] browsercommand = { Configuration.helpbrowser, getUrlHelp() };
      final Runtime runtime = Runtime.getRuntime();
      try {
        // The array form of exec runs the command without splitting it, so the help URL reaches
        // the browser as one argument even when the install path holds spaces.
        Process process = runtime.exec(browsercommand);
        final InputStream in = process.getInputStream();
        final InputStream error = process.getErrorStream();
        // The browser's output is read to the end and thrown away on a background thread, so the
        // child cannot block on a full pipe buffer.
        Thread thread = new Thread(new Runnable() {
            public void run() {
              try {
                while (in.read() != -1);
              } catch (Exception e) {
              }
            }
          });
        thread.start();
        thread = new Thread(new Runnable() {
            public void run() {
              try {
                while (error.read() != -1);
              } catch (Exception e) {
              }
            }
          });
        // drain the browser's error stream
        thread.start();
      } catch (Exception e) {
        MessageHandler.report("Failed to start browser for help", e);
      }
    }
  }

  public static void displayHelpNative() {
    displayHelpNative(getUrlHelp());
  }

  /**
   * An open window is raised and the page is loaded into it. Example: history [A,B,C] with index 0
   * on A, then opening D: setSize(1) leaves [A], and storeURL makes it [A,D] with index 1, so B
   * and C are gone.
   */
  public static void displayHelpNative(String url) {
    if (helpFrame == null) {
      displayHelpNativeImp(url);
    } else {
      try {
        helpFrame.toFront();
        Help.url = new URL(url);
        helpPane.setPage(Help.url);
        visitedURLs.setSize(currentURLnum + 1);
        storeURL(Help.url);
      } catch (IOException ev) {
        MessageHandler.report("Cannot go to" + Help.url.toExternalForm(), ev);
      }
    }
  }

  /**
   * Builds the window, wires each control to the shared history and loads urlString, which is also
   * the page Home returns to.
   */
  private static void displayHelpNativeImp(final String urlString) {
    JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // A frame built again after the window is closed gets controls of its own, so that the
    // listeners of the closed frame do not run too.
    prevButton = new JButton("Back");
    nextButton = new JButton("Next");
    homeButton = new JButton("Home");
    addressField = new JTextField(40);
    helpPane = new JEditorPane();
    nextButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          // At the last entry, index size-1, Next does nothing; the index moves before
          // updateButtons, so the buttons reflect the new position.
          if (visitedURLs.size() == currentURLnum + 1) {
            return;
          }
          try {
            currentURLnum++;
            updateButtons();
            url = (URL) visitedURLs.get(currentURLnum);
            helpPane.setPage(url);
            addressField.setText(url.toExternalForm());
          } catch (IOException ev2) {
            MessageHandler.report("Cannot go to" + url.toExternalForm(), ev2);
          }
        }
      });
    prevButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          // Back is ignored on the first entry, so the index never goes below 0.
          if (0 == currentURLnum) {
            return;
          }
          try {
            currentURLnum--;
            updateButtons();
            url = (URL) visitedURLs.get(currentURLnum);
            helpPane.setPage(url);
            addressField.setText(url.toExternalForm());
          } catch (IOException ev2) {
            MessageHandler.report("Cannot go to" + url.toExternalForm(), ev2);
          }
        }
      });
    homeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          try {
            url = new URL(urlString);
            helpPane.setPage(url);
            // Home counts as a new visit: forward history is dropped, and the page is appended
            // unless Home is already the current entry.
            visitedURLs.setSize(currentURLnum + 1);
            storeURL(url);
          } catch (IOException ev2) {
            MessageHandler.report("Cannot go to" + url.toExternalForm(), ev2);
          }
        }
      });
    addressField.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          try {
            url = new URL(addressField.getText());
            helpPane.setPage(url);
            visitedURLs.setSize(currentURLnum + 1);
            storeURL(url);
          } catch (IOException ev2) {
            MessageHandler.report("Cannot go to" + url.toExternalForm(), ev2);
          }
        }
      });
    topPanel.add(prevButton);
    topPanel.add(nextButton);
    topPanel.add(homeButton);
    topPanel.add(addressLabel);
    topPanel.add(addressField);
    helpPane.addHyperlinkListener(new LinkActivator());
    helpPane.setEditable(false);
    try {
      // The first page is loaded before the frame is created; if loading throws, helpFrame stays
      // null, and the next call tries to build the window again.
      url = new URL(urlString);
      helpPane.setPage(url);
      helpFrame = new JFrame();
      helpFrame.getContentPane().add(topPanel, BorderLayout.NORTH);
      helpFrame.getContentPane().add(new JScrollPane(helpPane), BorderLayout.CENTER);
      helpFrame.setSize(750, 600);
      helpFrame.setVisible(true);
      helpFrame.addWindowListener(new WindowAdapter() {
          // Clearing the reference is the only way a new window gets built; the history is kept
          // until that rebuild, which resets it.
          public void windowClosing(WindowEvent e) {
            helpFrame = null;
          }
        });
      // A new window starts with a one-entry history holding its start page at index 0.
      visitedURLs.clear();
      visitedURLs.add(url);
      currentURLnum = 0;
      updateButtons();
      addressField.setText(url.toExternalForm());
    } catch (IOException ev) {
      MessageHandler.report("Failed to start browser for help", ev);
    }
  }

  /**
   * Built by string concatenation, e.g. an installDirectory of /opt/ide gives
   * file:/opt/ide/doc/index.html.
   */
  private static String getUrlHelp() {
    return "file:"
           + Configuration.installDirectory
           + "/doc/index.html";
  }

  /**
   * Callers must first cut visitedURLs to currentURLnum+1 so the add lands right after the current
   * entry; loading the current page again adds nothing and leaves the address field unchanged.
   */
  private static void storeURL(URL url) {
    if (!url.equals(visitedURLs.get(currentURLnum))) {
      visitedURLs.add(url);
      currentURLnum++;
      updateButtons();
      addressField.setText(url.toExternalForm());
    }
  }

  /**
   * Reacts only to ACTIVATED events, that is clicks, and ignores pointer enter and exit.
   */
  private static class LinkActivator implements HyperlinkListener {
    public void hyperlinkUpdate(HyperlinkEvent event) {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        HTMLDocument doc;
        JEditorPane clickedPane = (JEditorPane) event.getSource();
        // A link aimed at an HTML frame is loaded by the document into that frame in place, and
        // the frame's target URL is recorded in the history.
        if (event instanceof HTMLFrameHyperlinkEvent) {
          HTMLFrameHyperlinkEvent frameEvent = (HTMLFrameHyperlinkEvent) event;
          doc = (HTMLDocument) clickedPane.getDocument();
          doc.processHTMLFrameHyperlinkEvent(frameEvent);
          addressField.setText(event.getURL().toExternalForm());
          visitedURLs.setSize(currentURLnum + 1);
          storeURL(frameEvent.getURL());
        } else {
          try {
            doc = (HTMLDocument) clickedPane.getDocument();
            // The listener is attached only to helpPane, so the clicked pane is the help pane; a
            // failed load leaves the history unchanged.
            clickedPane.setPage(event.getURL());
            addressField.setText(event.getURL().toExternalForm());
            visitedURLs.setSize(currentURLnum + 1);
            storeURL(event.getURL());
          } catch (IOException ev) {
            MessageHandler.report("Cannot go to" + event.getURL().toExternalForm(), ev);
          }
        }
      }
    }
  }

  /**
   * Example: a history of 3 with index 1 enables both buttons; with index 2, Next is disabled;
   * with index 0, Back is disabled.
   */
  private static void updateButtons() {
    if (currentURLnum == 0) {
      prevButton.setEnabled(false);
    } else {
      prevButton.setEnabled(true);
    }
    if (currentURLnum >= visitedURLs.size() - 1) {
      nextButton.setEnabled(false);
    } else {
      nextButton.setEnabled(true);
    }

  }

  /**
   * Opens the built-in viewer on the installed help index.
   */
  public static void main(String args[]) {
    Help.displayHelpNative();
  }

}
