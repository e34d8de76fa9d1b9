/*
 * An IOException thrown from a converter. It keeps the parse error as its cause and the
 * possibly-null decoded ResultBean.
 */
package retrofit2.converter.gson;

import java.io.IOException;

public class MyParseException extends IOException {
    private final ResultBean resultBean;

    public MyParseException(ResultBean resultBean, Throwable cause) {
        super(cause);
        this.resultBean = resultBean;
    }

    public ResultBean getResultBean() {
        return resultBean;
    }
}
