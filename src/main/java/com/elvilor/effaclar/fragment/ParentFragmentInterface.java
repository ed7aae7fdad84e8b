/*
 * Declares a single callback that receives an int id.
 */
package com.elvilor.effaclar.fragment;

public interface ParentFragmentInterface {

    void setChildFragmentId(int id);
}
