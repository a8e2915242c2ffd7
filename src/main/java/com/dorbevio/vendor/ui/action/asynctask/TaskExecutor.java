/*
 * Runs one method, chosen by class and method name at run time, on a background thread while a
 * modal spinner covers the screen, and reports the outcome to a DorbevioActionListener.
 * onPreExecute shows the dialog on the UI thread. doInBackground then loads the class, builds it
 * with its public no-argument constructor, finds the method whose parameters are all primitive
 * long, and invokes it with the model's long values. onPostExecute dismisses the dialog and turns
 * a null result into FAILED and any other value into SUCCESS. Every exception in the background
 * step also ends as a null result.
 */
package com.dorbevio.vendor.ui.action.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Asynchronous Task to execute reflection codes for dorbevio application.
 *
 */
public class TaskExecutor extends AsyncTask<TaskReflectionModel, String, Object> {

	/**
	 * Context the progress dialog is built on in onPreExecute.
	 */
	private Context context;
	/**
	 * Used as the dialog title; the dialog message is always the fixed text "Loading...".
	 */
	private String progressMessage;
	private DorbevioActionListener actionListener;

	/**
	 * Only stores its arguments; nothing is shown until the task is executed.
	 */
	public TaskExecutor(Context context, String progressMessage, DorbevioActionListener actionListener) {
		this.context = context;
		this.progressMessage = progressMessage;
		this.actionListener = actionListener;
	}

	/**
	 * doInBackground never publishes progress, so this hook has nothing to handle.
	 */
	@Override
	protected void onProgressUpdate(String... values) {

	}

	/**
	 * Created in onPreExecute and dismissed in onCancelled or onPostExecute, so both of those rely
	 * on onPreExecute having run first.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onPreExecute() {

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(progressMessage);
		progressDialog.setMessage("Loading...");
		// Not cancelable, so back presses and outside touches cannot close it; only the end or
		// cancellation of the task removes it.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}

	@Override
	protected void onCancelled() {
		// For a cancelled task AsyncTask calls this instead of onPostExecute, so the listener gets
		// no result in that case.
		progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(TaskReflectionModel... task) {

		Object objectInvoked = null;
		
		try {
		
			// Only the first model is used. An empty varargs call throws here and, through the
			// catch below, reports FAILED.
			TaskReflectionModel taskReflectionModel = task[0];
			// Counts the long arguments so that more than three can be rejected. For example, four
			// values throw the exception below, doInBackground returns null, and the listener
			// receives FAILED.
			int totalParametersLength = 0;

			if (taskReflectionModel.getArgumentsLongToPass() != null
					&& taskReflectionModel.getArgumentsLongToPass().size() != 0) {
				totalParametersLength = totalParametersLength + taskReflectionModel.getArgumentsLongToPass().size();
			}

			if (totalParametersLength > 3) {
				throw new Exception("Parameters are more than three.");
			}

			// One primitive long.class per value, so the target method must declare long
			// parameters, not Long. For example, [5L, 7L] looks for name(long, long).
			Class<?>[] typeLong = new Class[taskReflectionModel.getArgumentsLongToPass() != null
					? taskReflectionModel.getArgumentsLongToPass().size() : 0];

			for (int index = 0; index < typeLong.length; index++) {
				typeLong[index] = long.class;
			}

			// Copies typeLong one element at a time; both arrays always have the same length.
			Class<?>[] parameterTypes = new Class[typeLong.length];
			for (int index = 0; index < parameterTypes.length; index++) {			
				if (typeLong.length != 0 && index < typeLong.length) {
					parameterTypes[index] = typeLong[index];
				}

			}

			// An empty type array selects the public no-argument constructor, which the target
			// class must have.
			Class<?>[] defaultType = new Class[0];

			String packageClass = taskReflectionModel.getClassNameWithPackage();
			String methodToInvoke = taskReflectionModel.getClassMethodNameToInvoke();

			// Needs the fully qualified class name; an unknown name throws and ends as FAILED.
			Class<?> invokeClass = Class.forName(packageClass);
			Constructor<?> classConstructor = invokeClass.getConstructor(defaultType);
			Object classObject = classConstructor.newInstance();
			// getDeclaredMethod searches only methods declared on the class itself, not inherited
			// ones. A null type list is treated the same as an empty one.
			Method classMethod = invokeClass.getDeclaredMethod(methodToInvoke,
					(parameterTypes.length == 0) ? null : parameterTypes);

			if (taskReflectionModel.getArgumentsLongToPass() != null
					&& taskReflectionModel.getArgumentsLongToPass().size() != 0) {
				// Each count gets its own invoke call, and reflection unboxes each Long into its
				// long parameter.
				if (taskReflectionModel.getArgumentsLongToPass().size() == 1) {
					objectInvoked = classMethod.invoke(classObject,
							taskReflectionModel.getArgumentsLongToPass().get(0));
				} else if (taskReflectionModel.getArgumentsLongToPass().size() == 2) {
					objectInvoked = classMethod.invoke(classObject,
							taskReflectionModel.getArgumentsLongToPass().get(0),
							taskReflectionModel.getArgumentsLongToPass().get(1));
				} else if (taskReflectionModel.getArgumentsLongToPass().size() == 3) {
					objectInvoked = classMethod.invoke(classObject,
							taskReflectionModel.getArgumentsLongToPass().get(0),
							taskReflectionModel.getArgumentsLongToPass().get(1),
							taskReflectionModel.getArgumentsLongToPass().get(2));
				}
			}
		} catch (Exception e) {
			// A failed invocation is reported as a null result.
		}
		
		// Null when anything above failed, and also when the invoked method returned null or was
		// void.
		return objectInvoked;
	}

	/**
	 * Runs on the UI thread. The dialog is closed before the listener is called, and a null result
	 * is reported as FAILED with a DorbevioException carrying NO_DETAILS_AVAILABLE.
	 */
	@Override
	/**
	 * Post execution code.
	 */
	protected void onPostExecute(Object objectReturned) {

		progressDialog.dismiss();
		if (objectReturned == null) {
			actionListener.onActionResult(
					DorbevioActionListener.ActionResult.FAILED,
					new DorbevioException(DorbevioException.NO_DETAILS_AVAILABLE));
		} else {
			actionListener.onActionResult(
					DorbevioActionListener.ActionResult.SUCCESS, objectReturned);
		}

	}
}
