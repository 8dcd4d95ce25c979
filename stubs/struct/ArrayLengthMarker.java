// Stand-in for JavaStruct's struct.ArrayLengthMarker (not served here): names the field that holds a length.
package struct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Data, DataNo and Frame put it on their first field (a byte or a short, not an array), so it
 * changes nothing: their length fields are set by their constructors and packed as they are, and
 * JavaStruct reads no marker.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayLengthMarker {
	String fieldName();
}
