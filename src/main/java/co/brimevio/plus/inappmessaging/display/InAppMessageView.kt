/*
 * Builds the Android view for a PiamMessage and describes the window it should fill. getView picks
 * a layout, finds child views by string tags such as piam_title or piam_buttons, and styles each
 * one from the message; any tagged view the layout lacks is skipped. The image comes from
 * onImageDownloaded, which InAppPopup.showPopup calls before getView; if it never arrives, the
 * image view is hidden. Buttons are created at runtime with tags btn_0, btn_1, …, which
 * InAppPopup.setupListeners looks up to attach click handlers. windowConfiguration gives the popup
 * size and gravity for the message type.
 */
package co.brimevio.plus.inappmessaging.display

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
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

class InAppMessageView(override val message: PiamMessage) : InAppPopup() {
    /**
     * Injection runs at construction, so piamSettings is set before getView reads it; without the
     * component, construction throws ComponentNotAvailableException.
     */
    init {
        val inAppMessagingComponent = BrimevioInternals.getComponent(InAppMessagingComponent::class.java)
                ?: throw ComponentNotAvailableException("inappmessaging")
        inAppMessagingComponent.inject(this)
    }

    /**
     * Stays uninitialized when no bitmap was delivered; getView checks isInitialized rather than
     * reading it directly.
     */
    lateinit var messageImage: Bitmap
    @Inject lateinit var piamSettings: PiamSettings

    override fun onImageDownloaded(image: Bitmap) {
        messageImage = image
    }

    @SuppressLint("InflateParams")
    override fun getView(): View {
        // Create view from correct view resource.
        val defaultLayout = when (message.type) {
            PiamType.CENTER_MODAL -> R.layout.piam_modal
            else -> R.layout.piam_fullscreen
        }
        // A value of 0 means no custom resource, e.g. a CENTER_MODAL message with 0 here inflates
        // piam_modal.
        val layoutResId = if (piamSettings.defaultLayoutResource != 0) piamSettings.defaultLayoutResource else defaultLayout

        val view: View = try {
            // Override view with default custom view if this value is set
            val customView = piamSettings.currentView
            // A non-null currentView is used instead of inflating, and it then ignores
            // layoutResId; an exception while inflating a custom resource drops to the catch.
            customView ?: View.inflate(context, layoutResId, null)
        } catch (e: Exception) {
            Plog.warn("InAppMessaging", "Custom default layout seems " +
                    "invalid. Falling back to default layout.")
            // The fallback always uses the type-based layout, never the custom resource.
            View.inflate(context, defaultLayout, null)
        }

        val background = message.background
        if (background != null) {
            // background must be a string Color.parseColor accepts, such as #RRGGBB; otherwise
            // IllegalArgumentException propagates out of getView.
            view.findViewWithTag<CardView>("piam_container")?.setCardBackgroundColor(Color.parseColor(background))
        }

        val height = message.height
        if (height != null) {
            view.findViewWithTag<View>("piam_scroll_limit")?.let {
                // height is in dp and is converted to pixels with the display density, e.g. 200 at
                // density 2.0 gives 400 px.
                it.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height.toFloat(), it.context.applicationContext.resources.displayMetrics).toInt()
            }
        }

        val title = message.title
        view.findViewWithTag<TextView>("piam_title")?.apply {
            if (title == null) {
                visibility = View.GONE
            }
            else {
                text = title.text ?: ""

                gravity = Gravity.CENTER
                title.color?.let { setTextColor(Color.parseColor(it)) }
                // toInt() drops any fraction, e.g. 14.7 becomes 14.0, which the textSize setter
                // applies in sp.
                title.size?.let { textSize = it.toInt().toFloat() }
                if (title.backgroundColor != null) setBackgroundColor(Color.parseColor(title.backgroundColor))
                else ViewCompat.setBackground(this, view.findViewWithTag<ViewGroup>("piam_container")?.background?.constantState?.newDrawable())

                // A null direction, or any value besides RIGHT and CENTER, aligns left; this
                // replaces the CENTER set above.
                gravity = when (title.direction) {
                    ViewDirection.RIGHT -> Gravity.RIGHT
                    ViewDirection.CENTER -> Gravity.CENTER
                    else -> Gravity.LEFT
                }
            }
        }

