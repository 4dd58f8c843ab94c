/*
 * A TextView whose three constructors each call applyFont right after the superclass constructor,
 * so every instance, built in code or inflated from layout XML, starts with the font resource
 * R.font.iran_yekan_mobile_bold.
 */
package co.brimevio.plus.inappmessaging.display.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import co.brimevio.plus.inappmessaging.R;

public class TitleTextView extends TextView {
    public TitleTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public TitleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TitleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Running after the superclass constructor means this overrides any typeface given by XML
     * attributes or styles; it can also be called again later.
     */
    public void applyFont(Context context) {
        this.setTypeface(ResourcesCompat.getFont(context, R.font.iran_yekan_mobile_bold));
    }
}
