package vrml.field;

import vrml.Field;

/**
 * Stand-in for the VRML97 browser's MFVec3f field, which no registry serves.
 */
public class MFVec3f extends Field
   {
   private float[][] values;

   public MFVec3f(float[][] values)
      { this.values=values; }

   public int getSize()
      { return values.length; }

   /**
    * Copies the vectors into the caller's array, which must hold getSize() entries of three.
    */
   public void getValue(float[][] out)
      {
      for (int i=0; i<values.length; i++)
         { System.arraycopy(values[i], 0, out[i], 0, 3); }
      }
   }
