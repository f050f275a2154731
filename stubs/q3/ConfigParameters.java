package q3;

/** Stand-in: the 3-D Secure SDK API's ConfigParameters. */
public interface ConfigParameters {
    /**
     * Only addParam is declared; the API's interface also has getParamValue and removeParam.
     */
    void addParam(String group, String paramName, String paramValue);
}