        val content = message.content
        view.findViewWithTag<TextView>("piam_content")?.apply {
            if (content == null) {
                visibility = View.GONE
            }
            else {
                text = content.text ?: ""

                content.color?.let { setTextColor(Color.parseColor(it)) }
                content.size?.let { textSize = it.toInt().toFloat() }
                if (content.backgroundColor != null) setBackgroundColor(Color.parseColor(content.backgroundColor))
                else ViewCompat.setBackground(this, view.findViewWithTag<ViewGroup>("piam_container")?.background?.constantState?.newDrawable())

                gravity = when (content.direction) {
                    ViewDirection.RIGHT -> Gravity.RIGHT
                    ViewDirection.CENTER -> Gravity.CENTER
                    else -> Gravity.LEFT
                }
            }
        }

        val closeButton = view.findViewWithTag<ImageView>("piam_close")

        val imageView = view.findViewWithTag<ImageView>("piam_image")
        imageView?.let {
            // Reading messageImage uninitialized would throw, so the check decides visibility.
            if (this::messageImage.isInitialized) {
                it.visibility = View.VISIBLE
                it.setImageBitmap(messageImage)
            }
            else {
                // Image was not downloaded correctly
                it.visibility = View.GONE
            }
        }

        // Without a buttons layout, the view is returned already styled and no button views exist
        // for setupListeners to find.
        val buttonsLayout = view.findViewWithTag<LinearLayout>("piam_buttons") ?: return view

        if (message.buttons.isNotEmpty()) {
            buttonsLayout.visibility = View.VISIBLE

            try {
                // The loop sits inside the try, so the first failing button, e.g. one with an
                // unparsable color, stops the remaining buttons from being added; the error is logged.
                for (indexedButton in message.buttons.withIndex()) {
                    val button = Button(buttonsLayout.context)
                    // This tag is the only link to the click handler, which looks up "btn_$index"
                    // for the same index.
                    button.tag = "btn_${indexedButton.index}"
                    button.setBackgroundResource(R.drawable.bg_button)
                    indexedButton.value.backgroundColor?.let {
                        // mutate() makes this drawable stop sharing state, so the tint does not
                        // spill onto other views that use bg_button.
                        button.background.mutate().setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_ATOP)
                    }

                    indexedButton.value.textColor?.let { button.setTextColor(Color.parseColor(it)) }
                    indexedButton.value.textSize?.let { button.textSize = it.toInt().toFloat() }

                    button.gravity = when (indexedButton.value.textDirection) {
                        ViewDirection.RIGHT -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
                        ViewDirection.CENTER -> Gravity.CENTER
                        else -> Gravity.LEFT or Gravity.CENTER_VERTICAL
                    }
                    // Padding, margins and the 85 height below are raw pixels, not dp, so their
                    // visual size varies with screen density.
                    button.setPadding(8, 4, 8, 4)
                    button.text = indexedButton.value.text ?: ""
                    button.isAllCaps = false

                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 85).apply {
                        setMargins(4, 2, 4, 2)
                    }
                    buttonsLayout.addView(button, params)
                }
            } catch (e: Throwable) {
                Plog.error("InAppMessaging", "Unable to add the message's buttons", e)
            }
        }
        else buttonsLayout.visibility = View.GONE

        return view
    }

    /**
     * Computed on each access; CENTER_MODAL wraps its content, and every other type is shown as
     * FULL_SCREEN_MODAL filling the parent.
     */
    override val windowConfiguration: PiamWindowConfiguration
        get() = when (message.type) {
            PiamType.CENTER_MODAL -> {
                PiamWindowConfiguration(PiamType.CENTER_MODAL,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER)
            }
            else -> PiamWindowConfiguration(PiamType.FULL_SCREEN_MODAL,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER)
        }
}
