/*
 * Turns a Producer into a lazy Iterator. The first step calls compute, later steps advance from
 * the current element, and a null result ends iteration.
 */
package app.ui

class GeneratorIterable<T : Any>(
    private val generator: Producer<*>
) : TypedIterable<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        // Is -2 before the first fetch, -1 once the held element has been taken, 0 when the
        // elements run out and 1 when an element is ready.
        private var state = -2
        private var currentElement: T? = null
        private fun nextPossible() {
            val result = (if (state == -2) generator.compute() else (currentElement as MatchIterator).next()) as T?
            currentElement = result
            state = if (result == null) 0 else 1
        }
        override operator fun hasNext(): Boolean {
            if (state < 0) {
                nextPossible()
            }
            return state == 1
        }
        override operator fun next(): T {
            if (state < 0) {
                nextPossible()
            }
            if (state == 0) {
                throw NoSuchElementException()
            }
            val result = currentElement as T
            state = -1
            return result
        }
    }
}
