/*
 * Gathers low-level helpers. buildHuffmanTable turns per-symbol code lengths into a flat two-level
 * lookup table, stepping through codes in bit-reversed order with nextReversedKey.
 * handleCoroutineException sends a failure to the context's handler or to the default path.
 * dispatchResume turns a finished task's state into a Result and resumes a continuation in one of
 * three modes. The rest are small numeric helpers.
 */
package app.util

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.DispatchedContinuation
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.handleCoroutineExceptionImpl
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.resumeCancellableWith

/**
 * Code lengths must lie in 0..15, and 0 marks an unused symbol. main needs room from offset for
 * 2^rootBits root entries plus every sub-table. Each entry packs a bit count in its high 16 bits
 * and a symbol or link in its low bits.
 */
internal fun buildHuffmanTable(
    main: IntArray,
    offset: Int,
    rootBits: Int,
    codeLengths: IntArray,
    codeLengthCount: Int
) {
    val symbolCodes = IntArray(codeLengthCount)
    val counts = IntArray(16)
    val offsets = IntArray(16)
    var key = 0
    var code = 0
    while (code < codeLengthCount) {
        counts[codeLengths[code]]++
        code++
    }
    offsets[1] = 0
    var len = 1
    while (len < 15) {
        // offsets[len] becomes the first sorted slot for that length; for example, counts[1]=1 and
        // counts[2]=2 give offsets 0, 1 and 3.
        offsets[len + 1] = offsets[len] + counts[len]
        len++
    }
    // Symbols sorted by code length
    code = 0
    while (code < codeLengthCount) {
        if (codeLengths[code] != 0) {
            symbolCodes[offsets[codeLengths[code]]++] = code
        }
        code++
    }
    var tableSize = 1 shl rootBits

    // A single symbol fills the whole root table
    if (offsets[15] == 1) {
        code = 0
        while (code < tableSize) {
            main[offset + code] = symbolCodes[0]
            code++
        }
        return
    }

    var subStep = 2
    var rootStep = 2
    var symbol = 0

    // Codes that fit into the root table are replicated across it
    len = 1
    while (len <= rootBits) {
        while (counts[len] > 0) {
            val base = offset + key
            val entry = (len shl 16) or symbolCodes[symbol++]
            var end = tableSize
            do {
                // Each entry repeats every 2^len slots. With rootBits 2 and one 1-bit code at key
                // 0, slots 2 and 0 are written.
                end -= rootStep
                main[base + end] = entry
            } while (end > 0)
            key = nextReversedKey(key, len)
            counts[len]--
        }
        len++
        rootStep = rootStep shl 1
    }

    // Longer codes go into sub-tables linked from the root table
    val rootMask = tableSize - 1
    var low = -1
    var currentOffset = offset
    len = rootBits + 1
    while (len <= 15) {
        while (counts[len] > 0) {
            val rootKey = key and rootMask
            // A new root prefix opens a sub-table right after the previous one. The first time,
            // tableSize still holds the root size.
            if (rootKey != low) {
                currentOffset += tableSize
                var left = 1 shl (len - rootBits)
                var bits = len
                // left counts the free slots and doubles for each extra bit, until the codes of
                // this length and longer fill the sub-table.
                while (bits < 15) {
                    val remaining = left - counts[bits]
                    if (remaining <= 0) {
                        break
                    }
                    bits++
                    left = remaining shl 1
                }
                val subTableBitSize = bits - rootBits
                tableSize = 1 shl subTableBitSize
                // The root slot holds the total number of bits to read and the sub-table's
                // distance from that slot.
                main[offset + rootKey] =
                    ((subTableBitSize + rootBits) shl 16) or (currentOffset - offset - rootKey)
            }
            val base = currentOffset + (key shr rootBits)
            val entry = ((len - rootBits) shl 16) or symbolCodes[symbol++]
            var end = tableSize
            do {
                end -= subStep
                main[base + end] = entry
            } while (end > 0)
            key = nextReversedKey(key, len)
            counts[len]--
            low = rootKey
        }
        len++
        subStep = subStep shl 1
    }
}

internal fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    try {
        // The return leaves the whole function, so the default path runs only when no handler
        // exists or the handler throws.
        context[CoroutineExceptionHandler]?.let {
            it.handleException(context, exception)
            return
        }
    } catch (t: Throwable) {
        // A failing handler is reported with the original exception attached as suppressed
        val reported = if (exception !== t) {
            RuntimeException("Exception while trying to handle coroutine exception", t).apply {
                addSuppressed(exception)
            }
        } else {
            exception
        }
        handleCoroutineExceptionImpl(context, reported)
        return
    }

    handleCoroutineExceptionImpl(context, exception)
}

internal fun <T> DispatchedTask<T>.dispatchResume(
    delegate: Continuation<T>,
    resumeMode: Int
) {
    val state = takeState()
    val exception = (state as? CompletedExceptionally)?.cause
    val res = if (exception != null) {
        Result.failure<T>(exception)
    } else {
        Result.success(getSuccessfulResult<T>(state))
    }
    when (resumeMode) {
        0 -> delegate.resumeWith(res)
        1 -> delegate.resumeCancellableWith(res)
        // The cast throws unless delegate is a DispatchedContinuation. The thread context is
        // restored in finally, even when resuming throws.
        2 -> {
            val dispatched = delegate as DispatchedContinuation<T>
            val currentContext = dispatched.context

            val rootContext = updateThreadContext(currentContext, dispatched.countOrElement)
            try {
                dispatched.continuation.resumeWith(res)
            } finally {
                restoreThreadContext(currentContext, rootContext)
            }
        }
        else -> throw IllegalStateException("Invalid mode $resumeMode")
    }
}

internal fun Float.roundToInt(): Int {
    require(!this.isNaN()) { "Cannot round NaN value." }
    // Math.round rounds halves up, so 2.5f gives 3 and -2.5f gives -2. Values outside the Int
    // range clamp to the Int bounds.
    return Math.round(this)
}

// Increments a bit-reversed key of the given length
internal fun nextReversedKey(key: Int, len: Int): Int {
    // Scans down from bit len-1 past set bits to the first clear one, sets it and keeps only the
    // bits below it. For example, len 3 with key 6 (110) returns 1. An all-ones key comes back
    // unchanged.
    var step = 1 shl (len - 1)
    while (key and step != 0) {
        step = step shr 1
    }
    return (key and (step - 1)) + step
}

fun Int.isOne() = this == 1
