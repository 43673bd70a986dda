/*
 * Builds a currency amount entry panel where the user types plain digits into an EditText and a
 * separate TextView shows them as a formatted amount. The typed integer is divided by multiplier,
 * which is 100, or 1000 when the currency code contains "Gs". The Ok button reads that formatted
 * text back and checks it against min and max. Out of range, it resets the field to the bound and
 * shows a message; otherwise it passes the value to the listener. While the EditText has focus, a
 * main-looper Handler blinks a cursor view every 500 ms; losing focus or detaching stops it.
 */
package com.lanvitix.quinabr.classes;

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
	
	// =============================================================
	// Interface
	// =============================================================
	public interface ValueInputInterface {
		/**
		 * Called from Ok only with a parsed value that is neither below min nor above max.
		 */
		public void onOk(float value);
		/**
		 * Called when Cancel is tapped; the panel itself does nothing else on Cancel.
		 */
		public void onCancel();
	}
	
	// =============================================================
	// Attributes
	// =============================================================	
	int multiplier = 100;
	/**
	 * Holds the raw digit string; each change to it redraws tvDisplay through the TextWatcher
	 * below.
	 */
	EditText tvVal;
	TextView tvDisplay, cursor, tvTitle;
	Button btOk, btCancel;
	ValueInputInterface listener;
	/**
	 * Checked only when Ok is tapped; the constructor rounds max to two decimals through a string
	 * round trip, so 1234.567 becomes "1,234.57" before parsing.
	 */
	float max, min;
	Context context;
	/**
	 * Drives the cursor blink; it is set to null on focus loss and recreated on focus gain.
	 */
	Handler blinker;
	
	// =============================================================
	// Contructor
	// =============================================================		
	@SuppressWarnings("deprecation")
	public ValueInput(Context context, String title, String val, float min, float max, ValueInputInterface listener) {
		super(context);		
		this.context = context;
		
		// Remove Currency
		val = val.replace(Globals.userInfo.Currency.Code,"");
		
		// Inflate View
		inflate(this.context, R.layout.bet_val_input, this);
		// Created here so doHandler can run at the end of the constructor if the field already has
		// focus.
		this.blinker = new Handler(context.getMainLooper());
		
		// Load Views
		this.listener = listener;		
		this.tvVal = findViewById(R.id.editText1);
		this.tvDisplay = findViewById(R.id.textView1);
		this.cursor = findViewById(R.id.textView2);	
		this.tvTitle = findViewById(R.id.textView3);
		this.tvTitle.setText(title);
		
		// Guarani amounts use a larger multiplier
		if (Globals.userInfo.Currency.Code.contains("Gs"))
			multiplier = 1000;
		
		// Set Max Limit
		this.max = Globals.parseFloat(String.format(Locale.US, "%,.2f", max));
		
		// Set Min Limit
		this.min = min;
		
		// Ok Button
		this.btOk = findViewById(R.id.button1);
		this.btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = tvDisplay.getText().toString();					
				// Strips the currency code by its length, so this relies on the display text
				// starting with that code.
				s = s.substring(Globals.userInfo.Currency.Code.length());
				float result = 0f;
				try {
					// Parse result
					result = Globals.parseFloat(s);
				} catch (Exception ex) {
					Globals.showMessage(ValueInput.this.context, "Digite um valor válido!");
					return;
				}
				// Below min, the field is reset to the minimum rather than rejected outright, e.g.
				// min 2.5 with multiplier 100 puts "250" in the EditText.
				if (result < ValueInput.this.min) {
					try {
						// Setting tvVal also fires onTextChanged, which redraws the display; the
						// next line sets it directly as well.
						tvVal.setText(String.valueOf(Math.round(ValueInput.this.min * multiplier)));
						tvDisplay.setText(Globals.floatToCurrencyString(ValueInput.this.min, false));
						selectAll();
						Globals.showMessage(ValueInput.this.context, "Valor mínimo de " + Globals.floatToCurrencyString(ValueInput.this.min, false));
					} catch (Exception ex) {
						Globals.showMessage(ValueInput.this.context, "Digite um valor válido!");
					}
					return;
				}
				// Mirrors the min branch: the field is reset to max and the user is told the
				// limit.
				if (result > ValueInput.this.max) {
					try {
						tvVal.setText(String.valueOf(Math.round(ValueInput.this.max * multiplier)));
						tvDisplay.setText(Globals.floatToCurrencyString(ValueInput.this.max, false));
						selectAll();
						Globals.showMessage(ValueInput.this.context, "Valor máximo de " + Globals.floatToCurrencyString(ValueInput.this.max, false));
					} catch (Exception ex) {
						Globals.showMessage(ValueInput.this.context, "Digite um valor válido!");
					}
					return;
				}						
				
				// Callback listener
				if (ValueInput.this.listener != null)
					ValueInput.this.listener.onOk(result);
			}
		});
		
		// Cancel Button
		this.btCancel = findViewById(R.id.button2);
		this.btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ValueInput.this.listener != null)
					ValueInput.this.listener.onCancel();
			}
		});
		
		// EditText Change Listener
		this.tvVal.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the highlight that selectAll sets, so the first edit removes it.
				ValueInput.this.tvDisplay.setBackgroundColor(Color.TRANSPARENT);
				String str = ValueInput.this.tvVal.getText().toString();
				// An empty field shows a zero amount instead of parsing an empty string.
				if (str.length() == 0) {
					ValueInput.this.tvDisplay.setText(Globals.floatToCurrencyString(0.0F, false));
					return;
				}
				// Caps input at 8 digits: a 9th digit is dropped, so with multiplier 100 the
				// largest entry is 99999999, shown as 999999.99.
				if (str.length() >= 9) {
					// The watcher is removed around setText so the truncation does not re-enter
					// this method.
					ValueInput.this.tvVal.removeTextChangedListener(this);
					ValueInput.this.tvVal.setText(str.substring(0, str.length() - 1));
					ValueInput.this.tvVal.addTextChangedListener(this);
					// Puts the caret back at the end, since setText moves it.
					ValueInput.this.tvVal.setSelection(ValueInput.this.tvVal.getText().length());
					return;
				}
				try {
					// Digits become an amount by division, e.g. "1234" gives 12.34 with multiplier
					// 100 or 1.234 with 1000.
					float d = (float) Integer.parseInt(str);
					d = d / multiplier;					
					ValueInput.this.tvDisplay.setText(Globals.floatToCurrencyString(d, false));
				} catch (Exception ex) {					
					// Drop the last typed character when it can't be parsed
					ValueInput.this.tvVal.removeTextChangedListener(this);
					// A non-digit character makes parseInt throw, so the last typed character is
					// removed the same way as the length cap.
					ValueInput.this.tvVal.setText(str.substring(0, str.length() -1));
					ValueInput.this.tvVal.addTextChangedListener(this);
					ValueInput.this.tvVal.setSelection(ValueInput.this.tvVal.getText().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// EditText Focus Change Listener
		this.tvVal.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss, pending blink runs are cancelled and the handler is dropped.
				if (!hasFocus) {
					tvVal.postDelayed(new Runnable() {						
						@Override
						public void run() {
							InputMethodManager inputMgr = 
									(InputMethodManager) ValueInput.this.context.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputMgr.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
						}
					}, 500);
					ValueInput.this.blinker.removeCallbacksAndMessages(null);
					ValueInput.this.blinker = null;
				} else {
					tvVal.postDelayed(new Runnable() {						
						@Override
						public void run() {
							InputMethodManager inputMgr = 
									(InputMethodManager) ValueInput.this.context.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputMgr.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
						}
					}, 500);
					// Recreated because a previous focus loss set it to null.
					if (ValueInput.this.blinker == null)
						ValueInput.this.blinker = new Handler(ValueInput.this.context.getMainLooper());
					doHandler();
				}
					
			}
		});
		
		// Display Click
		this.tvDisplay.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the formatted amount moves focus to the EditText, which runs the focus
				// listener and starts blinking.
				tvVal.requestFocus();
			}
		});
		
		// Parse Value
		float v = 0;
		// For these two currencies the fractional part is cut before parsing, e.g. "1500.75"
		// becomes "1500".
		if (Globals.userInfo.Currency.Name.equals(this.context.getString(R.string.guarani)) || Globals.userInfo.Currency.Name.equals(this.context.getString(R.string.peso_chileno))) {
			if (val.indexOf('.') >= 0)
				val = val.substring(0, val.indexOf('.'));
			v = Globals.parseFloat(val);
		} else {
			v = Globals.parseFloat(val);
		}
		
		// Set EditText String
		cursor.setVisibility(View.INVISIBLE);
		// This setText passes through onTextChanged like any other edit.
		this.tvVal.setText(Globals.floatToCurrencyString(v, false));
			
		this.tvVal.setSelection(this.tvVal.getText().length());
		
		// Set Textview
		this.tvDisplay.setText(Globals.floatToCurrencyString(v, false));
		
		// Select All
		selectAll();
		
		// Handler
		if (tvVal.hasFocus()) {
			// The keyboard and blink start here only if the field is focused already; otherwise
			// the focus listener starts them later.
			tvVal.postDelayed(new Runnable() {						
				@Override
				public void run() {
					InputMethodManager inputMgr = 
							(InputMethodManager) ValueInput.this.context.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputMgr.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 500);
			doHandler();
		}
		
		// Hide buttons without a listener and title views without a title
		if (listener == null) {
			// Without a listener the Ok and Cancel buttons are hidden.
			btCancel.setVisibility(View.GONE);
			btOk.setVisibility(View.GONE);
		}
		if (title == null) {
			// A null title hides both the title view and a second view from the layout.
			tvTitle.setVisibility(View.GONE);
			findViewById(R.id.textView13).setVisibility(View.GONE);
		}
	}
	
	// =============================================================
	// Public Methods
	// =============================================================	
	/**
	 * Get the set value
	 * @return the set value
	 */
	public float getValue() {
		// Turns the displayed text back into a float, e.g. "1.234,56" after the code becomes
		// "1234.56" and then 1234.56.
		String s = tvDisplay.getText().toString();					
		s = s.substring(Globals.userInfo.Currency.Code.length()).replace(".", "").replace(',', '.');
		return Float.parseFloat(s);
	}
	
	// =============================================================
	// Private Methods
	// =============================================================
	/**
	 * Select all the text
	 */
	@SuppressWarnings("deprecation")
	private void selectAll() {
		tvVal.selectAll();
		// The highlight stays until the next text change clears it.
		tvDisplay.setBackgroundColor(Color.parseColor("#A096D2CC"));
	}
	
	// =============================================================
	// Override
	// =============================================================	
	@Override
	protected void onDetachedFromWindow() {
		try {
			// blinker may already be null after focus loss; the exception is swallowed so super
			// still runs.
			this.blinker.removeCallbacksAndMessages(null);
			this.blinker = null;
		} catch (Exception ex) { }
		super.onDetachedFromWindow();
	}
	
	// Toggles the cursor visibility every 500 ms
	private void doHandler() {
		// Each run reschedules itself, so the toggle repeats every 500 ms until
		// removeCallbacksAndMessages clears the queue.
		this.blinker.postDelayed(new Runnable() {			
			@Override
			public void run() {
				int i = 0;
				try {
					i = cursor.getVisibility();
					if (i == VISIBLE)
						cursor.setVisibility(View.INVISIBLE);
					else
						cursor.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					// Reschedules even after an exception, so one failed toggle does not end the
					// blinking.
					doHandler();
					return;
				}
				doHandler();
			}
		}, 500);
	}
}
