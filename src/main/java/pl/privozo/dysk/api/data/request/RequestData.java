/*
 * Common contract for request bodies: each implementation checks its own fields in
 * validateRequestData, throwing RequestDataValidationException on failure.
 */
package pl.privozo.dysk.api.data.request;

import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.ApiData;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

@Root(name = "request")
public interface RequestData extends ApiData
{
	void validateRequestData() throws RequestDataValidationException;

}
