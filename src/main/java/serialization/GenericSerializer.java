package serialization;

import encoding.Serializer;

public interface GenericSerializer extends Serializer {

    /**
     * May return null; SerializerThunk substitutes an empty result.
     */
    Serializer[] typeParametersSerializers();

    Serializer[] childSerializers();
}
