package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.ApiData;

/**
 * Interfejs danych odpowiedzi na żądanie.
 * Metadane dziedziczą schemat po wspólnym elemencie &lt;response&gt;.
 */
@Root(name = "response")
public interface ResponseData extends ApiData
{

}
