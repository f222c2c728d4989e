/*
 * Builds a login page in code: a centred white vertical column, padded by 16 dp, to which text,
 * field and button append views in call order and return them. Labels and hints are read by
 * resource name through KNPlatformResource. The name is also set as the view's tag, so a caller
 * can find the view again with findViewWithTag. inFrame wraps the finished column in a frame that
 * centres it.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * A plain column of texts, fields and buttons, the pages of the login and pre-login dialogs. A
 * field or button is tagged with the name of its label's string.
 */
public class SimpleForm extends LinearLayout {

	public SimpleForm(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(UIUtils.BG_WHITE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
	}

	private String string(String name) {
		return KNPlatformResource.getInstance().getString(getContext(), name);
	}

	public TextView text(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(UIUtils.TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		addView(view);
		return view;
	}

	public EditText field(String hintName, boolean isPassword) {
		EditText field = new EditText(getContext());
		field.setHint(string(hintName));
		field.setTag(hintName);
		field.setSingleLine(true);
		if (isPassword) {
			// Only a password field changes its input type; other fields keep the default EditText
			// type, on a single line.
			field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return field;
	}

	public Button button(String labelName, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(string(labelName));
		button.setTag(labelName);
		button.setOnClickListener(listener);
		addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	/** A button that sends the handler this message. */
	public Button button(String labelName, final Handler handler, final int what) {
		return button(labelName, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler gets only what, so each message id stands for one button.
				handler.sendEmptyMessage(what);
			}
		});
	}

	/**
	 * @return a new frame holding this form in its centre
	 */
	public RelativeLayout inFrame() {
		// A view can have only one parent, so inFrame must run once, before the form is added
		// anywhere else; Android throws otherwise.
		RelativeLayout frame = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		frame.addView(this, params);
		return frame;
	}
}
