// Stands in for kotlinx-serialization's obfuscated Json; hands on to kotlinx.serialization.json.Json.
package l5

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

class b_2 private constructor(private val json: Json) {
    fun <T> a(deserializer: DeserializationStrategy<T>, string: String): T {
        return json.decodeFromString(deserializer, string)
    }

    fun <T> b(serializer: SerializationStrategy<T>, value: T): String {
        return json.encodeToString(serializer, value)
    }

    companion object {
        @JvmField
        val d = b_2(Json)
    }
}
