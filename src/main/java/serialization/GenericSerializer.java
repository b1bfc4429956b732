/*
 * A KSerializer that also exposes its type-parameter and child serializers.
 */
package serialization;

import kotlinx.serialization.KSerializer;

public interface GenericSerializer extends KSerializer {

    KSerializer[] typeParametersSerializers();

    KSerializer[] childSerializers();
}
