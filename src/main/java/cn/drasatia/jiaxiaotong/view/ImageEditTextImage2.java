/*
 * A row with a left icon and an EditText whose right-hand eye icon toggles the field between
 * masked and visible password input. It reuses the ImageEditTextImage styleable for the password
 * type, the left icon, the text and the hint. The listener from setOnFocusChangeListener swaps
 * only the left icon and the text colour. getText returns null for empty input and trimmed text
 * otherwise.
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

public class ImageEditTextImage2 extends LinearLayout {
	private View contentView;
	private ImageView imageView1,iv_eye;
	private EditText editText1;
	private Context context;
	private boolean isCanNotClick = false;
	public ImageEditTextImage2(Context context) {
		this(context, null);
	}

	public ImageEditTextImage2(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(R.layout.image_edittext_image2, this, true);
		initView();
		this.context = context;
		// Uses the attribute set of ImageEditTextImage, so the same XML attributes configure both
		// widgets.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageEditTextImage);
		boolean isPassword = typedArray.getBoolean(R.styleable.ImageEditTextImage_editPassword, false);
		if (isPassword) {
			editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			editText1.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		Drawable drawable1 = typedArray.getDrawable(R.styleable.ImageEditTextImage_iconLeft);
		if (drawable1 != null) {
			imageView1.setImageDrawable(drawable1);
		}
		typedArray.getDrawable(R.styleable.ImageEditTextImage_iconRight);
		String text = typedArray.getString(R.styleable.ImageEditTextImage_textValue);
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
		typedArray.recycle();
    	// The initial colour matches the unfocused state that the focus listener applies.
    	editText1.setTextColor(context.getResources().getColor(R.color.color_cccccc));
    	iv_eye.setOnClickListener(new OnClickListener() {
			
			// Compares the whole input type with the bare visible-password variation. A field
			// starting as TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD, or as plain
			// TYPE_CLASS_TEXT, never equals it, so the first tap reveals. Only after that tap does
			// the value match, and the next tap masks again.
			@Override
			public void onClick(View arg0) {
				// toggle between visible and hidden password
				if(editText1.getInputType()!=InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
					// Set without TYPE_CLASS_TEXT, which is what lets the equality test above
					// match on the next tap.
					editText1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
			}
		});
	}

	/**
	 * Looks up the three child views; the constructor's attribute handling depends on this running
	 * first.
	 */
	private void initView() {
		imageView1 = (ImageView) contentView.findViewById(R.id.imageView1);
		editText1 = (EditText) contentView.findViewById(R.id.editText1);
		iv_eye = (ImageView) contentView.findViewById(R.id.iv_eye);
	}

	public void setLeftIcon(int icon) {
		imageView1.setImageResource(icon);
	}

	public void setRightIcon(int icon) {
	}

	public void setText(String text) {
		editText1.setText(text);
	}

	public String getText() {
		String text = editText1.getText().toString();
		// "" yields null, while "  " yields "" because trimming happens after the emptiness check.
		return TextUtils.isEmpty(text) ? null : text.trim();
	}

	public void setRightIconVisibility(int visibility) {
		
	}

	/**
	 * Replaces any focus listener on the EditText. icon and focusedIcon are drawable resource ids
	 * shown in the left image on blur and on focus.
	 */
	public void setOnFocusChangeListener(final int icon, final int focusedIcon) {
		editText1.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean focused) {
				isCanNotClick = focused;
            	if(focused){
    	        	imageView1.setImageResource(focusedIcon);
    	        	editText1.setTextColor(context.getResources().getColor(R.color.login_bg));
            	}else{
            		imageView1.setImageResource(icon);
    	        	editText1.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            	}
				
			}
		});
		
	}

	

}
