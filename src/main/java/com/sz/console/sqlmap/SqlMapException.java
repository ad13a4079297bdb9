/*
 * Exception type declared by the SqlMapManager methods; each constructor passes its message and
 * cause unchanged to SystemCoreException.
 */
package com.sz.console.sqlmap;

import com.sz.core.SystemCoreException;

/**
 * SqlMap에서 발생하는 예외를 감싸는 예외 입니다.
 */
public class SqlMapException extends SystemCoreException {

    public SqlMapException() {
    }

    public SqlMapException(java.lang.String str) {
        super(str);
    }

    public SqlMapException(Throwable cause) {
        super(cause);
    }

    public SqlMapException(String message, Throwable cause) {
        super(message, cause);
    }
}
