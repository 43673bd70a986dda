/*
 * Builds a currency amount entry view from a layout. The user types plain digits into an EditText,
 * and a separate display TextView shows those digits divided by a multiplier as a currency string.
 * A blinking cursor view is driven by a main-looper Handler. The blink loop starts on focus and
 * stops on focus loss or when the view is detached; the handler field is rebuilt when blinking
 * resumes. OK parses the display text, resets out-of-range input to the nearest bound and rejects
 * it, and otherwise passes the value to the listener. Cancel only notifies the listener.
 */
package com.lanvitix.lotinha.classes;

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

	ValueInputInterface listener;
	TextView tvDisplay, tvTitle, cursor;
	EditText tvVal;
	Context context;
	Button btOk, btCancel;
	/**
	 * Bounds that the OK button checks against the parsed display value; no check happens while
	 * typing.
	 */
	float max, min;
	Handler blinker;
	/**
	 * Typed units per currency unit: 100 by default, 1000 when the currency code contains "Gs".
	 * Typing "1234" therefore shows 12.34 or 1.234.
	 */
	int multiplier = 100;

	public ValueInput(Context ctx, String title, String value, float minValue, float maxValue,
			ValueInputInterface listener) {

		super(ctx);
		
		this.context = ctx;

		// The currency code is stripped so that the parsing further down sees only the number.
		value = value.replace(Globals.userInfo.Currency.Code, "");

		inflate(context, R.layout.bet_val_input, this);
		blinker = new Handler(ctx.getMainLooper());

		this.listener = listener;
		tvVal = findViewById(R.id.editText1);
		tvDisplay = findViewById(R.id.textView1);
		cursor = findViewById(R.id.textView2);
		tvTitle = findViewById(R.id.textView3);

		tvTitle.setText(title);

		if (Globals.userInfo.Currency.Code.contains("Gs")) {
			multiplier = 1000;
		}

		// maxValue goes through a two-decimal US-formatted string before Globals.parseFloat reads
		// it back, e.g. 1234.567 becomes "1,234.57".
		max = Globals.parseFloat(String.format(Locale.US, "%,.2f", maxValue));
		min = minValue;

		btOk = findViewById(R.id.button1);
		btOk.setOnClickListener(view -> {

			float v = 0;
			// The display text starts with the currency code, so that many leading characters are
			// cut off to leave the number.
			String s = String.valueOf(tvDisplay.getText().toString().substring(Globals.userInfo.Currency.Code.length()));
			try {
				v = Globals.parseFloat(s);
				// On an out-of-range value both fields are reset to the bound and the message is
				// shown. The text is selected so that the next key replaces it, and onOk is never
				// reached. Example: min 2 with multiplier 100 puts "200" in the edit field.
				if (v < min) {
					tvVal.setText(String.valueOf(Math.round(min * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(min, false));
					selectAll();
					Globals.showMessage(context, "Valor mínimo de " + Globals.floatToCurrencyString(min, false));
					return;
				} else if (v > max) {
					tvVal.setText(String.valueOf(Math.round(max * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(max, false));
					selectAll();
					Globals.showMessage(context, "Valor máximo de " + Globals.floatToCurrencyString(max, false));
					return;
				}
			} catch (Exception e) {
				Globals.showMessage(context, "Digite um valor válido!");
				return;
			}

			if (ValueInput.this.listener != null) {
				ValueInput.this.listener.onOk(v);
			}
		});

		btCancel = findViewById(R.id.button2);
		btCancel.setOnClickListener(view -> {
			if (ValueInput.this.listener != null) {
				ValueInput.this.listener.onCancel();
			}
		});

		tvVal.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tvDisplay.setBackgroundColor(Color.TRANSPARENT);
				String sval = tvVal.getText().toString();
				if (sval.length() == 0) {
					tvDisplay.setText(Globals.floatToCurrencyString(0, false));
				} else if (sval.length() >= 9) {
					tvVal.removeTextChangedListener(this);
					tvVal.setText(sval.substring(0, sval.length() - 1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
				} else {
					try {
						// Example with multiplier 100: "505" becomes 5.05 for the display.
						float fval = (float) Integer.parseInt(sval) / multiplier;
						tvDisplay.setText(Globals.floatToCurrencyString(fval, false));
					} catch (Exception e) {
						tvVal.removeTextChangedListener(this);
						tvVal.setText(sval.substring(0, sval.length() - 1));
						tvVal.addTextChangedListener(this);
						tvVal.setSelection(tvVal.getText().length());
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});

		// Gaining focus shows the soft keyboard after 500 ms and starts the blink loop. Losing
		// focus clears all pending blink callbacks and drops the handler, which doHandler
		// recreates later.
		tvVal.setOnFocusChangeListener((view, b) -> {
            if (b) {
                tvVal.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
                }, 500);

                doHandler();
            } else {
                tvVal.postDelayed(() -> {
                    InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
                }, 500);

                blinker.removeCallbacksAndMessages(null);
                blinker = null;
            }
        });

		tvDisplay.setOnClickListener(view -> tvVal.requestFocus());

		float initialValue;
		if (Globals.userInfo.Currency.Name.equals(context.getString(R.string.guarani)) || Globals.userInfo.Currency.Name.equals(context.getString(R.string.peso_chileno))) {
			// For these two currency names only the part before the first '.' is used; a value
			// without '.' is used whole.
			initialValue = Globals.parseFloat(value.indexOf('.') < 0 ? value : value.substring(0, value.indexOf('.')));
		} else {
			initialValue = Globals.parseFloat(value);
		}

		// The cursor starts hidden and only blinks once the field has focus.
		cursor.setVisibility(View.INVISIBLE);
		tvVal.setText(Globals.floatToCurrencyString(initialValue, false));
		tvVal.setSelection(tvVal.getText().length());
		tvDisplay.setText(Globals.floatToCurrencyString(initialValue, false));
		// The whole amount starts selected and highlighted, so the first key replaces it.
		selectAll();

		if (tvVal.hasFocus()) {
			tvVal.postDelayed(() -> {
                InputMethodManager imm12 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm12.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
            }, 500);
			doHandler();
		}

		// Without a listener both buttons are hidden, and the value can only be read through
		// getValue.
		if (listener == null) {
			btCancel.setVisibility(View.GONE);
			btOk.setVisibility(View.GONE);
		}

		if (title == null) {
			tvTitle.setVisibility(View.GONE);
			findViewById(R.id.textView13).setVisibility(View.GONE);
		}

	}

	public float getValue() {
		String val = tvDisplay.getText().toString().substring(Globals.userInfo.Currency.Code.length());
		// Dots are removed and the comma becomes the decimal point, e.g. "1.234,56" after the code
		// gives 1234.56.
		return Float.parseFloat(val.replace(".", "").replace(',', '.'));
	}

	private void selectAll() {
		tvVal.selectAll();
		// The highlight is cleared by onTextChanged on the next edit.
		tvDisplay.setBackgroundColor(0xa096d2cc);
	}

	@Override
	protected void onDetachedFromWindow() {
		// blinker may already be null after focus was lost; that exception is swallowed so
		// detaching still reaches super.
		try {
			blinker.removeCallbacksAndMessages(null);
			blinker = null;
		} catch (Exception ignored) {

		}
		super.onDetachedFromWindow();
	}

	private void doHandler() {
		// the handler is released when focus is lost; recreate it when blinking resumes
		if (blinker == null) {
			blinker = new Handler(context.getMainLooper());
		}
		// Toggles the cursor every 500 ms and reschedules itself, so the loop runs until the
		// handler's callbacks are removed.
		blinker.postDelayed(() -> {
            try{
                if (cursor.getVisibility() == View.VISIBLE){
                    cursor.setVisibility(View.INVISIBLE);
                }else{
                    cursor.setVisibility(View.VISIBLE);
                }
            }catch (Exception ignored){

            }
            doHandler();
        }, 500);
	}

	/**
	 * onOk only receives a value that passed the min/max check.
	 */
	public interface ValueInputInterface {
		void onOk(float value);
		void onCancel();
	}

}
