/*
 * A money-entry view with a pay/receive choice and OK/Cancel callbacks. A hidden EditText holds
 * the raw typed digits, and a TextWatcher divides them by multiplier and shows the formatted
 * amount in tvDisplay. A separate TextView serves as a cursor that blinks through a Handler that
 * reposts itself every 500 ms. OK reads the amount back from tvDisplay, rejects values outside
 * min/max, negates it when "pay" is checked and passes it to listener.onOk. The blinker stops when
 * the input loses focus or the view is detached.
 */
package com.lanvitix.jb_clube.classes;

import static com.lanvitix.jb_clube.Globals.floatToCurrencyString;
import static com.lanvitix.jb_clube.Globals.parseFloat;
import static com.lanvitix.jb_clube.Globals.userInfo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.util.Locale;

public class ValueInput2 extends RelativeLayout {
	Handler blinker;
	Context context;
	RadioButton rbPay, rbReceive;
	TextView tvTitle, tvOriginal, tvDisplay, cursor;
	EditText tvVal;
	Button btOk, btCancel;
    /**
     * Number of minor units per currency unit; typed digits are divided by it, so "1234" with 100
     * becomes 12.34.
     */
    int multiplier = 100;
	float max, min, initial;

	/**
	 * Called from the button handlers; may be null, in which case OK and Cancel do nothing beyond
	 * validation.
	 */
	ValueInputInterface listener; // Interface para o evento (OK/Cancelar)

	// Eventos para o usuário (Ok/Cancelar)
	public interface ValueInputInterface {
		public void onOk(float value);

		public void onCancel();
	}

