/*
 * Abstract serializable base type; loading it constructs a Jackson PropertyName in a static
 * initializer.
 */
package app.markers;

import com.fasterxml.jackson.databind.PropertyName;

import java.io.Serializable;

public abstract class JsonUnwrappedBase extends BaseAnnotated implements Serializable {

   static {
      new PropertyName("@JsonUnwrapped", null);
   }
}
