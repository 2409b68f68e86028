/*
 * Unchecked exception, with an optional message, raised when internal mesh checks fail.
 */
package jtr;

public class AssertionFailure extends RuntimeException
{
   public AssertionFailure()
      {
      super();
      }

   public AssertionFailure(String s)
      {
      super(s);
      }
   }
