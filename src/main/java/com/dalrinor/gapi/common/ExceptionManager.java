/*
 * Uncaught-exception handler that turns a crash into an email report and then ends the process. It
 * gathers phone status and looks up the report address in the custom attributes of GapiConfig's
 * connect response. It builds a body from a fixed prompt, the stack trace and the EventLog dump,
 * then launches an email chooser through BaseActivity's shared context. Without a connect response
 * no report is started, but the process is still killed.
 */
package com.dalrinor.gapi.common;

import android.content.Intent;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionManager implements Thread.UncaughtExceptionHandler {

    public void uncaughtException(Thread thread, Throwable ex) {
    	GapiLog.i("ExceptionManager", "exception caught");
        PhoneStatus phoneStatus=PhoneStatus.fetchStatus();
        GapiLog.i("ExceptionManager", "exception registed");
        ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
		if(resObj!=null)
		{
			String email = resObj.getCustomAttributesMap().get("df_exception_reporting_email");
			report(phoneStatus,email,"TF Exception Reporting","An Error has occured. Please describe what operation you were performing while this problem occured and send this mail to the Support Team.. \nThank you for your kind help.\n*********** Describe details below this line ************\n\n\n*************"+ getStackTrace(ex)+ "\n\n" + EventLog.getInstance().toString());
		}
        GapiLog.i("ExceptionManager", "sending email");
        // Runs whether or not a report was started, so the crashed process never continues.
        android.os.Process.killProcess(android.os.Process.myPid());
        
    }
    /**
     * printStackTrace writes the full trace, including any cause chain, into the in-memory writer,
     * and that text is returned.
     */
    public static String getStackTrace(Throwable e) {

        StringWriter stack = new StringWriter();

        PrintWriter p = new PrintWriter(stack);

        e.printStackTrace(p);

  

        return stack.getBuffer().toString();

  }
    private void report(PhoneStatus phoneStatus,String mailTo, String emailSubject, String emailBody) {
    	 
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT,emailSubject);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
        // Device status and signal strength go after the marker line so they follow the user's own
        // description.
        emailBody+="\n\n\n";
        emailBody+="******Do not change below********\n\n";
        emailBody+=phoneStatus.toString();
        emailBody+="\nSignal Strength : "+GapiConnectivityManager.getConnectionStrength();
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                emailBody);
        // The message/rfc822 type limits the chooser to apps that handle email.
        sendIntent.setType("message/rfc822");
        BaseActivity.getContext().startActivity(Intent.createChooser(sendIntent, "Send Email"));
        GapiLog.e("ExceptionManager",emailBody);
    }
}
