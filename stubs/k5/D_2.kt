// Stands in for kotlinx-serialization's obfuscated map serializer: a mutable String-keyed map.
package k5

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class D_2<V>(valueSerializer: KSerializer<V>) : KSerializer<MutableMap<String, V>> {
    private val map = MapSerializer(String.serializer(), valueSerializer)

    override val descriptor = map.descriptor

    override fun serialize(encoder: Encoder, value: MutableMap<String, V>) {
        map.serialize(encoder, value)
    }

    override fun deserialize(decoder: Decoder): MutableMap<String, V> {
        return map.deserialize(decoder).toMutableMap()
    }
}
