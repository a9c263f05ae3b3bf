/*
 * Outcomes of a move, which MoveTask turns into user messages.
 */
package pl.privozo.dysk.android.main.download;

enum MoveResult {

	OK,
	SAME_FILE,
	OWN_SUBDIR,
	PATH_TOO_LONG,
	WHOLE_SELECTION_NOT_EXIST,
	SOME_SELECTION_NOT_EXIST

}
