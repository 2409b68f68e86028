package jtr.mesh;

import jtr.AssertionFailure;
import jtr.Mesh;
import jtr.Point3;

/**
 * One face at one level as a (2^lev+1)-square grid stored as fpts[y][x]. Border rows and columns
 * are shared with neighbours, and Get(x, y) reaches into a neighbour when one coordinate is a step
 * off the grid.
 */
public class Stencil
{
    // The subdivision level of this stencil, and the dimension
    // of the point-stencil at that level.
    private int lev, dim;

    // The Mesh structure
    private Mesh m;

    // The face number within the Mesh structure 
    private int facenum;

    // The face itself 
    private Face f;

    // A vector of points packed together with a count of how many are in the set  
    private class CountedPoints
    {
	int len;
	Point3[] pts;
    }

    // This matrix encodes the orientations between faces in order to stitch recursively evaluated 
    // face stencils together.
    private static int[][][] cornmat = {{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}},
					{{0, 1, 0}, {-1, 0, -1}, {0, 0, 1}},
					{{-1, 0, -1}, {0, -1, -1}, {0, 0, 1}},
					{{0, -1, -1}, {1, 0, 0}, {0, 0, 1}}};

  // The masks to use for Catmull-Clark subdivision surface updates
    private static float[] cc_facemask = {0.25f, 0.25f, 0.25f, 0.25f};
    /**
     * Endpoints in slots 0 and 1 weigh 3/8 each, and the four side points weigh 1/16 each, summing
     * to 1. The ring getters must keep the endpoints first.
     */
    private static float[] cc_edgemask = {0.375f, 0.375f, 0.0625f, 0.0625f, 0.0625f, 0.0625f};
    private float[] cc_vertmask;

    // Storage for the points used to hold intermediate points within this face
    private Point3[][] fpts;

    // Scratch variables, to avoid memory allocations
    private Point3[] facering;
    private Point3[] edgering;
    private Point3[] vertring;
    private CountedPoints cpts;


    public Stencil(Mesh creator, int faceidx, int level)
    {
	// Initialize data
	m = creator;
	facenum = faceidx;
	f = m.GetFace(facenum);
	lev = level;
	// Level 2 gives dim = 5: four cells per side plus the closing border point.
	dim = (1 << lev) + 1;

	// Allocate space for the points
	fpts = new Point3[dim][dim];
	for(int j=0; j<dim; j++)
	    for(int i=0; i<dim; i++)
		fpts[i][j] = new Point3();

	// Allocate scratch variables
	facering = new Point3[4];
	edgering = new Point3[6];
	// A corner ring holds the centre plus two points per adjacent face, e.g. 9 for valence 4.
	int veclen = 1+2*m.GetMaxValence();
	vertring = new Point3[veclen];
	cc_vertmask = new float[veclen];
	cpts = new CountedPoints();
    }


    /**
     * Set the value of a point in the stencil at the specified level from some input parameters
     * 
     * @param  x             The parametric location of the point in x
     * @param  y             The parametric location of the point in y
     * @param  in            The input value to set the stencil point to
     */
    public void Set(int x, int y, float[] in)
    {
      // Set the 3D point
	fpts[y][x].Set(in);
    }


    /**
     * Get the point in the stencil at the specified level and copy its value into out
     * 
     * @param  x             The parametric location of the point in x
     * @param  y             The parametric location of the point in y
     * @param  out           The output data
     */
    public void Get(int x, int y, float[] out)
    {
	fpts[y][x].Get(out);
    }


    /**
     * Get the point in the stencil at the specified level, with the origin of the
     * coordinate system (x=y=0) placed at the given corner of the current stencil.
     * 
     * @param  corner        The specified corner of the coordinate system where to set the origin to
     * @param  x             The distance along the x parametric dimension
     * @param  y             The distance along the y parametric dimension
     *
     * @return               The Point3 in the proper coordinate system at location specified by corner and x and y
     */
    public Point3 Get(int corner, int x, int y)
    {
	// Sanity check
	if ((x < 0) || (x >= dim))
	    throw new AssertionFailure("x ("+x+") out of range");
	if ((y < 0) || (y >= dim))
	    throw new AssertionFailure("y ("+y+") out of range");
	if ((corner < 0) || (corner > 3))
	    throw new AssertionFailure("corner "+corner+" out of range");

	// Rotate the x and y coordinates so they are relative to the requested corner
	int ix = x*cornmat[corner][0][0] + y*cornmat[corner][0][1] + cornmat[corner][0][2];
	int iy = x*cornmat[corner][1][0] + y*cornmat[corner][1][1] + cornmat[corner][1][2];

	// Negative indices count back from the far side of the stencil
	if (ix < 0) ix += dim;
	// The -1 offsets make a wrapped index of dim-1-x, a mirror of x. With dim = 5 and corner 2,
	// (1, 0) gives ix = -2 and iy = -1, so this returns fpts[4][3].
	if (iy < 0) iy += dim;

	// Return the point in question
	return fpts[iy][ix];
    }


    /**
     * Get the point in the stencil of the adjacent face on the given side, at the level
     * of this stencil.
     * 
     * @param  x             The distance along the x parametric dimension
     * @param  y             The distance along the y parametric dimension
     * @param  side          The side of the face along which to get points
     *
     * @return               The Point3 in stencil associated with the foreign face on the level of this stencil
     */
    Point3 GetForeign(int x, int y, int side)
    {
	// Check the input parameters for validity 
      if ((x < 0) || (x >= dim))
	  throw new AssertionFailure("x ("+x+") out of range");
      // The neighbour is read from corner (2 + thisface[side] - side) mod 4; the 6 keeps the %
      // operand non-negative, so thisface 0 on side 3 gives corner 3. Get(x, y) shifts by dim-1
      // because the border is shared, so x = -1 lands at dim-2.
      if ((y < 0) || (y >= dim))
	  throw new AssertionFailure("y ("+y+") out of range");

      // Return the point in question
      return m.GetFace(f.faces[side]).GetStencil(lev).Get((6+f.thisface[side]-side)%4, x, y);
  }


    /**
     * Get the point in the stencil at the specified level
     * 
     * @param  x             The distance along the x parametric dimension
     * @param  y             The distance along the y parametric dimension
     *
     * @return               The Point3 at location specified by x and y
     */
    Point3 Get(int x, int y)
    {
	// Check for out-of-range offsets, referencing data on topologically adjacent faces
	if (x < 0)
	    return GetForeign(x+dim-1, y, 1);
	else if (x >= dim)
	    return GetForeign(x-dim+1, y, 3);
	else if (y < 0)
	    return GetForeign(x, y+dim-1, 0);
	else if (y >= dim)
	    return GetForeign(x, y-dim+1, 2);
	else
	    // Return the point in question
	    return Get(0, x, y);
    }


    /**
     * Get the ring of the four called for by a face stencil computation
     * 
     * @param  x             Distance along x parametric dimension
     * @param  y             Distance along y parametric dimension 
     * @return               An array of points composing the requested ring
     */
    public Point3[] GetFaceRing(int x, int y)
    {
	// Sanity check
	if ((x+1 >= dim) || (y+1 >= dim))
	    throw new AssertionFailure("coordinates out of range... "+x+","+y+" on a "+dim+","+dim+" face");

	// Points are ordered around the cell starting at (x, y)
	//     1-----2  
	//     |     |  
	//     |     |
	//     0-----3 			  
	facering[0] = fpts[y][x];
	// This reads fpts directly, so the cell must lie wholly inside this face. The same scratch
	// array comes back from every call.
	facering[1] = fpts[y+1][x];
	facering[2] = fpts[y+1][x+1];
	facering[3] = fpts[y][x+1];
	return facering;   
    }
    
  
    /**
     * Get the ring of six needed for a horizontal edge-pass computation
     * 
     * @param  x       Distance along the x parametric dimension
     * @param  y       Distance along the y parametric dimension 
     * @return         An array of points composing the requested ring
     */
    public Point3[] GetHorEdgeRing(int x, int y)
    {
	// The two edge endpoints, then the neighbours below and above them
	edgering[0] = Get(x, y);
	// Rows y-1 and y+1 may lie on the faces below or above. Slots 2 to 5 share one weight, so
	// their order among themselves does not matter.
	edgering[1] = Get(x+1, y);
	edgering[2] = Get(x+1, y-1);
	edgering[3] = Get(x, y-1);
	edgering[4] = Get(x, y+1);
	edgering[5] = Get(x+1, y+1);
	return edgering;   
    }
    

    /**
     * Get the ring of six needed for a vertical edge-pass computation
     * 
     * @param  x       Distance along the x parametric dimension
     * @param  y       Distance along the y parametric dimension 
     * @return         An array of points composing the requested ring
     */
    public Point3[] GetVertEdgeRing(int x, int y)
    {
	// The two edge endpoints, then the neighbours left and right of them
	edgering[0] = Get(x, y);
	// Columns x-1 and x+1 may lie on the faces left or right.
	edgering[1] = Get(x, y+1);
	edgering[2] = Get(x-1, y+1);
	edgering[3] = Get(x-1, y);
	edgering[4] = Get(x+1, y);
	edgering[5] = Get(x+1, y+1);
	return edgering;   
    }
    

    /**
     * Is this Point3 a corner of the current face?
     */
    boolean f_IsCorner(int x, int y)
    {
	if ((x == 0 && y == 0) ||
	    (x == 0 && y == dim-1) ||
	    (x == dim-1 && y == 0) ||
	    (x == dim-1 && y == dim-1))
	    return true;
	else
	    return false;

    }
    
    
    /**
     * Get the ring of needed for a vertex-pass computation
     * 
     * @param  x     Distance along the x parametric dimension
     * @param  y     Distance along the y parametric dimension 
     * 
     * @return       an array of points composing the requested ring and the number of points in the ring
     */
    public CountedPoints GetVertexRing(int x, int y)
    {
	int i=0;
	vertring[i++] = Get(x, y);
	// Get(x, y) cannot reach a diagonal neighbour across a corner, so corners walk the faces
	// around the vertex instead.
	if (f_IsCorner(x, y))
	{
	    // Figure the current "corner" orientation
	    int side=0;
	    if (!(x==0)) side += 2;
	    // This maps (0,0) to 0, (0,dim-1) to 1, (dim-1,dim-1) to 2 and (dim-1,0) to 3.
	    if (!(x==y)) side += 1;
	    
	    // Walk around the vertex, picking up points
	    Stencil current = this;
	    Face currentface = f;
	    do
	    {
		// Relative to the corner, (0,1) is the edge neighbour and (1,1) the diagonal, matching the
		// alternating weights in VertexPt.
		vertring[i++] = current.Get(side, 0, 1);
		vertring[i++] = current.Get(side, 1, 1);
		
		// Get the new current face 
		int newside = (currentface.thisface[side]+3)%4;
		// The faces and thisface links must close a cycle back to f, because only that ends the
		// loop. The valence must fit the vertring size.
		currentface = m.GetFace(currentface.faces[side]);
		current = currentface.GetStencil(lev);
		side = newside;
	    } while (currentface != f);
	}
	else
	{
	    // Eight neighbours run anticlockwise from the right, edge then diagonal, giving len 9 and
	    // n = 4.
	    vertring[i++] = Get(x+1, y);
	    vertring[i++] = Get(x+1, y+1);
	    vertring[i++] = Get(x, y+1);
	    vertring[i++] = Get(x-1, y+1);
	    vertring[i++] = Get(x-1, y);
	    vertring[i++] = Get(x-1, y-1);
	    vertring[i++] = Get(x, y-1);
	    vertring[i++] = Get(x+1, y-1);
	}

	// cpts and vertring are shared scratch, valid only until the next call.
	cpts.len = i;
	cpts.pts = vertring;
	return cpts;
    }


    /**
     * Recursively compute a Catmull-Clark subdivision stencil
     */
    public void CatClark()
    {
	// Rings read the level lev-1 stencils of this face and its neighbours, so those must hold
	// evaluated points first.
	Stencil me = f.GetStencil(lev-1);
	// This is the coarse grid's cell count, e.g. 2 for lev = 2 (dim 5, coarse dim 3).
	int inthalfdim = (dim-1)/2;

	// Interpolate the faces of the source
	for(int ix=0; ix<inthalfdim; ix++)
	{
	    for(int iy=0; iy<inthalfdim; iy++)
	    {
		// Coarse vertex (ix, iy) lands on even fine point (2ix, 2iy), and edge and face points
		// fill the odd positions.
		me.VertexPt(fpts[2*iy][2*ix], ix, iy);
		me.HorEdgePt(fpts[2*iy][2*ix+1], ix, iy);
		me.VertEdgePt(fpts[2*iy+1][2*ix], ix, iy);
		me.FacePt(fpts[2*iy+1][2*ix+1], ix, iy);
	    }
	}

	// Interpolate the side, upper-right border faces of the source
	for(int ix=0; ix<inthalfdim; ix++)
	{
	    // The last row and column have no cell beyond them here, so only vertex and edge points go
	    // there. Every fine point is written once, e.g. 16+4+4+1 = 25 for dim 5.
	    me.VertexPt(fpts[dim-1][2*ix], ix, inthalfdim);
	    me.HorEdgePt(fpts[dim-1][2*ix+1], ix, inthalfdim);
	}
	for(int iy=0; iy<inthalfdim; iy++)
	{
	    me.VertexPt(fpts[2*iy][dim-1], inthalfdim, iy);
	    me.VertEdgePt(fpts[2*iy+1][dim-1], inthalfdim, iy);
	}
	me.VertexPt(fpts[dim-1][dim-1], inthalfdim, inthalfdim);
    }

    /**
     * Apply the facepoint mask to this face
     */
    void FacePt(Point3 out, int x, int y)
    {
      // Use Catmull-Clark masks
      out.DoMaskAcc(cc_facemask.length, cc_facemask, GetFaceRing(x, y));
    }


    /**
     * Apply the horizontal edgepoint mask to this face
     */
    void HorEdgePt(Point3 out, int x, int y)
    {
	// Use Catmull-Clark masks
	out.DoMaskAcc(cc_edgemask.length, cc_edgemask, GetHorEdgeRing(x, y));
    }


    /**
     * Apply the vertical edgepoint mask to this face
     */
    void VertEdgePt(Point3 out, int x, int y)
    {
	// Use Catmull-Clark masks
	out.DoMaskAcc(cc_edgemask.length, cc_edgemask, GetVertEdgeRing(x, y));
    }


    /**
     * Apply the vertex mask to this face
     */
    void VertexPt(Point3 out, int x, int y)
    {
	CountedPoints cp = GetVertexRing(x, y);
	int i=0;
	// len is 1 + 2·valence, so n is the valence.
	int n = (cp.len-1)/2;
	// Centre 1-7/(4n), edge neighbours 3/(2n²), diagonals 1/(4n²): 9/16, 3/32, 1/64 at n = 4,
	// and the sum is 1 for any n.
	cc_vertmask[i++] = 1f-7f/(4*n);	// Catmull-Clark masks
	while (i<cp.len)
	{
	    cc_vertmask[i++] = 3f/(2*n*n);
	    cc_vertmask[i++] = 1f/(4*n*n);
	}
	out.DoMaskAcc(cp.len, cc_vertmask, cp.pts);
    }
}
