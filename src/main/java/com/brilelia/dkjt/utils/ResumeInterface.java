/*
 * Declares a single callback, onFragmentResumed, for implementers to receive.
 */
package com.brilelia.dkjt.utils;

/**
 * @ClassName: ResumeInterface
 */
public interface ResumeInterface {
    void onFragmentResumed();
}
