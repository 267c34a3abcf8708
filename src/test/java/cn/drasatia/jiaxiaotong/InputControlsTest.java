/*
 * Robolectric tests for two custom input controls, built from attribute sets that carry a password
 * flag, left icon, hint and initial text. The first test drives focus by calling the EditText's
 * focus listener directly and checks that the icons, text colour and clear button change together.
 * The second test checks that the eye icon switches between hidden and visible password types. The
 * third uses an attribute set that holds only the text value.
 */
package cn.drasatia.jiaxiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

import cn.drasatia.jiaxiaotong.view.ImageEditTextImage;
import cn.drasatia.jiaxiaotong.view.ImageEditTextImage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input controls ImageEditTextImage and ImageEditTextImage2 (job 20). */
@RunWith(RobolectricTestRunner.class)
public class InputControlsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the password flag and the text vary between calls; the icon and hint are fixed so the
     * tests can compare them.
     */
    private static AttributeSet attributes(boolean password, String text) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.editPassword, String.valueOf(password))
                .addAttribute(R.attr.iconLeft, "@drawable/ic_launcher")
                .addAttribute(R.attr.textHint, "手机号")
                .addAttribute(R.attr.textValue, text)
                .build();
    }

    /**
     * Reads back the drawable resource id an ImageView was given, via its Robolectric shadow, so
     * icons can be compared by id.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void imageEditTextImageShowsItsAttributesAndClearsOnlyWhileFocused() {
        ImageEditTextImage control = new ImageEditTextImage(context, attributes(true, " 138 "));
        EditText edit = control.findViewById(R.id.editText1);
        ImageView left = control.findViewById(R.id.imageView1);
        ImageView clear = control.findViewById(R.id.imageView2);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        assertEquals(R.drawable.ic_launcher, resourceOf(left));
        assertEquals(R.drawable.login_delete, resourceOf(clear));
        assertEquals("手机号", edit.getHint().toString());
        // The initial text " 138 " comes back as "138", so getText trims.
        assertEquals("138", control.getText());
        // Without focus the text uses the grey colour; with focus it switches to login_bg.
        assertEquals(context.getColor(R.color.color_cccccc), edit.getCurrentTextColor());

        control.setOnFocusChangeListener(R.drawable.info_default, R.drawable.refresh_default);
        // A click on clear before the field has focus leaves the text alone.
        clear.performClick();
        assertEquals("138", control.getText());
        // Calling the listener directly triggers the same handling that a real focus change would.
        edit.getOnFocusChangeListener().onFocusChange(edit, true);
        // While focused, the left icon takes the second argument given to setOnFocusChangeListener
        // and the clear icon takes its pressed form; losing focus restores the first argument.
        assertEquals(R.drawable.refresh_default, resourceOf(left));
        assertEquals(R.drawable.login_delete_pre, resourceOf(clear));
        assertEquals(context.getColor(R.color.login_bg), edit.getCurrentTextColor());
        clear.performClick();
        // After clearing, getText gives null, not an empty string.
        assertNull(control.getText());
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        assertEquals(R.drawable.info_default, resourceOf(left));
        assertEquals(R.drawable.login_delete, resourceOf(clear));

        // A false password flag leaves plain text input with no password variation.
        EditText plain = new ImageEditTextImage(context, attributes(false, "")).findViewById(R.id.editText1);
        assertEquals(InputType.TYPE_CLASS_TEXT, plain.getInputType());
    }

    @Test
    public void imageEditTextImage2EyeTogglesThePassword() {
        ImageEditTextImage2 control = new ImageEditTextImage2(context, attributes(true, "pw"));
        EditText edit = control.findViewById(R.id.editText1);
        ImageView eye = control.findViewById(R.id.iv_eye);
        assertEquals(R.drawable.ic_launcher, resourceOf(control.findViewById(R.id.imageView1)));
        assertEquals("手机号", edit.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        eye.performClick();
        // Visible mode sets only the visible-password variation, without TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        assertEquals("pw", control.getText());
        // Whitespace-only text reads back as an empty string after trimming.
        control.setText("  ");
        assertEquals("", control.getText());
        // An empty string reads back as null, unlike the whitespace case above.
        control.setText("");
        assertNull(control.getText());
    }

    @Test
    public void bothControlsKeepTheirTextWhenNoHintIsGiven() {
        // With no hint or icon attributes, both controls must still apply the text value.
        AttributeSet textOnly = Robolectric.buildAttributeSet().addAttribute(R.attr.textValue, "张三").build();
        assertEquals("张三", new ImageEditTextImage(context, textOnly).getText());
        assertEquals("张三", new ImageEditTextImage2(context, textOnly).getText());
    }
}
