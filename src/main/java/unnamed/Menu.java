/*
 * The constructor ignores its argument, and an instance holds no state.
 */
package unnamed;

public final class Menu
{

	public Menu(int i) {		
	}

}
