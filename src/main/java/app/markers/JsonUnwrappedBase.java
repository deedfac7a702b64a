package app.markers;

import Z.t_2;

import java.io.Serializable;

/**
 * The static block runs once, when this class is first loaded, before any subclass instance
 * exists.
 */
public abstract class JsonUnwrappedBase extends BaseAnnotated implements Serializable {

   static {
      new t_2("@JsonUnwrapped", null);
   }
}
