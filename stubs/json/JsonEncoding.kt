// Stand-in for the encoders library's JSON encoding: values, maps and lists as JSON, other objects
// through the encoder registered for their class, else through the fallback encoder.
package json

import android.util.JsonWriter
import java.io.Writer

fun interface ObjectEncoder {
    fun encode(o: Any, context: JsonObjectEncoderContext)
}

fun interface ValueEncoder {
    fun encode(o: Any): String
}

class JsonEncoderConfig(
    val objectEncoders: Map<Class<*>, ObjectEncoder>,
    val valueEncoders: Map<Class<*>, ValueEncoder>,
    val fallbackEncoder: ObjectEncoder,
    val ignoreNullValues: Boolean
)

class JsonObjectEncoderContext(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, ObjectEncoder>,
    private val valueEncoders: Map<Class<*>, ValueEncoder>,
    private val fallbackEncoder: ObjectEncoder,
    private val ignoreNullValues: Boolean
) {
    val jsonWriter = JsonWriter(writer)

    fun add(o: Any?): JsonObjectEncoderContext {
        when (o) {
            null -> jsonWriter.nullValue()
            is String -> jsonWriter.value(o)
            is Boolean -> jsonWriter.value(o)
            is Number -> jsonWriter.value(o)
            is Map<*, *> -> {
                jsonWriter.beginObject()
                o.forEach { (name, value) -> add(name.toString(), value) }
                jsonWriter.endObject()
            }
            is Iterable<*> -> {
                jsonWriter.beginArray()
                o.forEach { add(it) }
                jsonWriter.endArray()
            }
            else -> {
                // Arrays end up here in this stub and go to a value or object encoder. The
                // encoders library instead writes arrays as JSON arrays and byte arrays as Base64
                // strings.
                val valueEncoder = valueEncoders[o.javaClass]
                if (valueEncoder != null) {
                    jsonWriter.value(valueEncoder.encode(o))
                } else {
                    jsonWriter.beginObject()
                    (objectEncoders[o.javaClass] ?: fallbackEncoder).encode(o, this)
                    jsonWriter.endObject()
                }
            }
        }
        return this
    }

    fun add(name: String, value: Any?): JsonObjectEncoderContext {
        if (value != null || !ignoreNullValues) {
            jsonWriter.name(name)
            add(value)
        }
        return this
    }

    fun close() {
        jsonWriter.flush()
    }
}
