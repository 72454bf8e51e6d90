/*
 * Checks that a JSON object writes its number, string and null members compactly, in the order
 * they were set, with the inner quote escaped.
 */
package json

import org.junit.Assert.assertEquals
import org.junit.Test

class JsonElementTest {
    @Test
    fun objectWritesNumberStringAndNull() {
        val obj = JsonObject()
        obj.members["n"] = JsonPrimitive(5)
        obj.members["s"] = JsonPrimitive("a\"b")
        obj.members["z"] = JsonNull.INSTANCE
        assertEquals("{\"n\":5,\"s\":\"a\\\"b\",\"z\":null}", obj.toString())
    }
}
