/*
 * Supplies one of three values for a serializer owner, chosen by kind: child serializers,
 * type-parameter descriptors, or a combination built from the owner's lazily held descriptors.
 */
package serialization;

import java.util.ArrayList;
import java.util.List;

import core.LazyValue;
import descriptors.Descriptor;
import encoding.Serializer;
import function.Supplier;

// Lazily computes one of the owner's serializer values, selected by kind.
public final class SerializerThunk implements Supplier {

    public final int kind;
    public final SerializerOwner owner;

    public SerializerThunk(SerializerOwner serializerOwner, int kind) {
        this.kind = kind;
        this.owner = serializerOwner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:

                Serializer[] childSerializers = this.owner.generatedSerializer.childSerializers();
                // A null result is replaced by the shared empty array, so callers of kind 0 never
                // see null.
                return childSerializers != null ? childSerializers : SerializationHelpers.EMPTY_SERIALIZERS;

            case 1:

                Serializer[] typeParametersSerializers = this.owner.generatedSerializer.typeParametersSerializers();
                List<Descriptor> descs = null;
                // When there are no type-parameter serializers, descs stays null and is passed on
                // as null to toDescriptorArray.
                if (typeParametersSerializers != null) {
                    descs = new ArrayList<>(typeParametersSerializers.length);
                    for (Serializer kSerializer : typeParametersSerializers) {
                        descs.add(kSerializer.getDescriptor());
                    }
                }
                return SerializationHelpers.toDescriptorArray(descs);

            default:
                // Any kind other than 0 or 1 lands here. It forces owner.lazyParams, which must
                // hold a LazyValue whose value is a Descriptor array.
                return SerializationHelpers.combine(owner, (Descriptor[]) ((LazyValue) owner.lazyParams).getValue());
        }
    }
}
