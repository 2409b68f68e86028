/*
 * Checked exception, with an optional message, signalling that an input mesh was rejected.
 */
package jtr;

public class BadInputMesh extends Exception
   {
   public BadInputMesh()
      {
      super();
      }

   public BadInputMesh(String s)
      {
      super(s);
      }
   }
