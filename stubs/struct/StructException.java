// Stand-in for JavaStruct's struct.StructException (not served here): a failed pack or unpack.
package struct;

public class StructException extends Exception {

	public StructException(Throwable cause) {
		super(cause);
	}
}
