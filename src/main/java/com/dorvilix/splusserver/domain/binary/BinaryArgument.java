package com.dorvilix.splusserver.domain.binary;

import com.dorvilix.splusserver.domain.DataRequestArgument;

/**
 * This object corresponds to an argument to be used in a BinaryDataRequest (which generates a binary request for S+Server).
 *
 */

public class BinaryArgument implements DataRequestArgument {
		private SerializationType serializationType;
		private byte[] serializedData;
		private String id;
		
		/**
		 * Keeps the given array itself without copying it. The id may be null.
		 */
		public BinaryArgument(String id, byte[] serializedData, SerializationType serializationType) {
			this.id = id;
			this.serializedData = serializedData;
			this.serializationType = serializationType;
		}

		/**
		 * Builds an argument with no id, so getId returns null.
		 */
		public BinaryArgument(byte[] serializedData,
				SerializationType serializationType) {
			this(null, serializedData, serializationType);
		}

		public byte[] getSerializedData() {
			return serializedData;
		}

		public SerializationType getSerializationType() {
			return serializationType;
		}

		@Override
		public String getId() {
			return id;
		}		
}
