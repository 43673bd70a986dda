/*
 * Application-wide static state and helper routines shared by the screens. init stores the main
 * activity and reads the app version and a device id; the session objects (login status, network
 * services, user, admin and club info) are public fields that other code fills in. Currency
 * formatting and printer-logo loading read userInfo, so they only work once it is set. The other
 * helpers show dialogs, convert between server date strings, Calendar and display text, parse
 * user-typed numbers, salt and hash passwords, validate CPF and email input, and check whether
 * companion apps are installed.
 */
package com.lanvitix.jb_clube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.DeviceId;
import com.lanvitix.jb_clube.classes.UserInfo;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Globals {


	public static MainActivity mainActivity;
	public static int VERSION_CODE;
	public static String VERSION_NAME = "--";
	public static int PRODUCT_ID = 1;
	public static int SENA_PRODUCT_ID = 4;
	public static int QUINA_PRODUCT_ID = 5;
	public static int LOTINHO_PRODUCT_ID = 6;
	public static int QUINABR_PRODUCT_ID = 7;
	public static int FF_PRODUCT_ID = 8;
	public static int KENO_PRODUCT_ID = 3;
	public static String Password;
	public static String DEVICE_SERIAL = "1234567890";
    public static String DEVICE_ID;

	public static LoginStatus loginStatus;
	public static NetServices netServices;
	public static UserInfo userInfo;
    public static UserInfo adminInfo;
    public static ClubInfo clubInfo;

	/**
	 * Must run before VERSION_CODE, VERSION_NAME or DEVICE_ID are read. If the package lookup
	 * fails, the stack trace is printed and the version fields keep their defaults (0 and "--"),
	 * but DEVICE_ID is still set.
	 */
	public static void init(MainActivity activity) {
		mainActivity = activity;
		try {
			PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			VERSION_CODE = pInfo.versionCode;
			VERSION_NAME = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        DEVICE_ID = DeviceId.getDeviceId(activity);
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through its OK button. The title comes
	 * from a string resource rather than a literal.
	 */
	public static void showMessage(Context context, String message) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle(context.getString(R.string.aviso));
		ad.setMessage(message);
		ad.setCancelable(false);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> ad.dismiss());
		ad.show();

	}

	static String PASS_SALT = "PASS_SALT_PLACEHOLDER";

	/**
	 * Like the two-argument version, but onOk runs after the dialog is dismissed. A null onOk just
	 * closes the dialog.
	 */
	public static void showMessage(Context context, String message, Runnable onOk) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle("Aviso");
		ad.setMessage(message);
		ad.setCancelable(false);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> {
			ad.dismiss();
			if (onOk != null) onOk.run();
		});
		ad.show();
	}

	/**
	 * Neither back nor an outside tap closes the dialog, so the user must pick one of the two
	 * buttons. Each button dismisses first and then runs its callback, and a null callback is
	 * skipped.
	 */
	public static void showDialog(Context context, String message, Runnable onYes, Runnable onNo) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle("Aviso");
		ad.setMessage(message);
		ad.setCancelable(false);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.sim), (dialog, which) -> {
			ad.dismiss();
			if (onYes != null) onYes.run();
		});
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.nao), (dialog, which) -> {
			ad.dismiss();
			if (onNo != null) onNo.run();
		});
		ad.show();
	}

	// Decomposes the text and drops the combining marks left over from accented letters
	public static String replaceAccents(String s) {
		s = Normalizer.normalize(s, Normalizer.Form.NFKD);
		StringBuilder sb = new StringBuilder();
		// The loop steps by charCount so that surrogate pairs are read as one code point. NFKD
		// also splits compatibility characters, so a ligature becomes its separate letters, and
		// "é" becomes "e" plus a combining mark that is then dropped.
		for (int i = 0, charCount, codePoint = 0, type, length = s.length(); i < length; i += charCount) {
			codePoint = s.codePointAt(i);
			charCount = Character.charCount(codePoint);
			type = Character.getType(codePoint);
			if (type != Character.NON_SPACING_MARK && type != Character.COMBINING_SPACING_MARK) {
				sb.appendCodePoint(codePoint);
			}
		}
		return sb.toString();
	}

	/**
	 * The hex comes from an unsigned BigInteger, so leading zero nibbles are not printed and the
	 * result can be shorter than 40 characters.
	 */
	static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash;
		md.reset();
		sha1hash = md.digest(text.getBytes(StandardCharsets.UTF_8));
		BigInteger bi = new BigInteger(1, sha1hash);
		return bi.toString(16);
	}

	/**
	 * chars is added (n - length) times before bruto, so leftPadding("7", "0", 3) gives "007". If
	 * bruto is already n or longer it comes back unchanged. A pad string of several characters
	 * makes the result longer than n.
	 */
	public static String leftPadding(String bruto, String chars, int n) {
		StringBuilder padded = new StringBuilder();
		for (int i = 0; i < (n - bruto.length()); i++) {
			padded.append(chars);
		}
		padded.append(bruto);
		return padded.toString();
	}

	/**
	 * Mirrors leftPadding, with the padding after the text, so rightPadding("ab", " ", 4) gives
	 * "ab  ".
	 */
	public static String rightPadding(String bruto, String chars, int n) {
		StringBuilder padded = new StringBuilder();
		padded.append(bruto);
		for (int i = 0; i < (n - bruto.length()); i++) {
			padded.append(chars);
		}
		return padded.toString();
	}

	/**
	 * Accepts "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd HH:mm". A value with no ':' gets
	 * midnight appended, and an ISO 'T' separator becomes a space. SimpleDateFormat.parse ignores
	 * trailing text, so fractional seconds after the seconds field are accepted. The time zone
	 * used is the device default.
	 */
	public static Calendar mysqlDateToCalendar(String mysqlDateString) {
		Date d = null;
		if(!mysqlDateString.contains(":")) mysqlDateString += " 00:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			d = sdf.parse(mysqlDateString.replace('T', ' '));
		} catch (ParseException e) {
			try {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				d = sdf.parse(mysqlDateString.replace('T', ' '));
			} catch (ParseException ex) {
				mysqlDateString = null;
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

    /**
     * Only the time of day is parsed, so the date fields of the Calendar fall on the epoch day,
     * not today. The first pattern needs seconds, and the second accepts "HH:mm".
     */
    public static Calendar mysqlTimeToCalendar(String mysqlDateString) {
        Date d = null;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        try {
            d = sdf.parse(mysqlDateString.replace('T', ' '));
        } catch (ParseException e) {
            try {
                sdf = new SimpleDateFormat("HH:mm");
                d = sdf.parse(mysqlDateString);
            } catch (ParseException ex) {
                d = null;
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

	public static String floatToCurrencyString(float v) {
		return floatToCurrencyString(v, false);
	}

	/**
	 * Reads userInfo.Currency, so the user must be set before this is called. The check v == 0 is
	 * also true for -0.0f, and assigning 0 turns it into +0, so the output is never "-0,00".
	 * Guarani and Peso Chileno use a '.' decimal point, no grouping and three decimals. Every
	 * other currency uses Brazilian style, so 1234.5 becomes Code + "1.234,50". With
	 * negativeAsRed, negative values are wrapped in an HTML font tag for rendering as HTML.
	 */
	public static String floatToCurrencyString(float v, boolean negativeAsRed) {
		if (v == 0)
			v = 0;
		DecimalFormat formatter = new DecimalFormat();
		DecimalFormatSymbols symb = formatter.getDecimalFormatSymbols();
		if (userInfo.Currency.Name.equals("Guarani") ||
				userInfo.Currency.Name.equals("Peso Chileno") ) {
			symb.setDecimalSeparator('.');
			formatter.setGroupingUsed(false);
			formatter.setMinimumFractionDigits(3);
			formatter.setMaximumFractionDigits(3);

		} else {
			symb.setDecimalSeparator(',');
			symb.setGroupingSeparator('.');
			formatter.setMinimumFractionDigits(2);
			formatter.setMaximumFractionDigits(2);
			formatter.setGroupingUsed(true);
		}
		formatter.setDecimalFormatSymbols(symb);
		formatter.setDecimalSeparatorAlwaysShown(true);
		if ((v < 0) && negativeAsRed)
			return "<font color=\"#ff0000\">" + userInfo.Currency.Code + formatter.format(v) + "</font>";
		else
			return userInfo.Currency.Code + formatter.format(v);
	}

	public static String floatToCultureString(float v) {
		return floatToCultureString(v, false);
	}

	/**
	 * Same layout as the non-guarani branch of the currency formatter, but with no currency code.
	 * For example, -1234.5 gives "-1.234,50".
	 */
	public static String floatToCultureString(float v, boolean negativeAsRed) {
		if (v == 0)
			v = 0;
		DecimalFormat formatter = new DecimalFormat();
		DecimalFormatSymbols symb = formatter.getDecimalFormatSymbols();
		symb.setDecimalSeparator(',');
		symb.setGroupingSeparator('.');
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		formatter.setGroupingUsed(true);
		formatter.setDecimalFormatSymbols(symb);
		formatter.setDecimalSeparatorAlwaysShown(true);
		String result = formatter.format(v);
		if ((v < 0) && negativeAsRed)
			return "<font color=\"#ff0000\">" + result + "</font>";
		else
			return result;
	}

	/**
	 * The output is the same pattern that mysqlDateToCalendar tries first, so the two convert back
	 * and forth.
	 */
	public static String toMysqlDate(Calendar selectedDateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(selectedDateTime.getTime());
	}

	/**
	 * The separator found last in the text is taken as the decimal point. In "1.234,56" the ','
	 * comes last, so dots are removed and the comma becomes '.', giving 1234.56. In "1,234.56" the
	 * '.' comes last, so commas are removed. Text with no separator is parsed as is, and anything
	 * unparseable returns 0.
	 */
	public static float parseFloat(String text) {
		boolean sep_dec_virgula = false;
		for (int i = text.length() - 1; i >= 0; --i) {
			if (text.charAt(i) == ',') {
				sep_dec_virgula = true;
				break;
			}
			if (text.charAt(i) == '.') {
				break;
			}
		}
		if (sep_dec_virgula) {
			text = text.replace(".", "");
			text = text.replace(",", ".");
		} else {
			text = text.replace(",", "");
		}
		try {
			return Float.parseFloat(text);
		} catch(Exception ex) {
			return 0f;
		}
	}

	public static String dateTimeToString(Calendar d) {
		return dateToString(d, "dd/MM/yyyy HH:mm:ss");
	}

	public static String dateToString(Calendar data, String format) {
		DateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(data.getTime());
	}

	public static String dateToString(Calendar d) {
		return dateToString(d, "dd/MM/yyyy HH:mm");
	}

	/**
	 * Builds the sibling package name from the first two segments of this app's id, plus the
	 * fourth segment when there are exactly four. For example, "a.b.c.d" gives "a.b.seninha.d" and
	 * "a.b.c" gives "a.b.seninha". getPackageInfo serves only as an installed check, and null
	 * means the app is missing. An id with fewer than two segments throws an exception that is not
	 * caught.
	 */
	public static String getSeninhaPackageName(Activity activity) {
		try {
			String packageName = activity.getPackageName();
			String[] parts = packageName.split("\\.");
			packageName = String.format(Locale.US, "%s.%s.seninha%s", parts[0], parts[1], parts.length == 4 ? "." + parts[3] : "");
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getBinguinhoPackageName(Activity activity) {
		try {
			String packageName = activity.getPackageName();
			String[] parts = packageName.split("\\.");
			packageName = String.format(Locale.US, "%s.%s.bgppdv%s", parts[0], parts[1], parts.length == 4 ? "." + parts[3] : "");
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike the seninha lookup, this one checks a fixed package name. The split result is not
	 * used.
	 */
	public static String getLotinhaPackageName(Activity activity) {
		try {
			String packageName = activity.getPackageName();
			String[] parts = packageName.split("\\.");
			packageName = "com.lanvitix.lotinha";
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getQuininhaPackageName(Activity activity) {
		try {
			String packageName = activity.getPackageName();
			String[] parts = packageName.split("\\.");
			packageName = String.format(Locale.US, "%s.%s.quininha%s", parts[0], parts[1], parts.length == 4 ? "." + parts[3] : "");
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Checks a fixed package name, like the lotinha lookup, and returns null when that package is
	 * not installed.
	 */
	public static String getSportsPackageName(Activity activity) {
		try {
			String packageName = activity.getPackageName();
			String[] parts = packageName.split("\\.");
			packageName = "com.betbet.better";
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getKenoPackageName(Activity activity) {
		try {
			String packageName = activity.getPackageName();
			String[] parts = packageName.split("\\.");
			packageName = String.format(Locale.US, "%s.%s.keno20%s", parts[0], parts[1], parts.length == 4 ? "." + parts[3] : "");
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Becomes true once getPrinterLogo has finished, whether it succeeded or failed. At that point
	 * logo holds the bitmap, or null when there is no logo.
	 */
	public static boolean logoLoaded;
	public static Bitmap logo;

	/**
	 * Starts an asynchronous Glide load and returns at once, so readers have to wait for
	 * logoLoaded. The timestamp query parameter and the disabled disk and memory caches make each
	 * call fetch a fresh image. Both listener callbacks return false, so Glide's normal handling
	 * still runs. If building the request throws, logoLoaded is left unchanged. With no logo URL,
	 * the result is decided right away.
	 */
	static void getPrinterLogo(Context context) {
		if(Globals.userInfo.Region.PrinterLogoUrl != null
				&& !Globals.userInfo.Region.PrinterLogoUrl.isEmpty()) {
			try {
				Glide
						.with(context)
						.asBitmap()
						.load(NetServices.getServerBase() + "service" + userInfo.Region.PrinterLogoUrl + "?t=" + System.currentTimeMillis())
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true)
						.listener(new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
								logo = null;
								logoLoaded = true;
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
								logo = resource;
								logoLoaded = true;
								return false;
							}

						})
						.submit();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			logo = null;
			logoLoaded = true;
		}
	}

	public static  boolean isPagSeguro() {
		return false;
	}

	/**
	 * The business variant of the messaging app is preferred when installed. getApplicationIcon
	 * only tests whether a package is present. The method returns null when neither package
	 * exists.
	 */
	public static String getWhatsappPackage(Context context)  {
		String packageName = "com.whatsapp";
		try {
			context.getPackageManager().getApplicationIcon("com.whatsapp.w4b");
			packageName =  "com.whatsapp.w4b";
		} catch (PackageManager.NameNotFoundException e) {
			try {
				context.getPackageManager().getApplicationIcon("com.whatsapp");
			} catch (PackageManager.NameNotFoundException e2) {
				e2.printStackTrace();
				packageName = null;
			}
		}
		return packageName;
	}

	/**
	 * The salt is put in front of the text before SHA1, so the same password always gives the same
	 * hash.
	 */
	static String getHashed(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return SHA1(PASS_SALT + text);
	}

	public static boolean isValidEmail(String email) {
		if (email == null || email.isEmpty()) {
			return false;
		}
		// Needs a local part made of word characters and allowed symbols, optionally separated by
		// dots, and a domain ending in a 2 to 7 letter top-level label.
		Pattern pattern = Pattern
			.compile("^[a-zA-Z0-9_+&*-]+(?:\\."
				+ "[a-zA-Z0-9_+&*-]+)*@"
				+ "(?:[a-zA-Z0-9-]+\\.)+[a-z"
				+ "A-Z]{2,7}$");

		return pattern.matcher(email).matches();
	}

	public static boolean isValidCPF(String cpf) {
		// Punctuation is stripped first, so "111.444.777-35" and "11144477735" are treated the
		// same.
		cpf = cpf.replaceAll("[^0-9]", "");

		// Verificar se o CPF tem 11 dígitos
		if (cpf.length() != 11) {
			return false;
		}

		// Verificar se todos os dígitos são iguais (CPF inválido)
		if (cpf.matches("(\\d)\\1{10}")) {
			return false;
		}

		// Calcular os dígitos verificadores
		String firstNineDigits = cpf.substring(0, 9);
		String firstVerifier = calculateCheckDigit(firstNineDigits, 10);
		String secondVerifier = calculateCheckDigit(firstNineDigits + firstVerifier, 11);

		// Verificar se os dígitos verificadores calculados correspondem aos fornecidos
		return java.util.Objects.equals(firstVerifier + secondVerifier, cpf.substring(9, 11));
	}
	/**
	 * Multiplies each digit by a weight that drops by one per digit, then maps the remainder mod
	 * 11 to a check digit: below 2 gives "0", otherwise 11 - remainder. For "111444777" with
	 * weight 10, the sum is 162, 162 % 11 = 8, so the digit is 3. Adding that 3 and using weight
	 * 11 gives a sum of 204, remainder 6, so the digit is 5, which makes "111444777" valid with
	 * "35".
	 */
	private static String calculateCheckDigit(String digits, int weight) {
		int sum = 0;
		char[] charArray = digits.toCharArray();

		for (char c : charArray) {
			int digit = Character.getNumericValue(c);

			sum += digit * weight;

			weight--;
		}

		int checkDigit = sum % 11;

		return (checkDigit < 2) ? "0" : String.valueOf(11 - checkDigit);
	}

	/**
	 * fone must have at least four characters, or substring throws. Only the last four are kept
	 * after the fixed mask.
	 */
	public static String hidePhone(String fone) {
		return "** *****" + fone.substring( fone.length() - 4);
	}

	/**
	 * Only the four listed group ids have a label, and any other id returns an empty string.
	 */
	public static String getGroupName(int groupId) {
		switch (groupId) {
			case 16: return "Agente online";
			case 14: return "Cliente online";
			case 5: return "Gerente";
			case 2: return "Agente";
			default: return "";
		}
	}

	public static Calendar utcToLocal(Calendar d) {
		return d;
	}

}
