package q3;

/** Stand-in: the app's shrunk name for the 3-D Secure SDK API's ConfigParameters. */
public interface f_2 {
    void addParam(String group, String paramName, String paramValue);
}
