// Supplies a single integer value.
public interface ValueSource {
	/**
	 * Returns the one value this source supplies; no range is imposed here.
	 */
	int getValue();
}
