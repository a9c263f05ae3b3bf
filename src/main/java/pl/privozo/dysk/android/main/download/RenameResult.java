/*
 * Outcomes of a directory rename, each turned into a message by RenameDirTask.
 */
package pl.privozo.dysk.android.main.download;

enum RenameResult {

	OK,
	DIR_EXISTS,
	FILE_EXISTS

}
