/*
 * Shows a one-button alert dialog and reports the button press back through a Callback.
 */
package com.belvaren.SkeetShooting3D.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogBuilder
{
	
	
	public static void showMessageDialog(String okButton, Activity activity, String title, String message, final Callback callback)
	{		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		// The dialog is not cancelable, so back presses and outside taps cannot dismiss it; the
		// positive button is the only way out and the only path to the callback.
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.setPositiveButton(okButton, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if(callback != null)
				{
					// Code 1 with null data is the only signal ever sent; a null callback simply
					// lets the button dismiss the dialog.
					callback.call(1, null);
				}
			}
		});		
		dialog.show();					
	}
}
