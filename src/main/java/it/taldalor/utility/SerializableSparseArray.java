package it.taldalor.utility;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {
	private static final long serialVersionUID = 824056059663678000L;

	public SerializableSparseArray(int capacity) {
		super(capacity);
	}
	public SerializableSparseArray() {
		super();
	}
	/**
	 * Serialization
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		int size = size();
		Object[] outKey = new Object[size];
		// store Object[] that have key and value as sparseArray entry
		for( int i = size -1; i >= 0; i-- ) {
			Object[] entry = { Integer.valueOf(keyAt(i)), valueAt(i) };
			outKey[i] = entry;
		}
		// write the object as array
		out.writeObject(outKey);
	}

	/**
	 * De-serialization
	 */
	@SuppressWarnings("unchecked")
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		// read the array ;
		Object[] received = (Object[]) in.readObject();
		// store object[] in SparseArray, entry by entry
		for( int i = received.length -1; i >= 0; i-- ) {
			Object[] entry = (Object[]) received[i];
			// entry[0] = key, entry[1] = value
			append((Integer)entry[0], (E)entry[1]);
		}
	}
}
