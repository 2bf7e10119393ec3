/*
 * A tree node for one file that keeps its children in step with a sorted set of parsed definitions
 * by merging rather than rebuilding. The first level holds one DefinitionTypeNode per type and the
 * second one DefinitionNode per name. updateDefinitionTypes walks type nodes and definitions
 * together. For each matching or new type it hands the shared iterator to updateDefinitions, which
 * consumes that type's definitions and returns the first definition of the next type. Insertions
 * and removals go through the DefaultTreeModel so the tree is notified.
 */
package IDE.Explorer;

import IDE.CodeEditor.Parser.Definition;

import java.io.File;
import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.tree.DefaultTreeModel;

/**Node holding a file.*/
public class FileNode extends ExplorerNode
{ private File file;

  public FileNode(String name, File file, SortedSet definitions)
  { super(name);
    this.file = file;
  }

  public File getFile()
  { return file; }

  public void setFile(File file)
  { this.file = file; }

  public String getText()
  { return file.getName(); }

  /**
   * The merge assumes the set iterates definitions grouped by type in ascending order, and by name
   * within a type, matching the order of the existing children; an empty set clears every type
   * node. Example: with children [a, c] and definition types [a, b], a is updated in place, c
   * compares greater than b so a b node is inserted before it, and once the definitions run out c
   * is removed.
   */
  public void updateDefinitionTypes(SortedSet definitions, DefaultTreeModel model)
  { Iterator iter = definitions.iterator();
    Definition definition;
    DefinitionTypeNode typenode;
    DefinitionTypeNode newtypenode;
    int compare;
    int indextype = 0;

    if (iter.hasNext())
    { definition = (Definition) iter.next();
      while(true)
      { if (indextype < getChildCount())
        { typenode = (DefinitionTypeNode) getChildAt(indextype);
          compare = typenode.getType().compareTo(definition.getType());

          // A child type sorting before the current definition's type has no definitions left, so
          // it is removed; the index stays put because later children shift down.
          if (compare < 0)
          { model.removeNodeFromParent(typenode);
            continue;
          } 
          else if (compare == 0)
          { definition = updateDefinitions(definition, typenode, iter, model);
            indextype++;

            // updateDefinitions returns null once every definition is placed
            if (definition == null)
            { removeRemainingNodes(this, indextype, model);
              return;
            }
            continue;
          }
          newtypenode = new DefinitionTypeNode(definition.getType());
          model.insertNodeInto(newtypenode, this, indextype);
          definition = updateDefinitions(definition, newtypenode, iter, model);
          indextype++;

          if (definition == null)
          { removeRemainingNodes(this, indextype, model);
            return;
          }
          continue;
        }
        // Past the last existing child, so new type nodes are appended and nothing remains after
        // them to remove.
        newtypenode = new DefinitionTypeNode(definition.getType());
        model.insertNodeInto(newtypenode, this, indextype);
        indextype++;
        definition = updateDefinitions(definition, newtypenode, iter, model);

        if (definition == null)
        { return; }
      }
    }
    else
    { removeRemainingNodes(this, 0, model); }
  }

  /**
   * The index is not advanced: each removal shifts the next child into the same slot.
   */
  private void removeRemainingNodes(ExplorerNode node, int indextype, DefaultTreeModel model)
  { while(indextype < node.getChildCount())
    { model.removeNodeFromParent((ExplorerNode) node.getChildAt(indextype));
    }
  }

  /**
   * Places the run of consecutive definitions sharing the first one's type under typenode, and
   * removes the nodes after the last of them. Returns the first definition of the next type, or
   * null once the iterator is exhausted.
   */
  private Definition updateDefinitions(Definition definition, 
                                       DefinitionTypeNode typenode, 
                                       Iterator iter,
                                       DefaultTreeModel model)
  { DefinitionNode node;
    DefinitionNode newnode;
    int compare;
    int indexdefinition = 0;
    String oldtype = definition.getType();

    while(oldtype.compareTo(definition.getType()) == 0)
    { if (indexdefinition < typenode.getChildCount())
      { node = (DefinitionNode) typenode.getChildAt(indexdefinition);
        compare = node.getText().compareTo(definition.getName());

        if (compare < 0)
        { model.removeNodeFromParent(node);
          continue;
        }
        else if (compare == 0)
        { node.updatePosition(definition.getBeginPosition());
          indexdefinition++;

          if (iter.hasNext())
          { definition = (Definition) iter.next(); }
          else
          { removeRemainingNodes(typenode, indexdefinition, model);
            return null; }
          continue;
        }
        newnode = new DefinitionNode(definition.getName(), definition.getType(), this, definition.getBeginPosition());
        model.insertNodeInto(newnode, typenode, indexdefinition);
        indexdefinition++;

        if (iter.hasNext())
        { definition = (Definition) iter.next(); }
        else
        { removeRemainingNodes(typenode, indexdefinition, model);
          return null; }
        continue;
      }
      newnode = new DefinitionNode(definition.getName(), definition.getType(), this, definition.getBeginPosition());
      model.insertNodeInto(newnode, typenode, indexdefinition);
      indexdefinition++;

      if (iter.hasNext())
      { definition = (Definition) iter.next(); }
      else
      { return null; }
    }
    // Reached when the next definition has a different type: names left under this type node were
    // not in the set and are removed.
    removeRemainingNodes(typenode, indexdefinition, model);
    return definition;
  }
}
