/*
 * Lets an error return the list of items that did succeed.
 */
package pl.privozo.dysk.api.exception.apierror;

import java.util.ArrayList;

import pl.privozo.dysk.api.data.common.ApiData;

public interface PartialError<T extends ApiData> {

    ArrayList<T> getSuccessList();
}
