/*
 * Single-method interface whose onConfirm takes no arguments and returns nothing.
 */
package pl.privozo.dysk.android.fragments;

public interface Callback {

	void onConfirm();
}
