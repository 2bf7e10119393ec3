package IDE.Interaction;

import IDE.Configuration.InstallParameters;

/**
 * Class lisp interaction for CMU lisp.
 */
public class LispCmuInteraction extends LispInteraction {

	/**
	 * A counter
	 */
	private static int count = 0;
	
	/**
	 * The name of this interaction
	 */
	private String name;

	/**
	 * Instantiate a lisp interaction with a cmulisp interpreter
	 */
	public LispCmuInteraction(){
		super(InstallParameters.getCmuclCommand(),"(load \"debugger.x86f\")");
		// This counter is separate from the CLISP one, so each kind numbers its interactions from
		// 1 on its own.
		count++;
		name="CMUCL "+count;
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
		return "x86f";
	}
}