	public ValueInput2(final Context context, String title, float value, float _min, float _max, ValueInputInterface listener) {
		super(context);
		this.context = context;
		this.initial = value;
        // Absolute value as text with the currency code removed; it is parsed again further down
        // to seed the input and the display.
        String value2 = String.valueOf(Math.abs(value)).replace(userInfo.Currency.Code, "");
		View.inflate(this.context, R.layout.bet_val_input2, this);
		this.blinker = new Handler(context.getMainLooper());
		this.listener = listener;
		tvVal = findViewById(R.id.editText1);
		tvDisplay = findViewById(R.id.textView1);
		cursor = findViewById(R.id.textView2);
		tvTitle = findViewById(R.id.textView3);
		tvOriginal = findViewById(R.id.textView13);
		rbReceive = findViewById(R.id.radioButton);
		rbPay = findViewById(R.id.radioButton3);

		tvTitle.setText(title);
		tvOriginal.setText(Html.fromHtml("Valor total: " + floatToCurrencyString(value, true)));

		if(userInfo.Currency.Code.contains("")) {
            multiplier = 1000;
        }

		max = parseFloat(String.format(Locale.US, "", _max));
		min = _min;

		// Evento de OK
		btOk = findViewById(R.id.button1);
		btOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops as many leading characters as the currency code has, so the display text
				// must begin with the code for the number to parse.
				String strVal = tvDisplay.getText().toString().replace("-", "").substring(userInfo.Currency.Code.length());
				float _val;
				try {
					_val = parseFloat(strVal);
					// An out-of-range amount resets the raw digits to the bound times multiplier
					// (min 2.5 with multiplier 100 gives "250"), shows a message and returns
					// without calling the listener.
					if (_val < min) {
						tvVal.setText(String.valueOf(Math.round(min*multiplier)));
						tvDisplay.setText(Globals.floatToCurrencyString(min, false));
						selectAll();
						Globals.showMessage(context, "Valor mínimo de " + floatToCurrencyString(min, false));
						return;
					} else if (_val > max) {
						tvVal.setText(String.valueOf(Math.round(max*multiplier)));
						tvDisplay.setText(Globals.floatToCurrencyString(max, false));
						selectAll();
						Globals.showMessage(context, "Valor máximo de " + floatToCurrencyString(max, false));
						return;
					}
				} catch (Exception e) {
					Globals.showMessage(context, "Digite um valor válido!");
					return;
				}

				// The sign comes only from the pay/receive choice; the typed amount is always
				// positive.
				if (rbPay.isChecked())
					_val *= -1;

				// Valor aprovado
				if (ValueInput2.this.listener != null)
					ValueInput2.this.listener.onOk(_val);
			}
		});

		// Evento de Cancelar
		btCancel = findViewById(R.id.button2);
		btCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ValueInput2.this.listener != null)
					ValueInput2.this.listener.onCancel();
			}
		});

		// Evento ao pressionar um botão
		tvVal.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// OK starts disabled on every change and is re-enabled only for a nonzero amount
				// parsed below.
				btOk.setEnabled(false);
				tvDisplay.setBackgroundColor(Color.TRANSPARENT);
				String strVal = tvVal.getText().toString();
				// Empty input shows zero and leaves OK disabled.
				if (strVal.length() == 0) {
					tvDisplay.setText(floatToCurrencyString(0, false));
					return;
				}

				// Input is capped at 8 digits by dropping the last character; the watcher is
				// removed while setting text so the change does not re-enter this method. With
				// multiplier 100 the largest amount is 99999999 / 100 = 999999.99.
				if (strVal.length() >= 9) {
					tvVal.removeTextChangedListener(this);
					tvVal.setText(strVal.substring(0, strVal.length() - 1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
					btOk.setEnabled(true);
					return;
				}

				try {
					// Eight digits always fit in an int, so parseInt fails only on non-digit text,
					// which the catch block trims one character at a time.
					float _val = (float) Integer.parseInt(strVal) / multiplier;
					tvDisplay.setText(floatToCurrencyString(_val, false));
					btOk.setEnabled((_val != 0));

				} catch (Exception e) {
					tvVal.removeTextChangedListener(this);
					tvVal.setText(strVal.substring(0, strVal.length() - 1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
				}
			}
		});

		// Both branches schedule the soft keyboard after 500 ms; losing focus also cancels pending
		// blinks and drops the Handler, which doHandler recreates on regained focus.
		tvVal.setOnFocusChangeListener((view, b) -> {
			if(!b){
				tvVal.postDelayed(() -> ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, 1), 500);
				blinker.removeCallbacksAndMessages(null);
				blinker = null;
            }else {
				tvVal.postDelayed(() -> ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, 1), 500);
				doHandler();
			}
		});

		// Clique no display dá foco ao campo de input
		tvDisplay.setOnClickListener(view -> {
            tvVal.requestFocus();
		});

		// Prepara o valor de exibição
		float _val = parseFloat(value2);
		// Initial state: hidden cursor, raw text and display set from the absolute value,
		// everything selected and highlighted.
		cursor.setVisibility(INVISIBLE); // Faz cursor invisível
		tvVal.setText(floatToCurrencyString(Math.abs(_val), false));
		tvVal.setSelection(tvVal.getText().length()); // Coloca o cursor no final do texto
		tvDisplay.setText(floatToCurrencyString(_val, false)); // Exibe texto formatado
		selectAll(); // Seleciona todo o texto no camp de input

		// Mostra o teclado para o campo de input
		if (tvVal.hasFocus()) {
            tvVal.postDelayed(() -> ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, 1), 500);
            doHandler();
        }

		// OK is enabled only for a nonzero starting value, and the starting sign picks which radio
		// button is checked.
		btOk.setEnabled(initial != 0);
		if (initial < 0) {
			rbPay.setChecked(true);
			rbReceive.setChecked(false);
		} else {
			rbPay.setChecked(false);
			rbReceive.setChecked(true);
		}

		// Unchecks the other button on each click so only one of the two stays checked.
		OnClickListener rbEvent = v -> {
			if (v == rbPay)
				rbReceive.setChecked(false);
			else
				rbPay.setChecked(false);
		};

		rbReceive.setOnClickListener(rbEvent);
		rbPay.setOnClickListener(rbEvent);

        tvVal.postDelayed(() -> ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, 1), 500);
		doHandler();
	}

	public float getValue() {
		// Parses the display, removing thousands dots and turning the decimal comma into a dot: a
		// display of the code followed by 1.234,56 gives 1234.56. The sign follows the initial
		// value, not the radio buttons.
		String strVal = tvDisplay.getText().toString().replace("-", "").substring(userInfo.Currency.Code.length()).replace(".", "").replace(',', '.');
		float val = Float.parseFloat(strVal);
		return (initial < 0) ? val *= -1 : val;
	}

	/**
	 * Seleciona todo o texto no campo de input. E cria efeito visual (Gambi)
	 */
	private void selectAll() {
		tvVal.selectAll();
		// The highlight is cleared by the TextWatcher on the next change.
		tvDisplay.setBackgroundColor(0xA0096DCC);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The catch absorbs the case where the blinker was already set to null after focus loss.
		try {
			blinker.removeCallbacksAndMessages(null);
			blinker = null;
		} catch (Exception e) {
		}
		super.onDetachedFromWindow();
	}

	// Pisca o cursor a cada 500ms
	private void doHandler() {
		// Each run toggles the cursor and reposts itself, so blinking continues until
		// removeCallbacksAndMessages is called on the Handler.
		if (blinker == null) blinker = new Handler(context.getMainLooper());
		blinker.postDelayed(() -> {
			try {
				int v = cursor.getVisibility();
				if (v == VISIBLE)
					cursor.setVisibility(INVISIBLE);
				else
					cursor.setVisibility(VISIBLE);
			} catch (Exception e) {
			}

			doHandler();
		}, 500);
	}
}
