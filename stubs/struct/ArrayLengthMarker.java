// Stand-in for JavaStruct's struct.ArrayLengthMarker (not served here): names the field that holds a length.
package struct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a length field, it names the byte array whose length that field holds: unpack makes the
 * array that long before filling it. Pack writes the length field as it is (Data and Frame set it
 * in their constructors). DataNo's names no array, so it changes nothing.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayLengthMarker {
	String fieldName();
}
