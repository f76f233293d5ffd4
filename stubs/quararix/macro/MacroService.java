/* Stand-in for the platform's MacroService (RMI): the macros of resources. */
package quararix.macro;

public class MacroService {
	private static final MacroService instance = new MacroService();

	public static MacroService getInstance() {
		return instance;
	}
}
