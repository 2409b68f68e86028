package vrml.field;

/**
 * Stand-in for the VRML97 browser's MFInt32 field, which no registry serves.
 */
public class MFInt32
   {
   private int[] values;

   public MFInt32(int[] values)
      { this.values=values; }

   public int getSize()
      { return values.length; }

   /**
    * Copies the values into the caller's array, which must hold getSize() entries.
    */
   public void getValue(int[] out)
      { System.arraycopy(values, 0, out, 0, values.length); }
   }
