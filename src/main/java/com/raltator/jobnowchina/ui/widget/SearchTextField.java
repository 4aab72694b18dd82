/*
 * A compound search box that inflates its layout into itself and exposes the inner EditText. An
 * optional hint is read from the IconTextField attributes and applied to that field.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raltator.jobnowchina.R;

public class SearchTextField extends FrameLayout {

	View mRoot;
	ImageView mIconView;
	EditText mEditView;
	
	public SearchTextField(Context context) {
	    super(context);
	    init(context, null, 0);
    }

	public SearchTextField(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context, attrs, 0);
    }

	public SearchTextField(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context, attrs, defStyle);
    }

	private void init(Context context, AttributeSet attrs, int defStyle) {
	    // Attaching to this frame lets the findViewById lookups below find the inflated children.
	    mRoot = LayoutInflater.from(context).inflate(R.layout.view_search_text_field, this, true);
	    mIconView = (ImageView) findViewById(R.id.imageView);
	    mEditView = (EditText) findViewById(R.id.editText);
	    if (attrs != null) {
	    	// Any failure while reading attributes is printed and ignored, which leaves the field
	    	// without an attribute hint rather than breaking inflation.
	    	try {
		    	// Load attributes
		        final TypedArray a = getContext().obtainStyledAttributes(
		        		attrs, R.styleable.IconTextField, defStyle, 0);
		        
		        // Index 0 of the styleable is the hint. A missing attribute returns null and
		        // leaves the layout's own hint in place.
		        String hint = a.getString(0);
		        if (hint != null) {
		        	mEditView.setHint(hint);
		        }
		        a.recycle();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }
    }
	
	public EditText getEdit() {
		return mEditView;
	}
	
}
