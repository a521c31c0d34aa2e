/*
 * Text view that applies an Oswald typeface from the app's font assets in every constructor. The
 * chosen file depends on which of two string resources the font family name matches; for the
 * second resource, the XML textStyle attribute also picks the weight.
 */
package ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.telririo.R;

import utils.FontHelper;

public class OswaldTextView extends AppCompatTextView {

    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public OswaldTextView(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public OswaldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public OswaldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String customFont = "fontname";
        // Reads android:textStyle as a raw int. When there are no attributes or the attribute is
        // absent, NORMAL is used. For textStyle="bold" the value is 1, which is Typeface.BOLD and
        // selects the bold file below.
        int style = attrs != null
                ? attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)
                : Typeface.NORMAL;

        Typeface tf = selectTypeface(context, customFont, style);
        setTypeface(tf);
        typedArray.recycle();

    }

    private Typeface selectTypeface(Context context, String fontFamily, int style) {

        // A match on the first resource always gives the regular file, whatever the style.
        if (fontFamily.contentEquals(context.getString(R.string.font_name))) {
            return FontHelper.get(getContext(), "fonts/OswaldRegular.ttf");
        }

        if (fontFamily.contentEquals(context.getString(R.string.font_name_source))) {
            // ITALIC maps to the light file, while BOLD_ITALIC and any other value fall through to
            // the regular file.
            switch (style) {
                case Typeface.BOLD:
                    return FontHelper.get(getContext(), "fonts/OswaldBold.ttf");
                case Typeface.ITALIC:
                    return FontHelper.get(getContext(), "fonts/OswaldLight.ttf");
                case Typeface.NORMAL:
                default:
                    return FontHelper.get(getContext(), "fonts/OswaldRegular.ttf");
            }
        }
        // When the name matches neither resource, null is returned and passed straight to
        // setTypeface.
        return null;
    }
}
