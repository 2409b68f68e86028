package jtr.mesh;

import jtr.AssertionFailure;
import jtr.Mesh;

/**
 * Quad face of a Mesh, linked to its four neighbours, with one stencil per subdivision level built
 * on first use.
 */
public class Face
{
    // The mesh containing this face                          
    private Mesh m;

    // The four vertex-neighbouring faces, in the schema
    //    3-----2------2
    //    |     |      |
    //	  |     |      |
    //    3-----0------1
    //    |     |      |  
    //    |     |      |
    //    0-----1------1
    public int[] verts;
    /**
     * Stencil reads faces[s] as the face across side s: 0 below (y < 0), 1 left, 2 above, 3 right.
     * thisface[s] is this face's number within that face.
     */
    public int[] faces;                                              

    // The vertex-number of this face within each neighbouring faces
    public int[] thisface;

    // The index used to identify this face within a Mesh structure
    public int vrmlindex;

    // The stencils associated with this face, one per subdivision level
    private Stencil[] stencils;

    /**
     * Constructor
     * 
     * @param  creator       The Mesh containing this face
     */
    public Face(Mesh creator)
    {
	// Initialize data
	m = creator;
	verts = new int[4];
	faces = new int[4];
	thisface = new int[4];
	// Only levels 0 to 14 exist; any other level fails on the array access.
	stencils = new Stencil[Mesh.maxlevels];
	for(int i=0; i<Mesh.maxlevels; i++)
	    stencils[i] = null;
    }

    /**
     * Return the stencil associated with this face, creating it on first use
     * 
     * @param  level         The subdivision level identifying which stencil to return
     * @return               The stencil at the requested level
     */
    public Stencil GetStencil(int level)
    {
	// A stencil created here holds only new Point3 values until Set or CatClark fills it.
	if (stencils[level] == null)
	    stencils[level] = new Stencil(m, vrmlindex, level);
	return stencils[level];
    }

    /**
     * Do a Catmull-Clark subdivision surface evaluation at a given level
     * 
     * @param  subdivisionLevel
     *                       The number of faces created along each parametric
     *                       dimension is 2^subdivisionLevel.
     */
    public void CatClark(int subdivisionLevel)
    {
	// Evaluation reads the stencil one level down, so level 0 cannot be derived this way.
	if (subdivisionLevel < 1)
	    throw new AssertionFailure("subdivision level (" + subdivisionLevel + ") is too low... must be at least 1");
	GetStencil(subdivisionLevel).CatClark();
    }
}
