/*
 * Wraps a blocking fetch through the popup's fileDownloader as an Observable source that emits at
 * most one bitmap.
 */
package co.brimevio.plus.inappmessaging.display

import android.graphics.Bitmap
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ImageDownloadEmitter(private val popup: InAppPopup, private val imageUrl: String) : ObservableOnSubscribe<Bitmap> {
    override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
        try {
            // An empty URL completes with no value, so showPopup still displays the popup, just
            // without an image.
            if (imageUrl.isEmpty()) {
                emitter.onComplete()
                return
            }

            emitter.onNext(popup.fileDownloader.getImage(imageUrl))
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
