/*
 * Shows an amount-entry panel for money values. The digits typed into a hidden EditText are read
 * as a whole count of minor units, divided by a multiplier, and shown formatted in a separate
 * TextView. The multiplier is 100, or 1000 when the currency code contains "Gs". The OK button
 * reads that formatted text back, checks it against min and max, and passes only an in-range value
 * to the listener; Cancel just notifies it. A Handler on the main looper blinks a fake cursor
 * while the EditText has focus, and is cleared when focus is lost and when the view is detached.
 * With a null listener both buttons are hidden, and getValue is the way to read the amount.
 */
package com.lanvitix.quininha.classes;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.util.Locale;

public class ValueInput extends RelativeLayout {

	/**
	 * Callbacks for the two buttons; onOk receives the amount only after it has passed the min and
	 * max checks.
	 */
	public interface ValueInputInterface {
		void onCancel();

		void onOk(float value);
	}

	Button btOk;
	Button btCancel;
	float min;
	float max;
	EditText tvVal;
	TextView tvDisplay;
	TextView cursor;
	TextView tvTitle;

	Handler blinker;

	Context context;

	ValueInputInterface listener;
	/**
	 * Divisor that turns the raw digit string into the displayed amount: with 100, typing "1250"
	 * shows 12.50.
	 */
	int multiplier = 100;

