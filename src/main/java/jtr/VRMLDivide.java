/*
 * Connects a VRML node to Mesh: it reads the points of the node's coord node and the coordIndex
 * passed in, builds a Mesh, and returns subdivided levels as IndexedFaceSet text. The constructor
 * throws BadInputMesh when Mesh rejects the input, so CatClark is reachable only on a valid mesh.
 */
package jtr;

import vrml.field.MFInt32;
import vrml.field.MFVec3f;
import vrml.field.SFNode;
import vrml.node.Node;

public class VRMLDivide 
   {
   /**
    * Built once by the constructor and reused by every CatClark call, so levels subdivided earlier
    * are not redone.
    */
   Mesh m;

   public VRMLDivide(Node n, MFInt32 indexes) throws BadInputMesh
      {
      MFVec3f mfv;
      Node coord;

      // The casts assume coord holds a node whose exposed "point" field is an MFVec3f; other types
      // throw ClassCastException.
      coord = (Node)((SFNode)n.getExposedField("coord")).getValue();
      mfv = (MFVec3f)coord.getExposedField("point");

      // Sized from the field counts so that getValue fills them completely.
      float[][] points     = new float[mfv.getSize()][3];
      int[] coordIndex = new int[indexes.getSize()];

      mfv.getValue(points);
      indexes.getValue(coordIndex);

      System.out.println("\n");
      System.out.println("----------------------------------------------");
      System.out.println("-- Catmull-Clark Subdivision Applet");
      System.out.println("-- Alex Sample <author@mail.example>");
      System.out.println("-- 07/13/98");
      System.out.println("----------------------------------------------\n");

      // Validation happens here; the success line below prints only if Mesh accepts the data.
      this.m = new Mesh(coordIndex, points);

      System.out.println("  Mesh successfully processed\n");
      }

   /**
    * Subdivides to the requested level, which must be below Mesh.maxlevels, and formats the
    * flattened result.
    */
   public String CatClark(int level)
      {
      System.out.println("  Subdividing level " + level);
      m.CatClark(level);
      return Emit(m.GetSubFaces(level), m.GetSubVerts(level));
      } 

   /**
    * Writes the points and the coordIndex as nested IndexedFaceSet text with two-space indents.
    */
   public static String Emit(int[] faces, float[][] verts)
      {
      String text = "";
      String indent = "  ";

      text += indent + "IndexedFaceSet {\n";
      text += indent + indent + "coord Coordinate {\n";
      text += indent + indent + indent + "point [\n";

      for (int i=0; i<verts.length; i++)
         { 
         // A comma goes before every entry but the first, so the list has no trailing comma.
         if (i!=0) 
            { text += ",\n"; }
         text += indent + indent + indent + indent + verts[i][0] + " " + verts[i][1] + " " + verts[i][2];
         }

      text += "\n";
      text += indent + indent + indent + "]\n";
      text += indent + indent + "}\n";
      text += indent + indent + "coordIndex [\n";

      // Steps five entries at a time, printing four indices and the -1 terminator, so faces.length
      // must be a multiple of 5; {0,1,2,3,-1} prints as "0,1,2,3,-1".
      for (int i=0; i<faces.length; i=i+5)
         { 
         if (i!=0) 
            { text += ",\n"; }
         text += indent + indent + indent + faces[i] + "," + faces[i+1] + "," + faces[i+2] + "," + faces[i+3] + "," + faces[i+4];
         }

      text += "\n";
      text += indent + indent + "]\n";
      text += indent + "}\n";

      return text;
      }
   }
