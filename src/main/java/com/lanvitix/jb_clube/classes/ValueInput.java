/*
 * A custom view for entering an amount as plain digits. A hidden EditText holds the digit string,
 * and a TextWatcher divides it by a multiplier and shows it as currency in a separate TextView,
 * while a blinking TextView stands in for a cursor. OK checks the shown value against min and max:
 * when it is out of range it snaps to the bound and selects the text; otherwise it passes the
 * value, signed like the initial value, to the listener. The blink loop starts on focus and stops
 * on focus loss or detach.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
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
	Context context;
	
	ValueInputInterface listener;
	
	EditText tvVal;
	TextView tvDisplay;
	TextView cursor;
	Button btOk, btCancel;
	TextView tvTitle;
	TextView tvOriginal;
	
	float initial, min, max;
	/**
	 * Divisor applied to the typed digits: 100 gives two decimal places, or 1000 when the currency
	 * code contains "Gs", so "12345" shows 123.45 or 12.345.
	 */
	int multiplier = 100;
	
	Handler blinker;
	
	public ValueInput(Context context, String title, float value, float min, float max, ValueInputInterface listener) {
		super(context);
		this.context = this.getContext();
		this.initial = value;
		String sInitial = String.valueOf(value).replace(Globals.userInfo.Currency.Code, "");
		
		inflate(this.context, R.layout.bet_val_input, this);
		
		blinker = new Handler(context.getMainLooper());
		this.listener = listener;
		
		
		tvVal = findViewById(R.id.editText1);
		tvDisplay = findViewById(R.id.textView1);
		cursor = findViewById(R.id.textView2);
		tvTitle = findViewById(R.id.textView3);
		tvOriginal = findViewById(R.id.textView13);

		tvTitle.setText(title);
		tvOriginal.setText("Valor total: "+value);
		
		if(Globals.userInfo.Currency.Code.contains("Gs")){
			multiplier = 1000;
		}else{
			multiplier = 100;
		}
		
		// Max is rounded to two decimals by formatting it with US grouping and reparsing it
		// through Globals.parseFloat, while min is kept as given.
		this.max = Globals.parseFloat( String.format(Locale.US, "%,.2f", max) );
		this.min = min;
		
		btOk = findViewById(R.id.button1);
		btOk.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				float val;
				
				// Drops any minus sign and then cuts the currency code off by its length, so this
				// assumes the display text starts with the code once "-" is removed.
				String sValue = tvDisplay.getText().toString().replace("-", "").substring( Globals.userInfo.Currency.Code.length() );
				
				try{
					val = Globals.parseFloat( sValue );
					
					// On a value out of range, the digit field becomes the bound times the
					// multiplier (min 5 at multiplier 100 gives "500"). The display shows the
					// bound, the text is selected so the next key replaces it, and onOk is not
					// called.
					if( val < ValueInput.this.min ){
						tvVal.setText( String.valueOf(Math.round(ValueInput.this.min*multiplier)) );
						tvDisplay.setText( (initial < 0 ? "-" : "") + Globals.floatToCurrencyString(ValueInput.this.min, false) );
						selectAll();
						Globals.showMessage(ValueInput.this.context, "Valor mínimo de " + Globals.floatToCurrencyString( ValueInput.this.min, false) );
						return;
					}else if( val > ValueInput.this.max ){
						tvVal.setText( String.valueOf(Math.round(ValueInput.this.max*multiplier)) );
						tvDisplay.setText( (initial < 0 ? "-" : "") + Globals.floatToCurrencyString(ValueInput.this.max, false));
						selectAll();						
						Globals.showMessage(ValueInput.this.context, "Valor máximo de " + Globals.floatToCurrencyString( ValueInput.this.max, false) );						
						return;
					}
					
				}catch( Exception e ){
					Globals.showMessage(ValueInput.this.context, "Digite um valor válido!" );
					return;
				}
				
				// The sign is never typed; it is taken from the initial value.
				val = initial < 0 ? val*-1 : val;
				
				if( listener != null ){
					listener.onOk( val );
				}
			}			
		});
		
		btCancel = findViewById(R.id.button2);
		btCancel.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				if( listener != null ){
					listener.onCancel();
				}
				
			}			
		});

		tvVal.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {

				float amount;
				
				tvDisplay.setBackgroundColor(0);
				
				String bet = tvVal.getText().toString();
				
				if( bet.length() == 0){
					tvDisplay.setText((initial < 0 ? "-" : "") + Globals.floatToCurrencyString( 0, false) );
					return;
				}
				
				// At nine or more digits, the last character is dropped with the watcher detached,
				// so that setText does not re-enter this method. The display keeps its previous
				// value.
				if( bet.length() >= 9 ){
					tvVal.removeTextChangedListener(this);
					tvVal.setText( bet.substring(0, bet.length()-1) );
					tvVal.addTextChangedListener(this);					
					tvVal.setSelection( tvVal.getText().length() );
					return;
				}
				
				
				try{
					// For example, "1234" at multiplier 100 shows 12.34. A parse failure such as a
					// non-digit or an int overflow trims the last character instead, the same way
					// as the length cap.
					amount = ((float)Integer.parseInt(bet))/multiplier;
					tvDisplay.setText((initial < 0 ? "-" : "") + Globals.floatToCurrencyString( amount, false) );
				}catch(Exception e){
					tvVal.removeTextChangedListener(this);
					tvVal.setText( bet.substring(0, bet.length()-1) );
					tvVal.addTextChangedListener(this);					
					tvVal.setSelection( tvVal.getText().length() );
				}
				
				
				
			}

			@Override
			public void afterTextChanged(Editable editable) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
				
			}
			
		});
		
		tvVal.setOnFocusChangeListener( new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Even on focus loss, the keyboard is still asked to show after 500 ms. The blink
				// loop is cancelled and blinker is nulled, so doHandler builds a new one on the
				// next focus.
				if( !hasFocus ){					
					tvVal.postDelayed( 
						new Runnable(){
							public void run() {
								((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, 1);									
							}				
						}, 500);
					
					
					
					blinker.removeCallbacksAndMessages(null);
					blinker = null;
					return;
				}
				
				tvVal.postDelayed( 
						new Runnable(){
							public void run() {
								((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, 1);									
							}				
						}, 500);
				
				doHandler();
			}			
		});
		
		tvDisplay.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				tvVal.requestFocus();
				
			}			
		});
		
		
		float i = Globals.parseFloat(sInitial);

		cursor.setVisibility(View.INVISIBLE);
		tvVal.setText( Globals.floatToCurrencyString(i, false) );
		tvVal.setSelection( tvVal.getText().length() );
		tvDisplay.setText( Globals.floatToCurrencyString(i, false) );
		// Highlights the display and selects the digits so the first keystroke replaces the
		// starting value.
		selectAll();
		
		// When the view is already focused here, the focus listener will not fire, so the keyboard
		// request and the blink loop are started directly.
		if( tvVal.hasFocus() ){
			tvVal.postDelayed( 
					new Runnable(){
						public void run() {
							((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, 1);									
						}				
					}, 500);
			
			doHandler();
		}
	}	
	
	public float getValue(){
		// Parses the display directly: it removes "." grouping and turns "," into the decimal
		// point, so "1.234,56" becomes 1234.56. This throws if the text does not fit that shape.
		float val = Float.parseFloat( tvDisplay.getText().toString().replace("-", "").substring( Globals.userInfo.Currency.Code.length() ).replace(".","").replace(',', '.') );
		return initial < 0 ? val*-1 : val;
	}
	
	private void selectAll(){
		tvVal.selectAll();
		// The highlight stays until the next edit, when onTextChanged clears the background.
		tvDisplay.setBackgroundColor( 0xA096D2CC );	
	}
	
	
	@Override
	protected void onDetachedFromWindow() {		
		try{
			// blinker may already be null after focus loss, and the catch absorbs that case.
			blinker.removeCallbacksAndMessages(null);
			blinker = null;
		}catch(Exception e){}
		
		super.onDetachedFromWindow();
	}


	// Toggles the cursor visibility every 500 ms to make it blink
	private void doHandler(){
		if( blinker == null ){
			blinker = new Handler(context.getMainLooper());
		}
		// Each run reschedules itself, so the toggle repeats until callbacks are removed from
		// blinker.
		blinker.postDelayed(new Runnable(){
			@Override
			public void run() {
				try{
					
					if( cursor.getVisibility() == View.VISIBLE ){
						cursor.setVisibility(View.INVISIBLE);
					}else{
						cursor.setVisibility(View.VISIBLE);
					}
					
				}catch( Exception e ){
				}
				doHandler();
			}			
		}, 500);		
	}
	
	/**
	 * Callback for the two buttons. onOk receives the in-range value with the initial value's
	 * sign.
	 */
	public interface ValueInputInterface{
		void onOk( float value );
		void onCancel();
	}
	

}
