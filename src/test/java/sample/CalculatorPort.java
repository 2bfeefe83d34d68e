package sample;

/** The Java view of the Calculator service for the RPC registry. */
public interface CalculatorPort {

	/**
	 * Same signature as Calculator.add.
	 */
	int add(int a, int b);
}
