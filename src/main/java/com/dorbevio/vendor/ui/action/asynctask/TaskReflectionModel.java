/*
 * Mutable holder describing one reflective call: the class to build, the method to invoke and
 * lists of argument values by type. TaskExecutor builds its call from the class name, the method
 * name and the long list, reading them once, on its background thread.
 */
package com.dorbevio.vendor.ui.action.asynctask;

import java.util.List;

/**
 * A model to hold information regarding reflection.
 *
 */
public class TaskReflectionModel {

	/**
	 * Fully qualified name passed to Class.forName; the class needs a public no-argument
	 * constructor.
	 */
	private String classNameWithPackage;
	/**
	 * Looked up with getDeclaredMethod, so it must be declared on that class itself.
	 */
	private String classMethodNameToInvoke;
	private List<Integer> argumentsIntToPass;
	private List<String> argumentsStringToPass;
	/**
	 * Null or empty means no arguments. TaskExecutor accepts at most three, and each value fills
	 * one primitive long parameter in list order.
	 */
	private List<Long> argumentsLongToPass;

	public String getClassNameWithPackage() {
		return classNameWithPackage;
	}

	public void setClassNameWithPackage(String classNameWithPackage) {
		this.classNameWithPackage = classNameWithPackage;
	}

	public String getClassMethodNameToInvoke() {
		return classMethodNameToInvoke;
	}

	public void setClassMethodNameToInvoke(String classMethodNameToInvoke) {
		this.classMethodNameToInvoke = classMethodNameToInvoke;
	}

	public List<Integer> getArgumentsIntToPass() {
		return argumentsIntToPass;
	}

	public void setArgumentsIntToPass(List<Integer> argumentsIntToPass) {
		this.argumentsIntToPass = argumentsIntToPass;
	}

	public List<String> getArgumentsStringToPass() {
		return argumentsStringToPass;
	}

	public void setArgumentsStringToPass(List<String> argumentsStringToPass) {
		this.argumentsStringToPass = argumentsStringToPass;
	}

	public List<Long> getArgumentsLongToPass() {
		return argumentsLongToPass;
	}

	public void setArgumentsLongToPass(List<Long> argumentsLongToPass) {
		this.argumentsLongToPass = argumentsLongToPass;
	}

}
