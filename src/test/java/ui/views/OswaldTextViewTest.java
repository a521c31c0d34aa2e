/*
 * Checks that OswaldTextView chooses its Oswald face from the textStyle attribute: normal gets
 * Regular, bold gets Bold and italic gets Light. assertSame expects FontHelper.get to give one
 * Typeface instance per font path, so an identity check suffices.
 */
package ui.views;

import android.content.Context;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.FontHelper;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class OswaldTextViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void regularBoldAndItalicTextGetTheRegularBoldAndLightFaces() {
        assertSame(FontHelper.get(context, "fonts/OswaldRegular.ttf"), new OswaldTextView(context, style("normal")).getTypeface());
        assertSame(FontHelper.get(context, "fonts/OswaldBold.ttf"), new OswaldTextView(context, style("bold")).getTypeface());
        assertSame(FontHelper.get(context, "fonts/OswaldLight.ttf"), new OswaldTextView(context, style("italic")).getTypeface());
    }

    private static AttributeSet style(String textStyle) {
        // Only textStyle is set, the single attribute the view is expected to read here.
        return Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, textStyle).build();
    }
}
