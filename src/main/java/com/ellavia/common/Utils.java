/*
 * Static helpers used across screens: one shared loading dialog, first-letter case changes, alert
 * dialogs built from resource ids, and conversion between Date and "yyyyMMdd-HHmm" text. Also
 * reads the device phone number and opens an address in a map app. Every alert overload leads into
 * one builder method, which decides which buttons appear and whether the dialog is shown.
 */
package com.ellavia.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.ellavia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * At most one loading dialog exists at a time. Both show methods do nothing while it is set,
	 * and hideLoading clears it so the next call creates a new one.
	 */
	private static ProgressDialog loadingDialog = null ;
	
	public static void showLoading (Context ctx) {
	    if (loadingDialog == null)
	    	loadingDialog = ProgressDialog.show(ctx , "", ctx.getString(R.string.loading));
	}
	
	public static void showLoadingWithMessage (Context ctx, String message) {
	    if (loadingDialog == null) {
	    	loadingDialog = new ProgressDialog (ctx) ;
	    	loadingDialog.setMessage(message);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
	    }
	}
	
	public static void hideLoading () {		
	    if (loadingDialog != null) {
	       loadingDialog.cancel();
	       loadingDialog = null;
	    }
	}
	
	/**
	 * Changes case under the Spanish locale, e.g. "lunes" becomes "Lunes". An empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String uppercaseFirst(String text)
	{
	  
	   return (text.substring(0, 1).toUpperCase((new Locale("es", "ES"))) + text.substring(1));
	}
	
	public static String lowercaseFirst(String text)
	{
	  
	   return (text.substring(0, 1).toLowerCase((new Locale("es", "ES"))) + text.substring(1));
	}
	
	public boolean testCIP(String CIP){
		// Anchored at both ends, so find only succeeds when the whole string is four uppercase
		// letters followed by ten digits, e.g. "ABCD0123456789".
		String regex = "^[A-Z]{4}\\d{10}$";		
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(CIP);
		return(mat.find());
	}

	/**
	 * Mostrar mensaje de alerta por error de red
	 */
	public static void showNetworkErrorAlert (Context ctx) {		
		showAlert(ctx, R.string.warning,R.string.networkErrorMsg,R.string.accept,null);
	}
	
	/**
	 * Mostrar mensaje de alerta con un solo botón de aceptar 
	 */
	public static void showAlert (Context ctx, int title, int message, int acceptButtonTitle,final Runnable accept) {	
		// A cancel title of 0 leaves out the negative button, which gives a single-button dialog.
		showYesNoAlert(ctx,title, ctx.getString(message),acceptButtonTitle,accept,0,null);		
	}
	
	/**
	 * Mostrar mensaje de alerta con un solo botón de aceptar 
	 */
	public static void showAlert (Context ctx, int title, String message, int acceptButtonTitle,final Runnable accept) {	
		showYesNoAlert(ctx,title, message,acceptButtonTitle,accept,0,null);		
	}
	
	/**
	 * Mostrar mensaje de alerta con botones de aceptar y cancelar 
	 */
	public static void showYesNoAlert (Context ctx, int title, int message, int acceptButtonTitle,final Runnable accept,int cancelButtonTitle,final Runnable cancel) {
		
		showYesNoAlert(ctx,title, ctx.getString(message),acceptButtonTitle,accept,cancelButtonTitle,cancel);
	}
	
	/**
	 * Mostrar mensaje de alerta con botones de aceptar y cancelar 
	 */
	public static void showYesNoAlert (Context ctx, int title, String message, int acceptButtonTitle,final Runnable accept,int cancelButtonTitle,final Runnable cancel) {
		
		// Becomes true only when at least one button is added; with both titles 0, no dialog is
		// shown. Because the dialog is not cancelable, its buttons are the only way to close it.
		boolean showAlert = false ;
		
		// Crear un builder
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		// Establecer el titulo
		builder.setTitle(title);
		
		// Cuadro de dialogo no cancelable
		builder.setCancelable(false);
		
		// Introducir mensaje que se va a mostrar
		if (message.length() > 0)
			builder.setMessage(message);
	
	
		
		// Comprobar si aparece un botón positivo
		if (acceptButtonTitle != 0) {
			builder.setPositiveButton(acceptButtonTitle, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (accept != null)
						accept.run();				
				}
			});
			
			showAlert = true ;
		}
		
		// Comprobar si aparece un botón negativo
		if (cancelButtonTitle != 0) {
			builder.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
						if (cancel != null)
							cancel.run();					
				}
			});
			
			showAlert = true ;
		}

		if (showAlert) {

			// Crear el cuadro de dialogo
			AlertDialog alert = builder.create();
			
			// Mostrar el cuadro de dialogo
			alert.show();
		}
		

		
	}
	
	public static Date getDatefromString(String dateString) {
		
		// Expects eight date digits, a dash and four time digits. The quoted dash matches the
		// plain one that getStringfromDate writes, so the two round-trip. Returns null when
		// parsing fails.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'-'HHmm",(new Locale("es", "ES")));
	
		Date newDate = null;
		try {
			newDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			
		}
		return newDate;
	}
	
public static String getStringfromDate(Date dateFormat) {
		
		SimpleDateFormat newDate = new SimpleDateFormat("yyyyMMdd-HHmm",(new Locale("es", "ES")));
		
		return newDate.format(dateFormat);
	}

	public static String getMyPhoneNumber(Context ctx){
		
	    TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager) 
	    ctx.getSystemService(Context.TELEPHONY_SERVICE); 
	    return mTelephonyMgr.getLine1Number();
	}
	
	/**
	 * Drops the first two characters of the line number, so a twelve-character value yields its
	 * last ten.
	 */
	public static String getMy10DigitPhoneNumber(Context ctx){
		
		String s = getMyPhoneNumber(ctx);
		// A device with no line number gives null or a short string, returned as it is.
		return s == null || s.length() < 2 ? s : s.substring(2);
	}
	
	public static boolean showAddressOnMap (Context ctx, String address) {
		
		// Uri.encode escapes spaces and reserved characters, so the whole address stays a single
		// query value.
		String uri = String.format("geo:0,0?q=%s", Uri.encode(address));
		
		Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri));
		
		// Returns false when no installed app handles the geo intent.
		try {
			ctx.startActivity(i);
		} catch (ActivityNotFoundException e) {
			return false ;
		}
		
		return true ;
	}
	
	/**
	 * Rearranges the first eight characters from year-month-day order into day/month/year, so
	 * "YYYYMMDD" becomes "DD/MM/YYYY". Characters after the eighth are dropped, and fewer than
	 * eight characters throw ArrayIndexOutOfBoundsException.
	 */
	public static String dateFormat (String date) {
		
		char mystring[]=new char[date.length()];
	    for(int i=0;i<date.length();i++)
	    {
	        mystring[i]=date.charAt(i);
	    }
	    String year= ""+mystring[0]+mystring[1]+mystring[2]+mystring[3];
	    String month= ""+mystring[4]+mystring[5];
	    String day= ""+mystring[6]+mystring[7];
		return day+'/'+month+'/'+year;		
		
	}
}
