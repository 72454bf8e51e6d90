package app.codec

import org.junit.Assert.assertEquals
import org.junit.Test

class TextEncoderTest {
    @Test
    fun textCompactionOfMixedCaseWithDigits() {
        // "Ab12c" from the alpha sub-mode: A=0, ll=27, b=1, ml=28, 1=1, 2=2, ll=27, c=2.
        // Pairs give 30*h+l: 0*30+27=27, 1*30+28=58, 1*30+2=32, 27*30+2=812; ends in lower (1).
        val out = StringBuilder()
        val mode = TextEncoder.appendTextCompaction("Ab12c", 0, 5, out, 0)
        assertEquals(listOf(27, 58, 32, 812), out.map { it.code })
        assertEquals(1, mode)
    }
}
