/*
 * JUnit checks on Mesh built from a cube given as a coordinate-index list over a point table.
 * Rejected inputs are matched by their BadInputMesh message, and out-of-range requests must throw
 * AssertionFailure. Face links must point back at each other, and one level of subdivision must
 * match worked Catmull-Clark values. Stepping level by level must equal going straight to a level,
 * and neighbouring faces must agree along shared sides.
 */
package jtr;

import static org.junit.Assert.*;

import java.util.Arrays;

import jtr.mesh.Face;
import jtr.mesh.Stencil;
import org.junit.Test;

public class MeshTest
   {
   // A cube of side 2 centred on the origin, its six quads wound alike
   static final float[][] POINTS = {
      {-1,-1,-1}, {1,-1,-1}, {1,1,-1}, {-1,1,-1}, {-1,-1,1}, {1,-1,1}, {1,1,1}, {-1,1,1}};
   /**
    * Five entries per face, four corners closed by -1; each corner lies on three faces and each
    * edge on two.
    */
   static final int[] CUBE = {
      0,3,2,1,-1, 4,5,6,7,-1, 0,1,5,4,-1, 3,7,6,2,-1, 0,4,7,3,-1, 1,2,6,5,-1};

   /**
    * A new Mesh per call, so one test's subdivision never carries into another.
    */
   static Mesh Cube() throws BadInputMesh
      { return new Mesh(CUBE, POINTS); }

   /**
    * Passes only when the constructor throws BadInputMesh with exactly this message; a mesh it
    * accepts fails the test.
    */
   static void AssertRejected(String message, int[] coordIndex, float[][] points)
      {
      try
         {
         new Mesh(coordIndex, points);
         fail("accepted, expected " + message);
         }
      catch (BadInputMesh e)
         { assertEquals(message, e.getMessage()); }
      }

   @Test
   public void RejectsMeshesThatAreNotClosedQuadMeshes()
      {
      AssertRejected("not enough vertices", CUBE, Arrays.copyOf(POINTS, 3));
      AssertRejected("not a quadmesh", Arrays.copyOf(CUBE, 29), POINTS);
      int[] bad = CUBE.clone();
      // Entry 7 is the second face's third corner; index 8 lies past the eight points.
      bad[7] = 8;
      AssertRejected("bad face data", bad, POINTS);
      bad[7] = -1;
      AssertRejected("bad face data", bad, POINTS);
      bad = CUBE.clone();
      // Entry 9 is the second face's -1; a 0 there runs that face into the next.
      bad[9] = 0;
      AssertRejected("not a quadrilateral mesh", bad, POINTS);
      // the cube without its last face: its four edges are left with one face each
      AssertRejected("unclosed mesh", Arrays.copyOf(CUBE, 25), POINTS);
      // a seventh face on the first face's corners puts three faces on each of its edges
      int[] dart = Arrays.copyOf(CUBE, 35);
      System.arraycopy(CUBE, 0, dart, 30, 5);
      AssertRejected("dart-tail edge", dart, POINTS);
      }

   @Test
   public void LinksEachFaceToItsNeighboursBothWays() throws BadInputMesh
      {
      Mesh m = Cube();
      assertEquals(4, m.GetMaxValence());
      for (int v=0; v<8; v++)
         { assertEquals(3, m.GetVert(v).valence); }
      for (int i=0; i<6; i++)
         {
         Face f = m.GetFace(i);
         for (int s=0; s<4; s++)
            {
            Face g = m.GetFace(f.faces[s]);
            // f.thisface[s] names the side of neighbour g that faces back, so g must name face i
            // on that side and side s as its own back-link.
            assertEquals(i, g.faces[f.thisface[s]]);
            assertEquals(s, g.thisface[f.thisface[s]]);
            }
         }
      // the level 0 stencil holds the face's corners: (0,0)=v0, (0,1)=v1, (1,1)=v2, (1,0)=v3
      float[] out = new float[3];
      // Face 2 is 0,1,5,4, so its corner v2 is point 5, (1,-1,1).
      m.GetFace(2).GetStencil(0).Get(1, 1, out);
      assertArrayEquals(POINTS[5], out, 0f);
      }

   @Test
   public void RefusesOutOfRangeRequests() throws BadInputMesh
      {
      Mesh m = Cube();
      Stencil s = m.GetFace(0).GetStencil(0);
      // Face 6 or -1, vertex 8, level 0, an unbuilt level, and stencil reads outside the ranges a
      // level-0 stencil holds.
      Runnable[] refused = {
         () -> m.GetFace(6), () -> m.GetFace(-1), () -> m.GetVert(8),
         () -> m.CatClark(0), () -> m.GetSubFaces(1), () -> m.GetSubVerts(1),
         () -> s.Get(4, 0, 0), () -> s.Get(0, 2, 0), () -> s.Get(0, 0, -1)};
      for (int i=0; i<refused.length; i++)
         {
         try
            {
            refused[i].run();
            fail("request " + i + " was not refused");
            }
         catch (AssertionFailure e) { }
         }
      }

   @Test
   public void SubdividesTheCubeOnceWithTheMasks() throws BadInputMesh
      {
      Mesh m = Cube();
      m.CatClark(1);
      int[] faces = m.GetSubFaces(1);
      float[][] verts = m.GetSubVerts(1);
      // 6 faces times 4 subfaces times 5 entries gives 120; each face keeps its own 9 points, so
      // border points repeat.
      assertEquals(6*4*5, faces.length);
      assertEquals(6*9, verts.length);
      assertArrayEquals(new int[] {0,3,4,1,-1, 1,4,5,2,-1}, Arrays.copyOf(faces, 10));
      // first face 0,3,2,1 on z = -1: corner, edge and face points of its 3x3 grid
      float t = 5f/9f;  // valence-3 corner: (F + 2R)/3 with F = 1/3, R = 2/3
      assertArrayEquals(new float[] {-t,-t,-t}, verts[0], 1e-6f);
      // Edge from point 0 to point 1: ends (-1,-1,-1) and (1,-1,-1) plus face centres (0,0,-1) and
      // (0,-1,0) sum to (0,-3,-3), then divided by 4.
      assertArrayEquals(new float[] {0,-0.75f,-0.75f}, verts[1], 1e-6f);
      assertArrayEquals(new float[] {0,0,-1}, verts[4], 1e-6f);
      assertArrayEquals(new float[] {t,t,-t}, verts[8], 1e-6f);
      }

   @Test
   public void SubdividesStraightToALevelAsLevelByLevel() throws BadInputMesh
      {
      Mesh stepped = Cube();
      stepped.CatClark(1);
      float[][] one = stepped.GetSubVerts(1);
      stepped.CatClark(2);
      stepped.CatClark(3);

      Mesh straight = Cube();
      straight.CatClark(3);
      // Compared without tolerance, so going straight to level 3 must give the very same numbers
      // as passing through levels 1 and 2.
      assertArrayEquals(stepped.GetSubVerts(3), straight.GetSubVerts(3));
      assertArrayEquals(stepped.GetSubFaces(3), straight.GetSubFaces(3));
      straight.CatClark(1);
      assertArrayEquals(one, straight.GetSubVerts(1));
      // Each level splits a face into four: 6 times 4 cubed faces of 5 entries is 1920.
      assertEquals(6*4*4*4*5, straight.GetSubFaces(3).length);
      }

   @Test
   public void NeighboursMeetOnTheirSharedBorders() throws BadInputMesh
      {
      Mesh m = Cube();
      m.CatClark(2);
      for (int i=0; i<6; i++)
         {
         Face f = m.GetFace(i);
         for (int s=0; s<4; s++)
            {
            // along side s from corner s, and along the neighbour's side from its far end
            Stencil mine = f.GetStencil(2);
            Stencil theirs = m.GetFace(f.faces[s]).GetStencil(2);
            for (int k=0; k<5; k++)
               {
               float[] a = new float[3], b = new float[3];
               mine.Get(s, k, 0).Get(a);
               // The faces are wound alike, so the neighbour runs along the shared side the other
               // way and point k meets its point 4-k.
               theirs.Get(f.thisface[s], 4-k, 0).Get(b);
               assertArrayEquals("face "+i+" side "+s+" point "+k, a, b, 1e-6f);
               }
            }
         }
      }
   }
