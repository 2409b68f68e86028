package vrml.field;

import vrml.Field;
import vrml.node.Node;

/**
 * Stand-in for the VRML97 browser's SFNode field, which no registry serves.
 */
public class SFNode extends Field
   {
   private Node value;

   public SFNode(Node value)
      { this.value=value; }

   public Node getValue()
      { return value; }
   }
