// Stand-in for the maker's ID photo decoder (a native library no registry serves):
// it fills the 102x126 RGB buffer from the photo bytes it is given, repeating them, and answers 1.
package sdses.id2piclib;

public class wltToBmpInterface {

	public static int wltToBmp(String sFile, byte[] wlt, byte[] bmp) {
		for (int i = 0; i < 102 * 126 * 3; i++) {
			bmp[i] = wlt[i % wlt.length];
		}
		return 1;
	}
}
