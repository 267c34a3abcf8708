/*
 * A reusable input row with a left icon, an EditText, and a right icon that clears the text. The
 * attribute constructor reads the ImageEditTextImage styleable to set the password input type, the
 * icons, the initial text and the hint, then wires the clear click. Clearing works only after
 * setOnFocusChangeListener has been called, because that listener is the only writer of
 * isCanNotClick. The same listener swaps the icons and the text colour on each focus change.
 * getText returns null for empty input and trimmed text otherwise.
 */
package cn.drasatia.jiaxiaotong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drasatia.jiaxiaotong.R;

public class ImageEditTextImage extends LinearLayout {
	private View contentView;
	private ImageView imageView1, imageView2;
	private EditText editText1;
	private Context context;
	/**
	 * True while the EditText has focus, as recorded by the focus listener. The right icon clears
	 * text only while this is true.
	 */
	private boolean isCanNotClick = false;
	public ImageEditTextImage(Context context) {
		// Delegates with null attrs, so every styled attribute takes its default: plain text
		// input, empty text and hint, and the layout's icons kept.
		this(context, null);
	}

	public ImageEditTextImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(R.layout.image_edittext_image, this, true);
		// Must run right after inflation and before any attribute handling, since everything below
		// uses the three child views it looks up.
		initView();
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageEditTextImage);
		boolean isPassword = typedArray.getBoolean(R.styleable.ImageEditTextImage_editPassword, false);
		if (isPassword) {
			// The password variation only masks input when combined with TYPE_CLASS_TEXT.
			editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			editText1.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		Drawable drawable1 = typedArray.getDrawable(R.styleable.ImageEditTextImage_iconLeft);
		if (drawable1 != null) {
			imageView1.setImageDrawable(drawable1);
		}
		Drawable drawable2 = typedArray.getDrawable(R.styleable.ImageEditTextImage_iconRight);
		if (drawable2 != null) {
			imageView2.setImageDrawable(drawable2);
		}
		String text = typedArray.getString(R.styleable.ImageEditTextImage_textValue);
		// Null and empty attribute values both end as an empty string, so text set in the inflated
		// layout is always overwritten.
		if (!TextUtils.isEmpty(text)) {
			editText1.setText(text);
		} else {
			editText1.setText("");
		}
		String hint = typedArray.getString(R.styleable.ImageEditTextImage_textHint);
		if (!TextUtils.isEmpty(hint)) {
			editText1.setHint(hint);
		} else {
			editText1.setHint("");
		}
		// Recycled after the last read; the TypedArray must not be used after this.
		typedArray.recycle();
		imageView2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Until a focus listener is attached this flag stays false, so the tap does
				// nothing.
				if(isCanNotClick == true){
				editText1.setText("");
				}
				
			}
		});
		// The clear button keeps a right icon given in the layout.
		if (drawable2 == null) imageView2.setImageResource(R.drawable.login_delete);
    	imageView2.setVisibility(View.VISIBLE);
    	// Starts with the same colour the focus listener applies on blur.
    	editText1.setTextColor(context.getResources().getColor(R.color.color_cccccc));
	}

	private void initView() {
		imageView1 = (ImageView) contentView.findViewById(R.id.imageView1);
		imageView2 = (ImageView) contentView.findViewById(R.id.imageView2);
		editText1 = (EditText) contentView.findViewById(R.id.editText1);
	}
	public void setInputType(int inputType) {
		editText1.setInputType(inputType);
	}

	public void setLeftIcon(int icon) {
		imageView1.setImageResource(icon);
	}

	public void setRightIcon(int icon) {
		imageView2.setImageResource(icon);
	}

	public void setText(String text) {
		editText1.setText(text);
	}

	public String getText() {
		String text = editText1.getText().toString();
		// Empty input yields null rather than "". Trimming happens only after the emptiness check,
		// so "  " comes back as "" and not null.
		return TextUtils.isEmpty(text) ? null : text.trim();
	}

	public void setRightIconVisibility(int visibility) {
		imageView2.setVisibility(visibility);
		
	}

	/**
	 * icon and focusedIcon are drawable resource ids for the left image on blur and on focus.
	 * Calling this replaces any focus listener on the EditText. On every focus change it also sets
	 * the right image to one of the built-in delete drawables, including when iconRight was given.
	 */
	public void setOnFocusChangeListener(final int icon, final int focusedIcon) {
		editText1.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean focused) {
				// Stored before the icons are swapped, so the clear click always sees the current
				// focus state.
				isCanNotClick = focused;
            	if(focused){
    	        	imageView1.setImageResource(focusedIcon);
    	        	imageView2.setImageResource(R.drawable.login_delete_pre);
    	        	imageView2.setVisibility(View.VISIBLE);
    	        	editText1.setTextColor(context.getResources().getColor(R.color.login_bg));
            	}else{
            		imageView1.setImageResource(icon);
            		imageView2.setImageResource(R.drawable.login_delete);
    	        	imageView2.setVisibility(View.VISIBLE);
    	        	editText1.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            	}
				
			}
		});
		
	}

	

}
