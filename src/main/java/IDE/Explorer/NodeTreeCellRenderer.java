/*
 * Draws every explorer tree cell with one reused label. Each call resets the font, colors, opacity
 * and tooltip, so nothing carries over from the cell drawn before. The icon is chosen from the
 * node's class; for files and definitions it is looked up by a name built from the extension or
 * the definition type.
 */
package IDE.Explorer;

import IDE.Configuration.Configuration;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class NodeTreeCellRenderer extends JLabel implements TreeCellRenderer
{ public NodeTreeCellRenderer()
  { super();
  }

  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value, 
                                                boolean selected, 
                                                boolean expanded, 
                                                boolean leaf, 
                                                int row, 
                                                boolean hasfocus)
  { ImageIcon iconFile;
    String base;

    setFont(Configuration.explorerFont);

    setToolTipText("");
    // Only a selected cell paints a background; otherwise the label is transparent so the tree's
    // background shows through.
    if (selected)
    { setOpaque(true);
      setBackground(Configuration.colorSelected);
      setForeground(Color.black);
    }
    else
    { setOpaque(false);
      setForeground(Color.black);
    }

    if (value instanceof ExplorerNode)
    { setText(((ExplorerNode) value).getText());
    }
    else
    { setText(value.toString()); }

    if (value instanceof FileNode)
    { base = FileExtensions.getExtension(((FileNode) value).getFile().getName());
      // "foo.lisp" looks up "ext_lisp.png"; a name without a dot falls back to "file.png".
      iconFile = Configuration.getIcon(base == null ? "file.png" : "ext_" + base + ".png");
      setIcon(iconFile);
      setToolTipText(((FileNode) value).getFile().getAbsolutePath());
    }
    else if (value instanceof DirectoryNode)
    { setIcon(iconDir);
      setToolTipText(((DirectoryNode) value).getDirectory().getAbsolutePath());
    }
    else if (value instanceof DefinitionNode)
    { base = ((DefinitionNode) value).getType();
      // A definition of type t uses "small_t.png", and its type node uses "big_t.png".
      setIcon(Configuration.getIcon("small_" + base + ".png"));
    }
    else if (value instanceof DefinitionTypeNode)
    { base = ((DefinitionTypeNode) value).getType();

      setIcon(Configuration.getIcon("big_" + base + ".png"));
    }
    else if (value instanceof ProjectNode)
    { setToolTipText(((ProjectNode) value).getDirectory().getAbsolutePath());
      setIcon(iconProject);
    }
    else
    { setIcon(iconRoot); }
    return this;
  }

  /**
   * Loaded once when the class initializes and shared by every renderer.
   */
  private static ImageIcon iconDir = Configuration.getIcon("directory.png"),
                           iconProject = Configuration.getIcon("project.png"),
                           iconRoot = Configuration.getIcon("root.png");
}
