/*
 * Checks Point3 arithmetic: the static Add, Multiply and MaskAcc return new points, while AddTo,
 * MultiplyBy and DoMaskAcc change the point they are called on.
 */
package jtr;

import static org.junit.Assert.*;

import org.junit.Test;

public class Point3Test
   {
   static float[] Of(Point3 p)
      {
      float[] a = new float[3];
      p.Get(a);
      return a;
      }

   @Test
   public void DoesVectorArithmetic()
      {
      Point3 p = new Point3();
      p.Set(new float[] {1, 2, 3});
      Point3 q = new Point3(4, 5, 6);
      assertArrayEquals(new float[] {5, 7, 9}, Of(Point3.Add(p, q)), 0f);
      assertArrayEquals(new float[] {2, 4, 6}, Of(Point3.Multiply(p, 2)), 0f);
      // p is unchanged, so the static Add and Multiply leave their operands alone.
      assertArrayEquals(new float[] {1, 2, 3}, Of(p), 0f);
      p.AddTo(q);
      p.MultiplyBy(0.5f);
      assertArrayEquals(new float[] {2.5f, 3.5f, 4.5f}, Of(p), 0f);

      // the weighted sum of the first two points only, replacing what p held
      Point3[] pts = {new Point3(1, 0, 0), new Point3(0, 1, 0), new Point3(0, 0, 1)};
      float[] mask = {0.75f, 0.25f, 1f};
      // Only the first two points count: 0.75 of (1,0,0) plus 0.25 of (0,1,0); the weight 1 goes
      // unused.
      p.DoMaskAcc(2, mask, pts);
      assertArrayEquals(new float[] {0.75f, 0.25f, 0}, Of(p), 0f);
      assertArrayEquals(new float[] {0.75f, 0.25f, 1}, Of(Point3.MaskAcc(3, mask, pts)), 0f);
      }
   }
