// Stand-in for JavaStruct's struct.JavaStruct (not served here): packs and unpacks the
// @StructField fields of an object in their order, big-endian.
package struct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

public class JavaStruct {

	/**
	 * byte and short fields as 1 and 2 bytes, byte arrays as their bytes. Example: a Frame over 6
	 * bytes packs to bb 00 00 06 and the 6 bytes.
	 */
	public static byte[] pack(Object obj) throws StructException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try {
			for (Field f : fields(obj)) {
				Class<?> t = f.getType();
				if (t == byte.class) {
					out.writeByte(f.getByte(obj));
				} else if (t == short.class) {
					out.writeShort(f.getShort(obj));
				} else if (t == byte[].class) {
					out.write((byte[]) f.get(obj));
				} else {
					throw new IllegalArgumentException("unsupported field " + f.getName());
				}
			}
		} catch (Exception e) {
			throw new StructException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * Reads the fields back in the same order; each byte array is filled to the length it already
	 * has, or, when a length field's @ArrayLengthMarker names it, first made as long as that field
	 * says. Running out of bytes throws, leaving the fields read so far set.
	 */
	public static void unpack(Object obj, byte[] data) throws StructException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for (Field f : fields(obj)) {
				Class<?> t = f.getType();
				if (t == byte.class) {
					f.setByte(obj, in.readByte());
				} else if (t == short.class) {
					f.setShort(obj, in.readShort());
				} else if (t == byte[].class) {
					Field length = lengthOf(obj, f.getName());
					if (length != null) {
						f.set(obj, new byte[((Number) length.get(obj)).intValue()]);
					}
					in.readFully((byte[]) f.get(obj));
				} else {
					throw new IllegalArgumentException("unsupported field " + f.getName());
				}
			}
		} catch (Exception e) {
			throw new StructException(e);
		}
	}

	/** The field whose @ArrayLengthMarker names this array, or null. */
	private static Field lengthOf(Object obj, String array) {
		for (Field f : obj.getClass().getFields()) {
			ArrayLengthMarker m = f.getAnnotation(ArrayLengthMarker.class);
			if (m != null && m.fieldName().equals(array)) {
				return f;
			}
		}
		return null;
	}

	private static Field[] fields(Object obj) {
		Field[] all = obj.getClass().getFields();
		Field[] fs = new Field[all.length];
		int n = 0;
		for (Field f : all) {
			if (f.isAnnotationPresent(StructField.class)) {
				fs[n++] = f;
			}
		}
		fs = Arrays.copyOf(fs, n);
		Arrays.sort(fs, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return a.getAnnotation(StructField.class).order() - b.getAnnotation(StructField.class).order();
			}
		});
		return fs;
	}
}
