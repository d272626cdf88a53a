/*
 * Enumerates result codes, each with a fixed integer index from 0 to 6 that getIndex returns. A
 * static block also fills a map from each index to its constant.
 */
package app.auth;

import java.util.HashMap;
import java.util.Map;

public enum ResultCode {
    None(0),
    Success(1),
    Error(2),
    WarningNearthebyTrycount(3),
    BlockUser(4),
    UserNotFound(5),
    ErrorSmsCode(6);

    private int index;

    ResultCode(int index) {
        this.index = index;
    }

    private static final Map<Integer, ResultCode> enumMap = new HashMap<>();

    static {
        for (ResultCode item : ResultCode.values()) {
            enumMap.put(item.index, item);
        }
    }

    /**
     * Get index.
     *
     * @return Returns index.
     */
    public int getIndex() {
        return index;
    }
}
