package vrml;

/**
 * Stand-in for the VRML97 browser's common field type, which no registry serves: the type
 * Node.getExposedField hands back, for VRMLDivide to cast to the field it expects.
 */
public class Field
   {
   }