	public ValueInput(Context context, String title, String value, float min, float max, ValueInputInterface listener) {
		super(context);
		this.context = context;
		// The incoming value may carry the currency code, so the code is removed before the value
		// is parsed further down.
		value = value.replace(Globals.userInfo.Currency.Code, "");

		View.inflate(this.context, R.layout.bet_val_input, this);

		blinker = new Handler(context.getMainLooper());
		this.listener = listener;
		tvVal = findViewById(R.id.editText1);
		tvDisplay = findViewById(R.id.textView1);
		cursor = findViewById(R.id.textView2);
		tvTitle = findViewById(R.id.textView3);
		tvTitle.setText(title);

		// Currencies whose code contains "Gs" use 1000, so typing "5000" shows 5.00 instead of
		// 50.00.
		if (Globals.userInfo.Currency.Code.contains("Gs"))
			multiplier = 1000;

		// max is rounded to two decimals through a US-formatted string (1234.567 becomes
		// "1,234.57") and read back with Globals.parseFloat.
		String maxVal = String.format(Locale.US, "%,.2f", max);

		this.max = Globals.parseFloat(maxVal);
		this.min = min;

		btOk = findViewById(R.id.button1);
		btOk.setOnClickListener(view -> {
			String val = tvDisplay.getText().toString();
			// The display text starts with the currency code, so that many characters are cut off
			// before parsing.
			val = val.substring(Globals.userInfo.Currency.Code.length());
			float valFloat;
			try {
				valFloat = Globals.parseFloat(val);
				// Below min, the raw digits are reset to min times the multiplier (min 2.5 with
				// multiplier 100 gives "250") and the display shows min. The whole value is then
				// selected so the next keystroke replaces it, and the listener is not called.
				if (valFloat < ValueInput.this.min) {
					tvVal.setText(String.valueOf(Math.round(ValueInput.this.min * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(ValueInput.this.min, false));
					selectAll();
					Globals.showMessage(ValueInput.this.context, "Valor mínimo de " + Globals.floatToCurrencyString(ValueInput.this.min, false));
					return;
				}
				if (valFloat > ValueInput.this.max) {
					tvVal.setText(String.valueOf(Math.round(ValueInput.this.max * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(ValueInput.this.max, false));
					selectAll();
					Globals.showMessage(ValueInput.this.context, "Valor máximo de " + Globals.floatToCurrencyString(ValueInput.this.max, false));
					return;
				}
			} catch (Exception e) {
				// Display text that does not parse keeps the panel open with a message, and onOk
				// is not called.
				Globals.showMessage(ValueInput.this.context, "Digite um valor válido!");
				return;
			}

			if (ValueInput.this.listener != null)
			{
				ValueInput.this.listener.onOk(valFloat);
			}
		});

		btCancel = findViewById(R.id.button2);
		btCancel.setOnClickListener(view -> {
			if (ValueInput.this.listener != null) {
				ValueInput.this.listener.onCancel();

			}
		});

		tvVal.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears the highlight that selectAll puts on the display.
				tvDisplay.setBackgroundColor(Color.TRANSPARENT);
				String val = tvVal.getText().toString();

				if (val.length() == 0) {
					tvDisplay.setText(Globals.floatToCurrencyString(0, false));
					return;
				}

				// Limit the raw input length by dropping the last typed character
				if (val.length() >= 9) {
					// The watcher is detached while the text is rewritten so that setText does not
					// re-enter this method; afterwards the caret is moved to the end.
					tvVal.removeTextChangedListener(this);
					tvVal.setText(val.substring(0, val.length() - 1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
					return;
				}

				try {
					// The digits are read as a whole number of minor units; anything
					// Integer.parseInt rejects, such as a separator, sends control to the catch
					// branch, which drops the last character.
					float valFloat = Integer.parseInt(val);
					valFloat /= multiplier;
					tvDisplay.setText(Globals.floatToCurrencyString(valFloat, false));
				} catch (Exception e) {
					tvVal.removeTextChangedListener(this);
					tvVal.setText(val.substring(0, val.length() - 1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tvVal.setOnFocusChangeListener((view, hasFocus) -> {
			// Losing focus stops the cursor blink; the keyboard is still requested after 500 ms in
			// both branches.
			if (!hasFocus) {
				tvVal.postDelayed(() -> {
					InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(tvVal,
							InputMethodManager.SHOW_IMPLICIT);
				}, 500);
				blinker.removeCallbacksAndMessages(null);
				return;
			}
			tvVal.postDelayed(() -> {
				InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(tvVal,
						InputMethodManager.SHOW_IMPLICIT);
			}, 500);
			// Gaining focus starts the blink loop in doHandler.
			doHandler();
		});

		// Tapping the display moves focus to the hidden EditText, which is where the typing
		// actually lands.
		tvDisplay.setOnClickListener(view -> tvVal.requestFocus());

		float intVal;
		// For these currencies only the part before the first '.' is parsed; a value with no '.'
		// is parsed whole.
		if (Globals.userInfo.Currency.Name.equals(this.context.getString(R.string.guarani)) || Globals.userInfo.Currency.Name.equals(this.context.getString(R.string.peso_chileno))) {
			int dotIndex = value.indexOf('.');
			String value_ = dotIndex < 0 ? value : value.substring(0, dotIndex);
			intVal = Globals.parseFloat(value_);
		} else
			intVal = Globals.parseFloat(value);

		cursor.setVisibility(View.INVISIBLE);
		tvVal.setText(Globals.floatToCurrencyString(intVal, false));
		tvVal.setSelection(tvVal.getText().length());
		tvDisplay.setText(Globals.floatToCurrencyString(intVal, false));
		// The initial value starts fully selected so that typing replaces it.
		selectAll();

		// The focus listener reacts only to focus changes, so when the EditText is already focused
		// the keyboard request and the blink are started here.
		if (tvVal.hasFocus()) {
			tvVal.postDelayed(() -> {
				InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(tvVal,
						InputMethodManager.SHOW_IMPLICIT);
			}, 500);
			doHandler();
		}

		if (listener == null) {
			btCancel.setVisibility(View.GONE);
			btOk.setVisibility(View.GONE);
		}
		if (title == null) {
			tvTitle.setVisibility(View.GONE);
			findViewById(R.id.textView13).setVisibility(View.GONE);
		}
	}


	/**
	 * Reads the amount from the display text: the currency-code prefix is removed, '.' grouping
	 * marks are dropped and ',' becomes the decimal point. For example, "1.234,56" after the code
	 * yields 1234.56. Float.parseFloat throws NumberFormatException if the rest does not parse.
	 */
	public float getValue() {
		String val = tvDisplay.getText().toString();

		val = val.substring(Globals.userInfo.Currency.Code.length());
		val=val.replace(".","");
		val=val.replace(',','.');
		float valFloat = Float.parseFloat(val);

		return valFloat;
	}

	private void selectAll() {
		tvVal.selectAll();
		// The tint marks the value as wholly selected; onTextChanged resets it to transparent on
		// the next edit.
		tvDisplay.setBackgroundColor(0xA096D2CC);
	}


	@Override
	protected void onDetachedFromWindow() {
		try {
			// Pending blink callbacks are removed so that none runs after the view has left the
			// window.
			blinker.removeCallbacksAndMessages(null);
			blinker = null;
		} catch (Exception ex) {
		}
		super.onDetachedFromWindow();
	}

	// Toggles the fake cursor visibility every 500 ms
	private void doHandler() {
		// Each run toggles the cursor and posts the next run, even after an exception, so the loop
		// only stops when blinker's callbacks are removed.
		blinker.postDelayed(() -> {
			try {
				int visibility = cursor.getVisibility();
				if (visibility == VISIBLE) {
					cursor.setVisibility(INVISIBLE);
				} else {
					cursor.setVisibility(VISIBLE);
				}
			} catch (Exception ex) {
				doHandler();
				return;
			}
			doHandler();
		}, 500);
	}

}
