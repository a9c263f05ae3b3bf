/*
 * Lets an error expose a typed details object read from its reply.
 */
package pl.privozo.dysk.api.exception.apierror;

import pl.privozo.dysk.api.data.error.ErrorDetails;

public interface DetailedError<T extends ErrorDetails> {

    T getDetails();
}
