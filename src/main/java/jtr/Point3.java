/*
 * Mutable three-component float point or vector. Set, AddTo, MultiplyBy and DoMaskAcc change the
 * object in place, while the static Add, Multiply and MaskAcc return a new Point3 and leave their
 * arguments unchanged. DoMaskAcc and MaskAcc form a weighted sum of points, taking the weights
 * from a mask array.
 */
package jtr;

public class Point3
   {
   private float x;
   private float y;
   private float z;

   //=======================================================================
   // Constructors
   //=======================================================================

   public Point3(float x, float y, float z)
      { this.x=x; this.y=y; this.z=z; }

   /**
    * The fields keep Java's default 0.0, so this point is the origin.
    */
   public Point3()
      { /* nothing */ }

   //=======================================================================
   // Mutators
   //=======================================================================

   public void Set(Point3 p)
      { this.x=p.x; this.y=p.y; this.z=p.z; }

   /**
    * Reads the first three entries; an array shorter than 3 throws ArrayIndexOutOfBoundsException.
    */
   public void Set(float[] a)
      { this.x=a[0]; this.y=a[1]; this.z=a[2]; }

   /**
    * Writes into the caller's array rather than allocating one.
    */
   public void Get(float[] a)
      { a[0]=this.x; a[1]=this.y; a[2]=this.z; }

   //=======================================================================
   // Simple vector addition
   //=======================================================================

   public void AddTo(Point3 p)
      { this.x += p.x; this.y += p.y; this.z += p.z; }

   public static Point3 Add(Point3 p1, Point3 p2)
      { return new Point3(p1.x+p2.x, p1.y+p2.y, p1.z+p2.z); }

   //=======================================================================
   // Scalar multiplication
   //=======================================================================

   public void MultiplyBy(float scalar)
      { this.x*=scalar; this.y*=scalar; this.z*=scalar; }

   public static Point3 Multiply(Point3 p, float scalar)
      { return new Point3(p.x*scalar, p.y*scalar, p.z*scalar); }

   //=======================================================================
   // Weighted sum of the first len points, using mask as weights
   //=======================================================================

   public void DoMaskAcc(int len, float[] mask, Point3[] points) throws ArrayIndexOutOfBoundsException
      {
      // Cleared first so the result depends only on the arguments; len 0 yields the origin.
      // Because the fields change during the sum, points should not contain this object.
      z = x = y = 0.0F;

      // Only the first len entries are used, so mask and points must each hold at least len.
      // Example: mask {0.5, 0.5} over (0,0,0) and (2,4,6) gives (1,2,3).
      for (int i=0; i<len;i++)
         {
         x += mask[i]*points[i].x;
         y += mask[i]*points[i].y;
         z += mask[i]*points[i].z;
         }
      }

   /**
    * Allocating form of DoMaskAcc.
    */
   public static Point3 MaskAcc(int len, float[] mask, Point3[] points) throws ArrayIndexOutOfBoundsException
      { 
      Point3 temp = new Point3();
      temp.DoMaskAcc(len, mask, points);
      return temp;
      }

   }
