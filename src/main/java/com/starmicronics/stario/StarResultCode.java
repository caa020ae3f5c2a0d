package com.starmicronics.stario;

/**
 * Result Code of return value in the method of StarIO library.
 */
public class StarResultCode {
    /**
     * A definition about a success.
     */
    public static final int SUCCESS = 0;

    /**
     * A definition about a failure.
     */
    public static final int FAILURE = -1;

    /**
     * A definition about a failure.Execution of function is still in process.
     */
    public static final int FAILURE_IN_PROCESS = -2;

    /**
     * A definition about paper exist in paper discharge .
     */
    public static final int FAILURE_PAPER_PRESENT = -3;

    /**
     * A definition about cannot option settings change is being use.
     */
    public static final int FAILURE_IN_USE = -100;
}
