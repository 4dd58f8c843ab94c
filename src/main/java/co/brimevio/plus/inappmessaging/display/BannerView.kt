/*
 * Builds the view for a top or bottom banner from a PiamMessage. Construction injects
 * piamSettings, and onImageDownloaded may store a bitmap before getView runs. windowConfiguration
 * picks the placement from the message type. getView inflates a layout, then looks up subviews by
 * tag and styles each one from the message. Each styling step is skipped when its tagged view is
 * absent, so a layout may leave out any of them.
 */
package co.brimevio.plus.inappmessaging.display

import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import co.brimevio.plus.inappmessaging.PiamSettings
import co.brimevio.plus.inappmessaging.R
import co.brimevio.plus.inappmessaging.component.InAppMessagingComponent
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.inappmessaging.messages.downstream.PiamType
import co.brimevio.plus.inappmessaging.messages.downstream.ViewDirection
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.utils.log.Plog
import javax.inject.Inject

class BannerView(override val message: PiamMessage) : InAppPopup() {
    /**
     * Supplies an optional custom layout resource and an optional ready-made view, both read in
     * getView.
     */
    @Inject
    lateinit var piamSettings: PiamSettings
    /**
     * Stays uninitialised when onImageDownloaded is never called. getView checks this and hides
     * the image view.
     */
    lateinit var bannerImage: Bitmap

    init {
        // Injection runs on construction and throws if the component is absent, so piamSettings is
        // set before getView.
        BrimevioInternals
            .getComponent(InAppMessagingComponent::class.java)
            ?.inject(this)
            ?: throw ComponentNotAvailableException("inappmessaging")
    }

    override fun onImageDownloaded(image: Bitmap) {
        bannerImage = image
    }

    /**
     * Only TOP_BANNER is placed at the top. Every other type is reported as BOTTOM_BANNER with
     * bottom gravity, whatever its real value.
     */
    override val windowConfiguration: PiamWindowConfiguration
        get() = when (message.type) {
            PiamType.TOP_BANNER -> {
                PiamWindowConfiguration(
                    type = PiamType.TOP_BANNER,
                    width = ViewGroup.LayoutParams.WRAP_CONTENT,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT,
                    gravity = Gravity.TOP
                )
            }
            else -> {
                PiamWindowConfiguration(
                    type = PiamType.BOTTOM_BANNER,
                    width = ViewGroup.LayoutParams.WRAP_CONTENT,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT,
                    gravity = Gravity.BOTTOM
                )
            }
        }

    override fun getView(): View {
        // A resource id of 0 means no custom layout. For example, defaultLayoutResource 0 selects
        // R.layout.piam_banner.
        val piamLayoutResource =
            if (piamSettings.defaultLayoutResource != 0)
                piamSettings.defaultLayoutResource
            else
                R.layout.piam_banner

        val layout =
            try {
                // A non-null currentView is used as it is, and nothing is inflated. Otherwise the
                // chosen resource is inflated with no parent.
                piamSettings.currentView ?: run {
                    View.inflate(context, piamLayoutResource, null)
                }
            } catch (e: Exception) {
                Plog.warn("InAppMessaging", "Custom default layout seems invalid. Falling back to default layout.")
                View.inflate(context, R.layout.piam_banner, null)
            }

        layout.findViewWithTag<CardView>("piam_container")?.apply {
            // The background is a color string read by Color.parseColor, such as "#FF0000".
            message.background?.let {
                this.setCardBackgroundColor(Color.parseColor(it))
            }
        }

        layout.findViewWithTag<ViewGroup>("piam_board")?.apply {
            message.height?.let {
                // message.height is in dp and is converted to pixels. For example, 100 at density
                // 2.0 gives 200 px, and toInt truncates any fraction.
                this.layoutParams.height =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        it.toFloat(),
                        this.context.applicationContext.resources.displayMetrics
                    ).toInt()
            }
        }

        layout.findViewWithTag<TextView>("piam_title")?.apply {
            // The view is shown first and hidden only in the branch below, when the message has no
            // title.
            this.visibility = View.VISIBLE
            message.title?.let {
                // A title object with null text still leaves the view visible, with empty text.
                this.text = it.text ?: ""
                it.color?.let {
                    this.setTextColor(Color.parseColor(it))
                }
                it.size?.let {
                    // The TextView textSize setter takes scaled sp units.
                    this.textSize = it.toFloat()
                }
                if (it.backgroundColor != null) {
                    this.setBackgroundColor(Color.parseColor(it.backgroundColor))
                } else {
                    // With no color of its own, the title gets a new Drawable built from the
                    // container's background state, so the two views don't share one Drawable
                    // object. A container with no background, or no constant state, leaves the
                    // title with a null background.
                    val viewGroup = layout.findViewWithTag<ViewGroup>("piam_container")
                    ViewCompat.setBackground(
                        this,
                        viewGroup?.background?.constantState?.newDrawable()
                    )
                }
                // A null or unlisted direction falls back to LEFT.
                this.gravity = when (it.direction) {
                    ViewDirection.LEFT -> Gravity.LEFT
                    ViewDirection.RIGHT -> Gravity.RIGHT
                    ViewDirection.CENTER -> Gravity.CENTER
                    else -> Gravity.LEFT
                }
            } ?: run {
                this.visibility = View.GONE
            }
        }
        // The content view follows the same rules as the title: shown or hidden, color, size,
        // background taken from the container, and direction defaulting to LEFT.
        layout.findViewWithTag<TextView>("piam_content")?.apply {
            this.visibility = View.VISIBLE
            message.content?.let {
                this.text = it.text ?: ""
                it.color?.let {
                    this.setTextColor(Color.parseColor(it))
                }
                it.size?.let {
                    this.textSize = it.toFloat()
                }
                if (it.backgroundColor != null) {
                    this.setBackgroundColor(Color.parseColor(it.backgroundColor))
                } else {
                    val viewGroup = layout.findViewWithTag<ViewGroup>("piam_container")
                    ViewCompat.setBackground(
                        this,
                        viewGroup?.background?.constantState?.newDrawable()
                    )
                }
                this.gravity = when (it.direction) {
                    ViewDirection.LEFT -> Gravity.LEFT
                    ViewDirection.RIGHT -> Gravity.RIGHT
                    ViewDirection.CENTER -> Gravity.CENTER
                    else -> Gravity.LEFT
                }
            } ?: run {
                this.visibility = View.GONE
            }
        }
        layout.findViewWithTag<ImageView>("piam_image")?.apply {
            // The image view is shown only when onImageDownloaded supplied a bitmap.
            if (this@BannerView::bannerImage.isInitialized) {
                this.visibility = View.VISIBLE
                this.setImageBitmap(bannerImage)
            } else {
                this.visibility = View.GONE
            }
        }

        layout.findViewWithTag<ImageView>("piam_close")?.apply {

        }
        return layout
    }
}
