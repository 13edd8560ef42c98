package com.sdsmdg.harjot.crollerTest;

/**
 * Stand-in for the Croller dial's change listener.
 */
public interface a {
    /** The user started turning the dial. */
    void a(Croller croller);

    /** The user let go of the dial. */
    void b(Croller croller);

    /** The value changed. */
    void c(Croller croller, int progress);
}
