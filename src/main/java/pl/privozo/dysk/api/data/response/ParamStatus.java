/*
 * Holds a parameter name and its value, read from the param and value child elements of a
 * response; it defines no equality of its own.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reprezentuje odpowiedź serwera po ustawieniu nazwy i wartości zmiennej
 */
@Root(strict = false)
public class ParamStatus implements ResponseData
{
    // Nazwa zmiennej
    private String paramName;
    // Wartość zmiennej
    private String paramValue;

    /**
     * Tworzy nową instancję.
     */
    public ParamStatus() {
    }

    /**
     * Tworzy nową instancję.
     * 
     * @param paramName nazwa zmiennej
     * @param paramValue wartość zmiennej
     */
    public ParamStatus(String paramName, String paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }

    /**
     * param is required by Simple XML's default, so a response without it fails to deserialize.
     */
    @Element(name = "param", type = String.class)
    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    /**
     * value is optional; when it is missing, paramValue stays null.
     */
    @Element(name = "value", required = false, type = String.class)
    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    @Element(name = "param", type = String.class)
    public String getParamName() {
        return paramName;
    }

    @Element(name = "value", required = false, type = String.class)
    public String getParamValue() {
        return paramValue;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Lines break with the platform separator, so the text differs between systems.
        String s = System.getProperty("line.separator");

        buffer.append(getClass().getName()).append(" {").append(s);
        buffer.append(" param=\"").append(paramName).append("\"").append(s);
        // A null value prints as empty quotes, the same as an empty string, while a null name
        // prints as null.
        buffer.append(" value=\"").append(paramValue != null ? paramValue : "").append("\"").append(s);
        buffer.append("}");
        return buffer.toString();
    }

}
