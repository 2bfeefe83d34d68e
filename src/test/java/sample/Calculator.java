package sample;

/** A POJO service that the tests pack into an .aar and deploy. */
public class Calculator {

	/**
	 * int addition wraps: add(Integer.MAX_VALUE, 1) gives Integer.MIN_VALUE.
	 */
	public int add(int a, int b) {
		return a + b;
	}
}
