/*
 * Gson fills both fields from the JSON. An absent field stays 0 or null.
 */
package retrofit2.converter.gson;

public class ResultBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
