package animation

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Cycles the frames after an optional label in a text view until the returned job is stopped.
 */
object LoadingDotsAnimator {
    private const val FRAME_MS = 400L

    fun start(view: TextView, frames: Array<String>, label: String = ""): Job =
        CoroutineScope(Dispatchers.Main).launch {
            var frame = 0
            while (true) {
                // With three frames the counter shows 0, 1, 2, 0, 1 and so on; an empty frames
                // array throws on the modulo.
                view.text = label + frames[frame++ % frames.size]
                delay(FRAME_MS)
            }
        }

    fun stop(job: Job?) {
        job?.cancel()
    }
}
