/*
 * Builds a quadrilateral mesh from a VRML-style coordIndex (four point indices then -1 per face)
 * and a point list, runs Catmull-Clark subdivision, and flattens each subdivided level into new
 * coordIndex and point arrays. The constructor creates Face and Vertex records and calls PeekEdge
 * for every face edge, which pairs each undirected edge with the neighbor face sharing it. It then
 * rejects input that is not a closed quadrilateral mesh. CatClark drives each face's own
 * subdivision level by level, then BuildIFSData packs the result into divfaces and divverts.
 * GetSubFaces and GetSubVerts for a level work only after CatClark has been called for that level.
 */
package jtr;

import java.util.Enumeration;
import java.util.Hashtable;

import jtr.mesh.Face;
import jtr.mesh.Stencil;
import jtr.mesh.Vertex;

public class Mesh
   {
   /**
    * Kept as passed, not copied, so the constructor reads the caller's arrays directly.
    */
   int[] coordIndex;
   float[][] points;

   /**
    * Indexed by face number, which is the face's position in coordIndex divided by five; allverts
    * is indexed by point number.
    */
   private Face[] allfaces;
   private Vertex[] allverts;

   /**
    * Per-level output of BuildIFSData: divfaces[level] is a flat coordIndex with five entries per
    * quad, and divverts[level] holds its points; a slot stays null until that level is built.
    */
   private int[][] divfaces;
   private float[][][] divverts;

   /**
    * Levels index divfaces and divverts, so any level given to CatClark, GetSubFaces or
    * GetSubVerts must lie between 0 and 14.
    */
   public static final int maxlevels = 15;
   /**
    * Largest count of face corners found at one vertex; it starts at 4, so it never reports less
    * than 4.
    */
   private int maxvalence;

   public static final int topedge = 0;
   public static final int leftedge = 1;
   public static final int bottomedge = 2;
   public static final int rightedge = 3;

   /**
    * Kept across calls to CatClark: levels 1 through sublvl have already been run on every face by
    * its catch-up loop, so a later call resumes above them; 0 means only the constructor's level 0
    * exists.
    */
   int sublvl = 0;

   //=======================================================================
   // Private type for traversing VRML mesh, searching for edge neighbors 
   //=======================================================================

   private class Edge
      {
      /**
       * First face found using this edge, and the edge slot (0 to 3) that the edge fills in that
       * face.
       */
      int face;
      int faceindex;
      /**
       * Number of face edges mapped to this key; a closed manifold mesh needs exactly 2.
       */
      int occurences;

      public Edge(int face, int faceindex)
         {
         this.face = face;
         this.faceindex = faceindex;
         // Counts the face that first records the edge.
         this.occurences = 1;
         }
      }

   //=======================================================================
   // Methods
   //=======================================================================

   public int GetMaxValence()
      { return maxvalence; }

   //=======================================================================
   // Used by hash in constructor for storing edges
   //=======================================================================
   
   private String HashEdge(int i, int j)
      {
      // Puts the larger index first so both directions of an edge share one key: HashEdge(2, 7)
      // and HashEdge(7, 2) both give "7%2".
      if (i < j)
         {
         // XOR swap without a temporary: with i=2 and j=7, i becomes 5, then j becomes 5^7=2, then
         // i becomes 2^5=7.
         i = i^j;
         j = i^j;
         i = j^i;
         }

      // The separator keeps apart pairs that would otherwise concatenate to the same text, such as
      // (111, 0) and (11, 10).
      return i + "%" + j;
      }

   //=======================================================================
   // Builds and populates faces and vertices, throwing BadInputMesh
   // when the input is not a closed quadrilateral mesh.
   //=======================================================================
   
   public Mesh(int[] coordIndex, float[][] points) throws BadInputMesh
      {
      int pointcount;
      int coordcount;
      int facecount;

      this.coordIndex = coordIndex;
      this.points     = points;

      // Created before the face loop because PeekEdge fills it while faces are read.
      edgehash = new Hashtable();

      maxvalence = 4;
      pointcount = this.points.length;

      //=====================================================================
      // If there arent at least four vertices, we have an invalid mesh
      //=====================================================================

      if (pointcount < 4)
         { throw new BadInputMesh("not enough vertices"); }

      //=====================================================================
      // Create vertex array
      //=====================================================================

      allverts = new Vertex[pointcount];

      for(int i=0; i<pointcount; i++)
         {
         allverts[i] = new Vertex();
         // -1 marks oneface and thisvert as unset until a face first uses the vertex; valence
         // counts the face corners that use it.
         allverts[i].oneface = -1;
         allverts[i].thisvert = -1;
         allverts[i].valence = 0;
         allverts[i].vrmlindex = i;
         }

      //=====================================================================
      // A quadmesh coordIndex holds five entries per face (four vertex
      // indices followed by -1)
      //=====================================================================

      coordcount = this.coordIndex.length;

      // A length that is not a multiple of five cannot split into four indices plus a terminator:
      // 22 entries are rejected, while 20 give four faces. An empty coordIndex passes here with
      // zero faces and then fails the vertex check below with AssertionFailure.
      if ((coordcount % 5) > 0)
         { throw new BadInputMesh("not a quadmesh"); }

      facecount = coordcount / 5;

      //=====================================================================
      // Construct all the faces from the coordindex array
      //=====================================================================

      allfaces = new Face[facecount];

      for(int i=0; i<facecount; i++)
         {
         allfaces[i] = new Face(this);
         allfaces[i].vrmlindex = i;

         for (int j=0; j<4; j++)
            {
            // Index of corner j of face i; it is range-checked before being used as an array
            // index.
            int val = this.coordIndex[i*5+j];

            if ((val < 0) || (val >= pointcount))
               { throw new BadInputMesh("bad face data"); }

            allfaces[i].verts[j] = val;

            // The first face to use a vertex is recorded, together with the corner position the
            // vertex holds in that face.
            if (allverts[val].oneface<0)
               {
               allverts[val].oneface = i;
               allverts[val].thisvert = j;
               }

            // Counted per use, so a point listed twice in one face adds 2.
            allverts[val].valence++;
            if (allverts[val].valence>maxvalence)
               { maxvalence = allverts[val].valence; }

            // Edge slot j (1 to 3) joins corner j-1 to corner j, and the closing edge from corner
            // 3 back to corner 0 goes in slot 0. For face [4, 5, 6, 7], slot 1 is 4-5, slot 2 is
            // 5-6, slot 3 is 6-7 and slot 0 is 7-4.
            if (j != 0)
               { 
               PeekEdge(i, j, 
                        allfaces[i].verts[j], 
                        allfaces[i].verts[j-1]); 
               }
   
            if (j == 3)
               { 
               PeekEdge(i, 0, 
                        allfaces[i].verts[3], 
                        allfaces[i].verts[0]); 
               }
            }

         // The fifth entry must be the -1 terminator; it is checked after the four indices, so a
         // bad index is reported first.
         if (this.coordIndex[i*5+4] != -1)
            { throw new BadInputMesh("not a quadrilateral mesh"); }
         }

      //=====================================================================
      // Build the initial stencils for all faces, after making sure that
      // every one is valid
      //=====================================================================

      for(int i=0; i<facecount; i++)
         {
         Stencil s = allfaces[i].GetStencil(0);

         int[] v = allfaces[i].verts;
         // The level-0 stencil starts as the four input corners: v0, v1, v2 and v3 go to positions
         // (0,0), (0,1), (1,1) and (1,0), going round the quad.
         s.Set(0, 0, this.points[v[0]]);
         s.Set(0, 1, this.points[v[1]]);
         s.Set(1, 1, this.points[v[2]]);
         s.Set(1, 0, this.points[v[3]]);

         for (int k=0; k<4; k++)
            {
            // A slot still at -1 had no second face share its edge, so the mesh has a border
            // there.
            if (allfaces[i].thisface[k] < 0)
               { throw new BadInputMesh("unclosed mesh"); }

            if (allfaces[i].verts[k] < 0)
               { throw new AssertionFailure("unset vertex #"+k+" on face "+i); }

            if (allfaces[i].faces[k] < 0)
               { throw new AssertionFailure("unset adjacent face #"+k+" on face "+i); }
            }
         }

      //=====================================================================
      // Make sure we have a valid vertex structure
      //=====================================================================

      for(int i=0; i<allverts.length; i++)
         {
         // A point that no face uses keeps -1 here, so unused input points raise AssertionFailure
         // rather than BadInputMesh.
         if (allverts[i].thisvert < 0) 
            { throw new AssertionFailure("unset thisvert on vertex #"+i); }

         if (allverts[i].oneface < 0) 
            { throw new AssertionFailure("unset oneface on vertex #"+i); }
         }

      //=====================================================================
      // Check for shared edge mismatch -- if any edges were declared 
      // borders, throw an exception stating such
      //=====================================================================

      Enumeration en = edgehash.elements();

      // Edges seen by three faces were already rejected in PeekEdge, so a count other than 2 here
      // means 1: an edge that belongs to only one face.
      while (en.hasMoreElements())
         {
         if (((Edge)en.nextElement()).occurences != 2)
            { throw new BadInputMesh("border edge"); }
         }

      //=====================================================================
      // Room for the subdivided data of up to maxlevels levels
      //=====================================================================

      divfaces = new int[maxlevels][];
      divverts = new float[maxlevels][][];

      }

   //=======================================================================
   // Edges seen so far, keyed by HashEdge
   //=======================================================================

   private Hashtable edgehash;

   /**
    * Called once per face edge in input order. The first sighting of an undirected edge stores it;
    * the second links both faces to each other, each recording the other's face number and
    * matching edge slot; a third rejects the mesh.
    */
   private void PeekEdge(int fnum, int e, int v1, int v2) 
          throws BadInputMesh
      {
      String key;

      if (v1 < 0 || v2 < 0)
         { throw new AssertionFailure("edge vertex negative ("+v1+","+v2+")"); }

      key = HashEdge(v1, v2);

      if (edgehash.containsKey(key))
         {
         Edge ed = (Edge)edgehash.get(key);

         int fnum2 = ed.face;
         int e2 = ed.faceindex;

         // fnum2 came from an earlier or the same face in the constructor's loop, so its Face
         // already exists.
         allfaces[fnum].faces[e] = fnum2;
         allfaces[fnum].thisface[e] = e2;

         allfaces[fnum2].faces[e2] = fnum;
         allfaces[fnum2].thisface[e2] = e;

         ed.occurences++;

         // Three or more faces on one edge do not form a manifold surface.
         if (ed.occurences > 2)
            { throw new BadInputMesh("dart-tail edge"); }
         }
      else
         {
         edgehash.put(key, new Edge(fnum, e));

         // -1 marks the neighbor as unknown until a second face with this edge arrives; if none
         // does, the constructor reports an unclosed mesh.
         allfaces[fnum].faces[e] = -1;
         allfaces[fnum].thisface[e] = -1;
         }
      }

   public Face GetFace(int fnum)
      {
      // Out-of-range numbers raise AssertionFailure instead of an array exception; GetVert below
      // does the same.
      if ((fnum>=0) && (fnum<allfaces.length))
         { return allfaces[fnum]; }
      else
         { throw new AssertionFailure("face ("+fnum+") out of range"); }
      }

   public Vertex GetVert(int vnum)
      {
      if ((vnum>=0) && (vnum<allverts.length))
         { return allverts[vnum]; }
      else
         { throw new AssertionFailure("vertex ("+vnum+") out of range"); }
      }

   //=======================================================================
   // Catmull-Clark subdivision of the whole mesh
   //=======================================================================

   public void CatClark(int level)
      {
      //===================================================================== 
      // Subdivide each face down specified number of levels; each level
      // reads the one below it, and levels up to sublvl are already done
      //===================================================================== 

      for (; sublvl<level-1; sublvl++)
         {
         // Catch-up loop: a first call with level 3 runs levels 1 and 2 on every face here and
         // leaves sublvl at 2; a later call with level 3 skips this loop.
         for(int i=0; i<allfaces.length; i++)
            { allfaces[i].CatClark(sublvl+1); }
         }

      // The requested level itself is run on every face on every call, even if it was built
      // before.
      for(int i=0; i<allfaces.length; i++)
         { allfaces[i].CatClark(level); }

      //===================================================================== 
      // Assemble useable vrml data from the created faces
      //===================================================================== 

      BuildIFSData(level);
      }

   private void BuildIFSData(int level)
      {
      int facestart      = 0;
      int vertstart      = 0;
      // Each level splits every quad into four, so a face yields 4^level quads: level 2 gives 1<<4
      // = 16.
      int levelfacecount = 1<<(level<<1);
      int coordcount     = levelfacecount*allfaces.length;
      // Vertices per side of a face's grid: level 2 gives 5, so each face has 25 vertices.
      int dimension      = (1<<level)+1;
      int vertcount      = dimension*dimension;
      Stencil stencil;

      //===================================================================== 
      // Allocate space for the new faces and their vertices
      //===================================================================== 

      divfaces[level] = new int[coordcount*5];
      // Each face gets its own block of dimension² points, so points on shared edges and corners
      // are stored once per face, not merged. A cube (6 faces) at level 1 gives 54 points and 24
      // quads, which is 120 coordIndex entries.
      divverts[level] = new float[vertcount*allfaces.length][3];

      for(int i=0; i<allfaces.length; i++)
         {
         //================================================================== 
         // Every face's stencil holds the vertices we are trying to map out
         //================================================================== 

         stencil = GetFace(i).GetStencil(level);

         //================================================================== 
         // Collect vertices from the stencil starting with vertstart
         //================================================================== 

         for (int j=0; j<dimension; j++)
            {
            // The grid point at column k, row j goes to vertstart + j*dimension + k; with
            // dimension 3 and vertstart 9, column 2 of row 1 lands at index 14.
            for (int k=0; k<dimension; k++)
               { stencil.Get(k, j, divverts[level][vertstart+j*dimension+k]); }
            }

         //====================================================================
         // Populate face space
         //====================================================================

         for (int j=0; j<dimension-1; j++)
            {
            for (int k=0; k<dimension-1; k++)
               {
               // Each quad lists grid points (row j, column k), (j+1, k), (j+1, k+1) and (j, k+1).
               // These read the stencil positions the constructor wrote v0, v1, v2 and v3 to, so
               // at level 0 a face comes back in its input corner order.
               divfaces[level][facestart++] = vertstart + dimension*j + k;
               divfaces[level][facestart++] = vertstart + dimension*(j+1) + k;
               divfaces[level][facestart++] = vertstart + dimension*(j+1) + (k+1);
               divfaces[level][facestart++] = vertstart + dimension*j + (k+1);
               divfaces[level][facestart++] = -1;
               }
            }

         // The next face's block starts after this face's vertcount points.
         vertstart+=vertcount;
         }

      //===================================================================== 
      // Do a quick check for proper offset
      //===================================================================== 

      if ((coordcount*5) != facestart)
         { throw new AssertionFailure("wrong number ("+facestart+") of faces "+
                               "generated... should have been "+(coordcount*5)); }
      }

   public int[] GetSubFaces(int level)
      {
      // Null until CatClark has built this level.
      if (divfaces[level] == null)
         { throw new AssertionFailure("faces ("+level+") have not "+
                                                  "been prepared yet"); }

      return divfaces[level];
      }

   public float[][] GetSubVerts(int level)
      {
      if (divverts[level] == null)
         { throw new AssertionFailure("vertices ("+level+") has not "+
                                                  "been prepared yet"); }

      return divverts[level];
      }

   }
