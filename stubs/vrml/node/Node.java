package vrml.node;

import vrml.Field;

/**
 * Stand-in for the VRML97 browser's node class, which no registry serves: a node holding the one
 * exposed field that VRMLDivide reads from it.
 */
public class Node
   {
   private String name;
   private Field field;

   public Node(String name, Field field)
      { this.name=name; this.field=field; }

   /**
    * The field of that name, or null where the node has none.
    */
   public Field getExposedField(String name)
      { return this.name.equals(name) ? field : null; }
   }
