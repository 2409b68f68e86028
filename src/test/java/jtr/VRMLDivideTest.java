/*
 * Tests VRMLDivide against browser nodes and fields built by hand: subdividing the cube to level 2
 * and counting faces and points in the text it returns, handing on a mesh rejection unchanged, and
 * the exact layout Emit writes for faces and vertices.
 */
package jtr;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import vrml.field.MFInt32;
import vrml.field.MFVec3f;
import vrml.field.SFNode;
import vrml.node.Node;

public class VRMLDivideTest
   {
   // An IndexedFaceSet node as the browser hands it: coord holds a Coordinate node with point
   static Node IndexedFaceSet(float[][] points)
      { return new Node("coord", new SFNode(new Node("point", new MFVec3f(points)))); }

   @Test
   public void SubdividesAnIndexedFaceSet() throws BadInputMesh
      {
      VRMLDivide script = new VRMLDivide(IndexedFaceSet(MeshTest.POINTS), new MFInt32(MeshTest.CUBE));
      String ifs = script.CatClark(2);
      assertTrue(ifs.startsWith("  IndexedFaceSet {\n"));
      // Every face ends in ",-1": 6 faces with 16 subfaces each at level 2.
      assertEquals(6*16, ifs.split(",-1").length - 1);
      // Each point line starts with a newline and eight spaces, while index lines use six: 6 faces
      // with 25 points each, a 5x5 grid.
      assertEquals(6*25, ifs.split("\n        ").length - 1);
      // No subdivided cube point lies at the origin, so a zero row would show an unfilled vertex.
      assertFalse(ifs.contains("0.0 0.0 0.0"));
      }

   @Test
   public void PassesOnTheMeshRejection()
      {
      try
         {
         // 25 entries leave the cube without its last face.
         new VRMLDivide(IndexedFaceSet(MeshTest.POINTS), new MFInt32(Arrays.copyOf(MeshTest.CUBE, 25)));
         fail("an open cube was accepted");
         }
      catch (BadInputMesh e)
         { assertEquals("unclosed mesh", e.getMessage()); }
      }

   @Test
   public void EmitsFacesAndVerticesAsVRML()
      {
      String ifs = VRMLDivide.Emit(new int[] {0,1,2,3,-1, 3,2,1,0,-1},
                                   new float[][] {{0,0,0}, {0,1,0}, {1,1,0}, {1,0,0.5f}});
      assertEquals("  IndexedFaceSet {\n"
                   + "    coord Coordinate {\n"
                   + "      point [\n"
                   + "        0.0 0.0 0.0,\n"
                   + "        0.0 1.0 0.0,\n"
                   + "        1.0 1.0 0.0,\n"
                   + "        1.0 0.0 0.5\n"
                   + "      ]\n"
                   + "    }\n"
                   + "    coordIndex [\n"
                   + "      0,1,2,3,-1,\n"
                   + "      3,2,1,0,-1\n"
                   + "    ]\n"
                   + "  }\n", ifs);
      }
   }
