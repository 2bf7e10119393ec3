package IDE.Interaction;

import IDE.Configuration.InstallParameters;

import Install.OsSystem;

/**
 * Class lisp interaction for CLISP.
 */
public class LispClispInteraction extends LispInteraction {

	/**
	 * The counter
	 */
	private static int count = 0;
	
	/**
	 * The name of the interaction
	 */
	private String name;

	/**
	 * Instantiate a lisp interaction
	 */
	public LispClispInteraction() {
		super(InstallParameters.getClispCommand(), "(load \"debugger.fas\")");
		// The counter is shared by all CLISP instances and never decremented, so names keep
		// rising: CLISP 1, CLISP 2, and so on.
		count++;
		name="CLISP "+count;
	}

	/**
	 * Get the name of the interaction
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the compiledExtension extension
	 */
	public String getCompiledExtension() {
		return "fas";
	}

	/**
	 * Set the current directory
	 */
	public void setCurrentDirectory(String currentdir){
		// The call is sent only when connected, otherwise the directory change is dropped; it is
		// asynchronous and does not wait for Lisp.
		if (lispconnection!=null){
			asyncCallLisp("(setf (default-directory) \""+OsSystem.correctPathName(currentdir)+"\")");
		}
	}

}
