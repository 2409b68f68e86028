import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jtr.BadInputMesh;
import jtr.VRMLDivide;
import vrml.field.MFInt32;
import vrml.field.MFVec3f;
import vrml.field.SFNode;
import vrml.node.Node;

/**
 * Stand-in for the VRML97 browser that runs VRMLDivide as its Java script, which no registry
 * serves. Usage: VRMLBrowser world.wrl level. It reads the world's IndexedFaceSet (only its
 * point and coordIndex lists), builds the nodes and fields, subdivides and prints the result.
 */
public class VRMLBrowser
   {
   public static void main(String[] args) throws Exception
      {
      String world = new String(Files.readAllBytes(Paths.get(args[0]))).replaceAll("#[^\n]*", "");
      String[] p = Numbers(world, "point");
      String[] c = Numbers(world, "coordIndex");

      float[][] points = new float[p.length/3][3];
      for (int i=0; i<points.length*3; i++)
         { points[i/3][i%3] = Float.parseFloat(p[i]); }

      int[] coordIndex = new int[c.length];
      for (int i=0; i<c.length; i++)
         { coordIndex[i] = Integer.parseInt(c[i]); }

      Node ifs = new Node("coord", new SFNode(new Node("point", new MFVec3f(points))));

      try
         {
         VRMLDivide script = new VRMLDivide(ifs, new MFInt32(coordIndex));
         System.out.print(script.CatClark(Integer.parseInt(args[1])));
         }
      catch (BadInputMesh e)
         { System.out.println(e); }
      }

   /**
    * The numbers in the world's first list named field, as in "field [ 1 2 3, 4 5 6 ]".
    */
   private static String[] Numbers(String world, String field)
      {
      Matcher m = Pattern.compile("\\b"+field+"\\s*\\[([^\\]]*)\\]").matcher(world);
      if (!m.find())
         { throw new IllegalArgumentException("no "+field+" list in the world"); }
      String list = m.group(1).trim();
      return list.isEmpty() ? new String[0] : list.split("[\\s,]+");
      }
   }
