/*
 * Reads and writes a compact binary key/value record. Decoding turns a byte array into a table
 * from Integer keys to typed values, each entry stored as a 4-byte big-endian key, a one-byte type
 * tag and a payload; getByte reads byte values back from that table. Writing is separate: putByte
 * appends entries to an output buffer that toBytes and toString return, and decoded values never
 * reach that buffer. Decode failures are only logged through ResourceLoader.ignoreMessage.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

public final class BinaryRecord {
	private ByteArrayOutputStream output;
	private DataOutputStream dataOutput;
	private ByteArrayInputStream input;
	private DataInputStream dataInput;
	private Hashtable values;
	/**
	 * Bound on string, blob and array lengths while decoding, and the output buffer's starting
	 * size: 3024 by default, or the input's length when built from bytes.
	 */
	private int capacity;

	public BinaryRecord() {
		this.output = null;
		this.dataOutput = null;
		this.input = null;
		this.dataInput = null;
		this.values = null;
		this.capacity = 3024;
		this.values = new Hashtable();
		this.output = new ByteArrayOutputStream(this.capacity);
		this.dataOutput = new DataOutputStream(this.output);
	}

	public BinaryRecord(byte[] bin) {
		this.output = null;
		this.dataOutput = null;
		this.input = null;
		this.dataInput = null;
		this.values = null;
		this.capacity = 3024;
		if (bin != null) {
			this.capacity = bin.length;
		}

		this.values = new Hashtable();
		this.output = new ByteArrayOutputStream(this.capacity);
		this.dataOutput = new DataOutputStream(this.output);
		// A failed decode is only logged; entries read before the failure stay in the table.
		if (!this.decode(bin)) {
			ResourceLoader.ignoreMessage("-------------- Decode failed!");
		}

	}

	private boolean decode(byte[] bin) {
		// With the byte constructor capacity equals bin.length, so only a null array fails this
		// test.
		if (bin != null && bin.length <= this.capacity) {
			this.input = new ByteArrayInputStream(bin);
			this.dataInput = new DataInputStream(this.input);
			this.values.clear();

			try {
				while (this.dataInput.available() > 0) {
					int keyValue = this.dataInput.readInt();
					Integer key = new Integer(keyValue);
					int type;
					// Tags: 1 string, 2 byte, 3 short, 4 int, 5 long, 6 float, 7 double, 8 byte
					// blob, 9 typed array; any other tag ends decoding with failure.
					switch (type = this.dataInput.readByte() & 0xff) {
					case 1:
						int length = this.dataInput.readShort();
						byte minLength = 0;
						// readShort is signed; the mask turns it into an unsigned length, so bytes
						// 0x80 0x00 give 32768 rather than -32768.
						length &= '\uffff';
						String text = "";
						// A zero length stores the empty string and reads no bytes.
						if (length > minLength && length < this.capacity) {
							byte[] bytes = new byte[length];
							this.dataInput.read(bytes);
							text = new String(bytes, "UTF-8");
						}

						this.values.put(key, text);
						break;
					case 2:
						this.values.put(key, new Byte(this.dataInput.readByte()));
						break;
					case 3:
						this.values.put(key, new Short(this.dataInput.readShort()));
						break;
					case 4:
						this.values.put(key, new Integer(this.dataInput.readInt()));
						break;
					case 5:
						this.values.put(key, new Long(this.dataInput.readLong()));
						break;
					case 6:
						this.values.put(key, new Float(this.dataInput.readFloat()));
						break;
					case 7:
						this.values.put(key, new Double(this.dataInput.readDouble()));
						break;
					case 8:
						int dataLength = this.dataInput.readShort() & '\uffff';
						if (dataLength > 0 && dataLength < this.capacity) {
							byte[] bs = new byte[dataLength];
							this.dataInput.read(bs);
							this.values.put(key, bs);
						} else {
							this.values.put(key, null);
						}
						break;
					case 9:
						if (!this.decodeArray(key, this.dataInput)) {
							return false;
						}
						break;
					default:
						ResourceLoader.ignoreMessage(new StringBuffer().append("Other type : ").append(String.valueOf(type)).toString());
						return false;
					}

				}
			} catch (Exception e) {
				ResourceLoader.ignoreMessage("Err at decode()");
				ResourceLoader.ignoreMessage(new StringBuffer().append("").append(e).toString());
				return false;
			}

			return true;
		}
		ResourceLoader.ignoreMessage("bin = null");
		return false;
	}

	/**
	 * Reads an element tag and an unsigned 16-bit count, then that many elements into an array
	 * stored under key. A count of 0 or at least capacity, tag 7, an unknown tag, a bad element
	 * length or any exception returns false.
	 */
	private boolean decodeArray(Integer key, DataInputStream stream) {
		try {
			int type = stream.readByte() & 0xff;
			int count = stream.readShort() & '\uffff';
			if (count > 0 && count < this.capacity) {
				int index;
				byte[] bytes;
				switch (type) {
				case 1:
					String[] strings = new String[count];

					for (index = 0; index < count; ++index) {
						int length;
						// A zero string length gives an empty element; any other length must be
						// below capacity.
						if ((length = stream.readShort() & '\uffff') == 0) {
							strings[index] = "";
						} else if (length > 0 && length < this.capacity) {
							bytes = new byte[length];
							stream.read(bytes);
							strings[index] = new String(bytes, "UTF-8");
						} else {
							return false;
						}
					}

					this.values.put(key, strings);
					return true;
				case 2:
					bytes = new byte[count];

					for (index = 0; index < count; ++index) {
						bytes[index] = stream.readByte();
					}

					this.values.put(key, bytes);
					return true;
				case 3:
					short[] shorts = new short[count];

					for (index = 0; index < count; ++index) {
						shorts[index] = stream.readShort();
					}

					this.values.put(key, shorts);
					return true;
				case 4:
					int[] ints = new int[count];

					for (index = 0; index < count; ++index) {
						ints[index] = stream.readInt();
					}

					this.values.put(key, ints);
					return true;
				case 5:
					long[] longs = new long[count];

					for (index = 0; index < count; ++index) {
						longs[index] = stream.readLong();
					}

					this.values.put(key, longs);
					return true;
				case 6:
					float[] floats = new float[count];

					for (index = 0; index < count; ++index) {
						floats[index] = stream.readFloat();
					}

					this.values.put(key, floats);
					return true;
				case 7:
				default:
					break;
				case 8:
					byte[][] chunks = new byte[count][];

					for (index = 0; index < count; ++index) {
						int length;
						// Unlike strings, a blob element must have a nonzero length.
						if ((length = stream.readShort() & '\uffff') > 0 && length < this.capacity) {
							bytes = new byte[length];
							stream.read(bytes);
							chunks[index] = bytes;
						} else {
							return false;
						}
					}

					this.values.put(key, chunks);
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns -1 when key is absent or holds a non-Byte value, so a stored -1 looks the same as a
	 * missing one.
	 */
	public final byte getByte(int key) {
		Object value;
		if ((value = this.values.get(new Integer(key))) instanceof Byte) {
			return ((Byte) value).byteValue();
		}
		return -1;
	}

	/**
	 * Holds only bytes written by putByte, not decoded entries.
	 */
	public final byte[] toBytes() {
		return this.output.toByteArray();
	}

	/**
	 * Decodes the written bytes with the platform's default charset; any exception yields the
	 * empty string.
	 */
	public final String toString() {
		String text = "";

		try {
			text = this.output.toString();
		} catch (Exception e) {
		}

		return text;
	}

	/**
	 * Appends an entry in the layout decode reads: the key as four bytes, tag 2, then the low 8
	 * bits of value. Example: putByte(7, 300) writes 00 00 00 07 02 2C. Write errors are
	 * swallowed.
	 */
	public final void putByte(int key, int value) {
		try {
			this.dataOutput.writeInt(key);
			this.dataOutput.writeByte(2);
			this.dataOutput.writeByte(value);
		} catch (Exception e) {
		}
	}
}
