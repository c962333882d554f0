/*
 * Handles uncaught exceptions by showing a crash dialog that cannot be cancelled. The dialog runs
 * on a new thread with its own looper, and its only button kills the process. getInstance keeps
 * one shared instance and does not install it as the handler itself. The previous default handler
 * is captured when that instance is first built.
 */
package com.quanelia.klib.exception;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.quanelia.klib.logger.ZLog;

public class ZAppException implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	/**
	 * Captured once in the constructor, so later getInstance calls never refresh it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private static ZAppException instance;
	private Context mContext;
	boolean isShowException;

	private ZAppException(Context context, boolean isShowException) {
		this.mContext = context;
		this.isShowException = isShowException;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Creates the instance lazily without locking, then overwrites context and flag on every call,
	 * so the latest caller's values win.
	 */
	public static ZAppException getInstance(Context context,boolean isShowException) {
		if (instance == null)
			instance = new ZAppException(context,isShowException);
		instance.mContext=context;
		instance.isShowException=isShowException;
		return instance;
	}

	@Override
	public synchronized void uncaughtException(Thread thread, Throwable e) {
		e.printStackTrace();
		if (handleException(e)) {
		} else if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, e);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * 自定义异常处理:弹出对话框显示异常信息.
	 * 
	 * @param ex
	 *            异常信息
	 * @return true 如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用对话框来显示异常信息
		new Thread() {
			@Override
			public void run() {
				try {
					// Looper.prepareMainLooper throws if a main looper already exists; catching it
					// lets this thread still build and show the dialog.
					Looper.prepareMainLooper();
				} catch (Exception e) {
					e.printStackTrace();
				}
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext).setTitle("程序崩溃了").setCancelable(false).setMessage("程序崩溃了...").setPositiveButton("关闭APP", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(10);
					}
					
				});
				// Replaces the plain message with the exception's toString plus one stack frame
				// per line, and also logs that text.
				if(isShowException){
					StackTraceElement trace[]=ex.getStackTrace();
					StringBuffer stringBuffer=new StringBuffer();
					stringBuffer.append("----异常类型---\n"+ex.toString()+"\n\n");
					stringBuffer.append("----异常详情---\n");
					for(int i=0,len=trace.length;i<len;i++){
						stringBuffer.append(trace[i].toString()+"\n");
					}
					builder.setMessage(stringBuffer.toString());
					ZLog.e2P(stringBuffer.toString());
				}
				try{
					// If showing fails, this thread's looper is quit and the process exits with
					// status 0.
					builder.create().show();
				}catch (Exception e) {
					Looper.myLooper().quit();
					e.printStackTrace();
					System.exit(0);
				}
				// Blocks this thread processing the dialog's events until its looper quits.
				Looper.loop();
			}
		}.start();
		return true;
	}

}
