package jtr.mesh;

/**
 * Topology at one mesh vertex; oneface and thisvert place it within one adjacent face.
 */
public class Vertex
{
    // The number of faces meeting at this vertex.
    public int valence;

    // The index used to identify this vertex within a Mesh structure
    public int vrmlindex;

    // the index of one face out of all faces meeting at this vertex
    public int oneface;

    // Which vertex within oneface this vertex is.
    public int thisvert;
}
