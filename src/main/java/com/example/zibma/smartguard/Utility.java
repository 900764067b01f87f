package com.example.zibma.smartguard;

import android.app.AlertDialog;
import android.content.Context;

public class Utility
{
     /* Tells the user which step to do first; OK closes the dialog. */
     static void alertdialogError(Context context, String message)
     {
          new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
     }
}
